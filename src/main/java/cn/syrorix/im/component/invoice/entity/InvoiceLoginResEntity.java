/*
 * Models the body of a phone login: app, user, a token string, a list of role names and a nested
 * PermitBean of four permission flags. Every accessor simply reads or writes its field.
 */
package cn.syrorix.im.component.invoice.entity;

import java.util.List;

public class InvoiceLoginResEntity {

    /**
     * app : c2
     * permit : {"delete_self":true,"modify_self":true,"query_self":true,"upload":true}
     * role : ["deposit","tally"]
     * token : 5
     * user : xx
     */

    private String app;
    /**
     * Starts null and stays null when the response has no permit object, so check it before
     * reading flags.
     */
    private PermitBean permit;
    private String token;
    private String user;
    /**
     * Role names as strings; null, not an empty list, when the response leaves them out.
     */
    private List<String> role;

    public String getApp() {
        return app;
    }

    public PermitBean getPermit() {
        return permit;
    }

    public List<String> getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setPermit(PermitBean permit) {
        this.permit = permit;
    }

    public void setRole(List<String> role) {
        this.role = role;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public static class PermitBean {
        /**
         * delete_self : true
         * modify_self : true
         * query_self : true
         * upload : true
         */

        private boolean delete_self;
        /**
         * Primitive booleans start false, so a flag missing from the response reads as false
         * rather than null.
         */
        private boolean modify_self;
        private boolean query_self;
        private boolean upload;

        public boolean isDelete_self() {
            return delete_self;
        }

        public boolean isModify_self() {
            return modify_self;
        }

        public boolean isQuery_self() {
            return query_self;
        }

        public boolean isUpload() {
            return upload;
        }

        public void setDelete_self(boolean delete_self) {
            this.delete_self = delete_self;
        }

        public void setModify_self(boolean modify_self) {
            this.modify_self = modify_self;
        }

        public void setQuery_self(boolean query_self) {
            this.query_self = query_self;
        }

        public void setUpload(boolean upload) {
            this.upload = upload;
        }
    }
}
