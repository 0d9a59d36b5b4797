package com.mirero.ecloud.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat with unread messages, as passed to the read-sync request (Out0186): the chat id, the
 * time of its last message and the chat type (0 single, otherwise group). Parcelable so that a
 * list of them can travel through ICommunicationService.sendSyncReadModel.
 */
public class ChatSysModel implements Parcelable {

	private String chatid;
	private int timestamp;
	private int type;

	public ChatSysModel() {
	}

	protected ChatSysModel(Parcel in) {
		chatid = in.readString();
		timestamp = in.readInt();
		type = in.readInt();
	}

	public static final Creator<ChatSysModel> CREATOR = new Creator<ChatSysModel>() {
		@Override
		public ChatSysModel createFromParcel(Parcel in) {
			return new ChatSysModel(in);
		}

		@Override
		public ChatSysModel[] newArray(int size) {
			return new ChatSysModel[size];
		}
	};

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chatid);
		dest.writeInt(timestamp);
		dest.writeInt(type);
	}
}
