package com.zalnovio.app.pages.webmodule;

import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.ItemData;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * JSON Structure:
 * 
 * <Base data fields + [meta] >
 * 
 * Actual data fields for 'webmodule':
 * 
 * [meta]
 *  [items]
 *      [link]
 *      [type]
 *      [openInExternalBrowser]
 */

public class WebModulePageData extends BasePageData {

    public static final String TYPE_MENU_LINK = "menulink";
    
    private Meta meta;

    /**
     * Returns the tab at the index specified
     * 
     * @param tabIndex index of the tab
     * @return The tab at the index specified, or null if there is none
     */
    public WebModuleTab getTab(int tabIndex) {
        // A negative index is not guarded and reaches List.get, which throws. If meta or its items
        // list was absent from the JSON, this line throws a NullPointerException instead of
        // returning null.
        return meta.items.size() > tabIndex ? meta.items.get(tabIndex) : null;
    }

    public static class WebModuleTab extends ItemData {
        private String link;
        private String type;
        private boolean openInExternalBrowser;

        public String getLink() {
            return link;
        }

        public String getType() {
            return type;
        }

        public boolean getOpenInExternalBrowser() {
            return openInExternalBrowser;
        }

        @Override
        protected Object parseData(JSONObject data, int requestType) {
            Gson gson = new Gson();
            // Gson maps fields by name, so link, type and openInExternalBrowser must match the
            // JSON keys exactly; a missing boolean key leaves openInExternalBrowser false.
            return gson.fromJson(data.toString(), WebModuleTab.class);             
        }        
    }

    // ----------------------Json Mapping Classes------------------------ //

    @SuppressWarnings("unused")
    private static class Meta {
        /**
         * Filled by field name from the "items" array under "meta".
         */
        private List<WebModuleTab> items;
    }
}
