package com.mirero.ecloud.ec.model;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * One service account ("platform") the user may follow: its id (pid), name, description, the logo
 * on the server (imgurl) and the logo once downloaded (imgpath). id is its row in the local store.
 */
public class Platform {

	private int id;
	private int pid;
	private String title;
	private String desc;
	private String imgurl;
	private String imgpath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	/**
	 * Reads the list of service accounts that the server sends (In0098):
	 * <pre>
	 * &lt;platforms&gt;
	 *   &lt;platform&gt;&lt;pid&gt;..&lt;/pid&gt;&lt;title&gt;..&lt;/title&gt;&lt;desc&gt;..&lt;/desc&gt;&lt;imgurl&gt;..&lt;/imgurl&gt;&lt;/platform&gt;
	 *   ...
	 * &lt;/platforms&gt;
	 * </pre>
	 * Tag names match case-insensitively. The accounts are added to list.
	 *
	 * @return 1 when the XML was read, 0 when it could not be read (list then holds what was read
	 *         before the error)
	 */
	public static int parse(String xml, ArrayList<Platform> list) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			Platform current = null;
			String tag = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName().toLowerCase();
					if ("platform".equals(tag)) {
						current = new Platform();
					}
				} else if (event == XmlPullParser.TEXT && current != null && tag != null) {
					String text = parser.getText().trim();
					if ("pid".equals(tag)) {
						current.setPid(Integer.parseInt(text));
					} else if ("title".equals(tag)) {
						current.setTitle(text);
					} else if ("desc".equals(tag)) {
						current.setDesc(text);
					} else if ("imgurl".equals(tag)) {
						current.setImgurl(text);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("platform".equalsIgnoreCase(parser.getName()) && current != null) {
						list.add(current);
						current = null;
					}
					tag = null;
				}
				event = parser.next();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
