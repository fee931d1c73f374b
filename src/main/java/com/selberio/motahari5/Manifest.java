/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.selberio.motahari5;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.selberio.motahari.permission.C2D_MESSAGE";
    }
}
