package cn.com.obmenix.pm.content;

import cn.com.obmenix.pm.protocol.bean.RosterNode;

public abstract class IAddressBook$FetchCallback {

    /**
     * failed marks an error; rspCode and rspTxt carry the response code and text.
     */
    public abstract void onFetched(boolean failed, String rspCode, String rspTxt, RosterNode rosterNode, boolean fromServer);
}
