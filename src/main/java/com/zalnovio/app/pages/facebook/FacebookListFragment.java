/*
 * Shows a Facebook feed as a list with a fixed header for the page's title, picture, category and
 * like count, and one row per post. onCreateView adds and fills the header, then wraps a
 * PostsAdapter over the page data's item list in a ListPageAdapter, which shows a loading footer
 * while the data is not at its end. Each row's Like/Unlike and Comment buttons send a request
 * through FacebookRequest with a RequestEntry naming the action. The answer reaches an
 * EntryRequestListener, which updates the post on the main thread and refreshes the list, while
 * onDataChanged refills the header each time the page data changes.
 */
package com.zalnovio.app.pages.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;
import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.R;
import com.zalnovio.app.fragments.PageListFragment;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.facebook.FacebookPageData.FacebookEntry;
import com.zalnovio.app.pages.facebook.FacebookPageData.FacebookHeaderEntry;
import com.zalnovio.app.pages.facebook.FacebookRequest.RequestEntry;

import java.util.List;

/**
 * A Facebook channel: the page header, then its posts with like/unlike and comment.
 */
public class FacebookListFragment extends PageListFragment {

	private static final int LAYOUT_ID = 0;

	private AQuery mHeaderAq;

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		View headerView = inflater.inflate(getHeaderLayoutId(), null);
		LayoutApplier.getInstance().applyColors(headerView);
		// Passing false for isSelectable keeps the header out of item selection, so taps on it are
		// not handled as post clicks.
		mList.addHeaderView(headerView, null, false);
		// mHeaderAq must be set before setHeaderData runs, because that method does nothing while
		// it is null.
		mHeaderAq = new AQuery(getActivity(), headerView);
		setHeaderData();
		PostsAdapter adapter = new PostsAdapter((List<FacebookEntry>) mPageListData.getItems());
		// The last argument asks for the loading footer only while isEOF is false, that is, while
		// more posts can still be loaded.
		mAdapter = new ListPageAdapter(getActivity(), adapter, R.layout.list_footer_loading_indicator, !mPageListData.isEOF());
		setListAdapter(mAdapter);
		return view;
	}

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.facebook_list_header;
	}

	@Override
	protected void createLayoutsMap() {
		mDefaultLayout = LAYOUT_ID;
		// All posts share one row layout stored under LAYOUT_ID, and getView reads it back through
		// mDefaultLayout.
		mLayouts.put(LAYOUT_ID, R.layout.facebook_list_item);
	}

	@Override
	public void onDataChanged(int resultType, int requestType) {
		// The header is refilled on the main thread, while super.onDataChanged runs at once on the
		// calling thread without waiting for that refill.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setHeaderData();
			}
		});
		super.onDataChanged(resultType, requestType);
	}

	private void setHeaderData() {
		// The header stays unchanged when the feed has no header entry yet or when the view has
		// not been created.
		FacebookHeaderEntry header = ((FacebookPageData.FeedData) mPageListData).getFacebookHeaderEntry();
		if (header != null && mHeaderAq != null) {
			mHeaderAq.id(R.id.facebook_header_title).text(header.getTitle());
			mHeaderAq.id(R.id.facebook_header_picture).image(header.getPicture());
			mHeaderAq.id(R.id.facebook_header_category).text(header.getCategory());
			mHeaderAq.id(R.id.facebook_header_likes).text(header.getLikesCount() + " likes");
		}
	}

	private class PostsAdapter extends ArrayAdapter<FacebookEntry> {

		public PostsAdapter(List<FacebookEntry> entries) {
			super(getActivity(), R.id.facebook_item_message, entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and coloured only once, so a recycled row keeps its colours and
			// only gets new texts and new click listeners below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(mLayouts.get(mDefaultLayout), parent, false);
				LayoutApplier.getInstance().applyColors(convertView);
			}
			final FacebookEntry entry = getItem(position);
			// Each bind makes a new listener tied to this row's entry, so an answer updates the
			// post it was sent for even if the row has since been reused for another post.
			final RequestListener listener = new EntryRequestListener(entry);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.facebook_item_from).text(entry.getFromName());
			aq.id(R.id.facebook_item_message).text(entry.getMessage());
			aq.id(R.id.facebook_item_likes).text(entry.getLikeCount() + " likes");
			aq.id(R.id.facebook_item_comments).text(entry.getCommentsCount() + " comments");
			// The label and the action both follow getWasLike. A liked post shows the
			// "HtmlTextUnlike" translation (with "Unlike" as the second argument) and sends an
			// unlike; any other post shows the "Like" text and sends a like.
			aq.id(R.id.facebook_item_like_button)
					.text(LocalizationManager.getInstance().getTranslatedString(entry.getWasLike() ? "HtmlTextUnlike" : "HtmlTextLike",
							entry.getWasLike() ? "Unlike" : "Like"))
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String id = entry.getObjectId();
							// getWasLike is read when the button is clicked, so a like answered
							// after the row was bound makes the next click send an unlike.
							if (entry.getWasLike()) {
								FacebookRequest.getInstance().unlikeItem(id, listener, new RequestEntry(id, RequestEntry.TYPE_UNLIKE), getActivity());
							} else {
								FacebookRequest.getInstance().likeItem(id, listener, new RequestEntry(id, RequestEntry.TYPE_LIKE), getActivity());
							}
						}
					});
			aq.id(R.id.facebook_item_comment_button)
					.text(LocalizationManager.getInstance().getTranslatedString("HtmlTextComment", "Comment"))
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String id = entry.getObjectId();
							// A comment is collected in a dialog shown by FacebookRequest, and its
							// answer reaches the same listener with a TYPE_COMMENT entry.
							FacebookRequest.getInstance().showDialog(id, listener, new RequestEntry(id, RequestEntry.TYPE_COMMENT), getActivity());
						}
					});
			return convertView;
		}
	}

	/**
	 * Answers arrive off the main thread: the entry and its row are updated on it.
	 */
	private class EntryRequestListener implements RequestListener {

		private final FacebookEntry mEntry;

		EntryRequestListener(FacebookEntry entry) {
			mEntry = entry;
		}

		@Override
		public void onComplete(String response, final Object state) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RequestEntry request = (RequestEntry) state;
					if (request.getRequestType() == RequestEntry.TYPE_COMMENT) {
						mEntry.updateComment();
					} else {
						// Any type other than TYPE_COMMENT sets wasLike: true for TYPE_LIKE and
						// false otherwise, so an unlike clears it.
						mEntry.setWasLike(request.getRequestType() == RequestEntry.TYPE_LIKE);
					}
					mAdapter.notifyDataSetChanged();
					// The request type is used as an index into POST_ACTIONS_TEXT, so each type
					// constant must be a valid index into that array. For example, a like shows
					// the like entry of that array followed by ": done".
					FacebookRequest.getInstance().showResultToast(getActivity(),
							RequestEntry.POST_ACTIONS_TEXT[request.getRequestType()] + ": done");
				}
			});
		}

		@Override
		public void onFacebookError(final FacebookError e, Object state) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When the error is null, the fixed text "Facebook is not available" is shown
					// instead.
					FacebookRequest.getInstance().showResultToast(getActivity(),
							e != null ? e.getMessage() : "Facebook is not available");
				}
			});
		}
	}

}
