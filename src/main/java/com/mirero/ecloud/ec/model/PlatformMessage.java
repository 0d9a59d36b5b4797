package com.mirero.ecloud.ec.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message a service account sent (In0101), given as JSON:
 * <pre>
 * {"FromUserName":"&lt;pid&gt;", "ToUserName":"&lt;userid&gt;", "CreateTime":&lt;seconds&gt;, "MsgType":"text"|"image"|"news",
 *  "Content":"..." (text), "PicUrl":"..." (image),
 *  "Articles":[{"Title":"..","Description":"..","PicUrl":"..","Url":".."}, ...] (news)}
 * </pre>
 * The title is the text shown for the message in the conversation list: the text itself, the first
 * article's title, or the picture's address.
 */
public class PlatformMessage {

	private String fromuser;
	private String touser;
	private int createtime;
	private String msgType;
	private String content;
	private String title;
	private ArrayList<ChatAttachment> articles = new ArrayList<ChatAttachment>();

	public String getFromuser() {
		return fromuser;
	}

	public String getTouser() {
		return touser;
	}

	public int getCreatetime() {
		return createtime;
	}

	public String getMsgType() {
		return msgType;
	}

	/** The text of a text message, the picture's address of an image message. */
	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	/** The articles of a news message. */
	public ArrayList<ChatAttachment> getArticles() {
		return articles;
	}

	/**
	 * Reads a message; null when the JSON can't be read or names no sender or kind.
	 */
	public static PlatformMessage parseJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			PlatformMessage m = new PlatformMessage();
			m.fromuser = o.optString("FromUserName", null);
			m.touser = o.optString("ToUserName", null);
			m.createtime = o.optInt("CreateTime", (int) (System.currentTimeMillis() / 1000));
			m.msgType = o.optString("MsgType", null);
			if (m.fromuser == null || m.msgType == null) {
				return null;
			}
			if ("news".equals(m.msgType)) {
				JSONArray array = o.optJSONArray("Articles");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject a = array.getJSONObject(i);
						ChatAttachment attachment = new ChatAttachment();
						attachment.setAttachname(a.optString("Title", ""));
						attachment.setAttachdesc(a.optString("Description", ""));
						attachment.setAttachurl(a.optString("PicUrl", ""));
						attachment.setAttachlink(a.optString("Url", ""));
						m.articles.add(attachment);
					}
				}
				m.content = "";
				m.title = m.articles.isEmpty() ? "" : m.articles.get(0).getAttachname();
			} else if ("image".equals(m.msgType)) {
				m.content = o.optString("PicUrl", "");
				m.title = m.content;
			} else {
				m.content = o.optString("Content", "");
				m.title = m.content;
			}
			return m;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
