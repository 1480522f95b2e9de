/*
 * Shows one album's tracks as a list under a header with cover image, author and description, and
 * hands track selection to the page's AudioController. onCreate binds the audio service through
 * the controller for mPageIndex and pushes the current items to it as AudioService.Track entries.
 * onCreateView builds the header and wraps a per-row adapter in a ListPageAdapter that shows a
 * loading footer while more data remains. On every data change the header is redrawn on the UI
 * thread and the track array is rebuilt in list order, so a row index keeps matching a track
 * index. A row click adjusts the raw position with calibrateIndex and asks the controller to play
 * that index, ignoring repeat clicks on the same row.
 */
package com.zalnovio.app.pages.audio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.fragments.PageListFragment;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.audio.AudioPageData.AudioEntry;

import java.util.ArrayList;
import java.util.List;

public class AudioAlbumTracksListFragment extends PageListFragment {

    /**
     * Single key into mLayouts, registered by createLayoutsMap as the default layout.
     */
    private static final int LAYOUT_ID = 0;

    /**
     * Created in onCreateView and reused by setHeaderData on every header refresh.
     */
    private AQuery mHeaderAq;

    private AudioController mAudioController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller binds the service here. setTracks has to run after mAudioController is
        // assigned on the next line because it calls into it.
        bindAudioService();
        // The cast assumes the host is a ConduitFragAct and the page's controller is an
        // AudioController. Anything else throws ClassCastException.
        mAudioController = (AudioController)((ConduitFragAct)getActivity()).getController(mPageIndex);
        setTracks();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The layout comes from getHeaderLayoutId, which picks the RTL or LTR variant.
        View headerView = LayoutInflater.from(getActivity()).inflate(getHeaderLayoutId(), null);
        LayoutApplier.getInstance().applyColors(headerView);
        // Added as a non-selectable header, so ListView positions are offset from adapter item
        // indexes.
        mList.addHeaderView(headerView, null, false);
        mHeaderAq = new AQuery(getActivity(), headerView);

        setHeaderData();

        // The cast assumes getItems returns an ArrayList of AudioEntry. This same list backs the
        // row adapter.
        ArrayList<AudioPageData.AudioEntry> listData = (ArrayList<AudioPageData.AudioEntry>) mPageListData.getItems();
        AudioListAdapter adapter = new AudioListAdapter(getActivity(), R.id.audio_page_list_item_track_name,
                listData);

        // The loading footer is enabled only while the data is not at EOF.
        mAdapter = new ListPageAdapter(getActivity(), adapter, R.layout.list_footer_loading_indicator, !mPageListData.isEOF());
        setListAdapter(mAdapter);

        // Single-choice mode in multi-pane layouts keeps the picked row marked.
        if (mMultiPaneSupport) {
            mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        return view;
    }

    @Override
    protected int getHeaderLayoutId() {
        if (mIsRtl)
            return R.layout.audio_page_tracks_list_header_rtl;
        else return R.layout.audio_page_tracks_list_header;

    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        int fixedPosition = calibrateIndex(position, true);
        // Tapping the row that is already selected does nothing, so the current track is not
        // restarted.
        if (fixedPosition == mSelectedItem) {
            Utils.Log.d(this.getClass().getSimpleName(), "onListItemClick - Abort opening item: " + position);
            return;
        }

        mSelectedItem = fixedPosition;

        // fixedPosition is used as a track index, which matches because setTracks builds the array
        // in the same order as the list items.
        mAudioController.onTrackSelected(getActivity(), fixedPosition);

    }

    private void setHeaderData() {
        // The cast assumes mPageListData is an AudioItemData, the album type that parses author,
        // metaData title and image.
        AudioPageData.AudioItemData albumData = (AudioPageData.AudioItemData) mPageListData;
        mHeaderAq.id(R.id.audio_page_list_header_image).image(albumData.getImageUrl());
        if(Utils.Strings.isBlankString(albumData.getAuthor())) {
            // Invisible rather than gone, so the header keeps its height when there is no author.
            mHeaderAq.id(R.id.audio_page_list_header_author).invisible();
        } else {
            mHeaderAq.id(R.id.audio_page_list_header_author).text(albumData.getAuthor()).visible();
        }
        // The title view shows the description, which AudioItemData fills from the metaData
        // "title" key.
        mHeaderAq.id(R.id.audio_page_list_header_title).text(albumData.getDescription());

    }

