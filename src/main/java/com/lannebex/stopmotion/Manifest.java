/*
 * Holds one permission name as a string constant for code to reference.
 */
package com.lannebex.stopmotion;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lannebex.stopmotion.permission.C2D_MESSAGE";
    }
}
