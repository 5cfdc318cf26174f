package com.obleren.unqlite;

/**
 * 载入UnqliteArray和UnqliteObject要用的so库<br>
 */
public final class UnqliteSoLoad
{
    public static void load()
    {
        System.loadLibrary("unqlite");
    }
}
