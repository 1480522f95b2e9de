/*
 * Stand-in for Universal Image Loader 1.7's FailReason.
 */
package com.nostra13.universalimageloader.core.assist;

/**
 * Only IO_ERROR here; the library also has OUT_OF_MEMORY and UNKNOWN.
 */
public enum FailReason {
	IO_ERROR
}
