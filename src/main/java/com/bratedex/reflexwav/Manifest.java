/*
 * Holds the C2D_MESSAGE permission name as a nested string constant.
 */
package com.bratedex.reflexwav;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bratedex.reflexwav.permission.C2D_MESSAGE";
    }
}
