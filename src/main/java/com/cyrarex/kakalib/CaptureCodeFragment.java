/*
 * Runs a camera scan screen that finds QR codes and barcodes, and can also decode an image picked
 * from the gallery. onResume builds a CameraManager and opens the camera on a worker thread. It
 * does this either at once, when the surface still exists, or from surfaceCreated. Preview frames
 * are asked for one at a time. Each frame goes to DecodeResultHandler, which uses
 * decodeResultHandlerCallback to ask for the next frame, pause, or resume. A successful decode
 * plays a sound and draws a lock box over the code. onPause hides the overlay, closes the camera
 * and sets the manager to null, so the next resume builds a fresh one.
 */
package com.cyrarex.kakalib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode.KaKaDecodeSupportType;
import com.cyrarex.kakalib.DecodeResultHandler.CodeRawContentIntercept;
import com.cyrarex.kakalib.DecodeResultHandler.DecodeResultHandlerCallback;
import com.cyrarex.kakalib.decode.BarcodeDecodeCallback;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.views.CameraLocateView;
import com.cyrarex.kakalib.views.KakaLibBarCodeScanView;
import com.cyrarex.kakalib.views.KakaTopNavView;
import com.google.zxing.client.android.camera.CameraManager;
import com.oppo.camera.R;

import java.io.File;
import java.io.IOException;

/**
 * 此碎片用于进行二维码识别
 */
public class CaptureCodeFragment extends Fragment {
	final static String TAG = "ScanFragment";

	private CameraManager cameraManager;// 与相机有关的操作管理类

	/**
	 * Set true by surfaceCreated and false by surfaceDestroyed. onResume reads it to choose
	 * between opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;

	private CameraLocateView imageViewLock;
	private ImageButton imageButtonScanTorch;
	private KakaLibBarCodeScanView barCodeScanView;// 对扫码画面进行拓展的VIEW

	/** SurfaceVIEW ,此View用于展示相机图像 **/
	private SurfaceView previewView;

	private KakaTopNavView mNav;

	/**
	 * True only between onResume and onPause. Worker threads and the frame callback check it so
	 * they don't touch the camera after the page has paused.
	 */
	private boolean isResume;

	/**
	 * Null means getDecodeSupportType falls back to bar and QR codes together.
	 */
	private KaKaDecodeSupportType needSupportType;// 表示将要支持识别的类型

	private DecodeResultHandler decodeResultHandler;

	private SoundPool mSoundPool;// 播放提示音使用的SoundPool

	Button buttonShowHuoYanAD;// 显示火眼广告按钮

	/**
	 * Gives DecodeResultHandler a way to drive the preview loop: restart frame delivery, hide the
	 * scan overlay, or ask for one more frame.
	 */
	private DecodeResultHandlerCallback decodeResultHandlerCallback = new DecodeResultHandlerCallback() {

		@Override
		public void requestReceptFramePreviewCallback() {
			// Frames are only restarted while a manager exists, that is between onResume and
			// onPause.
			if (cameraManager != null) {
				startReceptFramePreviewCallback();
			}
		}

		@Override
		public void requestPausePreview() {
			pauseReceptFramePreviewCallback();
		}

		@Override
		public void requestNewFrame() {
			requestOneFramePreviewCallback();
		}
	};

	/**
	 * Only success has an effect. Start and failure are no-ops, because DecodeResultHandler
	 * decides when the next frame is requested.
	 */
	private BarcodeDecodeCallback<DecodeResult> barcodeCallback = new BarcodeDecodeCallback<DecodeResult>() {

		@Override
		public void decodeSuccess(DecodeResult barcodeResult) {

			playSound();
			lockTargetArea(barcodeResult);
		}

		@Override
		public void decodeStart() {
		}

		@Override
		public void decodeFailed(Exception error) {
		}

	};
	/** SurfaceHolder的回调,Surface创建后初始化相机并开始预览 **/
	SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		/**
		 * SurfaceHolder创建成功将回调此方法
		 *  这里用于初始化照相机
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			TaoLog.Logi(TAG, "------ WARNING *** surfaceCreated() ");
			if (holder == null) {
				TaoLog.Loge(TAG,
						"----- WARNING *** surfaceCreated() gave us a null surface!");
			}

			// Whether or not the flag was already set, the camera is started here;
			// initCameraAndStartPreview itself does nothing unless the fragment is resumed.
			if (!hasSurface) {
				hasSurface = true;
			}
			initCameraAndStartPreview();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	};

	/**
	 * 预览回调类(当每帧预览有数据回调给此类时,尝试解码) 在扫描开始时自动将此类设置为相机的预览框数据回调监听者
	 *
	 */
	private class ShouldPausePreviewCallback implements Camera.PreviewCallback {

