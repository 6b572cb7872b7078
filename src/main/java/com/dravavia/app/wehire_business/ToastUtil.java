/*
 * All work is posted to the main looper, so the static toast is only touched on the main thread
 * and callers on any thread may use it.
 */
package com.dravavia.app.wehire_business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

// one toast at a time, shown on the main thread whichever thread asks
public class ToastUtil {
	private static Toast mToast;

	public static void showMessage(Context context, String msg) {
		showMessage(context, msg, 0);
	}

	public static void showMessage(Context context, int resId) {
		showMessage(context, context.getString(resId), 0);
	}

	public static void showMessage(final Context context, final String msg, final int time) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cancel();
				// A time of 0 gives a short toast; any other value gives a long one.
				mToast = Toast.makeText(context, msg, time == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
				mToast.show();
			}
		});
	}

	public static void hideMessage() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cancel();
			}
		});
	}

	/**
	 * Clears the field too, so a later hideMessage with nothing shown does nothing.
	 */
	private static void cancel() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
