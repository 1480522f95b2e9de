package com.zalnovio.app.data;

import com.zalnovio.app.core.services.Services;
import com.zalnovio.app.fragments.DataObserver;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Data that arrives from a service answer; its observers are told each time it is set.
 */
public abstract class ItemData {

	/**
	 * Transient, so Gson never reads or writes these.
	 */
	protected transient Object mData;
	private transient ArrayList<DataObserver> mListeners = new ArrayList<DataObserver>();

	public void setData(int requestType, JSONObject data) {
		mData = parseData(data, requestType);
		notifyListeners(requestType);
	}

	protected void notifyListeners(int requestType) {
		// Iterates over a copy, so a listener can add or remove listeners during its call.
		for (DataObserver listener : new ArrayList<DataObserver>(mListeners)) {
			// Always reports RESULT_TYPE_CACHE_NETWORK, whatever the source of the answer.
			listener.onDataChanged(Services.RESULT_TYPE_CACHE_NETWORK, requestType);
		}
	}

	protected abstract Object parseData(JSONObject data, int requestType);

	/**
	 * How many results (the "result" param 0, 1, ...) make up this data.
	 */
	public int getNumberOfResultsNeeded() {
		// One request, result 0, unless a subclass needs more.
		return 1;
	}

	public void addListener(DataObserver listener) {
		mListeners.add(listener);
	}

	public void removeListener(DataObserver listener) {
		mListeners.remove(listener);
	}

}
