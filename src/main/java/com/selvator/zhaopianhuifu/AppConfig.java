/*
 * Holds build-wide constants: a channel tag, a recovery folder name, a free-use flag and two long
 * values.
 */
package com.selvator.zhaopianhuifu;

public class AppConfig {
    public static final String CHANNEL = "yucheng";
    public static final String RECOVERY_DIR = "YCImage";
    public static final boolean FREE_ONE = true;

    public static final long freeDay = 9L;
    public static final long currentTimeMillis = 1567483277L;
}
