/*
 * Builds the login request XML. A non-empty oauthToken switches the element from login to
 * oauthlogin and adds the token. The credentials, business type and IMEI parameter are added only
 * when present. oauthToken and imei have no constructor parameter, so callers must set these
 * public fields before encode.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.util.DocHelper;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 登录请求
 */
public class LoginRequest extends LTRequestPacket {

    /**
     * Public and non-final, so changing it affects every login request encoded afterwards.
     */
    public static String PLATFORM = "android";

    public String userId;
    public String password;
    public String violent = null;
    public String oauthToken = null;
    public boolean balance = false;
    public String imei = null;
    public String bizType = null;

    @Override
    public int getPacketType() {
        return 1;
    }

    public LoginRequest(String userId, String password) {
        super();

        this.userId = userId;
        this.password = password;
    }

    public LoginRequest(String userId, String password, String violent) {
        this(userId, password);

        this.violent = violent;
    }

    public LoginRequest(String userId, String password, String violent, boolean balance,
                        String bizType) {
        this(userId, password, violent);
        this.balance = balance;
        this.bizType = bizType;
    }

    @Override
    public byte[] encode() {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("message");

        // 设置message属性
        root.addAttribute("type", "request");
        root.addAttribute("module", "base");
        root.addAttribute("seq", this.getSeq());

        // 2 创建login子节点和属性。
        Element loginNode = null;

        // 有oauth token时使用oauthlogin节点并携带token
        if (!TextUtils.isEmpty(oauthToken)) {
            loginNode = root.addElement("oauthlogin");
            loginNode.addAttribute("token", oauthToken);
        }
        else {
            loginNode = root.addElement("login");
        }

        // Id and password are written only as a pair; if either one is empty, neither attribute is
        // written.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
            loginNode.addAttribute("id", userId);
            loginNode.addAttribute("passwd", password);
        }
        loginNode.addAttribute("platform", PLATFORM);
        loginNode.addAttribute("resource", "phone");
        // With the default null value, dom4j leaves the violent attribute out.
        loginNode.addAttribute("violent", violent);
        // Always present, as "true" or "false".
        loginNode.addAttribute("balance", String.valueOf(balance));
        loginNode.addAttribute("version", "7.14.0.03487dd39");
        if(!TextUtils.isEmpty(bizType)) loginNode.addAttribute("biztype", bizType);
        // The IMEI goes into a nested loginparameters/loginparameter element with id "IMEI", not
        // into an attribute.
        if (!TextUtils.isEmpty(imei)) {
            // 3 有imei时加入loginparameters节点
            Element parametersNode = loginNode.addElement("loginparameters");
            Element parameterNode = parametersNode.addElement("loginparameter");

            // 设置属性
            parameterNode.addAttribute("id", "IMEI");
            parameterNode.addAttribute("value", imei);
        }
        return DocHelper.documentToBytes(document);
    }
}
