package com.honeywell.rfidservice.rfid;

/**
 * This class is Gen2 protocol selected class of subclass
 */
public class Gen2 {

    /** This class is session selected class of subclass */
    public enum Session {
        Session0,
        Session1,
        Session2,
        Session3;

        /**
         * Maps this session to the module's session enum by name; the default branch cannot be
         * reached today, but any constant added later falls back to Session0.
         */
        static com.norrilin.Gen2.SessionE getSilionSession(Session session) {
            switch (session) {
                case Session0:
                    return com.norrilin.Gen2.SessionE.Session0;
                case Session1:
                    return com.norrilin.Gen2.SessionE.Session1;
                case Session2:
                    return com.norrilin.Gen2.SessionE.Session2;
                case Session3:
                    return com.norrilin.Gen2.SessionE.Session3;
                default:
                    return com.norrilin.Gen2.SessionE.Session0;
            }
        }

        /**
         * Inverse of getSilionSession; a module session with no match here comes back as Session0
         * rather than null.
         */
        static Session getHonSession(com.norrilin.Gen2.SessionE sessionE) {
            switch (sessionE) {
                case Session0:
                    return Session0;
                case Session1:
                    return Session1;
                case Session2:
                    return Session2;
                case Session3:
                    return Session3;
                default:
                    return Session0;
            }
        }
    }

    /** This class is locking operation selected class of subclass */
    public enum LockType {
        /** Unlock */
        UNLOCK("Unlock"),
        /** Temporary Lock */
        TEMPORARY_LOCK("Temporary Lock"),
        /** Permanent Lock */
        PERMANENT_LOCK("Permanent Lock");

        private String mName;

        LockType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Gets the LockType of the specified name.
         * @param name The name of the locking operation.
         * @return The LockType of the locking operation name.
         */
        public static LockType get(String name) {
            LockType[] values = LockType.values();
            for (LockType value : values) {
                // Substring match ignoring case, tried in declaration order, so "Permanent Lock"
                // selects PERMANENT_LOCK and "unlock all" selects UNLOCK. A null name throws
                // NullPointerException.
                if (name.toUpperCase().contains(value.mName.toUpperCase())) {
                    return value;
                }
            }
            // A name that matches no lock type falls back to UNLOCK, so a misspelled name silently
            // unlocks instead of failing.
            return UNLOCK;
        }
    }

    /** The class is blocking the operation of the subclass */
    public enum LockBank {
        /** Access Password */
        ACCESS_PASSWORD("Access Password"),
        /** Kill Password */
        KILL_PASSWORD("Kill Password"),
        /** EPC bank */
        EPC("Epc"),
        /** TID bank */
        TID("Tid"),
        /** User bank */
        USER("User");

        private String mName;

        LockBank(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Gets the Lockbank of the specified name.
         * @param name The name of the lockbank operation.
         * @return The LockBank of the locking operation name.
         */
        public static LockBank get(String name) {
            LockBank[] values = LockBank.values();
            for (LockBank value : values) {
                // Substring match ignoring case, tried in declaration order, so the first
                // contained bank name wins; a null name throws NullPointerException.
                if (name.toUpperCase().contains(value.mName.toUpperCase())) {
                    return value;
                }
            }
            // A name that matches no bank falls back to ACCESS_PASSWORD.
            return ACCESS_PASSWORD;
        }
    }
}
