package com.norrevan.risk;

public final class Manifest {
    public final static class permission {
        /**
         * Full permission name, prefixed with the package name com.norrevan.risk.
         */
        public final static String JPUSH_MESSAGE = "com.norrevan.risk.permission.JPUSH_MESSAGE";
    }
}
