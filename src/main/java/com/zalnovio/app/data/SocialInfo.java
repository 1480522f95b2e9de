package com.zalnovio.app.data;

/**
 * What an entry shares: filled by Gson from its "shareInfo" / "socialInfo" object.
 */
public class SocialInfo {
	/**
	 * Filled by Gson by field name, so each name must match its JSON key.
	 */
	private String title;
	private String link;
}
