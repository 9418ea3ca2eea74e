/*
 * Mutable public-field bag behind each RosterNode. Defaults mark unset values: null strings,
 * firstSpell 0, icon -1, isGroup false and type user.
 */
package cn.com.obmenix.pm.protocol.bean;

import java.io.Serializable;

public class RosterNodeData implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String name = null;
    public String id = null;
    public char firstSpell = 0x00;
    public String nameSpell = null;
    public String allNameFirstSpell = null;
    public String qm = null;
    public String nickName = null;
    public int icon = -1;
    public boolean isGroup = false;
    public Contact.Type type = Contact.Type.user;
    public Object tag;

}
