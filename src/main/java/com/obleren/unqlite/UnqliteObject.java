/*
 * Stores serializable values under string keys in a native key-value file, turning each value into
 * a string with UnqliteUtils on set and back on get. set and remove do nothing before open or
 * after close, and null or empty keys are ignored.
 */
package com.obleren.unqlite;

/**
 * 值通过FST序列化后存储,支持任何可序列化类型<br>
 */
@SuppressWarnings("unused")
public final class UnqliteObject
{
    static
    {
        // 载入需要的库
        UnqliteSoLoad.load();
    }

    /**
     * so库要用的句柄<br>
     */
    private volatile long mHandle = 0;
    /**
     * 打开的文件路径<br>
     */
    private volatile String path;

    /**
     * 打开一个文件,会先关闭之前打开的文件<br>
     */
    public void open(String absolutePath)
    {
        path = absolutePath;
        close();
        // As in open before, any handle still open is released by the close call above before the
        // new one is stored.
        mHandle = jniOpen(path);
    }

    /**
     * 存数据<br>
     *
     * @param key   key
     * @param value byte[] or String or Other
     */
    public void set(String key, Object value)
    {
        // Empty keys are rejected as well as null ones, and a value that fails to serialize is
        // dropped without writing.
        if (mHandle != 0 && key != null && key.length() != 0 && value != null)
        {
            String v = UnqliteUtils.objectToString(value);
            if (v != null)
            {
                jniSet(mHandle, key, v);
            }
        }
    }

    /**
     * 取数据<br>
     *
     * @return Object or null, 未打开时返回-1
     */
    public Object get(String key)
    {
        if (mHandle == 0)
        {
            // With no file open the result is the boxed Integer -1, which differs from the null
            // returned for a missing key, an empty key or a failed decode.
            return -1;
        }
        Object object = null;
        if (key != null && key.length() != 0)
        {
            object = UnqliteUtils.stringToObject(jniGet(mHandle, key));
        }
        return object;
    }

    /**
     * 删除指定的Key<br>
     */
    public void remove(String key)
    {
        if (mHandle != 0 && key != null && key.length() != 0)
        {
            jniRemove(mHandle, key);
        }
    }

    /**
     * 关闭文件<br>
     */
    public void close()
    {
        if (mHandle != 0)
        {
            jniClose(mHandle);
            // Resetting the handle to 0 makes the close in finalize skip the native call when
            // close was already called.
            mHandle = 0;
        }
    }

    /**
     * 回收时关闭文件<br>
     *
     * @throws Throwable Throwable
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        close();
    }

    ////////////////////////////////////////////////////////
    //  这些是so中要实现的本地方法
    ////////////////////////////////////////////////////////
    private native long jniOpen(String absolutePath);

    private native int jniSet(long handle, String key, String value);

    private native String jniGet(long handle, String key);

    private native int jniRemove(long handle, String key);

    private native void jniClose(long handle);
}
