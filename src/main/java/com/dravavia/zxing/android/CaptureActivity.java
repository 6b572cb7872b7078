/*
 * Opens the back camera behind a full-screen SurfaceView and tries to read a QR code in every
 * preview frame. Once a frame decodes, it returns the text in the "codedContent" extra with
 * RESULT_OK. The camera needs both a live surface and the camera permission, and these arrive in
 * no fixed order, so each event that may supply the last one calls openCamera. A refused
 * permission or a camera error finishes with no result set.
 */
package com.dravavia.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

// the QR scanner: a camera preview whose frames are read as QR codes; the first code read is the result
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int REQUEST_CAMERA = 1;
	private SurfaceHolder mHolder;
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		preview.getHolder().addCallback(this);
		// The answer arrives in onRequestPermissionsResult. Until then openCamera returns early.
		if (!hasCameraPermission()) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	private boolean hasCameraPermission() {
		// Before API 23 the permission is granted at install time, so no runtime check exists.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first entry is checked because a single permission is requested. An empty
		// array, as from an interrupted request, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		// Called from onResume, surfaceCreated and the permission result, so it must do nothing
		// when the camera is already open or when the surface or permission is still missing.
		if (mCamera != null || mHolder == null || !hasCameraPermission()) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e("CaptureActivity", "camera: " + e);
			// Releases a camera that opened but failed later, such as in setPreviewDisplay, before
			// the window closes.
			closeCamera();
			finish();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopping so that no frame reaches onPreviewFrame
			// after the camera is released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The camera's default NV21 preview begins with a full-size luminance plane, which is all
		// the QR reader needs. The crop covers the whole frame without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Log.i("CaptureActivity", "read " + text);
			// The camera closes before finishing so that later frames cannot decode again and set
			// a second result.
			closeCamera();
			setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		closeCamera();
	}
}
