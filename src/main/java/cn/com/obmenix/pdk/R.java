package cn.com.obmenix.pdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int messenger_service_permission_description = 2131821660;
        public static final int pstore_launcher_permission_description = 2131822113;
        public static final int pstore_provider_launchergroups_permisson_description = 2131822114;
        public static final int pstore_provider_launchergroups_permisson_r_description = 2131822115;
        public static final int pstore_provider_launchergroups_permisson_w_description = 2131822116;
        public static final int pstore_provider_linkinfo_permisson_description = 2131822117;
        public static final int pstore_provider_linkinfo_permisson_r_description = 2131822118;
        public static final int pstore_provider_linkinfo_permisson_w_description = 2131822119;
        public static final int pstore_provider_locationinfo_permisson_description = 2131822120;
        public static final int pstore_provider_locationinfo_permisson_r_description = 2131822121;
        public static final int pstore_provider_locationinfo_permisson_w_description = 2131822122;
        public static final int pstore_provider_operationlog_permisson_description = 2131822123;
        public static final int pstore_provider_operationlog_permisson_r_description = 2131822124;
        public static final int pstore_provider_operationlog_permisson_w_description = 2131822125;
        public static final int pstore_provider_permisson_description = 2131822126;
        public static final int pstore_provider_permisson_r_description = 2131822127;
        public static final int pstore_provider_permisson_w_description = 2131822128;
        public static final int pstore_provider_serversynctime_permisson_r_description = 2131822129;
        public static final int pstore_provider_test_permisson_description = 2131822130;
        public static final int pstore_provider_test_permisson_r_description = 2131822131;
        public static final int pstore_provider_test_permisson_w_description = 2131822132;
        public static final int pstore_provider_userinfo_permisson_description = 2131822133;
        public static final int pstore_provider_userinfo_permisson_r_description = 2131822134;
        public static final int pstore_provider_userinfo_permisson_w_description = 2131822135;

        private string() {
        }
    }



}
