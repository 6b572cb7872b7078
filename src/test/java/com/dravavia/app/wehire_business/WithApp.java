/*
 * Before each test, starts a fresh AppShell and keeps the launched MainActivity as main. Its
 * helpers read the last URL a web view loaded, either a given view's or the top activity's.
 */
package com.dravavia.app.wehire_business;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started as the launcher starts it, driven through AppShell. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithApp {
	static final String INIT_URL = "http://localhost:8080/business/index";
	AppShell shell;
	MainActivity main;

	@Before
	public void start() throws Exception {
		shell = new AppShell();
		shell.start();
		main = (MainActivity) shell.topActivity();
	}

	static String lastUrl(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	String topUrl() {
		// Reads the web view of whichever activity is currently on top, so the result follows
		// opened and closed windows.
		return lastUrl(AppShell.webView(shell.top()));
	}
}
