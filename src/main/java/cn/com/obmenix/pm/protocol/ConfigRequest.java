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
        Document document = DocumentHelper.a();
        Element root = document.e0("message");

        // 设置message属性
        root.Q0("type", "request");
        root.Q0("module", "MID_CONF");
        root.Q0("seq", this.getSeq());

        //增加节点
        Element config = root.e0("config");
        // Only types 3 and 2 fill the config element; any other type sends it with no content.
        if(this.configType == 3) {
            buildSilenceConfig(config);
        } else if(this.configType == 2) {
            buildIdsConfig(config);
        }

        return DocHelper.documentToBytes(document);
    }

    /**
     * action must be non-null; anything but "get" is encoded as a set. The set value is read from
     * the DND manager at encode time and is not stored in this packet.
     */
    public final void buildSilenceConfig(Element config) {
        //get
        if(action.equals("get")) {
            config.Q0("type", "get");
            config.e0("conf3");
        } else { //set
            config.Q0("type", "set");
            Element silence = config.e0("conf3").e0("silence");
            String name = AppClient.getInstance().getDndManager().getSilenceSetting();
            silence.t1(StringUtils.b(name)?"":name);
        }
    }

    /**
     * Same rule as above; here the set value comes from the blacklist manager.
     */
    public final void buildIdsConfig(Element config) {
        //get
        if(action.equals("get")) {
            config.Q0("type", "get");
            config.e0("conf2");
        } else { //set
            config.Q0("type", "set");
            Element blacklist = config.e0("conf2").e0("ids");
            String name = AppClient.getInstance().getNewBlackListManager().getBlackListIds();
            blacklist.t1(StringUtils.b(name)?"":name);
        }

    }
}
