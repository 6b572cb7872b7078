/*
 * Checks the second-window activity, WebviewActivity, that openWindow starts. Calls made while a
 * window is on top act on that window's own web view, while reloadWindow, refreshWindow and back
 * hand control back to the opener. It also covers file picking from main and from a window, and
 * the QR scanner, whose scanned text becomes an encoded code parameter on the scan URL.
 */
package com.dravavia.app.wehire_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravavia.zxing.android.CaptureActivity;

import org.junit.Test;

public class WindowTest extends WithApp {
	@Test
	public void openWindowOpensAWindowOnItsUrl() throws Exception {
		shell.exec("js openWindow [\"http://localhost:8080/business/a\"]");
		assertTrue(shell.topActivity() instanceof WebviewActivity);
		assertEquals("http://localhost:8080/business/a", topUrl());
		// The window sends the same user-agent marker as the main view.
		assertTrue(((WebviewActivity) shell.topActivity()).myWebView.getSettings().getUserAgentString().contains("BusinessApp/1.0"));
	}

	@Test
	public void loadUrlInAWindowReachesItsOwnWebView() throws Exception {
		shell.exec("js openWindow [\"http://localhost:8080/business/a\"]");
		// loadUrl reaches only the top window's view, so main keeps INIT_URL.
		shell.exec("js loadUrl [\"http://localhost:8080/business/b\"]");
		assertEquals("http://localhost:8080/business/b", topUrl());
		assertEquals(INIT_URL, lastUrl(main.myWebView));
		shell.exec("js reloadUrl [\"http://localhost:8080/business/c\"]");
		assertEquals("javascript:reloadPage('http://localhost:8080/business/c')", topUrl());
	}

	@Test
	public void reloadWindowClosesItAndTheOpenerReloads() throws Exception {
		shell.exec("js openWindow [\"http://localhost:8080/business/a\"]");
		// reloadWindow closes the window and reloads the opener through reloadPage with the given
		// URL.
		shell.exec("js reloadWindow [\"http://localhost:8080/business/c\"]");
		assertEquals(main, shell.topActivity());
		assertEquals("javascript:reloadPage('http://localhost:8080/business/c')", lastUrl(main.myWebView));
	}

	@Test
	public void refreshWindowReloadsTheOpenersLastPage() throws Exception {
		// refreshWindow closes the top window and reloads its opener's last finished page. Closing
		// b reloads a, and then closing a reloads list in main.
		shell.exec("loaded http://localhost:8080/business/list");
		shell.exec("js openWindow [\"http://localhost:8080/business/a\"]");
		shell.exec("loaded");
		shell.exec("js openWindow [\"http://localhost:8080/business/b\"]");
		shell.exec("js refreshWindow []");
		assertEquals("javascript:reloadPage('http://localhost:8080/business/a')", topUrl());
		shell.exec("js refreshWindow []");
		assertEquals("javascript:reloadPage('http://localhost:8080/business/list')", lastUrl(main.myWebView));
	}

	@Test
	public void backInAWindowGoesBackInHistoryElseClosesIt() throws Exception {
		shell.exec("js openWindow [\"http://localhost:8080/business/a\"]");
		// Two finished pages give the window history, so the first back stays in the window. The
		// second back has no history left and closes the window.
		shell.exec("loaded");
		shell.exec("loaded http://localhost:8080/business/b");
		shell.exec("back");
		assertTrue(shell.topActivity() instanceof WebviewActivity);
		shell.exec("back");
		assertEquals(main, shell.topActivity());
	}

	@Test
	public void aChosenFileReachesThePageAndACancelGivesNone() throws Exception {
		// A path answers the GET_CONTENT request with that file as a URI. With no path the page
		// receives null, and the same path works from a window.
		String out = shell.exec("pick /sdcard/cv.pdf");
		assertTrue(out.contains("android.intent.action.GET_CONTENT"));
		assertTrue(out.contains("page receives files [file:///sdcard/cv.pdf]"));
		assertTrue(shell.exec("pick").contains("page receives files null"));
		shell.exec("js openWindow [\"http://localhost:8080/business/a\"]");
		assertTrue(shell.exec("pick /sdcard/photo.png").contains("page receives files [file:///sdcard/photo.png]"));
	}

	@Test
	public void aScannedCodeOpensTheScanUrl() throws Exception {
		// The scanned text is encoded and URL-escaped into the code parameter before the scan URL
		// opens in a window.
		shell.exec("js openQRWindow []");
		assertTrue(shell.topActivity() instanceof CaptureActivity);
		shell.exec("scan <<?>");
		assertTrue(shell.topActivity() instanceof WebviewActivity);
		assertEquals("http://localhost:8080/business/qrcode/scan?code=PDw%2FPg%3D%3D", topUrl());
		shell.exec("js openQRWindow []");
		shell.exec("scan some-text");
		assertEquals("http://localhost:8080/business/qrcode/scan?code=c29tZS10ZXh0", topUrl());
	}

	@Test
	public void aFrameWithNoCodeLeavesTheScannerOpen() throws Exception {
		shell.exec("js openQRWindow []");
		CaptureActivity scanner = (CaptureActivity) shell.topActivity();
		// A frame with no code leaves the scanner open and not finishing, and back then returns to
		// a stack that holds only main.
		shell.exec("scan");
		assertEquals(scanner, shell.topActivity());
		assertFalse(scanner.isFinishing());
		shell.exec("back");
		assertEquals(main, shell.topActivity());
		assertEquals(1, shell.stack.size());
	}
}
