/*
 * Holds one robot answer taken from a SOAP askResponse and builds that holder from the raw
 * response text. Each parse method first cuts a fixed Body and askResponse wrapper out of the
 * string, then walks the rest with an Android pull parser. The START_DOCUMENT event creates the
 * message, and each START_TAG is matched by name, case-insensitively, with nextText() copying the
 * element text into a field. The methods differ in which tags they read and how they rewrite
 * content or fill the commands list, for example turning [link] markers into HTML anchors, while
 * parseImageTxtArgs instead splits an article list on <item> into Article objects. Any exception
 * is printed, and the message as built so far is returned, or null if none was created.
 */
package com.mirero.ecloud.model;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RobotMessage {
	/**
	 * Public, non-final codes; the parsers append them to commands as decimal strings, so
	 * IMAGE_TYPE becomes "1".
	 */
	public static int IMAGE_TYPE = 1;// 图片格式
	public static int VIDEO_TYPE = 4;// 视频格式
	public static int MUSIC_TYPE = 4;// 音频格式
	public static int IMAGE_TEXT_TYPE = 101;// 图文格式

	public static int SINGLE_IMAGE_TEXT_TYPE = 105;// 单图文
	public static int ROBOT_VOICE_TYPE = 106;// 机器人音频
	private boolean isAgent;
	private String content;
	/**
	 * Holds args texts and format codes in the order their tags appear; stays null when the answer
	 * has none of the matching tags.
	 */
	private ArrayList<String> commands;
	private String moduleId;
	private String nodeId;
	/**
	 * Kept as the raw element text; nothing here parses it as a number.
	 */
	private String similarity;// 相似度
	private String type;

	public boolean isAgent() {
		return isAgent;
	}

	public void setAgent(boolean isAgent) {
		this.isAgent = isAgent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getCommands() {
		return commands;
	}

	public void setCommands(ArrayList<String> commands) {
		this.commands = commands;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getSimilarity() {
		return similarity;
	}

	public void setSimilarity(String similarity) {
		this.similarity = similarity;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 图片消息
	 */
	public static RobotMessage parseImg(String messageStr) {
		// Stays null only if the failure comes before START_DOCUMENT is seen, e.g. a null
		// messageStr throws at replace and is caught below.
		RobotMessage message = null;
		try {
			// Both replace calls match exact literal text, so a wrapper written with other
			// prefixes or spacing stays in; its tags are then simply not matched by any branch.
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			// One list serves the whole answer and is handed to setCommands by reference, so items
			// added after a setCommands call still show through getCommands.
			ArrayList<String> commands = new ArrayList<String>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// getEventType() reports START_DOCUMENT first, so the message exists before
					// any START_TAG branch calls a setter on it.
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();

					// The commands wrapper needs no action; its args and name children arrive
					// later as their own start tags.
					if (tagName.equalsIgnoreCase("commands")) {
						parer.getName();

					} else if (tagName.equalsIgnoreCase("args")) {

						// nextText() leaves the parser on the element's END_TAG, so the next()
						// call at the bottom of the loop moves on past this element.
						commands.add(parer.nextText());
						message.setCommands(commands);
					} else if (tagName.equalsIgnoreCase("name")) {
						String format = parer.nextText();
						// Only an exact, case-sensitive "imgmsg" adds the code; e.g. args "a.jpg"
						// then name "imgmsg" gives commands ["a.jpg", "1"], while any other name
						// sets the list and adds nothing.
						if (format.equals("imgmsg")) {
							commands.add(IMAGE_TYPE + "");
						}
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			// Errors are only printed; the caller gets the message as filled up to the failing
			// tag.
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 音频消息
	 */
	public static RobotMessage parseMusic(String messageStr) {
		// Same flow as parseImg; only the format check differs.
		RobotMessage message = null;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			ArrayList<String> commands = new ArrayList<String>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();
					if (tagName.equalsIgnoreCase("commands")) {
						parer.getName();

					} else if (tagName.equalsIgnoreCase("args")) {

						commands.add(parer.nextText());
						message.setCommands(commands);
					} else if (tagName.equalsIgnoreCase("name")) {
						String format = parer.nextText();
						// Keyed on "musicmsg", appending MUSIC_TYPE as "4" after any args already
						// read.
						if (format.equals("musicmsg")) {
							commands.add(MUSIC_TYPE + "");
						}
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 图文消息
	 */
	public static RobotMessage parseImageTxt(String messageStr) {
		// Same flow as parseImg; only the format check differs.
		RobotMessage message = null;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			ArrayList<String> commands = new ArrayList<String>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();
					if (tagName.equalsIgnoreCase("commands")) {

						parer.getName();

					} else if (tagName.equalsIgnoreCase("args")) {
						commands.add(parer.nextText());
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("name")) {

						String format = parer.nextText();
						// Keyed on "imgtxtmsg", appending "101" after any args already read.
						if (format.equals("imgtxtmsg")) {
							commands.add(IMAGE_TEXT_TYPE + "");
						}
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	// 图文args
	public static ArrayList<Article> parseImageTxtArgs(String articlArgs) {
		// Returned as is, so input without any <item> yields an empty list rather than null.
		ArrayList<Article> articles = new ArrayList<Article>();
		// The closing wrapper is removed before splitting so it does not stay behind in the last
		// item's text.
		articlArgs = articlArgs.replace("</Articles>]]>", "");
		// E.g. "<Articles><item>A</item><item>B</item>" splits into "<Articles>", "A</item>" and
		// "B</item>".
		String[] accessories = articlArgs.split("<item>");
		Article article = null;
		// Starts at 1 because piece 0 is whatever came before the first <item>.
		for (int i = 1; i < accessories.length; i++) {
			// Each item piece is read by its own fresh parser, so a broken item cannot disturb the
			// others.
			String accessory = accessories[i].replace("</item>", "");
			try {
				StringReader reader = new StringReader(accessory);
				XmlPullParser parer = Xml.newPullParser();
				parer.setInput(reader);
				int eventType = parer.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// START_DOCUMENT comes first for every piece, so each item fills a new
						// Article, not the previous one.
						article = new Article();
						break;
					case XmlPullParser.START_TAG: {

						String tagName = parer.getName();
						if (tagName.equalsIgnoreCase("Title")) {
							// Literal CDATA markers that come through as text are stripped from
							// the title.
							article.setTitle(parer.nextText()
									.replace("<![CDATA[", "")
									.replace("]]>", ""));
						} else if (tagName.equalsIgnoreCase("Url")) {
							// The first attribute of Url, whatever its name, goes into
							// description, and the element text into jumpurl.
							String jumpNative = parer.getAttributeValue(0);
							String jumpurl = parer.nextText()
									.replace("<![CDATA[", "")
									.replace("]]>", "");
							article.setJumpurl(jumpurl);
							article.setDescription(jumpNative);
						} else if (tagName.equalsIgnoreCase("PicUrl")) {
							article.setPicUrl(parer.nextText()
									.replace("<![CDATA[", "")
									.replace("]]>", ""));

						}
					}
						break;
					default:
						break;
					}
					eventType = parer.next();
				}
				// Reached only when the whole piece parsed; an exception skips this add, so a bad
				// item is dropped and later items still run.
				articles.add(article);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return articles;
	}

	/**
	 * 视频消息
	 */
	public static RobotMessage parseVideo(String messageStr) {
		// Same flow as parseImg; only the format check differs.
		RobotMessage message = null;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			ArrayList<String> commands = new ArrayList<String>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();
					if (tagName.equalsIgnoreCase("commands")) {
						parer.getName();

					} else if (tagName.equalsIgnoreCase("args")) {

						commands.add(parer.nextText());
						message.setCommands(commands);
					} else if (tagName.equalsIgnoreCase("name")) {
						String format = parer.nextText();
						// Keyed on "videomsg", appending VIDEO_TYPE as "4" after any args already
						// read.
						if (format.equals("videomsg")) {
							commands.add(VIDEO_TYPE + "");
						}
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 智能问答 相关内容消息
	 */
	public static RobotMessage parseRelatedQuestionsTag(String messageStr) {
		RobotMessage message = null;
		// Related questions are numbered from 1 in the order they appear.
		int listIndex = 1;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();
			ArrayList<String> commands = new ArrayList<String>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();
					if (tagName.equalsIgnoreCase("robotResponse")) {

						parer.getName();

					} else if (tagName.equalsIgnoreCase("content")) {

						// Content is stored unchanged here, unlike the link parsers below.
						message.setContent(parer.nextText());

					} else if (tagName.equalsIgnoreCase("relatedQuestions")) {
						String nextText = parer.nextText();
						// E.g. questions "A" then "B" give "<br>1. <a href="A">A</a>" and "<br>2.
						// <a href="B">B</a>", the question text serving as both href and label.
						commands.add("<br>" + listIndex + ". " + "<a href=\""
								+ nextText + "\">" + nextText + "</a>");
						message.setCommands(commands);
						listIndex++;

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 智能问答 自动匹配提交客户通道
	 */
	public static RobotMessage parseLinkSubmitTag(String messageStr) {
		RobotMessage message = null;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			ArrayList<String> commands = new ArrayList<String>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();

					// args, name and state texts all go into one commands list in document order,
					// with no format code added.
					if (tagName.equalsIgnoreCase("args")) {
						commands.add(parer.nextText());
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("name")) {
						commands.add(parer.nextText());
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("state")) {
						commands.add(parer.nextText());
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("content")) {
						String nextText = parer.nextText();
						// A line break is put after every ASCII and every full-width question
						// mark.
						if (nextText.contains("?")) {
							nextText = nextText.replace("?", "?<br>");
						}
						if (nextText.contains("？")) {
							nextText = nextText.replace("？", "？<br>");
						}
						// Drops submit="<digits>" attributes so they do not end up inside link
						// text.
						nextText = nextText.replaceAll(" submit=\"\\d+\"", "");
						// E.g. "Help?[link]Call[/link] now" becomes "Help?<br>[link]Call[/link]
						// now", split into "Help?<br>" and "Call[/link] now", giving "Help?<br><a
						// href="Call">Call</a><br> now".
						String[] accessories = nextText.split("\\[link\\]");

						String nextTexts = "";
						for (int i = 1; i < accessories.length; i++) {
							String[] linkParts = accessories[i]
									.split("\\[/link\\]");
							String accessory = linkParts[0];
							String detail = "";
							// split drops trailing empty strings, so a link that ends the text
							// yields one part and detail stays empty.
							if (linkParts.length > 1) {
								detail = linkParts[1];
							}

							nextTexts = nextTexts + "<a href=\"" + accessory
									+ "\">" + accessory + "</a>" + "<br>"
									+ detail;
						}
						// accessories[0] is the text before the first link and is kept as is; with
						// no [link] at all, content is just the rewritten text.
						message.setContent(accessories[0] + nextTexts);

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 智能问答 直接回转客户通道
	 */
	public static RobotMessage parseLinkTag(String messageStr) {
		// Reads only content and the four plain fields; no tag here fills commands.
		RobotMessage message = null;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			ArrayList<String> commands = new ArrayList<String>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();

					if (tagName.equalsIgnoreCase("content")) {
						String nextTexts = "";
						String nextText = parer.nextText();
						// Each full-width colon becomes an ASCII colon and a line break; question
						// marks and submit attributes are left alone here.
						nextText = nextText.replace("：", ":<br>");
						String[] accessories = nextText.split("\\[link\\]");
						// Same link rewrite as parseLinkSubmitTag: "A：[link]X[/link]" gives
						// "A:<br><a href="X">X</a><br>".
						for (int i = 1; i < accessories.length; i++) {
							String[] linkParts = accessories[i]
									.split("\\[/link\\]");
							String accessory = linkParts[0];
							String detail = "";
							if (linkParts.length > 1) {
								detail = linkParts[1];
							}

							nextTexts = nextTexts + "<a href=\"" + accessory
									+ "\">" + accessory + "</a>" + "<br>"
									+ detail;
						}
						message.setContent(accessories[0] + nextTexts);

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 智能问答 自动匹配回答
	 */
	public static RobotMessage parseOtherTag(String messageStr) {
		// Reads only content and the four plain fields; no tag here fills commands.
		RobotMessage message = null;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			ArrayList<String> commands = new ArrayList<String>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();

					if (tagName.equalsIgnoreCase("content")) {
						String nextText = parer.nextText();
						// Paired markers become paragraphs, e.g.
						// "[link][AGENT]Sales[/AGENT][/link]" turns into "<p>Sales</p> ".
						nextText = nextText.replaceAll("\\[link\\]\\[AGENT\\]",
								"<p>");
						nextText = nextText.replaceAll("\\[/AGENT\\]\\[/link\\]",
								"</p> ");

						// AGENT is left only by bare [AGENT] tags or the plain word, as paired
						// ones were replaced above; then the whole text becomes one anchor, e.g.
						// "Ask [AGENT]x[/AGENT]" gives "<a href="Ask x">Ask x</a>".
						if (nextText.contains("AGENT")) {
							String agentText = nextText.replaceAll("\\[AGENT\\]", "");
							agentText = agentText.replaceAll("\\[/AGENT\\]", "");
							nextText = "<a href=\"" + agentText + "\">" + agentText
									+ "</a>";
						}

						message.setContent(nextText);

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 智能问答 自动分流客服通道，支持自动提交内容和直接打开通道
	 */
	public static RobotMessage parseAgentTag(String messageStr) {
		// Combines the commands handling of parseLinkSubmitTag with <p> markers as link bounds.
		RobotMessage message = null;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			ArrayList<String> commands = new ArrayList<String>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();

					// args, name and state texts go into one commands list in document order.
					if (tagName.equalsIgnoreCase("args")) {
						commands.add(parer.nextText());
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("name")) {
						commands.add(parer.nextText());
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("state")) {
						commands.add(parer.nextText());
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("content")) {
						String nextText = parer.nextText();
						nextText = nextText.replace("：", ":<br>");
						nextText = nextText.replaceAll(" submit=\"\\d+\"", "");
						nextText = nextText.replaceAll("\\[link\\]\\[AGENT\\]",
								"<p>");
						// The space after </p> keeps a non-empty piece after every </p>, so
						// linkParts[1] exists even when a link ends the text.
						nextText = nextText.replaceAll("\\[/AGENT\\]\\[/link\\]",
								"</p> ");
						// E.g. "Pick：[link][AGENT]Sales[/AGENT][/link]" becomes
						// "Pick:<br><p>Sales</p> ", split into "Pick:<br>" and "Sales</p> ".
						String[] accessories = nextText.split("<p>");

						String nextTexts = "";
						for (int i = 1; i < accessories.length; i++) {
							String[] linkParts = accessories[i].split("</p>");
							String accessory = linkParts[0];
							String detail = linkParts[1];

							// For the example above this adds "<a href="Sales">Sales</a><br> ",
							// after the leading text kept in accessories[0].
							nextTexts = nextTexts + "<a href=\"" + accessory
									+ "\">" + accessory + "</a>" + "<br>"
									+ detail;
						}
						message.setContent(accessories[0] + nextTexts);
					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 百科消息
	 */
	public static RobotMessage parseWiki(String messageStr) {
		// Same flow as parseImg, except the name value is never checked.
		RobotMessage message = null;
		try {
			messageStr = messageStr
					.replace(
							"<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">",
							"")
					.replace("</ns2:askResponse></soap:Body>", "");
			StringReader reader = new StringReader(messageStr);
			XmlPullParser parer = Xml.newPullParser();
			parer.setInput(reader);
			int eventType = parer.getEventType();

			ArrayList<String> commands = new ArrayList<String>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					message = new RobotMessage();
					break;
				case XmlPullParser.START_TAG: {

					String tagName = parer.getName();
					if (tagName.equalsIgnoreCase("commands")) {
						parer.getName();

					} else if (tagName.equalsIgnoreCase("args")) {

						commands.add(parer.nextText());
						message.setCommands(commands);
					} else if (tagName.equalsIgnoreCase("name")) {
						// The text is read only to move past the element; every name tag, whatever
						// its value, appends "105".
						parer.nextText();
						commands.add(SINGLE_IMAGE_TEXT_TYPE + "");
						message.setCommands(commands);

					} else if (tagName.equalsIgnoreCase("moduleId")) {
						message.setModuleId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("nodeId")) {
						message.setNodeId(parer.nextText());

					} else if (tagName.equalsIgnoreCase("similarity")) {
						message.setSimilarity(parer.nextText());

					} else if (tagName.equalsIgnoreCase("type")) {
						message.setType(parer.nextText());
					}
				}
					break;
				default:
					break;
				}
				eventType = parer.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
