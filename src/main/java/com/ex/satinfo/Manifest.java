/*
 * Declares the app's custom permission name as a string constant.
 */
package com.ex.satinfo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ex.satinfo.permission.JPUSH_MESSAGE";
    }
}
