/*
 * Shows a Twitter feed as a list with one row per tweet: its icon, its description rendered from
 * HTML with links that can be tapped, and its time. onCreateView wraps a TweetsAdapter over the
 * page data's item list in a ListPageAdapter, which shows a loading footer while isEOF is false.
 */
package com.zalnovio.app.pages.twitter;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalnovio.app.R;
import com.zalnovio.app.fragments.PageListFragment;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.twitter.TwitterPageData.TwitterEntry;

import java.util.List;

/**
 * The tweets of one feed: icon, description with its links, and time.
 */
public class TwitterListFragment extends PageListFragment {

	private static final int LAYOUT_ID = 0;

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The page data's items are taken to be TwitterEntry objects, and the unchecked cast
		// relies on that.
		TweetsAdapter adapter = new TweetsAdapter((List<TwitterEntry>) mPageListData.getItems());
		mAdapter = new ListPageAdapter(getActivity(), adapter, R.layout.list_footer_loading_indicator, !mPageListData.isEOF());
		setListAdapter(mAdapter);
		return view;
	}

	@Override
	protected void createLayoutsMap() {
		mDefaultLayout = LAYOUT_ID;
		// Every tweet uses this one row layout under LAYOUT_ID, which getView reads back through
		// mDefaultLayout.
		mLayouts.put(LAYOUT_ID, R.layout.twitter_list_item);
	}

	private class TweetsAdapter extends ArrayAdapter<TwitterEntry> {

		public TweetsAdapter(List<TwitterEntry> entries) {
			super(getActivity(), R.id.twitter_list_item_description, entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Colours and the LinkMovementMethod are set only when a row is first inflated. They
			// stay with the view when it is reused, so links in a reused row remain clickable.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(mLayouts.get(mDefaultLayout), parent, false);
				LayoutApplier.getInstance().applyColors(convertView);
				((TextView) convertView.findViewById(R.id.twitter_list_item_description))
						.setMovementMethod(LinkMovementMethod.getInstance());
			}
			TwitterEntry entry = getItem(position);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.twitter_list_item_icon).image(entry.getIcon());
			// Html.fromHtml turns the description's markup into styled text and link spans, and
			// the movement method set at inflation lets those links respond to taps.
			aq.id(R.id.twitter_list_item_description).text(Html.fromHtml(entry.getDescription()));
			aq.id(R.id.twitter_list_item_time).text(entry.getTime());
			return convertView;
		}
	}

}
