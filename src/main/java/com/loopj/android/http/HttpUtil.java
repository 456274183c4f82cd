/*
 * Routes GET and POST calls through one static AsyncHttpClient. Its request factory gives each
 * request a fresh BasicHttpContext chained to the shared context, so per-request attributes stay
 * separate while shared ones can still be found.
 */
package com.loopj.android.http;

import android.content.Context;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求工具（项目自己的类，放在loopj的包下）<br>
 * 全局共用一个AsyncHttpClient，url为完整地址，回调在主线程
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// 每个请求用自己的HttpContext(共用的作父级)：共用一个时，并发请求会读到别的请求已释放的连接
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext with a parent looks up missing attributes in the parent but stores
			// new attributes only in itself.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}
}
