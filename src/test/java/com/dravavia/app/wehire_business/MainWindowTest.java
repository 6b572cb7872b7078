/*
 * Checks the main activity's two web views, the content view and a loading view that shows
 * network.html, and how events fed through the shell change them. Shell commands such as loaded,
 * failed, back, open and restart deliver page and system events. The assertions then read the
 * results from the views, the window flags and colours, and the queue of started intents. The
 * areas covered are the start page, the error page, back handling, deep links, screen flags,
 * in-page reloads, the options menu and downloads.
 */
package com.dravavia.app.wehire_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainWindowTest extends WithApp {
	@Test
	public void startsOnTheInitUrlWithTheAgentBehindTheLoadingPage() {
		// At launch the content view loads INIT_URL while hidden, and the loading view shows
		// network.html with type=loading. The two views swap only after a page finishes.
		assertEquals(INIT_URL, lastUrl(main.myWebView));
		assertTrue(main.myWebView.getSettings().getUserAgentString().contains("Android BusinessApp/1.0"));
		assertEquals("file:///android_asset/network.html?type=loading", lastUrl(main.myWebViewLoading));
		assertEquals(View.VISIBLE, main.myWebViewLoading.getVisibility());
		assertEquals(View.INVISIBLE, main.myWebView.getVisibility());
	}

	@Test
	public void aFinishedPageIsShownAndItsDomainServesTheNextStartAndItsDeepLinks() throws Exception {
		// A finished page on a new host is remembered. After a restart, the start URL uses that
		// host and port with the same /business/index path, and deep links resolve against it. The
		// later load on thirdparty.test does not replace it.
		shell.exec("loaded http://other.localhost:9000/business/home");
		assertEquals(View.VISIBLE, main.myWebView.getVisibility());
		assertEquals(View.INVISIBLE, main.myWebViewLoading.getVisibility());
		shell.exec("loaded http://thirdparty.test/page");

		shell.exec("restart");
		// Restart creates a new MainActivity, so the field main still points to the old one and
		// the top activity has to be read again.
		assertEquals("http://other.localhost:9000/business/index", lastUrl(((MainActivity) shell.topActivity()).myWebView));
		shell.exec("open dravavia://open?type=news&id=5");
		assertTrue(shell.topActivity() instanceof WebviewActivity);
		// The news type maps to /user/business/newsdetail, which has a /user prefix that the
		// position and resume paths do not have.
		assertEquals("http://other.localhost:9000/user/business/newsdetail?id=5", topUrl());
	}

	@Test
	public void aFailedLoadShowsTheErrorPageWithTheUrlEncoded() throws Exception {
		shell.exec("failed");
		assertEquals("file:///android_asset/network.html?type=error&url=http%3A%2F%2Flocalhost%3A8080%2Fbusiness%2Findex",
				lastUrl(main.myWebViewLoading));
		assertEquals(View.VISIBLE, main.myWebViewLoading.getVisibility());
		assertEquals(View.INVISIBLE, main.myWebView.getVisibility());
	}

	@Test
	public void backGoesBackInHistoryWhenAllowed() throws Exception {
		// Two finished pages give the view history to go back through, so back calls goBack
		// exactly once and shows no toast.
		shell.exec("loaded http://localhost:8080/business/a");
		shell.exec("loaded http://localhost:8080/business/b");
		shell.exec("back");
		assertEquals(1, shadowOf(main.myWebView).getGoBackInvocations());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void backNotAllowedShowsTheHintThenGoesHome() throws Exception {
		// allowBack with 0 turns history navigation off. The first back only shows the exit hint,
		// and the second starts an intent with CATEGORY_HOME.
		shell.exec("js allowBack [0]");
		shell.exec("loaded http://localhost:8080/business/a");
		shell.exec("loaded http://localhost:8080/business/b");
		assertTrue(shell.exec("back").contains("toast: Press back again to exit"));
		assertEquals(0, shadowOf(main.myWebView).getGoBackInvocations());
		shell.exec("back");
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void deepLinksOpenTheirPagesInAWindow() throws Exception {
		// Each pair is a deep-link query and the path expected under the default host. The last
		// pair uses a source parameter that carries an encoded path.
		String[][] links = { { "type=position&id=12", "/business/position/detail?position_id=12" },
				{ "type=resume&id=3", "/business/resume/detail?resume_id=3" },
				{ "source=L2J1c2luZXNzL2pvYnM=", "/business/jobs" } };
		for (String[] link : links) {
			shell.exec("open dravavia://open?" + link[0]);
			assertTrue(shell.topActivity() instanceof WebviewActivity);
			assertEquals("http://localhost:8080" + link[1], topUrl());
			// Back in a window with no history closes it, so each link starts again from main.
			shell.exec("back");
		}
		// This source value opens no window, and main stays on top.
		shell.exec("open dravavia://open?source=QHRoaXJkcGFydHkudGVzdC94");
		assertEquals(main, shell.topActivity());
	}

	@Test
	public void screenFlagsChangeTheWindow() throws Exception {
		Window window = main.getWindow();
		// setScreenFlag takes an action name and an optional value. keep and exit-keep toggle
		// FLAG_KEEP_SCREEN_ON, and the fullscreen calls toggle FLAG_FULLSCREEN.
		shell.exec("js setScreenFlag [\"keep\",null]");
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		shell.exec("js setScreenFlag [\"exit-keep\",null]");
		assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		shell.exec("js webRequestFullscreen []");
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		shell.exec("js webExitFullscreen []");
		assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		shell.exec("js setScreenFlag [\"set-toolbar-color\",\"#112233\"]");
		assertEquals(Color.parseColor("#112233"), window.getStatusBarColor());
		shell.exec("js setScreenFlag [\"set-nav-color\",\"#445566\"]");
		assertEquals(Color.parseColor("#445566"), window.getNavigationBarColor());
		shell.exec("js setScreenFlag [\"set-nav-status\",\"hidden\"]");
		// hidden sets SYSTEM_UI_FLAG_HIDE_NAVIGATION. visible leaves exactly
		// SYSTEM_UI_FLAG_LAYOUT_STABLE, so every other visibility flag is cleared.
		assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		shell.exec("js setScreenFlag [\"set-nav-status\",\"visible\"]");
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, window.getDecorView().getSystemUiVisibility());
		// set-bg-color colours the web view and the bars. A hex colour is checked on the status
		// bar, and transparent is checked on the navigation bar.
		shell.exec("js setScreenFlag [\"set-bg-color\",\"#778899\"]");
		assertEquals(Color.parseColor("#778899"), shadowOf(main.myWebView).getBackgroundColor());
		assertEquals(Color.parseColor("#778899"), window.getStatusBarColor());
		shell.exec("js setScreenFlag [\"set-bg-color\",\"transparent\"]");
		assertEquals(Color.TRANSPARENT, shadowOf(main.myWebView).getBackgroundColor());
		assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
	}

	@Test
	public void pagesReloadAndLoadInTheMainWindow() throws Exception {
		// reloadUrl does not load the URL. It runs reloadPage in the page, and the quote in it's
		// is escaped as \' so that it cannot end the JavaScript string literal.
		shell.exec("js reloadUrl [\"http://localhost:8080/business/it's\"]");
		assertEquals("javascript:reloadPage('http://localhost:8080/business/it\\'s')", lastUrl(main.myWebView));
		shell.exec("js loadUrl [\"http://localhost:8080/business/b\"]");
		assertEquals("http://localhost:8080/business/b", lastUrl(main.myWebView));
	}

	@Test
	public void openMainWindowBringsTheMainWindowUpAndReloadsIt() throws Exception {
		// Calling openMainWindow from a window brings main back to the top and reloads it through
		// reloadPage with the given URL.
		shell.exec("js openWindow [\"http://localhost:8080/business/a\"]");
		shell.exec("js openMainWindow [\"http://localhost:8080/business/x\"]");
		assertEquals(main, shell.topActivity());
		assertEquals("javascript:reloadPage('http://localhost:8080/business/x')", lastUrl(main.myWebView));
	}

	@Test
	public void theOptionsMenuIsInflatedButNotShown() throws Exception {
		// The shell reports the inflated menu's item count and whether it is shown, and selecting
		// Settings is reported as handled.
		String out = shell.exec("menu");
		assertTrue(out.contains("options menu: 1 item(s), shown=false"));
		assertTrue(out.contains("Settings selected: handled=true"));
	}

	@Test
	public void aDownloadFromThePageOpensInAViewer() throws Exception {
		// A download started by the page becomes an ACTION_VIEW intent on its URL, and the main
		// activity finishes.
		shell.exec("download http://localhost:8080/files/report.zip");
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://localhost:8080/files/report.zip", viewer.getDataString());
		assertTrue(main.isFinishing());
	}
}
