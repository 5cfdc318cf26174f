/*
 * Wraps a native object from the "jpeg-mini" library, which is loaded once when the class is first
 * used, behind a handle. Every method passes that handle to its native counterpart, and release
 * frees it.
 */
package org.tormevex;

public class Image {

    static {
        System.loadLibrary("jpeg-mini");
    }

    /**
     * Address of the native object, and zero once it has been released.
     */
    private long handle;

    private native long nativeInit();

    private native void nativeRelease(long handle);

    private native void nativeRead(long handle, String file);

    private native long nativeSize(long handle);

    private native boolean nativeIsImage(long handle);

    private native long nativeHi(long handle, long i);

    private native long nativeTi(long handle, long i);

    public Image() {
        handle = nativeInit();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public void release() {
        // Checking for zero and then clearing the handle lets release run more than once,
        // including from finalize, without freeing twice.
        if (handle != 0) {
            nativeRelease(handle);
            handle = 0;
        }
    }

    public void read(String file) {
        nativeRead(handle, file);
    }

    public long size() {
        return nativeSize(handle);
    }

    public boolean isImage() {
        return nativeIsImage(handle);
    }

    public long headIndex(long i) {
        return nativeHi(handle, i);
    }

    public long tailIndex(long i) {
        return nativeTi(handle, i);
    }
}
