/*
 * Checks HttpClient against a local echo server, and the Advertising helpers against the shadowed
 * system services. A request runs on the client's own thread. The test polls until the client
 * marks the request finished, then reads the response code, headers, body and pointer that the
 * client left behind.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest
{
	/**
	 * Starts a request with pointer 42, then polls IsFinished every 50 ms, up to 300 times (about
	 * 15 seconds), and fails if the client never finishes.
	 */
	private static HttpClient request(String type, String url, String headers, byte[] body) throws InterruptedException
	{
		HttpClient client = new HttpClient();
		client.HttpRequest(type, url, headers, body, 42, 5);
		for (int i = 0; i < 300 && !client.IsFinished; i++)
			Thread.sleep(50);
		assertTrue(client.IsFinished);
		return client;
	}

	@Test
	public void httpClientRunsTheRequestOnItsThreadAndLeavesTheResultForTheEngine() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes back the method, the X-Game header and the body, and adds an X-Reply header so
		// the test can check that response headers come back. A missing X-Game header prints as
		// null.
		server.createContext("/echo", exchange -> {
			byte[] in = exchange.getRequestBody().readAllBytes();
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " "
					+ new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Reply", "ok");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
			HttpClient post = request("POST", url, "X-Game: mortar\r\n", "score=3".getBytes(StandardCharsets.UTF_8));
			assertEquals(200, post.ResponseCode);
			assertEquals(42, post.RequestPointer);
			assertEquals("POST mortar score=3", new String(post.Result, StandardCharsets.UTF_8));
			// The headers are lower-cased because header-name case is not fixed. The leading
			// newline requires the header to sit on its own line, not on the first line.
			assertTrue(post.ReturnedHeaders, post.ReturnedHeaders.toLowerCase().contains("\nx-reply: ok"));

			// With no headers and no body, the echo is the method, then null, then an empty body,
			// which leaves the trailing space.
			assertEquals("GET null ", new String(request("GET", url, null, null).Result, StandardCharsets.UTF_8));
			// A DELETE and a header line without a colon both leave Result as an empty array
			// rather than null.
			assertArrayEquals(new byte[0], request("DELETE", url, null, null).Result);
			assertArrayEquals(new byte[0], request("GET", url, "no-colon", null).Result);
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void advertisingChecksTheNetworkAndHandsMailAndPagesToOtherApps()
	{
		MortarGameActivity activity = new GameScreen().activity;
		assertTrue(Advertising.isConnected());

		assertTrue(Advertising.sendEmail("support@example.com", "Help", "It crashed"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "support@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(Advertising.showWebHtml("https://example.com/news"));
		assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Advertising.isConnected());
		assertFalse(Advertising.showWebHtml("https://example.com/news"));
	}
}
