/*
 * Holds share type constants, a context, and a model and message type stored by initShare and
 * setShareMsgType for later use by share, whose body here does nothing.
 */
package com.mirero.ecloud.ec.share;

import android.content.Context;

public class ShareTool {
	public static final int THUMB_SIZE = 150;
	public final static String Text = "text";
	public final static String Image = "image";
	public final static String Music = "music";
	public final static String News = "news";
	protected Context context;
	protected ShareModel shareModel;
	protected int shareMsgType;

	public ShareTool(Context context) {
		this.context = context;
	}
	protected void initShare(ShareModel shareModel){
		this.shareModel=shareModel;
	}
	public void setShareMsgType(int type){
		this.shareMsgType=type;
	}
	public void share(int type){
		
	}

}
