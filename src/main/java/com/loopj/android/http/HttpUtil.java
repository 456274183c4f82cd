package com.loopj.android.http;

/**
 * 网络请求工具（项目自己的类，放在loopj的包下）<br>
 * 全局共用一个AsyncHttpClient，url为完整地址，回调在主线程
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}
}
