/*
 * Asset manager loader that turns a file into a DataAsset holding every byte of it. The resolver
 * given to the constructor maps asset names to file handles before load runs, and no dependent
 * assets are requested.
 */
package com.vallenex.sango.base.data;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/**
 * Loads a {@link DataAsset} by reading all bytes of the resolved file.
 */
public final class DataAssetLoader extends SynchronousAssetLoader<DataAsset, DataAssetLoader.DataAssetParameter> {

	public DataAssetLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public DataAsset load(AssetManager assetManager, String fileName, FileHandle file, DataAssetParameter parameter) {
		// The whole file is read into memory at once, and the parameter is ignored.
		return new DataAsset(file.readBytes());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, DataAssetParameter parameter) {
		// Null tells the asset manager that this asset depends on no others.
		return null;
	}

	/**
	 * Empty parameter type, present only to fill the loader's generic signature.
	 */
	public static class DataAssetParameter extends AssetLoaderParameters<DataAsset> {
	}
}
