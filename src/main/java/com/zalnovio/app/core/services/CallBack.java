/*
 * Result callback of an asynchronous call: a value or an error message.
 */
package com.zalnovio.app.core.services;

public interface CallBack<T> {

	public void success(T result);

	public void fail(String errorMsg);

}
