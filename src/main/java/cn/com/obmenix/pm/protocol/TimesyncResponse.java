/*
 * Response packet that reads the to attribute of a timesync reply and stores it in to.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import org.dom4j.Element;

public class TimesyncResponse extends LTResponsePacket {

	public String to = null;

	public TimesyncResponse(Element el) {
		super(el);
	}

	@Override
	public void handle() {
		// Only the first child of the response element is examined. The field to stays null unless
		// that child is named timesync and has a non-empty to attribute.
		Element elTimesyncEl = element.elements().get(0);
		if (elTimesyncEl == null) {
			return;
		}

		if (!"timesync".equals(elTimesyncEl.getName())) {
			return;
		}

		String timeSyncTo = elTimesyncEl.attributeValue("to");
		if (timeSyncTo == null) {
			return;
		}

		if (timeSyncTo.length() <= 0) {
			return;
		}

		setTo(timeSyncTo);
	}

	public String getTo() {
		return to;
	}

	public final void setTo(String to) {
		this.to = to;
	}
}
