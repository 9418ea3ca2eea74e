/*
 * Link record that adds an id, a carrier, and gateway, server and ccm endpoints to the inherited
 * APN settings; LinkManager fills it from XML or from given server values and persists it.
 */
package cn.com.obmenix.pstore.common;

import cn.com.obmenix.util.apn.ApnNode;

public class LinkInfo extends ApnNode {
	
	private String ccmIp;
	private int ccmPort;
	
	private String id;

	private String gatewayIP;
	private int gatewayPort;
	private String serverIP;
	private int serverPort;

	private String operator;

	/**
	 * Every inherited APN string and local string starts as "" rather than null, so an XML element
	 * that is absent or empty leaves "", while the int ports start at 0.
	 */
	public LinkInfo() {
		super();
		name = "";
		apn = "";
		proxy = "";
		port = "";
		user = "";
		server = "";
		password = "";
		mmsc = "";
		mmsproxy = "";
		mmsport = "";
		mcc = "";
		mnc = "";
		numeric = "";
		type = "";
		id = "";
		gatewayIP = "";
		serverIP = "";
		operator = "";
		ccmIp = "";
	}

	/**
	 * Sets only the server endpoint; every other field keeps the empty defaults from the
	 * no-argument constructor.
	 */
	public LinkInfo(String serverIP, int serverPort) {
		this();
		setServerIP(serverIP);
		setServerPort(serverPort);
	}
	
	/**
	 * Chains through the two-argument constructor, so the same defaults apply before the ccm
	 * endpoint is set.
	 */
	public LinkInfo(String serverIP, int serverPort,String ccmIp,int ccmPort) {
		this(serverIP,serverPort);
		setCcmIp(ccmIp);
		setCcmPort(ccmPort);
	}
	

	public String getCcmIp() {
		return ccmIp;
	}

	public int getCcmPort() {
		return ccmPort;
	}

	public String getGatewayIP() {
		return gatewayIP;
	}

	public int getGatewayPort() {
		return gatewayPort;
	}

	public String getId() {
		return id;
	}

	public String getOperator() {
		return operator;
	}

	public String getServerIP() {
		return serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setCcmIp(String ccmIp) {
		this.ccmIp = ccmIp;
	}

	public void setCcmPort(int ccmPort) {
		this.ccmPort = ccmPort;
	}

	public void setGatewayIP(String gatewayIP) {
		this.gatewayIP = gatewayIP;
	}

	public void setGatewayPort(int gatewayPort) {
		this.gatewayPort = gatewayPort;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	@Override
	public String toString() {
        // Fields are joined with CRLF; the ccm endpoint and inherited fields such as mmsc, mcc and
        // mnc are not part of the output.
        return "apn-name:" + name + "\r\n"
        + "apn:" + apn + "\r\n"
        + "username:" + user + "\r\n"
        + "password:" + password + "\r\n"
        + "port:" + port + "\r\n"
        
        + "id:" + id + "\r\n"
        + "gatewayIP:" + gatewayIP + "\r\n"
        + "gatewayPort:" + gatewayPort + "\r\n"
        + "serverIP:" + serverIP + "\r\n"
        + "serverPort:" + serverPort + "\r\n"
        + "operator:" + operator + "\r\n"
        ;
	}
	
	
	
	
}
