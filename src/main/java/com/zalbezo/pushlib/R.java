package com.zalbezo.pushlib;

public final class R {
	
    private R() {
    	
    }
    
	
    public static final class string {

        private string() {

        }

        public static final int app_name = 0x7f0c0004;
        public static final int common_google_play_services_unknown_issue = 0x7f0c0028;
        public static final int common_google_play_services_unsupported_text = 0x7f0c0029;
        public static final int currency_code = 0x7f0c002e;
        public static final int default_web_client_id = 0x7f0c0031;
        public static final int zalbezo_client_secret = 0x7f0c004d;
        public static final int zalbezo_gm_key = 0x7f0c004e;
        public static final int zalbezo_id = 0x7f0c004f;
        public static final int zalbezo_url = 0x7f0c0052;
        public static final int facebook_app_id = 0x7f0c0053;
        public static final int firebase_database_url = 0x7f0c0056;
        public static final int game_app_id = 0x7f0c006f;
        public static final int gcm_defaultSenderId = 0x7f0c0070;
        public static final int google_api_key = 0x7f0c0071;
        public static final int google_app_id = 0x7f0c0072;
        public static final int google_crash_reporting_api_key = 0x7f0c0073;
        public static final int google_storage_bucket = 0x7f0c0075;
        public static final int project_id = 0x7f0c00cc;
    }
}
