/*
 * Extracts the setting text from a config reply. configType must match the one in the request,
 * because it decides which conf node is read.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import org.dom4j.Element;

/**
 * 配置请求的回应消息
 */
public class ConfigResponse extends LTResponsePacket {

    public int configType;
    public String value;
    public String type;

    public ConfigResponse(int configType, Element element) {
        super(element);
        this.configType = configType;
    }

    @Override
    public void handle() {
        Element config = element.elements().get(0);
        if(config==null) return;

        if(!"config".equals(config.getName())) {
            return;
        }

        this.type = config.attributeValue("type");
        if(TextUtils.isEmpty(type)) return;

        // A reply to a set carries no value, so value stays null; only other type values go on to
        // be read.
        if(TextUtils.equals("set", type)) return;

        Element parent = null;
        // Types 2 and 3 read conf2/ids and conf3/silence, mirroring ConfigRequest; any other type
        // reads conf1/groups.
        if(this.configType == 2) {
            parent = config.element("conf2");
        } else if(this.configType == 3) {
            parent = config.element("conf3");
        } else {
            parent = config.element("conf1");
        }

        if (parent==null) return;

        Element element = null;
        if(this.configType == 2) {
            element = parent.element("ids");
        } else if(this.configType == 3) {
            element = parent.element("silence");
        } else {
            element = parent.element("groups");
        }

        // A missing node at any level leaves value null, and getValue then returns null.
        if(element==null) return;

        this.value = element.getText();

    }

    public String getValue(){
        return value;
    }
}
