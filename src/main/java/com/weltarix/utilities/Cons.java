/*
 * Holds app-wide constants: an Edit/Insert mode enum, a web-service address, and nested holders of
 * int or string codes for letter receive types, search modes, letter view types, send modes,
 * permission requests and a notification id.
 */
package com.weltarix.utilities;

public class Cons {

    public enum ActivityMode {Edit, Insert}

    public static final String CRM_WEBSERVICE_URL = "http://validate.erpservice.example:80/misserver.asmx";


    /**
     * This is a non-static inner class, but its fields are compile-time constants, so callers read
     * them as Cons.LetterReceiveType.NORMAL without any Cons instance.
     */
    public class LetterReceiveType{
        public static final int NORMAL = 1;
        public static final int FORWARD = 2;
        public static final int ROO_NEVESHT = 3;
    }

    public static final class Search_Mode {
        public static final int UNREAD = 1;
        public static final int READ = 2;
        public static final int STARRED = 3;
        public static final int WORKFLOW = 4;
    }

    /**
     * These view-type codes are strings, unlike the int codes in Search_Mode, so comparisons need
     * equals rather than ==.
     */
    public class LetterViewTypes{
        public static final String NORMAL = "1";
        public static final String OUTDOOR = "2";
        public static final String SENT = "3";
        public static final String WORKFLOW = "4";
        public static final String DRAFT = "5";
        public static final String STARRED = "6";

    }

    public class SendMode{
        public static final String NORMAL = "1";
        public static final String REPLY = "2";
        public static final String FORWARD = "3";
    }

    /**
     * Each request code must differ from the others so the permission result callback can tell
     * which request it is answering.
     */
    public class PermissionRequestCodes{
        public static final int CALL_PHONE = 1;
        public static final int READ_AND_WRITE_EXTERNAL_STORAGE = 2;
    }

    public class Notifications{
        /**
         * Posting another notification with this same id replaces the earlier one instead of
         * adding a new one.
         */
        public static final int PAFCO_MAIN_CARTABLE_NOTIF_ID = 0;
    }
}
