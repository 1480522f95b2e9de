package com.zalnovio.app.core.network.cache;

public interface CacheManager {

	/**
	 * Cache entry keyed by url. mExpirationTime is an absolute time in epoch milliseconds, not a
	 * duration. getItem returns entries even past it, so callers compare it with the current time
	 * themselves.
	 */
	public class CacheItem {
		private String mUrl;
		private String mResponse;
		private long mExpirationTime;

		public CacheItem() {
		}

		public CacheItem(String url, String response, long expirationTime) {
			super();
			this.mUrl = url;
			this.mResponse = response;
			this.mExpirationTime = expirationTime;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

		public String getResponse() {
			return mResponse;
		}

		public void setResponse(String response) {
			this.mResponse = response;
		}

		public long getExpirationTime() {
			return mExpirationTime;
		}

		public void setExpirationTime(long expirationTime) {
			this.mExpirationTime = expirationTime;
		}

	}

	/**
	 * get item if exist in cache (also if expired)
	 * 
	 * @param url
	 * @return null if does not exist
	 */
	public CacheItem getItem(String url);

	/**
	 * set/save item
	 * 
	 * @param item
	 */
	public void setItem(CacheItem item);

}
