/*
 * Groups two plain public-field holders for organization data: a user entry with its RosterNode,
 * name and department ids, and a department entry with version, ids, name, index and status.
 */
package cn.com.obmenix.pm.bean;

import cn.com.obmenix.pm.protocol.bean.RosterNode;

public class OsBean {

    public static class User{
        public RosterNode user;
        public String uid;
        public String name;
        public String departmentId;
        public String dname;
        public int index;
    }

    public static class Department{
        public String ver;
        public String subDepartmentId;
        public String departmentId;
        public String name;
        public int index;
        public int status;
        /**
         * Prints every field, with the string values in single quotes.
         */
        @Override
        public String toString() {
            return "Department{" +
                    "ver='" + ver + '\'' +
                    ", subDepartmentId='" + subDepartmentId + '\'' +
                    ", departmentId='" + departmentId + '\'' +
                    ", name='" + name + '\'' +
                    ", index=" + index +
                    ", status=" + status +
                    '}';
        }
    }

}
