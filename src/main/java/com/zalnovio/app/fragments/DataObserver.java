/*
 * Told after an ItemData's data has been set from an answer.
 */
package com.zalnovio.app.fragments;

public interface DataObserver {

	public void onDataChanged(int resultType, int requestType);

}
