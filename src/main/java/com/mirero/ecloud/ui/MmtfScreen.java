package com.mirero.ecloud.ui;

/**
 * The flight-image upload, as MmtfController reports it.
 */
public interface MmtfScreen extends Screen {

	void startUpload(String path);

	void onTransferred(long total, long current);

	void onSuccess();

	void onFail();

	void onUploadSuccess();

	void onUploadFail();
}
