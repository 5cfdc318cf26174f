/*
 * Wraps a native list store kept in a file: each element is serialized by UnqliteUtils into a
 * string, passed to native code through one shared handle, and converted back on get. Until open
 * succeeds, and after close, every method returns without calling native code and size returns 0.
 * close resets the handle to 0, so the same instance can be opened again.
 */
package com.obleren.unqlite;

/**
 * 元素通过FST序列化后存储,支持任何可序列化类型<br>
 */
@SuppressWarnings("unused")
public class UnqliteArray
{
    static
    {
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
     *
     * @param absolutePath 文件路径
     */
    public void open(String absolutePath)
    {
        // open always calls close first, so opening a second file releases the earlier native
        // handle before replacing it.
        path = absolutePath;
        close();
        mHandle = jniOpen(path);
    }

    /**
     * 设置指定索引的元素<br>
     *
     * @param index index
     * @param value value
     */
    public void set(int index, Object value)
    {
        if (mHandle != 0 && value != null && index >= 0)
        {
            // A null value or one that fails to serialize (objectToString returns null) is
            // skipped, so the call does nothing rather than storing an empty element.
            String v = UnqliteUtils.objectToString(value);
            if (v != null)
            {
                jniSet(mHandle, index, v);
            }
        }
    }

    /**
     * 添加一个元素
     *
     * @param value Object
     */
    public void add(Object value)
    {
        if (mHandle != 0 && value != null)
        {
            String v = UnqliteUtils.objectToString(value);
            if (v != null)
            {
                jniAdd(mHandle, v);
            }
        }
    }

    /**
     * 获取一个元素<br>
     *
     * @return object or null
     */
    public Object get(int index)
    {
        Object object = null;
        if (mHandle != 0 && index >= 0)
        {
            // A missing element and one that fails to deserialize both give null, so the caller
            // cannot tell them apart.
            object = UnqliteUtils.stringToObject(jniGet(mHandle, index));
        }
        return object;
    }

    /**
     * 删除一个元素<br>
     *
     * @param index index
     */
    public void remove(int index)
    {
        if (mHandle != 0)
        {
            jniRemove(mHandle, index);
        }
    }

    /**
     * 未打开时返回0<br>
     *
     * @return size
     */
    public int size()
    {
        // Only an open store is asked for its size; with a handle of 0 the answer is 0 without a
        // native call.
        return mHandle == 0 ? 0 : jniSize(mHandle);
    }

    /**
     * 清空所有元素
     */
    public void clear()
    {
        if (mHandle != 0)
        {
            jniClear(mHandle);
        }
    }

    /**
     * 提交修改<br>
     */
    public void commit()
    {
        if (mHandle != 0)
        {
            jniCommit(mHandle);
        }
    }

    /**
     * 保存备份<br>
     */
    public void save()
    {
        if (mHandle != 0)
        {
            jniSave(mHandle);
        }
    }

    /**
     * 恢复保存的备份<br>
     */
    public void restore()
    {
        if (mHandle != 0)
        {
            jniRestore(mHandle);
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
            // Setting the handle back to 0 makes any later close, including the one in finalize
            // after an explicit close, skip the native call.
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
        // Runs after super.finalize; because close checks the handle, an instance that was already
        // closed does nothing here.
        close();
    }

    ////////////////////////////////////////////////////////
    //  这些是so中要实现的本地方法
    ////////////////////////////////////////////////////////
    private native long jniOpen(String absolutePath);

    private native int jniSet(long handle, int index, String value);

    private native int jniAdd(long handle, String value);

    private native String jniGet(long handle, int index);

    private native int jniRemove(long handle, int index);

    private native int jniSize(long handle);

    private native int jniClear(long handle);

    private native int jniCommit(long handle);

    private native int jniSave(long handle);

    private native int jniRestore(long handle);

    private native void jniClose(long handle);
}
