/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.tallalio.audio;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.tallalio.audio.permission.C2D_MESSAGE";
    }

}
