/*
 * Turns contact ids into display text by asking the name library through AppClient, then falling
 * back to locally stored person, discussion or group records, and finally to the id itself. There
 * are two lookups. resolveDisplayName only consults the name library. getDisplayName first reduces
 * a user uid to its real uid and then also tries the local records. The remaining methods pass
 * straight through to the name library to read, save, remove or clear remark names, plus two
 * helpers that write a resolved name into a TextView.
 */
package cn.com.obmenix.pm.content;

import android.text.TextUtils;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.MsgUidAttribute;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.greendao.entity.NameEntity;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.MessageUtils;

import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.List;

/**
 * 联系人名称帮助类
 */

public class ContactNameHelper {
    ///////////////////////////////////////////////////////////////////////////
    // 显示名称
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 简化版获取联系人名称，直接获取缓存内的名称
     *
     * @param users contact uid or discuss/group id
     */
    public static String resolveDisplayName(String users, String fromId, Contact.Type type) {
        // Non-user types first try a name scoped to fromId, with the true flag passed unchanged.
        // They then try the user-name lookup for the same id, and return the id only when both are
        // empty.
        String displayName;
        if (type == Contact.Type.user) {
            // User ids return here directly, so unlike the other types they never fall back to the
            // id; a null or empty library result reaches the caller as is.
            return AppClient.getInstance().getNameLibManager().queryUserName(users);
        } else {
            displayName = AppClient.getInstance().getNameLibManager().queryName(users, fromId, type, true);
            if (StringUtils.isEmpty(displayName)) {
                displayName = AppClient.getInstance().getNameLibManager().queryUserName(users);
            }
        }
        if (!StringUtils.isEmpty(displayName)) {
            return displayName;
        }
        return users;
    }

    /**
     * 完整版获取联系人名称：优先使用缓存内的名称，
     * 否则从本地用户、讨论组或群组信息中查询，均查询不到时返回id
     *
     * @param users contact uid or discuss/group id
     */
    public static String getDisplayName(String users, Contact.Type type) {
        if (type == Contact.Type.user) {
            // Only user ids pass through buildMsgUidAttribute. Every later lookup, and the final
            // fallback, uses the real uid rather than the passed id.
            MsgUidAttribute uidAttribute = MessageUtils.buildMsgUidAttribute(users);
            users = uidAttribute.getRealUid();
        }

        String displayName = AppClient.getInstance().getNameLibManager().queryNameByType(users, type);
        // A library result equal to the id counts as no name, so local records still get a chance.
        // For example, "u1" mapped to "u1" goes on to PersonDetailEntity.
        if (!StringUtils.isEmpty(displayName) && !TextUtils.equals(users, displayName)) {
            return displayName;
        }
        // The entity's name is returned as stored, with no emptiness check; only a missing entity
        // falls through to the id.
        if (type == Contact.Type.user) {
            PersonDetailEntity entity = AppClient.getInstance().getPersonDetailManager().getPersonDetail(users);
            if (entity != null) {
                return entity.getUsername();
            }
        } else if (type == Contact.Type.discuss) {
            DiscussEntity entity = AppClient.getInstance().getNewDiscussManager().getDiscuss(users);
            if (entity != null) {
                return entity.getDiscussName();
            }
        } else if (type == Contact.Type.group) {
            GroupEntity entity = AppClient.getInstance().getNewGroupManager().getGroup(users);
            if (entity != null) {
                return entity.getName();
            }
        }
        return users;
    }

    /** The word for a contact type in notices: discussion, group, or contact for a person. */
    public static String getTypeName(Contact.Type type) {
        // Any type other than discuss or group, including null, gets the contact string.
        if (type == Contact.Type.discuss) {
            return ResourcesUtil.getString(R.string.discuss);
        }
        if (type == Contact.Type.group) {
            return ResourcesUtil.getString(R.string.group_chat);
        }
        return ResourcesUtil.getString(R.string.contact);
    }

    /**
     * 返回占位内容
     */
    public static String getPlaceholderName(Contact.Type type) {
        // Users and any other type get an empty string. The discussion text is read through the
        // app context and the group text through ResourcesUtil.
        if (type == Contact.Type.discuss) {
            return AppUtils.getAppContext().getString(R.string.chat_toolbar_title_no_discuss_name);
        }
        if (type == Contact.Type.group) {
            return ResourcesUtil.getString(R.string.chat_toolbar_title_no_group_name);
        }
        return "";
    }

    /**
     * 获取用户的显示名称，查询不到时返回真实uid
     *
     * @param uid contact's uid
     */
    public static String getUserDisplayName(String uid) {
        // The real uid, not the passed uid, is both the lookup key and the fallback.
        MsgUidAttribute uidAttribute = MessageUtils.buildMsgUidAttribute(uid);
        String displayName = AppClient.getInstance().getNameLibManager().queryUserName(uidAttribute.getRealUid());
        if (StringUtils.isEmpty(displayName)) {
            return uidAttribute.getRealUid();
        }
        return displayName;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Message
    ///////////////////////////////////////////////////////////////////////////

    public static String getMessageContactName(Message message) {
        // Uses the full lookup, so a user contact id is reduced to its real uid first.
        return ContactNameHelper.getDisplayName(message.contactId(), message.type);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 编辑显示名称
    ///////////////////////////////////////////////////////////////////////////

    public static NameEntity queryNameEntity(String uid, Contact.Type type, String fromId) {
        // The argument order matches createNamedEntity, with false passed as its last flag.
        return AppClient.getInstance().getNameLibManager().createNamedEntity(uid, type, fromId, false);
    }

    /**
     * 存储或编辑显示名称
     *
     * @param uid     uid
     * @param name    修改后的备注名
     * @param type    user/discuss/group
     * @param fromUid uid
     */
    public static NameEntity saveNameEntity(String uid, Contact.Type type, String fromUid, String name) {
        // saveName takes the owner fromUid first and the contact uid second, the reverse of this
        // method's parameter order.
        return AppClient.getInstance().getNameLibManager().saveName(fromUid, uid, type, name, true);
    }

    /**
     * 移除备注
     *
     * @param contactId 联系人的id
     * @param type      类型
     * @param fromId    用户的id
     */
    public static void removeName(String contactId, Contact.Type type, String fromId) {
        // The library call takes the owner id before the type, unlike this method's order.
        AppClient.getInstance().getNameLibManager().removeName(contactId, fromId, type);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 删除名称消息
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 清空关于某人的备注信息
     *
     * @param uid       contact's uid
     * @param contactId contact's id
     */
    public static void clearName(String uid, String contactId) {
        AppClient.getInstance().getNameLibManager().clearName(uid, contactId);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 接收名称消息
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 存储显示名称
     *
     * @param entity 需要存储的名称
     */
    public static void saveNameEntities(List<NameEntity> entity) {
        AppClient.getInstance().getNameLibManager().saveNames(entity);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 更新控件内容的便捷方法
    ///////////////////////////////////////////////////////////////////////////
    public static void setContactNameView(String contactName, Contact.Type type, TextView textView) {
        // textView must not be null here. The full lookup is used, including the local-record
        // fallback.
        String displayName = getDisplayName(contactName, type);
        textView.setText(displayName);
    }

    public static void setResolvedNameView(String fromuid, String contactName, TextView textView, Contact.Type type) {
        // A null view is ignored. The cache-only lookup is used, with fromuid as the scope for
        // names of discussions and groups.
        if (textView == null) {
            return;
        }
        String displayName = resolveDisplayName(contactName, fromuid, type);
        textView.setText(displayName);
    }


}
