package cn.com.obmenix.pm.content;

import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.OsModel;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import retrofit2.converter.gson.NoBodyEntity;
import rx.Observable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The organisation address book as the screens use it: departments and their members as roster
 * nodes, fetched and searched with the callbacks below.
 */
public interface IAddressBook {
    /**
     * Fetches department id (its sub-departments and members) and hands the result to cb,
     * possibly more than once: first a loading answer, then the built node.
     */
    void fetchRoster(String id, FetchCallback cb);

    void search(Map<String, String> parameters, boolean sync, SearchCallback cb);

    RosterNode getRootNode();

    List<RosterNode> getChildNodes(String id, boolean count);

    List<Contact> getContacts(String id);

    int getMemberCount(String id);

    /**
     * Members that belong to no department yet.
     */
    Observable<List<OsModel>> getUngroupedMembers();

    /**
     * members is a comma-joined list of member ids.
     */
    Observable<NoBodyEntity> addMembers(String members, String departmentId);

    Observable<NoBodyEntity> addSubGroup(String parentId, String name);

    Observable<NoBodyEntity> renameGroup(String id, String name);

    /**
     * Loads department id again from the server.
     */
    void syncGroup(String id);

    public static interface FetchCallback {

        /**
         * failed marks an error; rspCode and rspTxt carry the response code and text.
         */
        public abstract void onFetched(boolean failed, String rspCode, String rspTxt, RosterNode rosterNode, boolean fromServer);
    }

    public static interface SearchCallback {

        /**
         * result holds the matching nodes; failed and rspCode describe an error.
         */
        void onSearched(boolean failed, String rspCode, Collection<RosterNode> result);
    }
}
