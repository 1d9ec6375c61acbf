/*
 * Runs barcode and QR decoding on a worker thread and reports the outcome through a
 * BarcodeDecodeCallback on the UI thread. Each public decode method wraps one KakaDecode call in
 * an anonymous DefaultDecodeTask and passes it to decode(). That method sends decodeStart,
 * attaches the callback, records the task in mDefaultDecodeTasks and hands it to a shared
 * executor. A null result or a thrown exception becomes a progress update that calls decodeFailed,
 * and a non-null result reaches decodeSuccess in onPostExecute. cancelAllDecodeTask cancels and
 * forgets every recorded task, and cancelled tasks report nothing.
 */
package com.cyrarex.kakalib.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.taobao.util.TaoLog;
import android.util.Log;

import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecInterface;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecManager;
import com.cyrarex.kakalib.util.ImageTool;

import java.io.File;
import java.util.ArrayList;

/** 条码解码器 */
public final class BarcodeDecodeManager {

	private ArrayList<DefaultDecodeTask<?>> mDefaultDecodeTasks = new ArrayList<DefaultDecodeTask<?>>();

	// -------------------------- AsyncTask 初始化 --------------------------

	private static AsyncTaskExecInterface taskExec;

	/**
	 * The executor is static, so every manager instance shares one, built on first use.
	 */
	private static AsyncTaskExecInterface getAsyncTaskExecInterface() {
		if (taskExec == null) {
			taskExec = new AsyncTaskExecManager().build();
		}
		return taskExec;
	}

	// -------------------------- 内部函数 --------------------------
	

	private void decode(DefaultDecodeTask<?> decodeTask,
			BarcodeDecodeCallback<?> barcodeCallback) {
		if (barcodeCallback != null) {
			barcodeCallback.decodeStart();
		}
		if (decodeTask != null) {
			decodeTask.setBarcodeCallback(barcodeCallback);
			// The task stays listed until onProgressUpdate, onPostExecute or cancelAllDecodeTask
			// removes it, so cancelAllDecodeTask can reach tasks still in flight.
			mDefaultDecodeTasks.add(decodeTask);
			getAsyncTaskExecInterface().execute(decodeTask, new Void[0]);
		} else {
			// A null task is reported as a failure instead of being run, after decodeStart has
			// already been sent.
			barcodeCallback.decodeFailed(new NullPointerException(
					"DefaultDecodeTask is null"));
		}
	}

	/** 解码函数 */
	public void decodeYuvImage(final YuvImage yuvImage, final Rect rect,
			BarcodeDecodeCallback<?> barcodeCallback,final KakaDecode.KaKaDecodeSupportType supportType) {
		Log.d("jdoe", "decodeYuvImage");
		decode(new DefaultDecodeTask<DecodeResult>() {

			@Override
			public DecodeResult decode() {
				// The three arguments are captured as finals and are read only when the task runs
				// on the worker thread.
				return KakaDecode.yuvcodeDecode(yuvImage,rect,supportType);
			}
		}, barcodeCallback);
	}

	
	
	
	/**
	 * A null result here reaches decodeFailed as the NullPointerException built in doInBackground,
	 * while the path overload throws QRCodeNotFound instead.
	 */
	public void decodeQRBitmap(final Bitmap bitmap,
			BarcodeDecodeCallback<?> barcodeCallback) {
		decode(new DefaultDecodeTask<DecodeResult>() {

			@Override
			public DecodeResult decode() {
				return KakaDecode.codeDecodePictureWithQr(bitmap);
			}
		}, barcodeCallback);
	}

	public void decodeQRBitmap(final String path,
			BarcodeDecodeCallback<?> barcodeCallback) {
		decode(new DefaultDecodeTask<DecodeResult>() {

			@Override
			public DecodeResult decode() throws QRCodeNotFound {
				// The picture is loaded through a 1024 by 1024 thumbnail before decoding
				// rather than at full size. A miss is thrown, so doInBackground reports it once,
				// on the UI thread.
				Bitmap bitmap = ImageTool.createThumbnail(
						new File(path), 1024, 1024);

				DecodeResult decodeResult = KakaDecode
						.codeDecodePictureWithQr(bitmap);
				if (decodeResult == null) {
					throw new QRCodeNotFound();
				}
				return decodeResult;
			}
		}, barcodeCallback);
	}

	public void cancelAllDecodeTask() {
		if (mDefaultDecodeTasks != null) {
			for (DefaultDecodeTask<?> decodeTask : mDefaultDecodeTasks) {
				if (decodeTask != null) {
					decodeTask.cancel(true);
				}
			}
			// Cancelled tasks never reach onPostExecute, so they leave the list here.
			mDefaultDecodeTasks.clear();
		}
	}

	// -------------------------- 解码异步任务 Task --------------------------

	private abstract class DefaultDecodeTask<T> extends
			AsyncTask<Void, Exception, Object> {

		private static final String TAG = "DefaultDecodeTask";

		/**
		 * Runs on the worker thread, and returning null or throwing are both reported as failures.
		 */
		public abstract Object decode() throws Exception;

		/** 解码结果回调，任务取消时不会执行回调 */
		private BarcodeDecodeCallback<T> barcodeCallback;

		public BarcodeDecodeCallback<T> getBarcodeCallback() {
			return barcodeCallback;
		}

		public void setBarcodeCallback(BarcodeDecodeCallback<?> barcodeCallback) {
			// The callback's result type is cast without a check, so its type parameter must match
			// what decode() returns for decodeSuccess to receive the right type.
			this.barcodeCallback = (BarcodeDecodeCallback<T>) barcodeCallback;
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object object = null;
			try {
				object = decode();
				// Failure is sent through publishProgress so that decodeFailed runs on the UI
				// thread. The task then returns null, and onPostExecute skips null results.
				if (object == null) {
					publishProgress(new NullPointerException(
							"decode result is null"));
					object = null;
				} else {
					TaoLog.Logi(TAG, "decode()success");
				}
			} catch (Exception e) {
				TaoLog.Loge(TAG, "decode()error" + e.getLocalizedMessage());
				publishProgress(e);
				object = null;
			}
			return object;
		}

		@Override
		protected void onProgressUpdate(Exception... values) {
			super.onProgressUpdate(values);
			if (getBarcodeCallback() != null) {
				Exception e = null;
				if (values != null && values.length > 0) {
					e = values[0];
				}
				// The task leaves the list only when a callback is set. onPostExecute removes it
				// again, which does nothing on an ArrayList once it is gone.
				mDefaultDecodeTasks.remove(this);
				// A task cancelled after publishing its failure stays silent.
				if (!isCancelled()) {
					getBarcodeCallback().decodeFailed(e);
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			mDefaultDecodeTasks.remove(this);
			// Null results were already reported as failures, so only a non-null result reaches
			// decodeSuccess.
			if (getBarcodeCallback() != null && result != null) {
				TaoLog.Logi(TAG, "callback decodeSuccess success");
				if (!isCancelled()) {
					getBarcodeCallback().decodeSuccess((T) result);
				}
			}
		}
	}

	/**
	 * Thrown by the path overload when no code is found, so decodeFailed receives the message "Not
	 * found in picture".
	 */
	public static class QRCodeNotFound extends Exception {
		private static final long serialVersionUID = 8500686319831118255L;

		public QRCodeNotFound() {
			super("Not found in picture");
		}
	}

}
