package cn.com.obmenix.pm.content;

import cn.com.obmenix.pm.protocol.bean.RosterNode;

import java.util.Collection;

public interface IAddressBook$SearchCallback {

    /**
     * result holds the matching nodes; failed and rspCode describe an error.
     */
    void onSearched(boolean failed, String rspCode, Collection<RosterNode> result);
}
