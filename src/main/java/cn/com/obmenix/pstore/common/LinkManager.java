/*
 * Process-wide holder of the current link. parseLink reads a raw XML resource, finds the link with
 * a given id inside the link-all element with a given id, builds a LinkInfo from its child
 * elements and persists it as the internal file "current-link"; saveDefindeLink stores a
 * hand-built link the same way. Getters use the in-memory link and otherwise reload it from that
 * file. Whenever the link is set or reloaded, host is rebuilt as serverIP:serverPort.
 */
package cn.com.obmenix.pstore.common;

import android.content.Context;

import cn.com.obmenix.util.SerializationManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LinkManager {

	/**
	 * Null until a link is parsed, saved, or read back from the "current-link" file.
	 */
	private LinkInfo curLink = null;
	/**
	 * Derived from curLink by generateHost and never set on its own.
	 */
	private String host = null;

	public static LinkManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Also deletes the persisted copy, so a later getCurLink cannot bring back the old link.
	 */
	private void clearCurLink(Context context) {
		curLink = null;
		host = null;
		SerializationManager.deleteInternalFile(context, "current-link");
	}

	private void generateHost() {
		if (curLink != null) {
			host = curLink.getServerIP() + ":" + curLink.getServerPort();
		}
	}

	public String getCcmHost(Context context) {
		String ccmIp = getCcmIp(context);
		int ccmPort = getCcmPort(context);
		String result = null;
		// Null only when no link could be loaded or the stored ccm IP is null; a link with an
		// empty ccm IP and port 0 gives ":0".
		result = ccmIp == null ? null : ccmIp + ":" + ccmPort;
		return result;
	}

	public String getCcmIp(Context context) {
		if (curLink == null) {
			// Loading through getCurLink also rebuilds host.
			getCurLink(context);
		}
		return curLink == null ? null : curLink.getCcmIp();
	}

	public int getCcmPort(Context context) {
		if (curLink == null) {
			getCurLink(context);
		}
		return curLink == null ? 0 : curLink.getCcmPort();
	}

	public LinkInfo getCurLink(Context context) {
		if (curLink == null) {
			// If the file yields null, curLink stays null, generateHost does nothing, and the next
			// call tries the file again.
			curLink = (LinkInfo) SerializationManager.readInternalObject(context, "current-link");
			generateHost();
		}
		return curLink;
	}

	/**
	 * Returns the cached value without loading, so it is null until some context-taking getter or
	 * parseLink has run.
	 */
	public String getHost() {
		return host;
	}

	public String getHost(Context context) {
		// Reloads when either field is missing; if the file holds no link, null is returned.
		if (curLink == null || host == null) {
			getCurLink(context);
		}
		return host;
	}

	public boolean parseLink(Context context, int xmlResId, String parentId, String childId) {
		// Cleared first, so a failed parse leaves no current link in memory or on disk.
		clearCurLink(context);

		// Closed in the finally block whatever the parse outcome.
		InputStream input = context.getResources().openRawResource(xmlResId);
		DocumentBuilder builder = null;
		Document document = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		boolean result = false;
		try {
			builder = factory.newDocumentBuilder();
			document = builder.parse(input);
			Element rootEle = document.getDocumentElement();
			NodeList linkAllList = rootEle.getElementsByTagName("link-all");

			Element each = null;
			NodeList linkList = null;
			Element eachLink = null;
			NodeList linkMember = null;
			Node each1 = null;
			String nodeName = null;
			String value = "";

			for (int i = 0, len = linkAllList.getLength(); i < len; i++) {
				each = (Element) linkAllList.item(i);
				// getAttribute returns "" for a missing attribute, so the null-safe equals needs
				// no check here; parentId must not be null.
				if (each.getAttribute("id").equals(parentId)) {
					linkList = each.getElementsByTagName("link");
					for (int j = 0, lenJ = linkList.getLength(); j < lenJ; j++) {
						eachLink = (Element) linkList.item(j);
						// The inner loop stops at the first matching link, but the outer loop goes
						// on, so a later link-all with the same id and a matching link replaces
						// the earlier result.
						if (eachLink.getAttribute("id").equals(childId)) {
							LinkInfo linkinfo = new LinkInfo();
							linkinfo.setId(eachLink.getAttribute("id"));
							linkinfo.setOperator(eachLink.getAttribute("operator"));
							linkMember = eachLink.getChildNodes();
							for (int k = 0, lenK = linkMember.getLength(); k < lenK; ++k) {
								each1 = linkMember.item(k);
								// Only element children are read; whitespace text nodes between
								// tags are skipped. Each value is the element's first child text,
								// or "" when the element is empty.
								if (each1.getNodeType() == Node.ELEMENT_NODE) {
									nodeName = each1.getNodeName();
									if (nodeName.equals("apn-name")) {
										value = "";
										if (each1.hasChildNodes())
											value = each1.getFirstChild().getNodeValue();
										linkinfo.setName(value);
									} else if (nodeName.equals("apn")) {
										value = "";
										if (each1.hasChildNodes())
											value = each1.getFirstChild().getNodeValue();
										linkinfo.setApn(value);
									} else if (nodeName.equals("username")) {
										value = "";
										if (each1.hasChildNodes())
											value = each1.getFirstChild().getNodeValue();
										linkinfo.setUser(value);
									} else if (nodeName.equals("password")) {
										value = "";
										if (each1.hasChildNodes())
											value = each1.getFirstChild().getNodeValue();
										linkinfo.setPassword(value);
									} else if (nodeName.equals("port")) {
										value = "";
										if (each1.hasChildNodes())
											value = each1.getFirstChild().getNodeValue();
										linkinfo.setPort(value);
									} else if (nodeName.equals("ppp")) {
										// "ppp" is ignored
									} else if (nodeName.equals("gateway-ip")) {
										value = "";
										if (each1.hasChildNodes())
											value = each1.getFirstChild().getNodeValue();
										linkinfo.setGatewayIP(value);
									} else if (nodeName.equals("gateway-port")) {
										// An empty or non-numeric port throws
										// NumberFormatException inside parseInt, which is caught
										// and printed, leaving the port at its default 0; the same
										// holds for the server and ccm ports.
										try {
											value = "";
											if (each1.hasChildNodes())
												value = each1.getFirstChild().getNodeValue();
											linkinfo.setGatewayPort(Integer.parseInt(value));
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									} else if (nodeName.equals("server-ip")) {
										value = "";
										if (each1.hasChildNodes())
											value = each1.getFirstChild().getNodeValue();
										linkinfo.setServerIP(value);
									} else if (nodeName.equals("server-port")) {
										try {
											value = "";
											if (each1.hasChildNodes())
												value = each1.getFirstChild().getNodeValue();
											linkinfo.setServerPort(Integer.parseInt(value));
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									} else if (nodeName.equals("ccm-server-ip")) {
										value = "";
										if (each1.hasChildNodes())
											value = each1.getFirstChild().getNodeValue();
										linkinfo.setCcmIp(value);
									} else if (nodeName.equals("ccm-server-port")) {
										try {
											value = "";
											if (each1.hasChildNodes())
												value = each1.getFirstChild().getNodeValue();
											linkinfo.setCcmPort(Integer.parseInt(value));
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
								}
							}
							// Setting curLink here is what the check after the loops uses to
							// decide success.
							curLink = linkinfo;
							break;
						}
					}
				}
			}
			// saveCurLink persists the link and rebuilds host; parser and I/O errors skip this and
			// return false.
			if (curLink != null) {
				result = true;
				saveCurLink(context, curLink);
				result = true;
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the stream can itself fail; that is printed and does not change the
				// result.
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Memory, file and host are updated together so later getters agree.
	 */
	private void saveCurLink(Context context, LinkInfo link) {
		curLink = link;
		SerializationManager.writeInternalObject(context, curLink, "current-link");
		generateHost();
	}

	/**
	 * A user-defined link carries only server and ccm endpoints; its APN, gateway, id and operator
	 * fields stay "".
	 */
	public void saveDefindeLink(Context context, String serverIP, int serverPort, String ccmIp, int ccmPort) {
		saveCurLink(context, new LinkInfo(serverIP, serverPort, ccmIp, ccmPort));
	}

	private LinkManager() {
		
	}

	public static class SingletonHolder {
		public static LinkManager INSTANCE = new LinkManager();
	}

}
