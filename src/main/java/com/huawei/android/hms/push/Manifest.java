/*
 * Declares three permission name strings as constants: one for processing push messages and two
 * for the push provider.
 */
package com.huawei.android.hms.push;

public final class Manifest {

    /**
     * Being static final String literals, these are compile-time constants that the compiler
     * copies into each class that references them.
     */
    public static final class permission {
        public static final String PROCESS_PUSH_MSG = "com.example.mobile.office.flowmg.permission.PROCESS_PUSH_MSG";

        public static final String PUSH_PROVIDER = "com.example.mobile.office.flowmg.permission.PUSH_PROVIDER";

        public static final String PUSH_WRITE_PROVIDER = "com.example.mobile.office.flowmg.permission.PUSH_WRITE_PROVIDER";
    }
}
