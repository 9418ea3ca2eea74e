/*
 * Declares loading a contact's roaming message records as an Observable, taking after, before and
 * page arguments.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.bean.RoamingMsgEntity;
import cn.com.obmenix.pm.protocol.bean.Contact;

import rx.Observable;

/**
 * 获取漫游消息记录
 */

public interface RoamingManager {
    Observable<RoamingMsgEntity> loadRoamingMessages(Contact contact, String after, String before, Integer page);
}
