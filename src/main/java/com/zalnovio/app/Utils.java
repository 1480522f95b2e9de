package com.zalnovio.app;

import java.util.Date;

public class Utils {

	public static class Log {
		public static void d(String tag, String msg) {
			android.util.Log.d(tag, msg);
		}
	}

	public static class Strings {
		public static boolean isBlankString(String s) {
			return s == null || s.trim().length() == 0;
		}
	}

	public static class DateTime {
		/**
		 * How long ago the date was, in its largest unit: "5m ago", "3h ago", "2d ago".
		 */
		public static String toTimeAgo(Date date) {
			// A date in the future clamps to "0s ago".
			long seconds = Math.max(0, (new Date().getTime() - date.getTime()) / 1000);
			if (seconds < 60) {
				return seconds + "s ago";
			} else if (seconds < 3600) {
				// Integer division truncates: 7199 s gives "119m ago" and 7200 s gives "2h ago".
				return seconds / 60 + "m ago";
			} else if (seconds < 86400) {
				return seconds / 3600 + "h ago";
			}
			return seconds / 86400 + "d ago";
		}
	}

}
