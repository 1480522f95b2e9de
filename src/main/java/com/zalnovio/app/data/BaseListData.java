package com.zalnovio.app.data;

import com.zalnovio.app.PagesManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A list of entries; getItems() is always the same list, refilled from each answer (a next page is
 * appended), since adapters hold it.
 */
public class BaseListData extends ItemData {

	private String title;
	/**
	 * Transient, so Gson leaves these alone when it fills the list from JSON.
	 */
	private transient ArrayList<Object> mItems = new ArrayList<Object>();
	private transient boolean mEOF;

	@Override
	public void setData(int requestType, JSONObject data) {
		// When parseData returns null, as the base class does, the items stay as they are, but
		// observers are still told.
		ArrayList<?> items = parseData(data, requestType);
		if (items != null) {
			mData = items;
			// An initial answer replaces the items and a next page appends to them.
			if (requestType != PagesManager.REQUEST_TYPE_NEXT_PAGE) {
				mItems.clear();
			}
			mItems.addAll(items);
		}
		notifyListeners(requestType);
	}

	/**
	 * Reads the fields common to all lists; subclasses call it first and return their entries.
	 */
	@Override
	protected ArrayList<?> parseData(JSONObject data, int requestType) {
		if (data != null) {
			// A missing "eof" counts as the end of the list; a null answer keeps the previous
			// flag.
			mEOF = data.optBoolean("eof", true);
		}
		return null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<?> getItems() {
		return mItems;
	}

	public Object getItem(int index) {
		return mItems.get(index);
	}

	public boolean isEOF() {
		return mEOF;
	}

}
