package com.evrizo.engine.sdk;

/**
 * Engine resource constants.
 */
public final class R {

    private R() {
    }

    /**
     * String resource constants specific to the Engine.
     */
    public static final class string {
        public static final int phone_account_label;

        public static final int status_hint_fail = 2131757163;
        public static final int common_google_play_services_unknown_issue = 2131756246;

        public static final int pref_speakerphone_key;
        public static final int pref_speakerphone_default;
        public static final int app_name = 2131756121;
        public static final int status_hint_signing_in = 2131757165;
        public static final int status_hint_initializing = 2131757164;


        private string() {
        }

        static {
            phone_account_label = 2131756954;

            pref_speakerphone_default = 2131756974;
            pref_speakerphone_key = 2131756975;
        }
    }

    /**
     * Integer resource constants specific to the Engine.
     */
    public static final class integer {
        public static final int google_play_services_version = 2131427341;

        private integer() {
        }
    }
}
