package com.mirero.ecloud.ui;

/**
 * The flight-image upload, as MmtfController reports it.
 */
public interface MmtfScreen extends Screen {

	void startUpload(String path);

	void onTransferred(long current, long total);

	void onSuccess();

	void onFail();

	void onUploadSuccess();

	void onUploadFail();
}