    private class AudioListAdapter extends ArrayAdapter<AudioEntry> {

        private int mLayoutId;

        public AudioListAdapter(Context context, int textViewResourceId,
                List<AudioEntry> objects) {
            super(context, textViewResourceId, objects);
            // The row layout is chosen once, at construction, from mIsRtl.
            mLayoutId = (mIsRtl) ? R.layout.audio_page_list_item_rtl : R.layout.audio_page_list_item;
        }

        private class AudioTrackViewHolder {
            TextView titleTv;
            TextView buyButtonTv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is filled only when a new row is inflated. For a recycled row it is
            // replaced by the one stored in the tag.
            AudioTrackViewHolder viewHolder = new AudioTrackViewHolder();
            final AudioEntry audioEntry = getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater
                        .from(AudioAlbumTracksListFragment.this.getActivity());
                convertView = inflater.inflate(mLayoutId, parent, false);

                viewHolder.titleTv = (TextView) convertView
                        .findViewById(R.id.audio_page_list_item_track_name);

                viewHolder.buyButtonTv = (TextView) convertView
                        .findViewById(R.id.audio_page_list_item_buy_button);

                // The holder is stored under an id key so it does not collide with the view's
                // plain tag.
                convertView.setTag(R.id.audio_page_tracks_list_item_root, viewHolder);

                LayoutApplier.getInstance().applyColors(convertView);
            } else {
                viewHolder = (AudioTrackViewHolder) convertView.getTag(R.id.audio_page_tracks_list_item_root);
            }

            viewHolder.titleTv.setText(audioEntry.getTitle());

            // The buy button is set up only when the entry has a non-blank buy link. Its label
            // comes from the localization key HtmlTextPurchaseItemBuy.
            if (!Utils.Strings.isBlankString(audioEntry.getBuyLink())) {
                    AQuery buyBtnAq = new AQuery(viewHolder.buyButtonTv);
                    buyBtnAq.text(LocalizationManager.getInstance().
                            getTranslatedString(
                                    "HtmlTextPurchaseItemBuy",
                                        null)).visible().clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The buy link opens through ACTION_VIEW, so the system picks the app
                            // that handles the URI.
                            final Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(audioEntry.getBuyLink()));
                            startActivity(openLinkIntent);
                        }
                    });
                }

            return convertView;

        }

    }

    /**
     * Binding goes through the controller stored for this page index, and the result is the
     * controller's bindAudioService result.
     */
    private boolean bindAudioService()  {
        AudioController controller = (AudioController)((ConduitFragAct) getActivity()).getController(mPageIndex);
        return controller.bindAudioService(getActivity());
    }

    @Override
    protected void createLayoutsMap() {
        mDefaultLayout = LAYOUT_ID;
        // The registered layout is the same header variant that getHeaderLayoutId chooses for the
        // current direction.
        mLayouts.put(LAYOUT_ID, mIsRtl ? R.layout.audio_page_tracks_list_header_rtl : R.layout.audio_page_tracks_list_header);
    }

    @Override
    public void onDataChanged(final int resultType, int requestType) {
        // Only the header update is posted to the UI thread. setTracks and the super call run on
        // the calling thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setHeaderData();
            }
        });
        // Runs before the super call, so the controller already has the new track array when the
        // base class reacts to the change.
        setTracks();
        super.onDataChanged(resultType, requestType);
    }

    /**
     * Example: entries A, B and C become tracks 0 to 2, each with the entry title and its stream
     * URL, so tapping the second row plays index 1. The whole array is rebuilt on each call.
     */
    private void setTracks() {
        ArrayList<AudioPageData.AudioEntry> listData = (ArrayList<AudioPageData.AudioEntry>) mPageListData.getItems();
        AudioService.Track[] tracks = new AudioService.Track[listData.size()];
        for (int i = 0; i < listData.size(); i++) {
            tracks[i] = new AudioService.Track();
            tracks[i].name = listData.get(i).getTitle();
            tracks[i].url = listData.get(i).getStream().getUrl();
        }
        mAudioController.setTracks(tracks);
    }

    @Override
    public void setMultiPaneDisplay(boolean multiPaneDisplay) {
        // Only stores the flag. Choice mode is applied from it in onCreateView.
        mMultiPaneSupport = multiPaneDisplay;
    }
}
