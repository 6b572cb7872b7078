/*
 * Drives each method the page's JavaScript can call, through shell commands of the form "js name
 * [json args]", and checks what the running app does in response. The checks cover returned
 * strings, the locale, cache files, toasts, download requests and started intents. Every test runs
 * on the fresh launch that WithApp sets up. Shell output is searched with contains, so other lines
 * around the expected text do not affect the result.
 */
package com.dravavia.app.wehire_business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class JsInterfaceTest extends WithApp {
	@Test
	public void versionsTellTheAppAndThePhone() throws Exception {
		assertTrue(shell.exec("js getAppVersion []").contains("returns business"));
		assertTrue(shell.exec("js getVersion [\"sdk\"]").contains("returns 35"));
		// The trailing newline pins the whole value, so a code of 10 or a name of 1.0.1 would fail
		// the match.
		assertTrue(shell.exec("js getVersion [\"code\"]").contains("returns 1\n"));
		assertTrue(shell.exec("js getVersion [\"name\"]").contains("returns 1.0\n"));
		assertTrue(shell.exec("js getVersion [\"model\"]").contains("returns " + android.os.Build.MODEL));
		// For "all" the match begins at the comma before sdk, so whatever comes before it in the
		// reply is not checked.
		assertTrue(shell.exec("js getVersion [\"all\"]").contains(",sdk=35,code=1,name=1.0"));
	}

	@Test
	public void updateLanguageSetsTheLocale() throws Exception {
		shell.exec("js updateLanguage [\"zh-CN\"]");
		// The hyphenated tag becomes language_COUNTRY in Locale.toString, so zh-CN gives zh_CN.
		assertEquals("zh_CN", main.getResources().getConfiguration().locale.toString());
		shell.exec("js updateLanguage [\"zh-TW\"]");
		assertEquals("zh_TW", main.getResources().getConfiguration().locale.toString());
		shell.exec("js updateLanguage [\"fr\"]");
		// A tag other than the two Chinese ones falls back to English, so fr gives en.
		assertEquals("en", main.getResources().getConfiguration().locale.toString());
	}

	@Test
	public void clearAppCacheEmptiesTheCacheFolder() throws Exception {
		// A nested folder and a top-level file are both created, so the check covers removal
		// inside subfolders as well as plain files.
		File dir = new File(main.getCacheDir(), "web");
		dir.mkdirs();
		new File(dir, "page.html").createNewFile();
		new File(main.getCacheDir(), "top.tmp").createNewFile();
		shell.exec("js clearAppCache []");
		// The cache folder itself must still exist afterwards; only its contents are removed, so
		// the listing has length 0.
		assertTrue(main.getCacheDir().exists());
		assertEquals(0, main.getCacheDir().list().length);
	}

	@Test
	public void showToastShowsItsTextAndHideToastTakesItAway() throws Exception {
		shell.exec("js showToast [\"Saved\",0]");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		shell.exec("js hideToast []");
		// hideToast cancels the toast that showToast made, and the shadow records that
		// cancellation.
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
	}

	@Test
	public void downloadFileHandsTheFileToTheDownloadService() throws Exception {
		// The destination file name is the last path segment of the URL, file.pdf, placed under
		// the public Downloads folder.
		shell.exec("js downloadFile [\"http://localhost:8080/some/file.pdf\"]");
		DownloadManager service = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(service).getRequest(0);
		assertEquals("http://localhost:8080/some/file.pdf", shadowOf(request).getUri().toString());
		// endsWith is used because the absolute storage root depends on the runtime.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/file.pdf"));
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
	}

	@Test
	public void anAppThatIsThereIsStartedOrOpened() throws Exception {
		// The installed command makes the package known, so both calls take the start path and
		// show no download dialog.
		shell.exec("installed com.example.other");
		// The arguments are the package, the dialog message and the URL that is opened when the
		// app is missing.
		shell.exec("js startApp [\"com.example.other\",\"Get it?\",\"http://localhost:8080/get\"]");
		assertEquals("com.example.other", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
		shell.exec("js openApp [\"com.example.other\",\"other://page\",\"Get it?\",\"http://localhost:8080/get\"]");
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("other://page", open.getDataString());
		assertEquals("com.example.other", open.getPackage());
	}

	@Test
	public void anAppThatIsNotThereAsksToDownloadIt() throws Exception {
		for (String call : new String[] { "startApp [\"com.example.none\",\"Get it?\",\"http://localhost:8080/get\"]",
				"openApp [\"com.example.none\",\"none://page\",\"Get it?\",\"http://localhost:8080/get\"]" }) {
			// For a package that is not installed, both calls show a dialog with the given
			// message, and answering ok starts a viewer on the download URL.
			assertTrue(shell.exec("js " + call).contains("dialog: Get it?"));
			shell.exec("ok");
			assertEquals("http://localhost:8080/get", shadowOf(main).getNextStartedActivity().getDataString());
			// The recorded dialog is cleared so that the second pass is checked against its own
			// dialog.
			ShadowAlertDialog.reset();
		}
	}

	@Test
	public void emailAndUrlsOpenWithOrWithoutAChooser() throws Exception {
		// A non-null last argument is a chooser title: the send intent is wrapped in
		// ACTION_CHOOSER and recovered from EXTRA_INTENT. With null, ACTION_SEND starts directly.
		// openUrl follows the same rule with its second argument.
		shell.exec("js sendEmail [\"hr@localhost\",\"Hello\",\"Body\",\"Send with\"]");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hr@localhost", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shell.exec("js sendEmail [\"hr@localhost\",\"Hello\",\"Body\",null]");
		assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());

		shell.exec("js openUrl [\"http://localhost:8080/x\",\"Open with\"]");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		shell.exec("js openUrl [\"http://localhost:8080/x\",null]");
		assertEquals("http://localhost:8080/x", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
