/*
 * Stand-in for Cordova 2.x's CordovaInterface (the plugins' host): only the member the plugins call.
 */
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface {

	public Activity getActivity();

}
