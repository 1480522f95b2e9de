package com.zalnovio.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalnovio.app.PagesManager;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.BasePageData;

import java.util.HashMap;

/**
 * The list of one tab of a page: its data is the page's base list for the tab, asked for on create.
 */
public abstract class PageListFragment extends ListFragment implements DataObserver {

	protected int mPageIndex;
	protected int mTabIndex;
	protected String mPageId;
	protected ListView mList;
	protected BaseListData mPageListData;
	protected ListPageAdapter mAdapter;
	protected boolean mIsRtl;
	protected boolean mMultiPaneSupport;
	protected int mSelectedItem = -1;
	protected int mDefaultLayout;
	protected HashMap<Integer, Integer> mLayouts = new HashMap<Integer, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set by BasePageController.renderUI.
		mPageIndex = getArguments().getInt("page_index");
		mTabIndex = getArguments().getInt("tab_index");
		// page_index must be a valid index; the -1 of an unknown id throws here.
		BasePageData pageData = AppData.getInstance().getPages().get(mPageIndex);
		mPageId = pageData.getId();
		mIsRtl = AppData.getInstance().isRtl();
		// The page's data must give a list for this tab; a null would throw two lines down.
		mPageListData = pageData.getBaseList(mTabIndex);
		// The layouts are filled before any answer can update the list.
		createLayoutsMap();
		// The listener is added before the request, so no answer arrives unobserved.
		mPageListData.addListener(this);
		PagesManager.getInstance().requestPageInitialData(mTabIndex, mPageId, mPageListData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mList = (ListView) view.findViewById(android.R.id.list);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removed, so the shared list data stops calling a destroyed fragment.
		mPageListData.removeListener(this);
	}

	/**
	 * Fills mLayouts, the row layouts by type, and mDefaultLayout.
	 */
	protected abstract void createLayoutsMap();

	/**
	 * @return the layout of the list's header row; 0 for a list without one
	 */
	protected int getHeaderLayoutId() {
		return 0;
	}

	/**
	 * Maps a list position to a data index (toDataIndex) or back, past the header rows.
	 */
	protected int calibrateIndex(int index, boolean toDataIndex) {
		// With one header row, list position 3 is data index 2, and data index 2 is position 3.
		int headers = mList.getHeaderViewsCount();
		return toDataIndex ? index - headers : index + headers;
	}

	public void setMultiPaneDisplay(boolean multiPaneDisplay) {
		mMultiPaneSupport = multiPaneDisplay;
	}

	@Override
	public void onDataChanged(int resultType, int requestType) {
		// The adapter is changed only on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mAdapter is set by a subclass; updates that come before it are dropped.
				if (mAdapter != null) {
					// The footer shows while more pages remain.
					mAdapter.setShowFooter(!mPageListData.isEOF());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The rows of an adapter and, while more pages remain, a loading footer that asks for the next
	 * page when it is shown.
	 */
	public class ListPageAdapter extends BaseAdapter {

		private Context mContext;
		private ListAdapter mInnerAdapter;
		private int mFooterLayoutId;
		private boolean mShowFooter;
		// the first page is asked for on create
		private int mRequestedFrom = 0;

		public ListPageAdapter(Context context, ListAdapter adapter, int footerLayoutId, boolean showFooter) {
			mContext = context;
			mInnerAdapter = adapter;
			mFooterLayoutId = footerLayoutId;
			mShowFooter = showFooter;
		}

		public void setShowFooter(boolean showFooter) {
			mShowFooter = showFooter;
		}

		private boolean isFooter(int position) {
			// The footer sits one past the last inner row: with 20 rows it is at position 20.
			return position == mInnerAdapter.getCount();
		}

		@Override
		public int getCount() {
			// The footer adds a row only while it is shown.
			return mInnerAdapter.getCount() + (mShowFooter ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return isFooter(position) ? null : mInnerAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// The footer has its own view type, numbered after the inner ones, so a recycled
			// footer never reaches the inner adapter.
			return mInnerAdapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return isFooter(position) ? mInnerAdapter.getViewTypeCount() : mInnerAdapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// The footer cannot be clicked.
			return !isFooter(position) && mInnerAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (!isFooter(position)) {
				return mInnerAdapter.getView(position, convertView, parent);
			}
			// one request for each length of the list
			if (mRequestedFrom != position) {
				// A footer at 20 asks once for the page from offset 20 and asks again only when it
				// next shows at another position, such as 40. A footer at 0 asks nothing, since
				// the first page is asked for on create.
				mRequestedFrom = position;
				PagesManager.getInstance().requestPageNextData(mTabIndex, mPageId, mPageListData);
			}
			// The footer view is reused as it is.
			return convertView != null ? convertView
					: LayoutInflater.from(mContext).inflate(mFooterLayoutId, parent, false);
		}
	}

}
