/*
 * Logout reply whose handle does nothing, so no data is read from its element.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import org.dom4j.Element;

public class LogoutResponse extends LTResponsePacket {

    public LogoutResponse(Element element) {
        super(element);

    }

    @Override
    public void handle() {
    }

}
