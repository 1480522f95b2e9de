/*
 * Stand-in for Cordova 2.x's CordovaWebView, which this app's plugins are handed on initialize.
 * The app hosts its plugins itself, without a Cordova web view, so nothing of it is called.
 */
package org.apache.cordova;

/**
 * Empty here, unlike Cordova, where it is an Android WebView.
 */
public class CordovaWebView {
}
