/*
 * Holds a receive flag and a send flag. The create factory sets both in one call, and the public
 * fields and setters also allow changing them afterwards.
 */
package cn.com.obmenix.pm.protocol.rtc;

public class RTCAudioParam {

	public boolean recv;
	public boolean send;

	public static RTCAudioParam create(boolean recv, boolean send) {
		RTCAudioParam params = new RTCAudioParam();
		params.setRecv(recv);
		params.setSend(send);

		return params;
	}

	public boolean getRecv() {
		return recv;
	}

	public boolean getSend() {
		return send;
	}

	public void setRecv(boolean recv) {
		this.recv = recv;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

}
