/*
 * Checks the doPayment and share calls the page makes. Each payment way loads its success or
 * failure URL in the window that made the call, bad input ends in a toast, and a share sends a
 * message request whose thumbnail comes from a bundled drawable or a downloaded image. Paid or
 * unpaid answers are set through the static answerPaid calls and reset in unpaid. Sent share
 * requests are read back from WXAPIFactory.sentRequests, and a local HttpServer serves the images
 * for the URL-icon case.
 */
package com.dravavia.app.wehire_business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PaymentShareTest extends WithApp {
	/**
	 * The order is JSON with backslash-escaped quotes because it is embedded as a string inside
	 * the JSON argument array. It holds the six fields appid, partnerid, prepayid, noncestr,
	 * timestamp and sign.
	 */
	static final String ORDER = "{\\\"appid\\\":\\\"wx1\\\",\\\"partnerid\\\":\\\"p1\\\",\\\"prepayid\\\":\\\"pp1\\\","
			+ "\\\"noncestr\\\":\\\"n1\\\",\\\"timestamp\\\":\\\"1700000000\\\",\\\"sign\\\":\\\"s1\\\"}";
	/**
	 * The two URLs are the last two arguments: the success URL first, then the failure URL.
	 */
	static final String URLS = "\"http://localhost:8080/business/paid\",\"http://localhost:8080/business/unpaid\"";

	@Before
	public void weChatInstalled() throws Exception {
		// Without this package, the wechat way stops at the not-installed toast, as the last case
		// of badPaymentsAreRefusedWithAToast shows.
		shell.exec("installed com.tencent.mm");
	}

	@After
	public void unpaid() {
		// The paid answers are set statically, so they are reset after each test to keep a paid
		// answer from carrying into the next one.
		WXAPIFactory.answerPaid(false);
		PayTask.answerPaid(false);
	}

	String mainUrl() {
		return lastUrl(main.myWebView);
	}

	@Test
	public void wechatPayLoadsTheFailOrSuccessUrl() throws Exception {
		shell.exec("js doPayment [\"wechat\",\"" + ORDER + "\"," + URLS + "]");
		// Unpaid is the default answer, so the failure URL loads in main and no other activity is
		// left on top.
		assertEquals("http://localhost:8080/business/unpaid", mainUrl());
		assertEquals(main, shell.topActivity());
		WXAPIFactory.answerPaid(true);
		shell.exec("js doPayment [\"wechat\",\"" + ORDER + "\"," + URLS + "]");
		assertEquals("http://localhost:8080/business/paid", mainUrl());
	}

	@Test
	public void wechatPayFromASecondWindowLoadsThere() throws Exception {
		// When the call comes from a window, the result URL loads in that window and main keeps
		// INIT_URL.
		shell.exec("js openWindow [\"http://localhost:8080/business/cart\"]");
		shell.exec("js doPayment [\"wechat\",\"" + ORDER + "\"," + URLS + "]");
		assertTrue(shell.topActivity() instanceof WebviewActivity);
		assertEquals("http://localhost:8080/business/unpaid", topUrl());
		assertEquals(INIT_URL, mainUrl());
	}

	@Test
	public void alipayLoadsTheResultUrlOrToastsWithoutOne() throws Exception {
		// The alipay order needs payString. When both URLs are empty, a toast reports the result
		// instead of a page loading.
		shell.exec("js doPayment [\"alipay\",\"{\\\"payString\\\":\\\"a=1\\\"}\"," + URLS + "]");
		assertEquals("http://localhost:8080/business/unpaid", mainUrl());
		assertTrue(shell.exec("js doPayment [\"alipay\",\"{\\\"payString\\\":\\\"a=1\\\"}\",\"\",\"\"]").contains("toast: Alipay failed to pay."));
		PayTask.answerPaid(true);
		shell.exec("js doPayment [\"alipay\",\"{\\\"payString\\\":\\\"a=1\\\"}\"," + URLS + "]");
		assertEquals("http://localhost:8080/business/paid", mainUrl());
		assertTrue(shell.exec("js doPayment [\"alipay\",\"{\\\"payString\\\":\\\"a=1\\\"}\",\"\",\"\"]").contains("toast: Alipay paid successfully."));
	}

	@Test
	public void badPaymentsAreRefusedWithAToast() throws Exception {
		// The cases are: an empty order, malformed JSON, JSON missing the required fields, alipay
		// JSON without payString, and the unsupported way card. Each must produce its own toast.
		String[][] cases = { { "[\"wechat\",\"\"," + URLS + "]", "Parameter is invalid." },
				{ "[\"wechat\",\"{not json\"," + URLS + "]", "Json data is invalid." },
				{ "[\"wechat\",\"{\\\"appid\\\":\\\"wx1\\\"}\"," + URLS + "]", "Json data is invalid." },
				{ "[\"alipay\",\"{}\"," + URLS + "]", "JSON parser is invalid." },
				{ "[\"card\",\"{}\"," + URLS + "]", "The payment way is not supported." } };
		for (String[] c : cases) {
			assertTrue(c[1], shell.exec("js doPayment " + c[0]).contains("toast: " + c[1]));
		}
		// The count is taken before uninstalling, so an equal count afterwards proves that no
		// request was sent once the package was gone.
		int sent = WXAPIFactory.sentRequests.size();
		shadowOf(main.getPackageManager()).deletePackage("com.tencent.mm");
		assertTrue(shell.exec("js doPayment [\"wechat\",\"" + ORDER + "\"," + URLS + "]").contains("toast: WeChat is not installed"));
		assertEquals(sent, WXAPIFactory.sentRequests.size());
	}

	/**
	 * Decodes a drawable and re-encodes it as PNG at quality 100. A share's thumbData must equal
	 * these bytes exactly.
	 */
	static byte[] png(int drawable) {
		Bitmap bitmap = BitmapFactory.decodeResource(org.robolectric.RuntimeEnvironment.getApplication().getResources(), drawable);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	SendMessageToWX.Req lastShare() {
		// Returns the most recently sent request and throws if none has been sent.
		return (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
	}

	@Test
	public void shareToWXSendsAWebPageWithTheDrawableAsThumbnail() throws Exception {
		// shareToWX takes one JSON object, where scene 1 gives WXSceneTimeline and the icon name
		// business selects share_business. shareToWechat takes four arguments and sends to
		// WXSceneSession, with personal selecting share_personal.
		shell.exec("js shareToWX [\"{\\\"url\\\":\\\"http://localhost:8080/p/1\\\",\\\"title\\\":\\\"T\\\",\\\"description\\\":\\\"D\\\",\\\"icon\\\":\\\"business\\\",\\\"scene\\\":1}\"]");
		SendMessageToWX.Req share = lastShare();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
		assertEquals("http://localhost:8080/p/1", share.message.mediaObject.webpageUrl);
		assertEquals("T", share.message.title);
		assertArrayEquals(png(R.drawable.share_business), share.message.thumbData);
		shell.exec("js shareToWechat [\"http://localhost:8080/p/2\",\"T2\",\"D2\",\"personal\"]");
		assertEquals(SendMessageToWX.Req.WXSceneSession, lastShare().scene);
		assertArrayEquals(png(R.drawable.share_personal), lastShare().message.thumbData);
	}

	@Test
	public void shareToWechatScalesTheIconFromItsUrl() throws Exception {
		// Port 0 lets the system choose a free loopback port, which is read back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/page.html", exchange -> {
			// The length 4 matches the four bytes of "page".
			exchange.sendResponseHeaders(200, 4);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("page".getBytes());
			}
		});
		server.createContext("/icon.png", exchange -> {
			byte[] body = png(R.drawable.share_business);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// The width and height query parameters set the thumbnail size, so 30 and 20 give a
			// 30x20 thumbnail.
			String icon = "http://localhost:" + server.getAddress().getPort() + "/icon.png?width=30&height=20";
			String out = shell.exec("js shareToWechat [\"http://localhost:8080/p/3\",\"T\",\"D\",\"" + icon + "\"]");
			assertTrue(out, out.contains("thumbnail") && out.contains(", 30x20"));
			// A non-numeric width gives no thumbnail, and the share is refused with a toast.
			out = shell.exec("js shareToWechat [\"http://localhost:8080/p/3\",\"T\",\"D\",\"" + icon.replace("width=30", "width=wide") + "\"]");
			assertTrue(out, out.contains("toast: Picture should not be empty.") && out.contains("thumbnail none"));
			// An icon URL that serves HTML instead of an image also gives no thumbnail and the
			// same toast.
			out = shell.exec("js shareToWX [\"{\\\"url\\\":\\\"http://localhost:8080/p/1\\\",\\\"title\\\":\\\"T\\\",\\\"description\\\":\\\"D\\\",\\\"icon\\\":\\\""
					+ icon.replace("icon.png", "page.html") + "\\\",\\\"scene\\\":0}\"]");
			assertTrue(out, out.contains("toast: Picture should not be empty.") && out.contains("thumbnail none"));
		} finally {
			// The server is stopped in finally so its port is released even when an assertion
			// fails.
			server.stop(0);
		}
	}
}
