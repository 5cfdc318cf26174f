/*
 * Gives access to one shared instance of the native library loaded as "common": the first call to
 * instance runs initAll through the constructor, the request methods pass strings to native code
 * and return int results, and native code sends data back through onJniDataCallBack to whatever
 * DataCallBack was registered.
 */
package com.rallavex.pk10;

public class Pk10{

	static {
		System.loadLibrary("common");
	}

	private static volatile Pk10 pk10;
	private DataCallBack dataCallBack;


	public static Pk10 instance(){
		// Double-checked locking: the volatile field lets this unsynchronized check see a fully
		// built instance, and the second check inside the lock stops two threads from both
		// constructing it and running initAll twice.
		if(pk10 == null) {
			synchronized (Pk10.class) {
				if(pk10 == null){
					pk10 = new Pk10();
				}
			}
		}
		return pk10;
	}

	private Pk10(){
		initAll();
	}

	private native void initAll();

	/**
	 * 修改程序的版本号
	 * @param version 版本号
	 */
	public native void SetVersion(String version);

	public native int Register(String request);

	public native int Login(String request);

	public native int UserInfo(String request);

	public native int Upgrade(String request);

	public native int AddRecoverList(String request);

	public native int SMSCode(String request);

	public native int ResetPassword(String request);

	public native int Feedback(String request);

	public native int Logout(String request);

	/**
	 * 设置由本地库回传数据的回调
	 * @param dataCallBack 数据回调
	 */
	public void SetDataCallBack(DataCallBack dataCallBack) {
		this.dataCallBack = dataCallBack;
	}

	public native void SetBaseUrl(String baseUrl);
	public native String EncodePassword(String pwd);

	public native int Order(String request);
	public native int Order1(String request);
	public native int Pay(String request);
	public native int Pay1(String request);
	public native int PayOrderList(String request);
	public native int PayOrderInfo(String request);

	// 由本地库调用
	private void onJniDataCallBack(final String type,final String errCode,final String data){
		// Data the native side sends before SetDataCallBack is called is dropped.
		if(dataCallBack != null) {
			dataCallBack.callBack(type, errCode, data);
		}
	}
}
