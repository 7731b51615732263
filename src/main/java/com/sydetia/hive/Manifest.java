/*
 * Holds the string name of the app's custom push-message permission.
 */
package com.sydetia.hive;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String JPUSH_MESSAGE = "com.sydetia.hive.permission.JPUSH_MESSAGE";
    }
}
