/*
 * Wraps the byte contents of one data file; the array is stored as passed, not copied.
 */
package com.vallenex.sango.base.data;

/**
 * The raw contents of a data file loaded through the asset manager.
 */
public final class DataAsset {
	public final byte[] data;

	public DataAsset(byte[] data) {
		this.data = data;
	}
}
