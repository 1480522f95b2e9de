package com.zalnovio.app.pages.link;

import com.zalnovio.app.pages.webmodule.WebModulePageData;

/**
 * A link page has the web module's shape: one tab per meta.items entry, each with its link.
 */
public class LinkPageData extends WebModulePageData {
}
