/*
 * Holds string constants for two permission names: a location-service permission and this app's
 * JPush message permission.
 */
package com.renrorio.zxj;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.renrorio.zxj.permission.JPUSH_MESSAGE";
    }
}
