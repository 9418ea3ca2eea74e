package cn.com.obmenix.pm.event;

import cn.com.obmenix.pm.protocol.bean.Contact;

/**
 * The files of a group or discussion changed (posted on "tag_group_file_event").
 */
public class GroupFileEvent {
    public String groupId;
    public Contact.Type type;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** Same as setGroupId (the group's id as the file tables name it). */
    public void setGid(String gid) {
        setGroupId(gid);
    }

    public Contact.Type getGroupType() {
        return type;
    }

    public void setType(Contact.Type type) {
        this.type = type;
    }
}
