/*
 * Holds the about-us page payload as a tree of read-only value holders: a private meta block whose
 * item list holds AboutUsDetails records, each carrying social ActionButtons and a list of
 * ListDataItem rows whose DataItem may hold a string list, OpeningHours, text, HTML or an
 * always-open flag. No member of this class assigns those fields, so they keep whatever was placed
 * into them from outside, or Java defaults. Callers read everything through getters, and
 * getInfoDetails exposes only the first entry of the meta item list.
 */
package com.zalnovio.app.pages.aboutus;

import com.zalnovio.app.data.BasePageData;

import java.util.List;

import org.json.JSONObject;

public class AboutUsPageData extends BasePageData {

    /**
     * Stays null until populated from outside, which is why getInfoDetails checks it before
     * reading items.
     */
    private Meta meta;

    /**
     * Private and non-static, so only this class can reach the item list. pageLayout is never read
     * anywhere in this class.
     */
    private class Meta {
        private List<AboutUsDetails> items;
        private int pageLayout;
    }

    /**
     * Each getter returns its field as is, so any value that was never set comes back null.
     */
    public static class AboutUsDetails {

        private String imgUrl;
        private String name;
        private String title;
        private String about;
        private String description;
        private String category;
        private String genere;

        private ActionButtons buttons;

        /**
         * Rows shown under the details. This may be null and is not copied when it is returned.
         */
        private List<ListDataItem> list;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getAbout() {
            return about;
        }

        public String getDescription() {
            return description;
        }

        public String getCategory() {
            return category;
        }

        public String getGenere() {
            return genere;
        }

        public ActionButtons getButtons() {
            return buttons;
        }

        public List<ListDataItem> getList() {
            return list;
        }
    }

    public static class ActionButtons {

        private String facebook;
        private String twitter;
        private String linkedin;
        private String email;
        private String webSite;

        public String getFacebook() {
            return facebook;
        }

        public String getTwitter() {
            return twitter;
        }

        public String getLinkedin() {
            return linkedin;
        }

        public String getEmail() {
            return email;
        }

        public String getWebSite() {
            return webSite;
        }
    }

    /**
     * icon and iconBlack are two separate strings with no fallback between them, so a caller must
     * pick one and handle a null result itself.
     */
    public static class ListDataItem {

        private String icon;
        private String iconBlack;
        private String title;
        private String dataType;

        private DataItem data;

        public String getIconBlack() {
            return iconBlack;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDataType() {
            return dataType;
        }

        public DataItem getData() {
            return data;
        }
    }

    /**
     * Carries several alternative payload shapes at once. This class does not tie which one is
     * filled to ListDataItem.dataType.
     */
    public static class DataItem {

        private List<String> list;
        private List<OpeningHours> hours;
        private String text;
        private String html;
        /**
         * Defaults to false when never set, so a missing flag reads as not always open.
         */
        private boolean alwaysOpen;

        public List<String> getList() {
            return list;
        }

        public List<OpeningHours> getHours() {
            return hours;
        }

        public String getText() {
            return text;
        }

        public String getHtml() {
            return html;
        }

        public boolean isAlwaysOpen() {
            return alwaysOpen;
        }
    }

    public static class OpeningHours {

        /**
         * Days are plain integers and the hours are strings, so no parsing or range checking
         * happens here.
         */
        private List<Integer> days;
        private String startHour;
        private String endHour;

        public List<Integer> getDays() {
            return days;
        }

        public String getStartHour() {
            return startHour;
        }

        public String getEndHour() {
            return endHour;
        }
    }

    /**
     * Passes both arguments unchanged to BasePageData.setData.
     */
    @Override
    public void setData(int requestType, JSONObject response) {
        super.setData(requestType, response);
    }

    public AboutUsDetails getInfoDetails() {
        // Yields the first item or null. For example, a null meta, a null list or an empty list
        // all give null, while a list of three details gives the first and ignores the other two.
        return (meta != null && meta.items != null && meta.items.size() > 0) ? meta.items.get(0) : null;
    }
}