		@Override
		public void onPreviewFrame(byte[] previewData, Camera camera) {
			// Frames that arrive while a dialog is showing are dropped, and no new frame is
			// requested. Scanning stays stopped until something calls requestNewFrame or
			// startReceptFramePreviewCallback.
			if (decodeResultHandler.hasAnyDialog()) {
				// 存在提示框，不进行新的预览数据处理,仅返回
				return;
			}
			if (isResume && cameraManager != null && cameraManager.isOpen()) {
				try {
					Size mPreviewSize = camera.getParameters().getPreviewSize();
					// The crop is a square with side min(width, height), rounded down to a
					// multiple of 8. It is shifted by half the width/height difference and starts
					// at the top. For 1000x750: 750/8=93, 93*8=744, left=125, rect
					// (125,0,869,744).
					int mCropSize = Math.min(mPreviewSize.width,
							mPreviewSize.height)
							/ 8 * 8;
					int mCropLeft = Math.abs((mPreviewSize.width - mPreviewSize.height) / 2);
					int mCropTop = 0;
					Rect cropRect = new Rect(mCropLeft, mCropTop, mCropSize
							+ mCropLeft, mCropSize + mCropTop);
					Log.d("devuser","onPreviewFrame");
					// Decoding is handed off here together with the success callback. The handler
					// then calls back to request further frames.
					decodeResultHandler.decodeCodeData(previewData, camera, cropRect,
							barcodeCallback, getDecodeSupportType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private ShouldPausePreviewCallback previewCallback = new ShouldPausePreviewCallback();

	/**
	 * 设置将要识别的二维码/条形码类型
	 *
	 * @param decodeSupportType
	 */
	public void setDecodeSupportTye(KaKaDecodeSupportType decodeSupportType) {
		this.needSupportType = decodeSupportType;
	}

	public KaKaDecodeSupportType getDecodeSupportType() {
		if (needSupportType == null) {
			// Default used when setDecodeSupportTye was never called or was given null.
			return KaKaDecodeSupportType.KaKaDecodeSupportTypeBarAndQRCode;
		} else {
			return needSupportType;
		}
	}

	/**
	 * 二维码内容拦截回调:二维码识别到内容后将回调此方法
	 *
	 * @param qrCodeRawContentIntercept
	 */
	public void setQrCodeRawContentIntercept(
			CodeRawContentIntercept qrCodeRawContentIntercept) {
		// decodeResultHandler is created in onCreate, so this setter, and the barcode one below,
		// must be called after onCreate.
		decodeResultHandler
				.setQrCodeRawContentParseCallback(qrCodeRawContentIntercept);
	}

	/**
	 * 条形码内容拦截回调:条形码识别到内容后将回调此方法
	 *
	 * @param barCodeRawContentIntercept
	 */
	public void setBarCodeRawContentIntercept(
			CodeRawContentIntercept barCodeRawContentIntercept) {
		decodeResultHandler
				.setBarCodeRawContentParseCallback(barCodeRawContentIntercept);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaoLog.Logi(TAG, "&&&&&& onCreate");
		// The handler is created before any view exists. The lifecycle methods and click handlers
		// all expect it to be non-null.
		decodeResultHandler = new DecodeResultHandler(getActivity());
		decodeResultHandler
				.setDecodeResultHandlerCallback(decodeResultHandlerCallback);
		TaoLog.Logi(TAG, "&&&&&& decodeResultHandler.init");

		initSoundPool();
		TaoLog.Logi(TAG, "&&&&&& onCreate end");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TaoLog.Logi(TAG, "&&&&&&onCreateView");
		int layoutID = KakaLibResourceUtil.getLayoutIdByName(getActivity(),
				"kakalib_capture_fragment", R.layout.auto_upload_setting_dialog);
		View v = inflater.inflate(layoutID, container, false);
		TaoLog.Logi(TAG, "&&&&&&onCreateView inflate end");
		initViews(v);
		TaoLog.Logi(TAG, "&&&&&&onCreateView initViews end");
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
		super.onStart();
		TaoLog.Logi(TAG, "------onStart" + hasSurface);

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		TaoLog.Logi(TAG, "&&&&&&Resume");

		// The open-camera dialog stays up until the worker thread in initCameraAndStartPreview
		// dismisses it.
		DecodeResultHandler.showOpenCameraDialog(getFragmentManager());
		TaoLog.Logi(TAG, "&&&&&&showOpenCameraDialog end,hasSurface"
				+ hasSurface);
		// A new manager is built on each resume, because onPause sets the field to null.
		cameraManager = new CameraManager(getActivity().getApplicationContext());
		SurfaceHolder surfaceHolder = previewView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			initCameraAndStartPreview();
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			TaoLog.Logi(TAG, "------addCallback");
			surfaceHolder.addCallback(surfaceHolderCallback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		TaoLog.Logi(TAG, "&&&&&&Resume end");
	}

	@Override
	public void onPause() {
		// Cleared first, so worker threads and in-flight frames see the page as paused before the
		// camera is closed.
		isResume = false;
		TaoLog.Logi(TAG, "------onPause");

		DecodeResultHandler.showOpenCameraDialog(getFragmentManager());
		decodeResultHandler.onPagePause();
		// The overlay is hidden before the driver is closed. Setting cameraManager to null
		// afterwards stops handler callbacks and torch threads from reaching the closed camera.
		pauseReceptFramePreviewCallback();
		closeCameraDriver();
		TaoLog.Logi(TAG, "------cameraManager.closeDriver end");

		// The callback is removed only when no surface exists. While the surface lives, the
		// callback stays registered, so surfaceDestroyed can still clear hasSurface.
		if (!hasSurface) {
			SurfaceHolder surfaceHolder = previewView.getHolder();
			surfaceHolder.removeCallback(surfaceHolderCallback);
		}
		cameraManager = null;

		TaoLog.Logi(TAG, "------onPause end");
		super.onPause();
	}

	@Override
	public void onStop() {
		TaoLog.Logi(TAG, "------onStop");
		// Removes the dialog that onPause put up, with no animation.
		DecodeResultHandler.dismissOpenCameraDialogWithOutAnim(getFragmentManager());

		super.onStop();
	}

	@Override
	public void onDestroy() {
		TaoLog.Logi(TAG, "------onDestroy");
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		super.onDestroy();
	}

	private void initViews(View v) {
		previewView = (SurfaceView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "preview_view",
						R.array.default_hid_bucket_list));
		View buttonQRDecodeGetPhotoFromAlbum = v
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
						"buttonQRDecodeGetPhotoFromAlbum",
						R.array.pref_camera_picturesize_entryvalues));
		buttonQRDecodeGetPhotoFromAlbum
				.setOnClickListener(buttonClickListener);
		barCodeScanView = (KakaLibBarCodeScanView) v
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
						"barCodeScanView", R.array.irregular_layout_port));
		// The scan overlay stays hidden until startReceptFramePreviewCallback shows it.
		barCodeScanView.setVisibility(View.INVISIBLE);// 初始设置为不可见,直到需要拓展绘制,显示二维码位置
		imageViewLock = (CameraLocateView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "imageViewLock",
						R.array.irregular_layout_land));
		// The lock view draws relative to the scan box view.
		imageViewLock.setBoxView(barCodeScanView);
		boolean haveFlash = getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		imageButtonScanTorch = (ImageButton) v
				.findViewById(KakaLibResourceUtil.getIdByName(getActivity(),
						"imageButtonScanTorch", R.array.filter_name));
		if (!haveFlash) {
			imageButtonScanTorch.setVisibility(View.GONE);
		}
		// The tag holds the torch state as a Boolean; torchButtonClick flips it. Without this
		// initial false, the cast in that method would fail.
		imageButtonScanTorch.setTag(false);
		imageButtonScanTorch.setImageResource(KakaLibResourceUtil
				.getDrawableIdByName(getActivity(),
						"kakalib_scan_flashlight_normal",
						R.drawable.btn_video_pause_bg_pressed));
		imageButtonScanTorch.setOnClickListener(buttonClickListener);
		View imageButtonInfo = v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "imageButtonInfo",
						R.array.pref_camera_picturesize_entries));
		imageButtonInfo.setOnClickListener(buttonClickListener);

		mNav = (KakaTopNavView) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "navCaptureFragment",
						R.array.pref_exposure_entries));
		mNav.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		buttonShowHuoYanAD = (Button) v.findViewById(KakaLibResourceUtil
				.getIdByName(getActivity(), "buttonShowHuoYanAD",
						R.array.exposure_icons));
		buttonShowHuoYanAD.setOnClickListener(buttonClickListener);
	}

	private void initCameraAndStartPreview() {
		TaoLog.Logd(TAG, "initCameraAndStartPreview");
		// The open is skipped if the page paused before the surface arrived. The camera is opened
		// off the UI thread.
		if (isResume) {
			// 尝试在子线程开启
			new Thread(new Runnable() {

				@Override
				public void run() {
					initCamera(previewView.getHolder());
					// The preview starts only if initCamera left an open camera. Either way, the
					// open-camera dialog is then dismissed.
					if (cameraManager != null && cameraManager.isOpen()) {
						// 已经成功开启相机
						try {
							cameraManager.startPreviewRetry();
						} catch (Exception e) {
							TaoLog.Loge(TAG, e.getLocalizedMessage());
							decodeResultHandler.showOpenCameraErrorDialog();
						}
					}
					decodeResultHandler.dismissOpenCameraDialog();
				}
			}).start();
		}
	}

	/**
	 * 当成功识别到条码信息,会回调此函数,用于绘制条码锁定
	 *
	 * @param barcodeResult
	 */
	public void lockTargetArea(DecodeResult barcodeResult) {
		TaoLog.Logd(TAG, "lockTargetArea start");
		// A result with zero width or height carries no position, so nothing is drawn.
		if (barcodeResult.width == 0 || barcodeResult.height == 0)
			return;
		Rect rect = new Rect();
		rect.left = barcodeResult.x;
		rect.right = barcodeResult.x + barcodeResult.width;
		rect.top = barcodeResult.y;
		rect.bottom = barcodeResult.y + barcodeResult.height;
		TaoLog.Logd(TAG, "lockTargetArea to rect " + rect);
		// The camera resolution is passed first, so the lock view can map the frame rectangle to
		// screen coordinates.
		imageViewLock
				.setCameraResolution(cameraManager.getCameraResolution());
		imageViewLock.setRects(rect);
		TaoLog.Logd(TAG, "lockTargetArea end");
	}

	/**
	 * 手电筒按钮的点击事件
	 *
	 * @param v
	 */
	private void torchButtonClick(final View v) {
		// The new state is the opposite of the tag. The button is disabled until the UI thread has
		// stored that state and swapped the icon.
		final Boolean newTorchSetting = !(Boolean) v.getTag();
		v.setEnabled(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (cameraManager != null) {
					TaoLog.Logd("TAG", "start set flashLight");
					if (cameraManager != null) {
						cameraManager.setTorch(newTorchSetting);// 手电筒的开启
						TaoLog.Logd("TAG", "end set flashLight");
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								v.setTag(newTorchSetting);
								if (newTorchSetting) {
									imageButtonScanTorch
											.setImageResource(KakaLibResourceUtil
													.getDrawableIdByName(
															getActivity(),
															"kakalib_scan_flashlight_effect",
															R.drawable.btn_video_pause_bg_full));
								} else {
									imageButtonScanTorch
											.setImageResource(KakaLibResourceUtil
													.getDrawableIdByName(
															getActivity(),
															"kakalib_scan_flashlight_normal",
															R.drawable.btn_video_pause_bg_pressed));
								}
								v.setEnabled(true);
							}
						});
					}
				}

			}
		}).start();
	}

	/**
	 * Synchronized with closeCameraDriver, so an open on the worker thread and a close from
	 * onPause never overlap. Open errors show the error dialog instead of propagating.
	 */
	private synchronized void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}

		// Covers a manager that is null when this runs, for example after onPause set it to null.
		if (cameraManager == null) {
			cameraManager = new CameraManager(getActivity());
		}

		// A camera already open is reused, and no open happens once the page has paused.
		if (!cameraManager.isOpen() && isResume) {
			try {
				cameraManager.openDriver(surfaceHolder);
			} catch (IOException ioe) {
				decodeResultHandler.showOpenCameraErrorDialog();
			} catch (RuntimeException e) {
				decodeResultHandler.showOpenCameraErrorDialog();
			}
		}
	}

	private synchronized void closeCameraDriver() {
		if (cameraManager != null && cameraManager.isOpen()) {
			TaoLog.Logi(TAG, "--->?call stopCurrentMode");
			cameraManager.stopPreview();
			TaoLog.Logi(TAG, "--->?call stopPreview");
			cameraManager.closeDriver();
			TaoLog.Logi(TAG, "--->?call closeDriver");
		}
	}

	/**
	 * 开启预览数据的回调
	 */
	public void startReceptFramePreviewCallback() {
		TaoLog.Logd(TAG, "====startReceptFramePreviewCallback");
		// Does nothing unless the camera is open, so the overlay is never shown over a closed
		// preview.
		if (cameraManager == null || !cameraManager.isOpen()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				barCodeScanView.setVisibility(View.VISIBLE);// 将二维码绘制
				// 界面显示
				barCodeScanView.requestLayout();
			}
		});
		// Only one frame is requested. Later frames come from the handler calling requestNewFrame.
		requestOneFramePreviewCallback();
	}

	private void requestOneFramePreviewCallback() {
		if (cameraManager != null) {
			try {
				// The display holder is refreshed before each frame request, then previewCallback
				// receives that one frame.
				cameraManager.updatePreviewDisplayHolder(previewView.getHolder());
				cameraManager.requestPreviewFrame(previewCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭获取预览回调
	 */
	private void pauseReceptFramePreviewCallback() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				barCodeScanView.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void initSoundPool() {
		// The pool allows up to 10 streams on the system audio stream. The scan sound is loaded
		// once with priority 1.
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		mSoundPool.load(getActivity(), KakaLibResourceUtil.getRawIdByName(
				getActivity(), "kakalib_scan", R.raw.kakalib_scan), 1);
	}

	private void playSound() {
		// Plays sample 1 once, at full volume on both channels, normal rate, no loop.
		mSoundPool.play(1, 1, 1, 0, 0, 1);
	}

	private OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every button is ignored while DecodeResultHandler shows a dialog.
			if (decodeResultHandler.hasAnyDialog()) {
				// 当前存在dialog,不进行按钮响应
				return;
			}
			// Each ID is resolved by name with the same fallback as in initViews, so the
			// comparisons match the views found there.
			int viewId = v.getId();
			if (viewId == KakaLibResourceUtil.getIdByName(getActivity(),
					"imageButtonInfo", R.array.pref_camera_picturesize_entries)) {
				UserTrackHelper.onButtonClick("huoyansdk_main_help");
				decodeResultHandler.showScanHelpDialog();
			} else if (viewId == KakaLibResourceUtil.getIdByName(getActivity(),
					"imageButtonScanTorch", R.array.filter_name)) {
				torchButtonClick(v);
			} else if (viewId == KakaLibResourceUtil
					.getIdByName(getActivity(), "buttonShowHuoYanAD",
							R.array.exposure_icons)) {
				UserTrackHelper.onButtonClick("huoyansdk_main_ad");
				decodeResultHandler.showHuoYanAD();
			} else if (viewId == KakaLibResourceUtil.getIdByName(getActivity(),
					"buttonQRDecodeGetPhotoFromAlbum",
					R.array.pref_camera_picturesize_entryvalues)) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// The result is handled in onActivityResult under REQUEST_CODE_GET_ALBUM.
				startActivityForResult(intent, REQUEST_CODE_GET_ALBUM);
			}
		}
	};

	protected static final int REQUEST_CODE_GET_ALBUM = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GET_ALBUM: {
				String path = getImagePathFromActivityResultIntent(data);
				// An empty path means the pick could not be resolved to an existing file, so a
				// toast is shown instead of decoding.
				if (!TextUtils.isEmpty(path)) {
					decodeResultHandler.decodeQrCode(path);
				} else {
					ToastUtil
							.toastLongMsg(
									getActivity(),
									KakaLibResourceUtil
											.getStringIdByName(
													getActivity(),
													"kakalib_no_image_obtain",
													R.dimen.cache_pin_size));
				}
			}
				break;
			default:
				break;
			}
		}
	}

	private String getImagePathFromActivityResultIntent(Intent data) {
		String path = null;
		if (data != null) {
			try {
				if (data.getData() != null) {
					Uri originalUri = data.getData();

					// A file URI gives the path directly. Other URIs are resolved through the
					// MediaStore DATA column of the first row.
					if ("file".equals(originalUri.getScheme())) {
						path = originalUri.getPath();
					} else {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().managedQuery(originalUri,
								proj, null, null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
					}

					File file = new File(path);
					// Only an existing file is returned, as an absolute path. Otherwise the result
					// is null.
					if (file != null && file.exists()) {
						TaoLog.Logi(TAG,
								"pick image file exists:" + file.exists());
						path = file.getAbsolutePath();
					} else {
						path = null;
					}
					TaoLog.Logi(TAG, "pick image:" + path);
				}
			} catch (Exception e) {
				// On any exception, the path is returned as it stood when the error was thrown.
				TaoLog.Loge("TAG", "get image error:" + e.getLocalizedMessage());
			}
		}
		return path;
	}
}
