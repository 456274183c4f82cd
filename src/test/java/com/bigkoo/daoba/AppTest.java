package com.bigkoo.daoba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bigkoo.daoba.model.MyInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.DaobaServer;

/** Base of the job tests: the app under Robolectric, beside the server replacement in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static DaobaServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = DaobaServer.start();
		}
		// an earlier test's requests end first: their retries' SystemClock.sleep moves this test's clock
		for (int i = 0; i < 100 && pending() > 0; i++) {
			sleep(20);
		}
		server.reset();
		MyInfo.getInstance().clear();
	}

	/** Calls the server replacement as another client would (a test's data), e.g. post("userRest/validateUser", "uid", "1"). */
	protected static JSONObject post(String endpoint, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8080/app/rest/" + endpoint).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Makes a user on the server, as their own sign-in would. */
	protected static JSONObject user(String uid, String name) {
		return post("userRest/validateUser", "uid", uid, "name", name, "sex", "男", "type", "2").optJSONObject("data");
	}

	/** Makes a user on the server and fills MyInfo with it, as a finished sign-in leaves it. */
	protected static MyInfo signIn(String uid, String name) {
		JSONObject user = user(uid, name);
		MyInfo.getInstance().clear();
		MyInfo.getInstance().initJSONData(user);
		return MyInfo.getInstance();
	}

	/**
	 * Runs the main looper until the condition holds (replies arrive on other threads); before each run, requests
	 * handed to the client and not yet ended are given a moment to end, so that each reply's callbacks (success,
	 * then finish) run together.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			for (int i = 0; i < 100 && pending() > 0; i++) {
				sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
				break;
			}
			sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The requests handed to the app's HTTP client and not yet ended, counting those whose thread has not started. */
	private static long pending() {
		try {
			Field client = HttpUtil.class.getDeclaredField("client");
			client.setAccessible(true);
			ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
			return requests.getTaskCount() - requests.getCompletedTaskCount();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs what the main looper holds for the next ms milliseconds. */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
