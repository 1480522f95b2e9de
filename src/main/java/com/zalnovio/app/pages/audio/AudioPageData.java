/*
 * Parses the audio page: a meta block holds a list of AudioItemData albums. Each album parses its
 * "models" array into AudioEntry objects with Gson and reads author, title and image from
 * "metaData". The page reports one unlabeled tab, returns albums by index through getBaseList, and
 * creates an AudioAlbumTracksListFragment as its page fragment. AlbumsData separately builds
 * lighter AudioItemData objects from an "albumsData" array, setting only image URL and title.
 */
package com.zalnovio.app.pages.audio;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.data.SocialInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPageData extends BasePageData {
    private static final String TAG = AudioPageData.class.getName();

    private static final String KEY_DATA="data";

    private static final String KEY_ALBUM_ENTRYS = "albumsData";

    /**
     * Holds the album list read by getBaseList and getItems.
     */
    private Meta meta;

    private class Meta {

        private List<AudioItemData> items;
        private int pageLayout;
    }

    /**
     * The setter copies the incoming list into a new ArrayList, so later changes to the caller's
     * list do not show here. The getter hands back the internal list itself.
     */
    private ArrayList<String> mAlbumNames = null;

    public void setAlbumimagesUrls(ArrayList<String> albumNames) {
        mAlbumNames = new ArrayList<String>(albumNames);
    }

    public ArrayList<String> getAlbumimagesUrls() {
        return mAlbumNames;
    }

    @Override
    public ArrayList<String> getPageTabsTitles() {
        // Exactly one tab, titled with an empty string.
        ArrayList<String> res = new ArrayList<String>();
        res.add("");
        return res;
    }

    @Override
    public BaseListData getBaseList(int index) {
        // The index must lie in 0 to size-1, otherwise List.get throws IndexOutOfBoundsException.
        return meta.items.get(index);
    }

    @Override
    public Fragment getPageFragment() {
        return new AudioAlbumTracksListFragment();
    }

    public List<AudioItemData> getItems() {
        return meta.items;
    }

    /**
     * Filled by Gson in AudioItemData.parseData, which matches JSON keys to these field names.
     * Fields without a matching key stay null or zero.
     */
    public class AudioEntry {
        private int index;
        private Stream stream;

        private String mediumThumbnail;
        private SocialInfo socialInfo;
        private String author;
        private String title;
        private int time;
        private String description;

        private String link;
        private String buyLink;
        private String albumImageUrl;
        private String collectionTitle;

        public int getIndex() {
            return index;
        }


        /**
         * Only the URL is exposed. setTracks in the tracks fragment reads it as the playback
         * address.
         */
        public class Stream {
            private String type;
            private String url;
            private int mediaType;

            public String getUrl() {
                return url;
            }
        }

        public Stream getStream() {
            return stream;
        }

        public String getMediumThumbnail() {
            return mediumThumbnail;
        }

        public SocialInfo getSocialInfo() {
            return socialInfo;
        }

        public String getAuthor() {
            return author;
        }

        public String getTitle() {
            return title;
        }

        public int getTime() {
            return time;
        }

        public String getDescription() {
            return description;
        }

        public String getAlbumImageUrl() {
            return albumImageUrl;
        }

        public String getCollectionTitle() {
            return collectionTitle;
        }

        public String getBuyLink() {
            return buyLink;
        }
    }

    public static class AlbumsData extends ItemData {


        @Override
        protected Object parseData(JSONObject data, int requestType) {


            // Each element of this array becomes an AudioItemData with only imageUrl and title
            // set. author and description stay null.
            JSONArray albumEntrys = data.optJSONArray(KEY_ALBUM_ENTRYS);

            ArrayList<AudioPageData.AudioItemData> albumsData = new ArrayList<AudioItemData>();
            for(int i=0;i<albumEntrys.length();i++) {
                JSONObject entry = albumEntrys.optJSONObject(i);
                AudioItemData albumData = new AudioItemData();
                // optString yields an empty string when the key is absent.
                albumData.imageUrl = entry.optString("imageUrl");
                albumData.setTitle(entry.optString("title"));

                albumsData.add(albumData);
            }

            return albumsData;
        }

        public Object getData() {
            return mData;
        }


    }


    /**
     * One album: the base list items are the AudioEntry tracks, plus header fields taken from
     * "metaData".
     */
    public static class AudioItemData extends BaseListData {

        private String author;
        private String description;
        private String imageUrl;

        @Override
        protected ArrayList<?> parseData(JSONObject data, int requestType) {


            // Base fields are parsed first. The base return value is not used, and this method
            // returns its own list instead.
            super.parseData(data, requestType);

            Gson gson = new Gson();

            JSONArray audioEntrys = data.optJSONArray("models");

            // Stays null when there is no "models" array, so callers get null rather than an empty
            // list, and metaData is then not read.
            ArrayList<AudioPageData.AudioEntry> result = null;

            if (audioEntrys != null) {

                result = new ArrayList<AudioPageData.AudioEntry>();

                try {
                    for (int i = 0; i < audioEntrys.length(); i++) {
                        // getJSONObject throws for a non-object element. The catch sits outside
                        // the loop, so entries parsed before it are kept and metaData is skipped.
                        JSONObject entry = audioEntrys.getJSONObject(i);

                        // Each entry is converted back to a string and handed to Gson to map onto
                        // AudioEntry fields.
                        AudioPageData.AudioEntry audioEntry = gson.fromJson(entry.toString(), AudioPageData.AudioEntry.class);

                        result.add(audioEntry);

                    }
                    JSONObject meta = data.optJSONObject("metaData");
                    if(meta != null) {
                        // isNull is true for both a missing key and an explicit JSON null, and
                        // either case becomes an empty string. If metaData is absent, all three
                        // fields stay null.
                        author = meta.isNull("author") ? "" : meta.optString("author");
                        // The album description is taken from the "title" key.
                        description = meta.isNull("title") ? "" : meta.optString("title");
                        imageUrl = meta.isNull("imageUrl") ? "" : meta.optString("imageUrl");

                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    Log.e(TAG, Log.getStackTraceString(e));
                }

            }

            return result;
        }

        public String getAuthor() {
            return author;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
