/*
 * Runs the app inside Robolectric under a JUnit runner and drives it one text line at a time. exec
 * hands each line to run, which acts as the page, the user or the system. settle then runs the
 * app's threads and main looper, and playAndroid stands in for the framework by closing finished
 * windows, starting requested ones and granting permissions. report prints only what changed since
 * the last line, using per-window state in Win and counters of toasts, broadcasts, downloads and
 * shares already printed. The Win list mirrors the activity back stack, and launch, close, pause
 * and resume keep each entry's resumed flag in step with its controller.
 */
package com.dravavia.app.wehire_business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric stands in for Android. Starts MainActivity with the app's own manifest, resources and
 * assets, then reads lines from standard input until EOF, plays the page's JavaScript and the phone, and after
 * each line prints what the app did. The lines are listed in README.md.
 */
public class AppShell {
	public static void main(String[] args) {
		// Set before runClasses creates the Robolectric runner, which reads the property when it
		// prepares its Android classes.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Failures go to standard error so they stay apart from the app's output on standard
		// output.
		for (Failure failure : JUnitCore.runClasses(Session.class).getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exits explicitly so the JVM ends even though the JavaBridge HandlerThread is still
		// running.
		System.exit(0);
	}

	@RunWith(org.robolectric.RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void run() throws Exception {
			AppShell shell = new AppShell();
			shell.start();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			// Input is read as UTF-8, blank lines are skipped, and each line is echoed with "> "
			// before its output.
			for (String line; (line = in.readLine()) != null;) {
				if (!line.trim().isEmpty()) {
					System.out.println("> " + line);
					shell.exec(line.trim());
				}
			}
		}
	}

	/** A window on the stack: its activity, who opened it and for which request. */
	static class Win {
		final ActivityController<? extends Activity> controller;
		final Intent request;
		final int requestCode;
		/**
		 * Keyed by WebView id, the last URL already printed for that view, so report prints a load
		 * only once.
		 */
		final Map<Integer, String> loaded = new HashMap<>();
		String screen = "";
		/**
		 * Number of goBack calls already printed for webView1.
		 */
		int wentBack;
		/**
		 * Tracks whether the controller is resumed, so pause and resume never drive a lifecycle
		 * step twice.
		 */
		boolean resumed;

		Win(ActivityController<? extends Activity> controller, Intent request, int requestCode) {
			this.controller = controller;
			this.request = request;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	/**
	 * The Win entries run from the bottom window at index 0 to the top.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	final List<Win> stack = new ArrayList<>();
	/**
	 * Collects what the current command printed. It is shared with the bridge thread, so say
	 * appends under a lock.
	 */
	final StringBuilder said = new StringBuilder();
	private final Handler bridge;
	/**
	 * Threads alive when the current line began; settle waits only for threads started after this
	 * snapshot.
	 */
	private Set<Thread> threadsBefore = new HashSet<>();
	/**
	 * Counts of items already printed; report prints only entries past these indexes.
	 */
	private int toasts, broadcasts, downloads, wechat;
	private Toast lastToast;
	private boolean lastToastCancelled;
	private AlertDialog lastDialog;
	/**
	 * The permission request already answered, so the same request is not granted twice.
	 */
	private Object lastPermissionRequest;
	private Set<String> tags = JPushInterface.getTags();

	public AppShell() {
		HandlerThread thread = new HandlerThread("JavaBridge");
		thread.start();
		bridge = new Handler(thread.getLooper());
		// Starts past any share requests already recorded, so only the ones this session causes
		// are printed.
		wechat = WXAPIFactory.sentRequests.size();
		// as on Android, data that is no image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/** Starts MainActivity as the launcher does; returns what it printed. */
	public String start() throws Exception {
		// The output buffer and window stack are reset, so calling start again begins a fresh
		// session. Request code -1 marks a window not started for a result.
		said.setLength(0);
		stack.clear();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launch(MainActivity.class, launcher, -1);
		settle();
		say("user agent: " + webView(top()).getSettings().getUserAgentString());
		return said.toString();
	}

	public Win top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public Activity topActivity() {
		return top() == null ? null : top().activity();
	}

	/** Runs one line; returns what it printed. */
	public String exec(String line) throws Exception {
		said.setLength(0);
		threadsBefore = Thread.getAllStackTraces().keySet();
		// Only the first space separates command from argument. For example, "js openWindow
		// [\"u\"]" gives command "js" and argument "openWindow [\"u\"]".
		String[] parts = line.split(" ", 2);
		String arg = parts.length > 1 ? parts[1].trim() : "";
		try {
			run(parts[0], arg);
			settle();
		} catch (Exception e) {
			say("error: " + e);
		}
		return said.toString();
	}

	private void run(String command, String arg) throws Exception {
		// Both values are read before the switch and are null when no window is open. Commands
		// that use them then throw, and exec prints the error.
		Activity top = topActivity();
		WebView webView = webView(top());
		switch (command) {
		case "js": {
			String[] nameArgs = arg.split(" ", 2);
			js(webView, nameArgs[0], new JSONArray(nameArgs.length > 1 ? nameArgs[1] : "[]"));
			break;
		}
		case "loaded": {
			String url = arg.isEmpty() ? shadowOf(webView).getLastLoadedUrl() : arg;
			// The URL is pushed into history first so canGoBack and goBack see it. The client
			// callbacks then run in the order of a real load.
			shadowOf(webView).pushEntryToHistory(url);
			WebViewClient client = shadowOf(webView).getWebViewClient();
			client.onPageStarted(webView, url, null);
			client.onPageFinished(webView, url);
			break;
		}
		case "failed": {
			String url = shadowOf(webView).getLastLoadedUrl();
			WebViewClient client = shadowOf(webView).getWebViewClient();
			client.onPageStarted(webView, url, null);
			// A failed load still ends with onPageFinished, as on a device.
			client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
			client.onPageFinished(webView, url);
			break;
		}
		case "cookie": {
			String[] urlCookie = arg.split(" ", 2);
			CookieManager.getInstance().setCookie(urlCookie[0], urlCookie[1]);
			break;
		}
		case "back":
			// Both halves of a real key press are sent; WebviewActivity acts on the key-down.
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "menu": {
			Menu menu = new RoboMenu(top);
			boolean shown = top.onCreateOptionsMenu(menu);
			say("options menu: " + menu.size() + " item(s), shown=" + shown);
			for (int i = 0; i < menu.size(); i++) {
				say("  " + menu.getItem(i).getTitle() + " selected: handled=" + top.onOptionsItemSelected(menu.getItem(i)));
			}
			break;
		}
		case "open":
			app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setClass(app, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		case "restart":
			while (!stack.isEmpty()) {
				close(top(), false);
			}
			launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), -1);
			break;
		case "installed": {
			PackageManager pm = app.getPackageManager();
			ComponentName main = new ComponentName(arg, arg + ".MainActivity");
			// Makes a launcher activity for package PACKAGE visible to package-manager queries.
			shadowOf(pm).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(pm).addIntentFilterForActivity(main, filter);
			break;
		}
		case "ok":
			// Clicks the last dialog that report printed; if none has been shown this throws, and
			// exec prints the error.
			lastDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			break;
		case "download":
			shadowOf(webView).getDownloadListener().onDownloadStart(arg, "", "", "application/octet-stream", 0);
			break;
		case "push":
			// Limited to the app's own package, with the JSON passed as the notification's extra
			// data.
			app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
					.setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, arg));
			break;
		case "pick":
			pick(webView, arg);
			break;
		case "scan":
			scan(top, arg);
			break;
		default:
			say("unknown line: js NAME [ARGS], loaded [URL], failed, cookie URL NAME=VALUE, back, menu, open URI, restart, "
					+ "installed PACKAGE, ok, download URL, push JSON, scan TEXT, pick FILE");
		}
	}

	/** The page calls JsInterface.NAME, on a thread with a Looper of its own, as the WebView's JavaBridge thread. */
	private void js(WebView webView, String name, final JSONArray args) throws Exception {
		final Object target = shadowOf(webView).getJavascriptInterface("JsInterface");
		Method method = null;
		// Matches by name and argument count only. If several overloads match, the last one
		// getMethods lists wins.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length()) {
				method = m;
			}
		}
		if (method == null) {
			say("JsInterface has no " + name + " with " + args.length() + " argument(s)");
			return;
		}
		final Object[] values = new Object[args.length()];
		for (int i = 0; i < values.length; i++) {
			// Only int parameters are converted; every other parameter gets the JSON value as a
			// string, or null for JSON null. For example, args [3, "x"] for (int, String) give 3
			// and "x".
			values[i] = method.getParameterTypes()[i] == int.class ? args.getInt(i) : args.isNull(i) ? null : args.getString(i);
		}
		final Method call = method;
		final Object[] result = new Object[1];
		onBridge(new Runnable() {
			public void run() {
				try {
					// Runs on the bridge thread and blocks until it finishes, so the result is
					// ready on the next line.
					result[0] = call.invoke(target, values);
				} catch (Exception e) {
					// Reflection wraps exceptions thrown by the method, so the cause is unwrapped
					// to show the app's own exception.
					result[0] = e.getCause() != null ? e.getCause() : e;
					say("throws " + result[0]);
				}
			}
		});
		if (call.getReturnType() != void.class) {
			say("returns " + result[0]);
		}
	}

	/** The page asks for a file; the chooser returns FILE. */
	private void pick(WebView webView, String file) throws Exception {
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				say("page receives files " + Arrays.toString(value));
			}
		}, null);
		// The chooser start is taken here and answered directly, so playAndroid never opens a
		// window for it.
		ShadowActivity.IntentForResult chooser = shadowOf(topActivity()).getNextStartedActivityForResult();
		say("starts " + describe(chooser.intent) + " for request " + chooser.requestCode);
		Intent data = file.isEmpty() ? null : new Intent().setData(Uri.fromFile(new File(file)));
		// An empty FILE acts as a cancelled chooser: RESULT_CANCELED with no data. Otherwise it is
		// RESULT_OK with a file Uri.
		shadowOf(topActivity()).receiveResult(chooser.intent, file.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	/** The scanner's camera sees a QR code of TEXT, in the middle of a preview frame. */
	private void scan(Activity top, String text) throws Exception {
		// Reads the scanner's private camera field by reflection. If the top window has no such
		// field this throws, and exec prints the error.
		Field field = top.getClass().getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(top);
		if (camera == null) {
			say("no camera open on top");
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame holds width*height luminance bytes and then half as many chroma bytes. For
		// a 640x480 preview that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		// White luminance with neutral chroma of 128 gives a blank grey-free frame.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		if (!text.isEmpty()) {
			// The code covers three quarters of the shorter side and is centred. For 640x480: side
			// 360, left 140, top 60.
			int side = Math.min(size.width, size.height) * 3 / 4;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (size.width - side) / 2, topRow = (size.height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						// Dark modules are written into the luminance plane only, which is all the
						// scanner reads.
						frame[(topRow + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		say("camera frame " + size.width + "x" + size.height + (text.isEmpty() ? " with no code" : " with a QR code of " + text));
		shadowOf(camera).invokePreviewCallback(frame);
	}

	/**
	 * Posts to the bridge thread and waits for it. The handler runs posts in order, so an empty
	 * runnable also waits for all work posted earlier. It must not be called from the bridge
	 * thread itself, or the wait never ends.
	 */
	private void onBridge(final Runnable runnable) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		bridge.post(new Runnable() {
			public void run() {
				runnable.run();
				done.countDown();
			}
		});
		done.await();
	}

	/** Lets every thread the app started finish and the main looper run dry, playing Android's part in between. */
	private void settle() throws Exception {
		// At most ten rounds, so a loop of starts and finishes cannot hang the session. It stops
		// early once playAndroid finds nothing to do.
		for (int round = 0; round < 10; round++) {
			onBridge(new Runnable() {
				public void run() {
				}
			});
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// Only threads that carry the default "Thread-" name and were started during this
				// line are joined, each for up to five seconds.
				if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
					thread.join(5000);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!playAndroid()) {
				break;
			}
		}
		report();
	}

	/** Starts the activities the app asked for, closes the finished ones; true when it did anything. */
	private boolean playAndroid() throws Exception {
		boolean acted = false;
		// Scanned from the top down so that each finished window gives its result before a window
		// below it is examined.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).activity().isFinishing()) {
				close(stack.get(i), true);
				acted = true;
			}
		}
		// Robolectric hands out the latest start first; Android runs them in the order they were asked for
		List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
		while (true) {
			int end = starts.size();
			for (ShadowActivity.IntentForResult next; top() != null && (next = shadowOf(topActivity()).getNextStartedActivityForResult()) != null;) {
				// Robolectric yields the newest start first, so each one is inserted at the same
				// index, which restores request order. Starts made by a newly opened window land
				// after the older ones still waiting. Example: A2 then A1 drained gives [A1, A2].
				starts.add(end, next);
			}
			if (starts.isEmpty()) {
				break;
			}
			ShadowActivity.IntentForResult started = starts.remove(0);
			acted = true;
			Intent intent = started.intent;
			say(name(top()) + " starts " + describe(intent) + (started.requestCode >= 0 ? " for request " + started.requestCode : ""));
			ComponentName component = intent.getComponent();
			// Starts that name no component, or a component of another package, are only printed.
			if (component == null || !component.getPackageName().equals(app.getPackageName())) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
			// A MainActivity start reuses the MainActivity at the bottom of the stack, if there is
			// one.
			Win main = cls == MainActivity.class && !stack.isEmpty() && stack.get(0).activity() instanceof MainActivity ? stack.get(0) : null;
			if (main == null) {
				launch(cls, intent, started.requestCode);
			} else {
				// singleTask: the windows above it close, and it gets the new intent
				while (top() != main) {
					// Closed without giving a result or resuming, because main is resumed below
					// once it has the new intent.
					close(top(), false);
				}
				pause(main);
				main.controller.newIntent(intent);
				resume(main);
			}
		}
		Activity top = topActivity();
		if (top != null && shadowOf(top).getLastRequestedPermission() != null && shadowOf(top).getLastRequestedPermission() != lastPermissionRequest) {
			ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
			lastPermissionRequest = request;
			say(name(top()) + " asks for " + Arrays.toString(request.requestedPermissions) + ": the user allows");
			shadowOf(app).grantPermissions(request.requestedPermissions);
			// A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
			// permission reads as allowed.
			int[] granted = new int[request.requestedPermissions.length];
			top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			acted = true;
		}
		return acted;
	}

	private void launch(Class<? extends Activity> cls, Intent intent, int requestCode) {
		if (top() != null) {
			// The window below stops being the resumed one, as when a new activity covers it.
			pause(top());
		}
		Win win = new Win(Robolectric.buildActivity(cls, intent), intent, requestCode);
		stack.add(win);
		say("window " + cls.getSimpleName() + " opens" + (requestCode >= 0 ? " for request " + requestCode : ""));
		// setup runs the whole launch lifecycle through resume.
		win.controller.setup();
		win.resumed = true;
		// Robolectric creates no surfaces by itself, so surfaceCreated is called here; the scanner
		// opens its camera from it.
		createSurfaces(win.activity().getWindow().getDecorView());
	}

	/** The display gives each SurfaceView its surface. */
	private void createSurfaces(View view) {
		if (view instanceof SurfaceView) {
			SurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			// Iterates over a copy because a callback may change the holder's callback list while
			// it runs.
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void close(Win win, boolean giveResult) {
		Activity activity = win.activity();
		int index = stack.indexOf(win);
		pause(win);
		win.controller.stop().destroy();
		stack.remove(win);
		String result = "";
		// A result is passed only for windows started for a result that still have a window below
		// to receive it.
		if (giveResult && win.requestCode >= 0 && index > 0) {
			Intent data = shadowOf(activity).getResultIntent();
			int code = shadowOf(activity).getResultCode();
			result = ", result " + code + (data == null ? "" : " " + describe(data));
			shadowOf(stack.get(index - 1).activity()).callOnActivityResult(win.requestCode, code, data);
		}
		say("window " + activity.getClass().getSimpleName() + " closes" + result);
		// Closes made for restart or singleTask do not resume the window below; their callers
		// decide what runs next.
		if (giveResult && top() != null) {
			resume(top());
		}
	}

	private void pause(Win win) {
		if (win.resumed) {
			win.controller.pause();
			win.resumed = false;
		}
	}

	private void resume(Win win) {
		if (!win.resumed) {
			win.controller.resume();
			win.resumed = true;
		}
	}

	/** Prints what changed: WebView loads, window flags, toasts, dialogs, broadcasts, downloads, stand-ins. */
	private void report() {
		for (Win win : stack) {
			for (int id : new int[] { R.id.webView1, R.id.webViewLoading }) {
				WebView view = win.activity().findViewById(id);
				String url = view == null ? null : shadowOf(view).getLastLoadedUrl();
				// Both the page and loading WebViews are checked. A window without them, such as
				// the scanner, is skipped.
				if (url != null && url != win.loaded.get(id)) {
					win.loaded.put(id, url);
					say(name(win) + " " + app.getResources().getResourceEntryName(id) + " loads " + url);
				}
			}
			WebView page = webView(win);
			if (page != null && shadowOf(page).getGoBackInvocations() > win.wentBack) {
				win.wentBack = shadowOf(page).getGoBackInvocations();
				say(name(win) + " webView1 goes back to " + page.getOriginalUrl());
			}
			String screen = screen(win.activity());
			if (!screen.equals(win.screen)) {
				say(name(win) + " " + screen);
				win.screen = screen;
			}
		}
		List<Toast> shown = shadowOf(app).getShownToasts();
		if (shown.size() > toasts) {
			toasts = shown.size();
			// When several toasts were shown since the last report, only the latest one's text is
			// printed.
			lastToast = ShadowToast.getLatestToast();
			lastToastCancelled = false;
			say("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (lastToast != null && !lastToastCancelled && shadowOf(lastToast).isCancelled()) {
			lastToastCancelled = true;
			say("toast hidden");
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog != lastDialog) {
			lastDialog = dialog;
			say("dialog: " + shadowOf(dialog).getMessage());
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			say("broadcast " + describe(sent.get(broadcasts)));
		}
		ShadowDownloadManager service = shadowOf((android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
		for (; downloads < service.getRequestCount(); downloads++) {
			android.app.DownloadManager.Request request = service.getRequest(downloads);
			say("download service: " + shadowOf(request).getUri() + " -> " + shadowOf(request).getDestination()
					+ " (notification " + shadowOf(request).getNotificationVisibility() + ")");
		}
		for (; wechat < WXAPIFactory.sentRequests.size(); wechat++) {
			say("WeChat stand-in received " + describe(WXAPIFactory.sentRequests.get(wechat)));
		}
		if (JPushInterface.getTags() != tags) {
			tags = JPushInterface.getTags();
			say("JPush stand-in tags " + tags);
		}
	}

	private String screen(Activity activity) {
		Window window = activity.getWindow();
		View decor = window.getDecorView();
		// The background is printed as a hex color only when it is a plain color; otherwise it is
		// "-".
		String background = decor.getBackground() instanceof ColorDrawable
				? String.format("#%08X", ((ColorDrawable) decor.getBackground()).getColor()) : "-";
		// The loading view is read whenever the page view exists, so the two are expected in the
		// same layouts.
		View page = activity.findViewById(R.id.webView1), loading = activity.findViewById(R.id.webViewLoading);
		return String.format("window flags 0x%08X, status bar #%08X, navigation bar #%08X, system ui 0x%X, background %s, language %s%s",
				window.getAttributes().flags, window.getStatusBarColor(), window.getNavigationBarColor(),
				decor.getSystemUiVisibility(), background, activity.getResources().getConfiguration().locale, page == null ? "" : String.format(", page %s, loading page %s",
						page.getVisibility() == View.VISIBLE ? "shown" : "hidden", loading.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
	}

	static String describe(BaseReq req) {
		if (!(req instanceof SendMessageToWX.Req)) {
			return req.getClass().getSimpleName();
		}
		SendMessageToWX.Req share = (SendMessageToWX.Req) req;
		String thumb = "none";
		if (share.message.thumbData != null) {
			// With invalid image data disallowed in the constructor, bytes that are not an image
			// decode to null, and only the byte count is printed.
			Bitmap bitmap = BitmapFactory.decodeByteArray(share.message.thumbData, 0, share.message.thumbData.length);
			thumb = share.message.thumbData.length + " bytes" + (bitmap == null ? "" : ", " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
		return "share: scene " + share.scene + ", title " + share.message.title + ", description " + share.message.description
				+ ", page " + share.message.mediaObject.webpageUrl + ", thumbnail " + thumb;
	}

	static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.toString());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// Nested intents are described recursively, and arrays are printed element by
				// element.
				text.append(' ').append(key).append('=').append(value instanceof Intent ? describe((Intent) value)
						: value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		}
		return text.toString();
	}

	static WebView webView(Win win) {
		return win == null ? null : win.activity().findViewById(R.id.webView1);
	}

	private static String name(Win win) {
		return win.activity().getClass().getSimpleName();
	}

	private void say(String line) {
		// Locked because js can call say from the bridge thread while the main thread also prints.
		synchronized (said) {
			said.append(line).append('\n');
		}
		System.out.println(line);
	}
}
