// Stand-in helper of the Weibo SDK stand-ins: runs an HTTP request to the project's Weibo server replacement
// on a background thread and delivers the result on the main Looper.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 异步请求微博接口
 */
public class AsyncWeiboRunner {

	/** 微博开放平台的替代服务器 */
	public static final String API_BASE = "http://server.example:8080/weibo/";

	/** 键值对编码为 a=1&b=2 */
	public static String encode(String... pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				if (sb.length() > 0) sb.append('&');
				sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** form 为 null 时 GET，否则以表单 POST；listener 可为 null */
	public static void request(final String url, final String form, final RequestListener listener) {
		// Each call gets its own thread, and the listener runs on the main Looper; the Weibo SDK's
		// own AsyncWeiboRunner is built from a Context and sends WeiboParameters through
		// requestAsync, unlike these static methods.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (form != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
					if (code >= 400) error = "HTTP " + code + " " + body;
					conn.disconnect();
				} catch (IOException e) {
					error = e.toString();
				}
				if (listener == null) return;
				final String result = body;
				final String failure = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) listener.onComplete(result);
						else listener.onWeiboException(new WeiboException(failure));
					}
				});
			}
		}, "weibo-api").start();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) return "";
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
		in.close();
		return buf.toString("UTF-8");
	}
}
