package com.lanvilin.photo.zipperlock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

import org.robolectric.RuntimeEnvironment;

/** The feed stand-in on a free local port, pointed at by the app's feed.server setting. */
final class Feeds {

	static HttpServer start() throws IOException {
		HttpServer server = FeedServer.start(0, Paths.get("stubs/feedserver"));
		System.setProperty("feed.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	static void stop(HttpServer server) {
		server.stop(0);
		System.clearProperty("feed.server");
	}

	/** Takes the device offline, as the system reports it. */
	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper while background fetches finish, until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
