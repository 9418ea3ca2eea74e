/*
 * Parses a login reply into plain maps that the getters expose: password validity, the oauth user
 * id, module ids, per-service parameter tables and shared login parameters. handle reads the
 * modules, services and parameters sections in that order. It returns as soon as one is missing,
 * so a reply without modules also leaves services and parameters empty. The constructor creates
 * the maps, so they are empty rather than null before handle runs.
 */
package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;

import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

import timber.log.Timber;

/**
 * 登录回应
 */
public class LoginResponse extends LTResponsePacket {

    /** 服务列表 */
    public HashMap<String, HashMap<String, HashMap<String, String>>> services;
    /** 登录共享参数列表 */
    public HashMap<String, String> parameters;
    /** 模块列表 */
    public HashMap<String, String> modules;
    /** 密码是否有效 */
    public boolean passwordValid;
    /** oauth生成的用户id **/
    public String oauthUserId;

    public LoginResponse(Element element) {

        super(element);
        this.parameters = new HashMap<>();
        this.modules = new HashMap<>();
        this.services = new HashMap<>();
    }

    @Override
    public void handle() {

        Element element;

        Element loginNode = this.element.elements().get(0);
        if(loginNode==null) return;
        // Only a first child named login or oauthlogin is accepted; anything else leaves every
        // field at its default.
        if (!"login".equals(loginNode.getName()) && !"oauthlogin".equals(loginNode.getName())) {
            return;
        }

        //oauth 登录有id
        if ("oauthlogin".equals(loginNode.getName())) {
            oauthUserId = loginNode.attributeValue("id");
        }

        /*passwd_status*/
        element = loginNode.element("passwd_status");
        if(element!=null) {
			// True only when passwd_status exists with status "0"; without that node the field
			// keeps its default of false.
			this.passwordValid = TextUtils.equals("0",element.attributeValue("status"));
		}

        /*模块modules*/
        Element modulesNode = loginNode.element("modules");
        if(modulesNode==null) {
            Timber.tag("LoginResponse").d("login 下不存在modules节点");
            return;
        }

        Iterator<Element> modIterator = modulesNode.elementIterator("module");
        while (modIterator.hasNext()) {
            element = modIterator.next();
            if (element == null) {
                Timber.tag("LoginResponse").d("module == null 不应该出现这句");
                continue;
            }

            String mod_id = element.attributeValue("id");
            // Stored as id to id, so the map works as a set and a repeated id is kept once.
            if(mod_id!=null) addModule(mod_id);
            else
                Timber.tag("LoginResponse").d("module 属性不全");
        }

        /*登录 服务列表*/
        Element services = loginNode.element("services");
        if(services==null) {
            Timber.tag("LoginResponse").d("services == null");
            return;
        }

        Iterator<Element> serviceIterator = services.elementIterator("service");
        while (serviceIterator.hasNext()) {
            element = serviceIterator.next();
            String id = element.attributeValue("id");
            if (id == null) {
                Timber.tag("LoginResponse").d("service id属性不存在");
                continue;
            }
            // dom4j's element returns the first matching child, so only the first parameter child
            // of a service is read. Services that lack an id or that child are skipped.
            Element parameter = element.element("parameter");
            if (parameter == null) {

                Timber.tag("LoginResponse").d("service 节点下 parameter节点不存在");
                continue;
            }
            HashMap<String, HashMap<String, String>> params = new HashMap<>();
            Iterator<Element> paramIterator = parameter.elementIterator();
            while (paramIterator.hasNext()) {
                element = paramIterator.next();
                String name = element.getName();
                HashMap<String, String> param = new HashMap<>();
                List<Attribute> attributes = element.attributes();
                // Each attribute of a parameter child becomes an entry keyed by the attribute
                // name.
                if (!CheckUtils.isEmpty(attributes)) {
                    for (int i = 0; i < attributes.size(); i++) {
                        Object obj = attributes.get(i);
                        if (obj instanceof Attribute) {
                            Attribute att = (Attribute) obj;
                            param.put(att.getName(), att.getValue());
                        }
                    }
                }
                List<Element> ls = element.elements();
                // A childless element stores its own text under its own name. Otherwise each
                // child's text is stored under that child's name, one level deep only, skipping
                // blank text, with later keys overwriting earlier ones. For example, <http
                // host="a"><port>80</port></http> gives params["http"] = {host=a, port=80}.
                if (CheckUtils.isEmpty(ls)) {
                    String xml = element.getText();
                    if (!StringUtils.isBlank(xml)) {
                        param.put(name, xml);
                    }
                } else {
                    for (Element el : ls) {
                        String xml = el.getText();
                        if (!StringUtils.isBlank(xml)) {
                            param.put(el.getName(), xml);
                        }
                    }
                }
                params.put(name, param);
            }
            // A repeated service id replaces the earlier entry.
            this.services.put(id, params);
        }

        /*登录 参数*/
        Element parameters = loginNode.element("parameters");
        if(parameters==null) {
            Timber.tag("LoginResponse").d("login 下不存在parameters节点");
            return;
        }
        Iterator<Element> paramIterator = parameters.elementIterator("parameter");
        while (paramIterator.hasNext()) {
            element = paramIterator.next();
            if (element == null) {
                Timber.tag("LoginResponse").d("param == null 不应该出现这句");
                continue;
            }

            String mod_id = element.attributeValue("id");
            String value = element.attributeValue("value");
            // Both id and value are required; a repeated id keeps the last value.
            if(mod_id!=null && value!=null) {
                addParameter(mod_id, value);
            } else {
                Timber.tag("LoginResponse").d("parameter 属性不全");
            }
        }
    }

    public HashMap<String, HashMap<String, HashMap<String, String>>> getServices() {
        return services;
    }

    public HashMap<String, String> getModules() {
        return this.modules;
    }

    public final void addModule(String moduleId) {
        this.modules.put(moduleId, moduleId);
    }

    public HashMap<String, String> getParameters() {
        return this.parameters;
    }

    public final void addParameter(String id, String value) {
        this.parameters.put(id, value);
    }

    @Override
    public byte[] encode() {
        // Encodes to an empty array; the object only holds parsed data.
        return new byte[0];
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
