/*
 * Builds a MID_CONF request that reads or writes one setting. configType 3 selects conf3/silence,
 * filled from the DND manager. configType 2 selects conf2/ids, filled from the blacklist manager's
 * joined uids. Any other type sends an empty config element. For a set, the value is read from
 * AppClient's managers when encode runs, not when the request is constructed.
 */
package cn.com.obmenix.pm.protocol;

import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import com.yuyh.library.utils.StringUtils;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 获取或设置配置的请求
 */
public class ConfigRequest extends LTRequestPacket {

    public int configType;
    /**
     * Compared with equals before use, so it must be non-null for types 2 and 3; any value other
     * than "get" is encoded as a set.
     */
    public String action;//get,set

    public ConfigRequest(int configType, String action) {
        this.configType = configType;
        this.action = action;
    }

    public int getConfigType(){
        return configType;
    }

    @Override
    public int getPacketType() {
        return 20;
    }

    @Override
    public byte[] encode() {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("message");

        // 设置message属性
        root.addAttribute("type", "request");
        root.addAttribute("module", "MID_CONF");
        root.addAttribute("seq", this.getSeq());

        //增加节点
        Element config = root.addElement("config");
        if(this.configType == 3) {
            buildSilenceConfig(config);
        } else if(this.configType == 2) {
            buildIdsConfig(config);
        }

        return DocHelper.documentToBytes(document);
    }

    public final void buildSilenceConfig(Element config) {
        //get
        if(action.equals("get")) {
            config.addAttribute("type", "get");
            config.addElement("conf3");
        } else { //set
            config.addAttribute("type", "set");
            Element silence = config.addElement("conf3").addElement("silence");
            String name = AppClient.getInstance().getDndManager().getDndSettings();
            // An empty or null setting is still sent, as an empty silence element, rather than
            // being omitted.
            silence.setText(StringUtils.isEmpty(name)?"":name);
        }
    }

    public final void buildIdsConfig(Element config) {
        //get
        if(action.equals("get")) {
            config.addAttribute("type", "get");
            config.addElement("conf2");
        } else { //set
            config.addAttribute("type", "set");
            Element blacklist = config.addElement("conf2").addElement("ids");
            String name = AppClient.getInstance().getNewBlackListManager().joinOwnUids();
            // Likewise, an empty uid list still produces an empty ids element.
            blacklist.setText(StringUtils.isEmpty(name)?"":name);
        }

    }
}
