/*
 * A contact picker queries this contract for its mode, tab and checkbox visibility, and for each
 * contact's enabled and checked state. It also calls it to select or deselect single contacts or
 * lists, read the current selection and hide search.
 */
package cn.com.obmenix.pm.listener;

import cn.com.obmenix.pm.protocol.bean.Contact;

import java.util.List;

public interface MassPickerListener {
    /**
     * 是否单选模式
     */
    boolean isSingleMode();

    /**
     * 是否群组tab可用
     */
    boolean isGroupTabEnable();

    /**
     * 是否隐藏选框
     */
    boolean isHiddenGroupCK();

    /**
     * 是否可用
     */
    boolean isEnable(Contact contact);

    /**
     * 是否选中
     */
    boolean isChecked(Contact contact);

    /**
     * 选择
     */
    void select(List<Contact> contacts, boolean isSelect);

    /**
     * 选择
     */
    boolean select(Contact contact, boolean toSelect);

    /**
     * 获取所有已选
     */
    List<Contact> getSelects();

    void hideSearch();
}
