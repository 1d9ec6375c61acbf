/*
 * Turns camera preview frames or an image file into decoded bar, QR or express codes, then drives
 * the scan screen's dialogs and network lookups from the result. Decoding goes through
 * BarcodeDecodeManager with defaultBarcodeDecodeCallback, which forwards to the caller's callback,
 * pauses the preview and passes the result to handleDecodeResult. That method sends each code type
 * to an intercept hook or to an async lookup whose listener shows a result dialog on the UI
 * thread. Dialogs are found and replaced through a few fragment tags; while any of them shows, new
 * frames are dropped. Preview control goes back to the host only through
 * DecodeResultHandlerCallback, so closing or cancelling a dialog is what starts the preview again.
 */
package com.cyrarex.kakalib;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.AsyncDataListener;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.util.NetWork;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrarex.kaka.decode.DecodeResult;
import com.cyrarex.kaka.decode.KakaDecode;
import com.cyrarex.kaka.express.ExpressResult;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.api.KaKaLibAsyncDataListener;
import com.cyrarex.kakalib.api.KaKaLibTaoBaoAsyncDataListener;
import com.cyrarex.kakalib.api.KakaLibAsyncExpressListener;
import com.cyrarex.kakalib.api.beans.DBarcodeSafeResult;
import com.cyrarex.kakalib.api.beans.ProductInfo;
import com.cyrarex.kakalib.api.beans.TBBarcodeResult;
import com.cyrarex.kakalib.decode.BarcodeDecodeCallback;
import com.cyrarex.kakalib.decode.BarcodeDecodeManager;
import com.cyrarex.kakalib.decode.util.CodeType;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.util.KakaLibCallTaoBaoClientUtil;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.ToastUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;
import com.cyrarex.kakalib.views.ExpressDialogFragment;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KaDialogFragment;
import com.cyrarex.kakalib.views.KakaLibHuoyanADDialogFragment;
import com.cyrarex.kakalib.views.KakaLibInitAnimDialogFragment;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;
import com.cyrarex.kakalib.views.KakaLibProductDialogFragment;
import com.cyrarex.kakalib.views.KakaLibProductNotInServerErrorDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQRUrlDialogFragment;
import com.cyrarex.kakalib.views.KakaLibQrTextDialogFragment;
import com.cyrarex.kakalib.views.KakaLibScanHelpDialogFragment;
import com.cyrarex.kakalib.views.KakaLibServerErrorDialogFragment;
import com.cyrarex.kakalib.views.KakaLibTextDialogFragment;
import com.cyrarex.kakalib.views.UgcWillUpdateDialog;
import com.oppo.camera.R;

import java.util.ArrayList;

/**
 * Scan Fragment Ui $ request result handler
 * 
 */
public class DecodeResultHandler {
    /**
     * Tag shared by the loading, network error, no-QR-found and QR URL dialogs, so showing any of
     * them first removes whichever of the others is present.
     */
    private static final String REQUEST_PRODUCT = "requestProduct";
    /**
     * Tag shared by all result dialogs (QR text, express, product, no price, will update, server
     * error), so a new result replaces the previous one.
     */
    private static final String CODE_RESULT_FRAGMENT = "CODE_RESULT_FRAGMENT";
    /**
     * Tag of the scan help dialog; hasAnyDialog counts it, so frames are not decoded while help
     * shows.
     */
    private static final String SCAN_HELP = "SCAN_HELP";
    /**
     * Static, so every handler instance shares one opening-camera dialog; it is cleared on dismiss
     * or by the no-animation removal.
     */
    private static KakaLibInitAnimDialogFragment inintCameraDialogFragment;
    private static final String TAG = "DecodeResultHandler";
    /**
     * Activity used for fragment transactions, string lookup, the UI thread and launching
     * activities; most dialog methods use it without a null check.
     */
    private FragmentActivity mContext;
    /**
     * Created in the constructor; onPagePause cancels its pending decode tasks.
     */
    private BarcodeDecodeManager mBarcodeDecodeManager;
    /**
     * Tag of the opening-camera dialog; it is not among the tags hasAnyDialog checks, so that
     * dialog does not block decoding.
     */
    static final String CAMERA_OPENING = "CAMERA_OPENING";
    /**
     * Tag of the camera error dialog; hasAnyDialog counts it, so decoding stays blocked until the
     * activity finishes.
     */
    static final String CAMERA_OPENING_ERROR = "CAMERA_OPENING_ERROR";
    private static final String TAG_HUOYAN_AD = "tag_huoyan_ad";
    /**
     * Set by showQRUrlDialog and later updated by qrRequestAsyncDataListener with the safety check
     * result.
     */
    private KakaLibQRUrlDialogFragment qrUrlMsgDialogFragment;
    /**
     * When set and it returns true for a QR result, the built-in QR handling is skipped.
     */
    private CodeRawContentIntercept qrCodeRawContentIntercept;
    /**
     * Used for both bar codes and express codes; returning true skips the network lookup.
     */
    private CodeRawContentIntercept barCodeRawContentIntercept;
    /**
     * Caller's callback, replaced on every decodeCodeYuvImage call; null means only the built-in
     * handling runs.
     */
    private BarcodeDecodeCallback<DecodeResult> barcodeDecodeCallback;
    /**
     * When null, the request helpers do nothing, so the preview is never paused or resumed.
     */
    private DecodeResultHandlerCallback decodeResultHandlerCallback;

    /**
     * 设置解码过程的回调
     * 
     * @param barcodeDecodeCallback
     *            解码回调
     */
    public void setBarcodeDecodeCallback(BarcodeDecodeCallback<DecodeResult> barcodeDecodeCallback) {
        // decodeCodeYuvImage calls this with its own argument, so a callback set here lasts only
        // until the next frame is decoded.
        this.barcodeDecodeCallback = barcodeDecodeCallback;
    }

    /**
     * 二维码文本内容的智能解析接口
     * 
     * @param qrCodeRawContentIntercept
     *            解析二维码文本的实现类
     */
    public void setQrCodeRawContentParseCallback(CodeRawContentIntercept qrCodeRawContentIntercept) {
        this.qrCodeRawContentIntercept = qrCodeRawContentIntercept;
    }

    /**
     * 商品码文本内容的智能解析接口
     * 
     * @param barCodeRawContentIntercept
     *            解析商品码文本的实现类
     */
    public void setBarCodeRawContentParseCallback(CodeRawContentIntercept barCodeRawContentIntercept) {
        this.barCodeRawContentIntercept = barCodeRawContentIntercept;
    }

    /**
     * 设置控制预览和取帧的回调
     * 
     * @param decodeResultHandlerCallback
     *            回调的实现类
     */
    public void setDecodeResultHandlerCallback(DecodeResultHandlerCallback decodeResultHandlerCallback) {
        this.decodeResultHandlerCallback = decodeResultHandlerCallback;
    }

    /**
     * 解析二维码、条码内容的接口
     */
    public interface CodeRawContentIntercept {
        /**
         * Return true to take over the result; the handler then shows no dialog and asks for no
         * frames, so the implementer must resume the preview itself.
         */
        boolean handleParseSuccess(DecodeResult decodeResult);
    }

    /**
     * 回调 DecodeResultHandler 的接口
     */
    public interface DecodeResultHandlerCallback {
        /**
         * Called after a failed decode so the host delivers the next preview frame.
         */
        void requestNewFrame();

        /**
         * Called on a successful decode and before some dialogs, so the camera stops producing
         * frames while a result is on screen.
         */
        void requestPausePreview();

        /**
         * Called when a dialog is cancelled or dismissed, or an unknown code type arrives, to
         * start frame delivery again.
         */
        void requestReceptFramePreviewCallback();
    }

    public void onPageCreate() {

    }

    public void onPageStart() {

    }

    public void onPagePause() {
        // Stops decodes still running so no result arrives while the page is not in the
        // foreground.
        mBarcodeDecodeManager.cancelAllDecodeTask();
    }

    public void onPageStop() {

    }

    /**
     * Only stores the activity and creates the decode manager; the callbacks and intercepts are
     * set later through the setters.
     */
    public DecodeResultHandler(FragmentActivity fragmentActivity) {
        this.mContext = fragmentActivity;
        mBarcodeDecodeManager = new BarcodeDecodeManager();
    }

    /**
     * 解码
     * 
     * @param data
     * @param camera
     * @param decodeRect
     * @param barcodeDecodeCallback
     * @param decodeSupportType
     *            解码的类型
     */
    public void decodeCodeData(byte[] data, Camera camera, Rect decodeRect,
            BarcodeDecodeCallback<DecodeResult> barcodeDecodeCallback, KakaDecode.KaKaDecodeSupportType decodeSupportType) {
        Log.d("devtrace", "decodeCodeData");
        // A frame that arrives while a blocking dialog shows is dropped without decoding and
        // without asking for another frame.
        if(hasAnyDialog()) {
            return;
        }
        try {
            // The size and format are read from the live camera parameters so the YuvImage matches
            // the bytes in data.
            Camera.Size size = camera.getParameters().getPreviewSize();
            TaoLog.Logi(TAG, "previewSize=" + size.width + "," + size.height);
            // Null strides let YuvImage work out the row strides from the format and width.
            YuvImage yuvimage = new YuvImage(data, camera.getParameters().getPreviewFormat(), size.width, size.height,
                    null);
            // Any exception here, for example from a released camera, is only printed, so the
            // frame is lost with no callback and no new frame request.
            decodeCodeYuvImage(yuvimage, decodeRect, barcodeDecodeCallback, decodeSupportType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * decodeCodeYuvImage processor message
     * 
     * @param yuvimage
     * @param decodeRect
     * @param barcodeDecodeCallback
     * @param decodeSupportType
     *            --> decode type
     */
    public void decodeCodeYuvImage(YuvImage yuvimage, Rect decodeRect,
            BarcodeDecodeCallback<DecodeResult> barcodeDecodeCallback, KakaDecode.KaKaDecodeSupportType decodeSupportType) {
        Log.d("devtrace", "decodeCodeYuvImage");
        // The check is repeated because callers can enter here directly with a YuvImage.
        if(hasAnyDialog()) {
            return;
        }
        // The caller's callback is stored in the field because the manager only gets
        // defaultBarcodeDecodeCallback, which forwards to it.
        this.setBarcodeDecodeCallback(barcodeDecodeCallback);
        // decodeRect limits decoding to that area of the image and decodeSupportType selects which
        // code types the decoder looks for.
        mBarcodeDecodeManager.decodeYuvImage(yuvimage, decodeRect, defaultBarcodeDecodeCallback, decodeSupportType);
    }

    /**
     * Decodes from an image file path with no dialog check; a QRCodeNotFound failure shows the
     * no-QR-found dialog instead of asking for a frame.
     */
    public void decodeQrCode(String filePath) {
        mBarcodeDecodeManager.decodeQRBitmap(filePath, defaultBarcodeDecodeCallback);
    }

    /**
     * Every decode started by this class reports here, so the result handling below is the same
     * for camera frames and files.
     */
    BarcodeDecodeCallback<DecodeResult> defaultBarcodeDecodeCallback = new BarcodeDecodeCallback<DecodeResult>() {

        @Override
        public void decodeSuccess(DecodeResult decodeResult) {
        	TaoLog.Logi(TAG, "decodeSuccess" + decodeResult);
            if (decodeResult == null) {
                // A null result is treated as a failure, which asks for a new frame and forwards
                // the exception to the caller.
                decodeFailed(new Exception("codeType不支持"));
            } else {
                // Order matters here: the caller's callback sees the raw result first, then a
                // preview pause is requested, then the built-in handling shows its dialogs or,
                // for unknown types, asks for frames again.
                if(barcodeDecodeCallback!=null){
                    barcodeDecodeCallback.decodeSuccess(decodeResult);
                }
                requestPausePreview();
                handleDecodeResult(decodeResult);
            }
        }

        @Override
        public void decodeStart() {
        	if(barcodeDecodeCallback!=null){
                barcodeDecodeCallback.decodeStart();
            }
            TaoLog.Logi(TAG, "decodeStart");
        }

        @Override
        public void decodeFailed(Exception exception) {
        	TaoLog.Logi(TAG, "decodeFailed");
            // A file decode with no QR code needs a message, while a missed frame only needs the
            // next frame.
            if (exception instanceof BarcodeDecodeManager.QRCodeNotFound) {
                showNoQRCodeFoundDialog();
            } else {
                // The next frame is requested before the caller hears of the failure.
                requestNewFrame();
                if(barcodeDecodeCallback!=null){
                    barcodeDecodeCallback.decodeFailed(exception);
                }
            }
        }
    };

    /**
     * Bar, QR and express codes go to their own handling. Any other type only asks for preview
     * frames again.
     */
    public void handleDecodeResult(DecodeResult decodeResult) {
        TaoLog.Logi(TAG, "result:" + decodeResult);
        switch (decodeResult.type) {
        case CodeType.BAR:
            handleBarCodeDecodeResult(decodeResult);
            break;
        case CodeType.QR:
            handleQRCodeDecodeResult(decodeResult);
            break;
        case CodeType.Express:
            handleExpressResult(decodeResult);
            break;
        default:
            requestReceptFramePreviewCallback();
            break;
        }
    }

    /**
     * process express code
     * 
     * @param decodeResult
     */
    private void handleExpressResult(DecodeResult decodeResult) {
        // Express codes share the bar code intercept; with no intercept or a false return, the
        // lookup runs.
        if (!handleBarCodeParseSuccess(decodeResult)) {
            // Without a network the error dialog is shown and no request is sent.
            if (!NetWork.isNetworkAvailable(mContext)) {
                showNetWorkErrorDialog();
            } else {
                final String strCode = decodeResult.strCode;
                // The listener is a single shared instance, so the code is stored on it before the
                // request and a later request overwrites it.
                expressAsyncListener.setStrCode(strCode);
                ApiID apiID = KaKaLibApiProcesser.asyncSearchExpress(strCode, expressAsyncListener);
                // The loading dialog keeps the ApiID so cancelling it can cancel this request.
                showRequestDialog(apiID);
            }
        }
    }

    private void handleQRCodeDecodeResult(DecodeResult decodeResult) {
        TaoLog.Logi(TAG, "result.type == CodeType.QR");
        String code = decodeResult.strCode;
        try {
            // A QR code equal to this fixed marker toasts the app version and a fixed library
            // string; handling then goes on as for any other text.
            if ("[TELL_ME_HUOYAN_KAKA_GOGOGO_102]".equals(decodeResult.strCode)) {
                String appInfo = "AppVersion=" + KaKaLibUtils.getAppVersionName(mContext) + ",\nSO=tbdecode_1.0.1_0807";
                ToastUtil.toastLongMsg(mContext, appInfo);
            }
        } catch (Exception e) {
        }

        // The intercept sees the raw result first; only when it declines does the handler show
        // anything.
        if (!handleQRCodeParseSuccess(decodeResult)) {
            // Only text that isUrl accepts as an HTTP URL goes through the safety check path.
            if (KaKaLibUtils.isHttpUrl(code)) {
                // With the safe-check flag off, a URL is shown like plain text, unchecked.
                if (KaKaLibConfig.needQRSafeCheckFromKakaServer) {
                    // Removes a dialog still on the request tag before the URL check starts.
                    dismissDialog(REQUEST_PRODUCT);
                    if (!NetWork.isNetworkAvailable(mContext)) {
                        showNetWorkErrorDialog();
                    } else {
                        // The check request starts before the dialog, and its result reaches the
                        // dialog through qrUrlMsgDialogFragment.
                        ApiID apiID = KaKaLibApiProcesser.asyncCheckUrlIsSafe(mContext, code, qrRequestAsyncDataListener);
                        showQRUrlDialog(apiID, code);
                    }
                } else {
                    showQRText(decodeResult);
                }

            } else {
                showQRText(decodeResult);
            }
        }

    }

    private boolean handleQRCodeParseSuccess(DecodeResult decodeResult) {
        // With no intercept set this returns false, so the built-in handling always runs.
        if (this.qrCodeRawContentIntercept != null) {
            return this.qrCodeRawContentIntercept.handleParseSuccess(decodeResult);
        } else {
            return false;
        }
    }

    private boolean handleBarCodeParseSuccess(DecodeResult decodeResult) {
        if (this.barCodeRawContentIntercept != null) {
            return this.barCodeRawContentIntercept.handleParseSuccess(decodeResult);
        } else {
            return false;
        }
    }

    private void handleBarCodeDecodeResult(DecodeResult decodeResult) {
        if (!handleBarCodeParseSuccess(decodeResult)) {
            if (!NetWork.isNetworkAvailable(mContext)) {
                showNetWorkErrorDialog();
            } else {
                // A 13 or 8 character code starting with 0 loses one leading character, for
                // example "0012345678905" becomes "012345678905" and "01234565" becomes "1234565";
                // only one zero is ever removed.
                if ((decodeResult.strCode.length() == 13 || decodeResult.strCode.length() == 8)
                        && decodeResult.strCode.indexOf("0") == 0) {
                    decodeResult.strCode = decodeResult.strCode.substring(1);
                }

                // The shortened code is stored so the listener and its error dialogs show the code
                // that was sent.
                productMessageAsyncDataListener.setStrCode(decodeResult.strCode);
                TaoLog.Logi(TAG,"prepare createKakaLibTextDialogFragment:");
                // The code type is sent with the code so the lookup knows which kind of bar code
                // it is.
                ApiID apiID = KaKaLibApiProcesser.asyncSearchBarCode(mContext, decodeResult.type, decodeResult.strCode,
                        productMessageAsyncDataListener);
                showRequestDialog(apiID);
            }
        }
    }

    /**
     * These three helpers do nothing when no DecodeResultHandlerCallback is set.
     */
    private void requestNewFrame() {
        if (decodeResultHandlerCallback != null) {
            decodeResultHandlerCallback.requestNewFrame();
        }
    }

    private void requestPausePreview() {
        if (decodeResultHandlerCallback != null) {
            decodeResultHandlerCallback.requestPausePreview();
        }
    }

    private void requestReceptFramePreviewCallback() {
        if (decodeResultHandlerCallback != null) {
            decodeResultHandlerCallback.requestReceptFramePreviewCallback();
        }
    }

    /**
     * Shows the URL on the request tag while the safety check runs; cancelling it cancels that
     * request and resumes frames.
     */
    private void showQRUrlDialog(ApiID apiID, String url) {
        dismissDialog(REQUEST_PRODUCT);
        final ApiID apiIdTmp = apiID;
        qrUrlMsgDialogFragment = KakaLibQRUrlDialogFragment.newInstance(url);
        qrUrlMsgDialogFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                // The captured ApiID ties cancellation to the request started just before this
                // dialog.
                ApiRequestMgr.getInstance().cancelConnect(apiIdTmp);
                requestReceptFramePreviewCallback();
            }
        });
        qrUrlMsgDialogFragment.show(mContext.getSupportFragmentManager(), REQUEST_PRODUCT);
    }

    /**
     * Converts the response data with fastjson to DBarcodeSafeResult and passes it to the URL
     * dialog on the UI thread.
     */
    private AsyncDataListener qrRequestAsyncDataListener = new KaKaLibAsyncDataListener() {
        public void onDataArrive(android.taobao.apirequest.ApiResult result) {
            super.onDataArrive(result);
            // Reads the parsed response the base listener kept in onDataArrive, so super must run
            // first.
            JSONObject json = this.getApiResponse().data;
            final DBarcodeSafeResult isSafeResult = JSON.toJavaObject(json, DBarcodeSafeResult.class);
            TaoLog.Logi(TAG, "isSafeResult" + isSafeResult);

             if(mContext != null){
                 // The dialog is updated on the UI thread because this listener runs on the
                 // request thread.
                 mContext.runOnUiThread(new Runnable() {
                     public void run() {
                         qrUrlMsgDialogFragment.updateStatusUrlResult(isSafeResult);
                     }

                 });
             }

        };
    };

    /**
     * Shares the request tag, so it replaces a pending loading dialog. Frames resume when it is
     * dismissed, not when it is cancelled. Listeners call it on their network thread, so the work
     * is done on the UI thread.
     */
    private void showNetWorkErrorDialog() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
        dismissDialog(REQUEST_PRODUCT);
        KakaLibTextDialogFragment net = KakaLibTextDialogFragment.newInstance(mContext.getString(KakaLibResourceUtil
                .getStringIdByName(mContext, "kakalib_network_error", R.dimen.cache_pin_margin)));
        net.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {
                // Frames resume here on dismiss; the cancel callback does nothing.
                requestReceptFramePreviewCallback();

            }

            @Override
            public void onCancel() {

            }
        });
        net.show(mContext.getSupportFragmentManager(), REQUEST_PRODUCT);
            }
        });
    }

    /**
     * Public so the host can show it as well; the preview is paused first so no frame is decoded
     * behind the dialog.
     */
    public void showNoQRCodeFoundDialog() {
        dismissDialog(REQUEST_PRODUCT);
        requestPausePreview();
        KakaLibTextDialogFragment e = KakaLibTextDialogFragment.newInstance(mContext.getString(KakaLibResourceUtil
                .getStringIdByName(mContext, "kakalib_no_qr_obtain", R.dimen.manage_cache_bottom_height)));
        e.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

                // Frames resume only once the message is dismissed.
                requestReceptFramePreviewCallback();
            }

            @Override
            public void onCancel() {

            }
        });
        e.show(mContext.getSupportFragmentManager(), REQUEST_PRODUCT);
    }

    /**
     * Loading dialog on the request tag; both its button and cancelling it stop the request by
     * ApiID and resume frames.
     */
    private void showRequestDialog(ApiID apiID) {
        dismissDialog(REQUEST_PRODUCT);
        KakaLibLoadingDialogFragment net = KakaLibLoadingDialogFragment.newInstance();
        final ApiID apiIdTmp = apiID;
        net.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is cancelled before frames resume, so a late response does not open
                // a dialog over a new scan.
                ApiRequestMgr.getInstance().cancelConnect(apiIdTmp);
                requestReceptFramePreviewCallback();

            }
        });
        net.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                ApiRequestMgr.getInstance().cancelConnect(apiIdTmp);
                requestReceptFramePreviewCallback();

            }
        });

        net.show(mContext.getSupportFragmentManager(), REQUEST_PRODUCT);
    }

    /**
     * Shows the raw QR text in a result dialog, replacing any earlier result; frames resume when
     * it is cancelled.
     */
    private void showQRText(DecodeResult decodeResult) {
        dismissDialog(CODE_RESULT_FRAGMENT);
        KakaLibQrTextDialogFragment dialogFragment = KakaLibQrTextDialogFragment.newInstance(decodeResult.strCode);
        dialogFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                requestReceptFramePreviewCallback();
                TaoLog.Logi(TAG, "kakaLibProductMsgDialogFragment cancel");
            }
        });
        dialogFragment.show(mContext.getSupportFragmentManager(), CODE_RESULT_FRAGMENT);
    }

    /**
     * Removes the fragment with this tag if present and commits allowing state loss, so it also
     * works after the activity has saved state.
     */
    private void dismissDialog(String name) {        
        if(mContext != null){
        	// The transaction is begun even when nothing is found, but it is only committed when a
        	// fragment is removed.
        	FragmentTransaction mFragTransaction = mContext.getSupportFragmentManager().beginTransaction();
        	Fragment prev = mContext.getSupportFragmentManager().findFragmentByTag(name);
            if (prev != null) {
                TaoLog.Logd(TAG, "#####find dialog" + name);
                mFragTransaction.remove(prev);
                mFragTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Static form of the removal, for callers that hold only a FragmentManager and a fragment.
     */
    private static void removeDialog(FragmentTransaction mFragTransaction, Fragment prev) {
        if (prev != null) {
            TaoLog.Logd(TAG, "#####find fragment" + prev);
            mFragTransaction.remove(prev);
            mFragTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the will-update dialog for the code; both its button and cancelling it resume frames.
     */
    private void showWillUpdateDialog(String strCode) {
        dismissDialog(CODE_RESULT_FRAGMENT);
        UgcWillUpdateDialog productFragment = UgcWillUpdateDialog.newInstance(strCode);
        productFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestReceptFramePreviewCallback();
            }
        });
        productFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                requestReceptFramePreviewCallback();
            }
        });

        productFragment.show(mContext.getSupportFragmentManager(), CODE_RESULT_FRAGMENT);
    }

    /**
     * Synchronized and static because the dialog lives in a shared static field; a new dialog is
     * created only when none exists or the current one is neither shown nor visible.
     */
    public static synchronized void showOpenCameraDialog(FragmentManager manager) {
    	TaoLog.Logd(TAG, "####showOpenCameraDialog call" );
        if (inintCameraDialogFragment == null
                || (!inintCameraDialogFragment.isShow() && !inintCameraDialogFragment.isVisible())) {
            inintCameraDialogFragment = KakaLibInitAnimDialogFragment.newInstance();
            // Not cancelable, so only dismissOpenCameraDialog or the no-animation removal closes
            // it.
            inintCameraDialogFragment.setCancelable(false);
            inintCameraDialogFragment.setKaCallback(null);
            inintCameraDialogFragment.show(manager, CAMERA_OPENING);
            TaoLog.Logd(TAG, "####showOpenCameraDialog showed" );
        }
    }

    /**
     * Runs on the UI thread: plays the closing animation of the opening-camera dialog and resumes
     * frames when no blocking dialog shows.
     */
    void dismissOpenCameraDialog() {
        TaoLog.Logd("ScanFragment", "dismissOpenCameraDialog");
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                TaoLog.Logd("ScanFragment", "dismissOpenCameraDialog ,inintCameraDialogFragment ="
                        + inintCameraDialogFragment);
                if (inintCameraDialogFragment != null) {
                    // The callback is replaced just before the animation so the static field is
                    // cleared only when the dismiss really happens.
                    inintCameraDialogFragment.setKaCallback(new IKaDialogCallback() {

                        @Override
                        public void onDismiss() {
                            TaoLog.Logd("ScanFragment", "dismissOpenCameraDialog,hasAnyDialog=" + hasAnyDialog());
                            // Clearing the field lets the next showOpenCameraDialog create a new
                            // dialog.
                            inintCameraDialogFragment = null;
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // The dialog dismisses itself when its animation ends, which fires onDismiss
                    // above.
                    inintCameraDialogFragment.startAnimAndDismisDialog();
                }

                // Frames resume at once even while the animation runs, because the opening-camera
                // tag is not among those hasAnyDialog checks.
                if(mContext != null && !hasAnyDialog()){
                    requestReceptFramePreviewCallback();
                }
            }

        });
    }

    /**
     * Removes the opening-camera dialog at once with no animation and clears the field without
     * waiting for a dismiss callback; a null manager leaves it in place.
     */
    static void dismissOpenCameraDialogWithOutAnim(FragmentManager p_FragmentManager) {
        TaoLog.Logd("ScanFragment", "dismissOpenCameraDialogWithOutAnim ,inintCameraDialogFragment ="
                + inintCameraDialogFragment);
        if (inintCameraDialogFragment != null && p_FragmentManager != null) {
            FragmentTransaction mFragTransaction;
            mFragTransaction = p_FragmentManager.beginTransaction();
            removeDialog(mFragTransaction, inintCameraDialogFragment);
            inintCameraDialogFragment = null;
        }
    }

    /**
     * Shows the camera error message on the UI thread; dismissing it finishes the activity, so the
     * scan page does not stay open without a camera.
     */
    public void showOpenCameraErrorDialog() {
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // mContext is checked again inside the runnable because it runs later on the
                    // UI thread.
                    if(mContext != null){
                        dismissDialog(CAMERA_OPENING_ERROR);

                        final KakaLibTextDialogFragment e = KakaLibTextDialogFragment.newInstance(mContext
                                .getString(KakaLibResourceUtil.getStringIdByName(mContext, "kakalib_msg_camera_framework_bug",
                                        R.dimen.appwidget_width)));
                        e.setKaCallback(new IKaDialogCallback() {

                            @Override
                            public void onDismiss() {

                                // Finishing the activity is the only way out of this dialog; its
                                // cancel callback does nothing.
                                if (mContext != null) {
                                    mContext.finish();
                                    
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        if(mContext != null) {
                            e.show(mContext.getSupportFragmentManager(), CAMERA_OPENING_ERROR);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the result, request and help dialogs and pauses the preview before help shows, so no
     * decode result appears over it.
     */
    void showScanHelpDialog() {
        dismissDialog(CODE_RESULT_FRAGMENT);
        dismissDialog(REQUEST_PRODUCT);
        dismissDialog(SCAN_HELP);
        requestPausePreview();
        KakaLibScanHelpDialogFragment dialogFragment = KakaLibScanHelpDialogFragment.newInstance();
        dialogFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {
                // Frames resume when help is dismissed.
                requestReceptFramePreviewCallback();

            }

            @Override
            public void onCancel() {
            }
        });
        dialogFragment.show(mContext.getSupportFragmentManager(), SCAN_HELP);
    }

    /**
     * Pauses the preview and shows the ad dialog under its own tag; its button and cancelling it
     * resume frames.
     */
    void showHuoYanAD() {
        requestPausePreview();
        KakaLibHuoyanADDialogFragment adDialogFragment = new KakaLibHuoyanADDialogFragment();
        adDialogFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestReceptFramePreviewCallback();

            }
        });
        adDialogFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                requestReceptFramePreviewCallback();
            }
        });
        adDialogFragment.show(mContext.getSupportFragmentManager(), TAG_HUOYAN_AD);

    }

    /**
     * True when a dialog under the result, request, scan help, ad or camera error tag is showing;
     * decoding stops while it is true.
     */
    public boolean hasAnyDialog() {
        boolean result = false;
        if (hasDialog(CODE_RESULT_FRAGMENT) || hasDialog(REQUEST_PRODUCT) || hasDialog(SCAN_HELP)
                || hasDialog(TAG_HUOYAN_AD) || hasDialog(CAMERA_OPENING_ERROR)) {
            result = true;
        }
        return result;
    }

    /**
     * Single shared listener for express lookups; it reads the code stored by handleExpressResult
     * through getStrCode.
     */
    private KakaLibAsyncExpressListener expressAsyncListener = new KakaLibAsyncExpressListener() {

        @Override
        public void onDataArrive(ApiResult result) {
            super.onDataArrive(result);

            // A null or failed request result shows the network error dialog, which also replaces
            // the loading dialog.
            if (result == null || !result.isSuccess()) {
                showNetWorkErrorDialog();
            } else {
                if (mContext != null) {
                    TaoLog.Logi(TAG, "KakaLibAsyncExpressListener onDataArrive");
                    mContext.runOnUiThread(new Runnable() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            // The loading dialog is removed before the express dialog shows.
                            dismissDialog(REQUEST_PRODUCT);

                            // A missing response counts as failure, and the dialog is then shown
                            // with no data.
                            boolean execRet = getApiResponse() == null ? false : getApiResponse().success;
                            if (execRet) {
                                // parseObj is cast to a list of ExpressResult; the cast is
                                // unchecked, which the annotation above allows.
                                ArrayList<ExpressResult> datalist = (ArrayList<ExpressResult>) getApiResponse().parseObj;
                                showExpressDialog(getStrCode(), datalist, 1);

                            } else {
                                showExpressDialog(getStrCode(), null, 1);
                            }
                        }
                    });
                }
            }
        }

    };

    /**
     * The express dialog uses the result tag; frames resume when it is cancelled.
     */
    private void showExpressDialog(String strCode, ArrayList<ExpressResult> datalist, int result) {
        ExpressDialogFragment expressDialogFragment = ExpressDialogFragment.newInstance(strCode, datalist, result);
        expressDialogFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                requestReceptFramePreviewCallback();
            }
        });

        expressDialogFragment.show(mContext.getSupportFragmentManager(), CODE_RESULT_FRAGMENT);

    }

    /**
     * Builds an image binder for the product pictures and shows the product dialog with the raw
     * JSON text, which may be null.
     */
    private void showProductMsgDialog(ProductInfo product, String jsonStrResult) {
        dismissDialog(CODE_RESULT_FRAGMENT);

        // The binder is created from the application context and the class name.
        ImagePoolBinder mImageBinder = new ImagePoolBinder(getClass().getName(),
                (Application) mContext.getApplicationContext(), 1, 0);
        mImageBinder.showProgress(true);
        KakaLibProductDialogFragment productFragment = KakaLibProductDialogFragment
                .newInstance(product, jsonStrResult);
        productFragment.setImageBinder(mImageBinder);
        productFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                requestReceptFramePreviewCallback();
            }
        });
        // A click on the dialog is only tracked; it does not resume frames.
        productFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserTrackHelper.onButtonClick("huoyansdk_barcode_nobarcode_search");

            }
        });
        productFragment.show(mContext.getSupportFragmentManager(), CODE_RESULT_FRAGMENT);

    }

    /**
     * Shared listener for bar code lookups: a failed request shows the network error dialog, and a
     * response is read on the UI thread.
     */
    private KaKaLibAsyncDataListener productMessageAsyncDataListener = new KaKaLibAsyncDataListener() {

        @Override
        public void onDataArrive(ApiResult result) {

            super.onDataArrive(result);

            // Without a usable request result nothing is parsed and frames resume only when the
            // error dialog is dismissed.
            if (result == null || !result.isSuccess()) {
                showNetWorkErrorDialog();
            } else {
                if (mContext != null) {
                    TaoLog.Logi(TAG, "asyncDataListener onDataArrive");
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null response counts as failure and takes the error path below.
                            final boolean execRet = getApiResponse() == null ? false : getApiResponse().success;
                            if (execRet) {
                                TaoLog.Logi(TAG, "asyncDataListener onDataArrive success");
                                dismissDialog(REQUEST_PRODUCT);
                                // Result code 0 carries product data and 2 leads to the
                                // will-update dialog. Any other code only closes the loading
                                // dialog, so no result dialog is shown and frames resume.
                                switch (getApiResponse().resultCode) {
                                case 0: {
                                    // For code 0, parseObj is expected to be a ProductInfo.
                                    final ProductInfo decodeResult = (ProductInfo) getApiResponse().parseObj;

                                    // A success response with no product is shown as a network
                                    // error.
                                    if (decodeResult == null) {
                                        TaoLog.Loge(TAG, "decodeResult 竟然空了？");
                                        showNetWorkErrorDialog();
                                    } else {
                                    	// A keyword and a price give the product dialog, a keyword
                                    	// without a price gives the no-price dialog, and no
                                    	// keyword gives an unknown code error.
                                    	if(decodeResult.hasKeyWord()){
                                            if (decodeResult.hasAnyPrice()) {
                                                if (mContext != null) {
                                                    // The JSON text stays null when the response has no
                                                    // data object.
                                                    String jsonstr = null;
                                                	if(getApiResponse().data != null){
                                                		jsonstr = getApiResponse().data.toJSONString();
                                                	}
                                                    showProductMsgDialog(decodeResult, jsonstr);
                                                }
                                            } else {
                                                showHasNoPriceDialog(decodeResult.keyWord, decodeResult.code);
                                            }
                                        } else {
                                            showRequestProductMsgError(mContext.getString(KakaLibResourceUtil.getStringIdByName(mContext, "kakalib_unknow_code", R.dimen.top_bar_button_text_size)), getApiResponse().strCode);
                                        }
                                    }

                                    break;
                                }
                                case 2: {
                                    showWillUpdateDialog(getApiResponse().strCode);
                                    break;
                                }
                                default:
                                    requestReceptFramePreviewCallback();
                                }
                            } else {
                                TaoLog.Logi(TAG, "asyncDataListener onDataArrive failed");
                                dismissDialog(REQUEST_PRODUCT);
                                // With no response or an empty errInfo a generic server error text
                                // is shown, otherwise the server's errInfo; the code is null when
                                // the response is null.
                                if (getApiResponse() == null || TextUtils.isEmpty(getApiResponse().errInfo)) {
                                    showRequestProductMsgError(
                                            mContext.getResources().getString(
                                                    KakaLibResourceUtil.getStringIdByName(mContext,
                                                            "kakalib_server_error", R.dimen.albumset_label_background_height)), getApiResponse() == null ? null : getApiResponse().strCode);
                                } else {
                                    showRequestProductMsgError(getApiResponse().errInfo, getApiResponse().strCode);
                                }
                            }
                        }
                    });
                }
            }

        }

    };

    /**
     * Listener whose response holds a TBBarcodeResult; a priced result opens
     * KakaLibProductResultActivity instead of a dialog.
     */
    private KaKaLibTaoBaoAsyncDataListener productMessage4TaobaoAsyncDataListener = new KaKaLibTaoBaoAsyncDataListener() {

        @Override
        public void onDataArrive(ApiResult result) {

            super.onDataArrive(result);

            if (result == null || !result.isSuccess()) {
                showNetWorkErrorDialog();
            } else {
                if (mContext != null) {
                    TaoLog.Logi(TAG, "asyncDataListener onDataArrive");
                    mContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The response is read here without a null check.
                            if (getApiResponse().success) {
                                TaoLog.Logi(TAG, "asyncDataListener onDataArrive success");
                                dismissDialog(REQUEST_PRODUCT);
                                // Code 0 is handled below and code 2 leads to the will-update
                                // dialog; with no default case, any other code only closes the
                                // loading dialog.
                                switch (getApiResponse().resultCode) {
                                case 0: {
                                    // For code 0, parseObj is expected to be a TBBarcodeResult.
                                    final TBBarcodeResult decodeResult = (TBBarcodeResult) getApiResponse().parseObj;

                                    if (decodeResult == null) {
                                        TaoLog.Loge(TAG, "decodeResult 竟然空了？");
                                        showNetWorkErrorDialog();
                                    } else {
                                        if (decodeResult.hasKeyWord()) {
                                            if (decodeResult.hasAnyPrice()) {
                                                if (mContext != null) {
                                                    try {
                                                        // The result is passed to the activity as the
                                                        // KEY_OF_PRODUCT extra; any exception while
                                                        // launching is caught and ignored.
                                                        Intent intent = new Intent(mContext,
                                                                KakaLibProductResultActivity.class);
                                                        intent.putExtra("KEY_OF_PRODUCT", decodeResult);
                                                        if (mContext != null) {
                                                            mContext.startActivity(intent);
                                                        }
                                                    } catch (Exception e) {
                                                        // a failed launch is ignored
                                                    }
                                                }
                                            } else {
                                                // The no-price dialog gets the keyword and bar code
                                                // read from the result's getters.
                                                showHasNoPriceDialog(decodeResult.getKeyword(), decodeResult.getBarcode());
                                            }
                                        } else {
                                            showRequestProductMsgError(mContext.getString(KakaLibResourceUtil.getStringIdByName(mContext, "kakalib_unknow_code", R.dimen.top_bar_button_text_size)), getApiResponse().strCode);
                                        }
                                    }

                                    break;
                                }
                                case 2: {
                                    showWillUpdateDialog(getApiResponse().strCode);
                                    break;
                                }

                                }
                            } else {
                                TaoLog.Logi(TAG, "asyncDataListener onDataArrive failed");
                                dismissDialog(REQUEST_PRODUCT);
                                // An empty errInfo gives the generic server error text, otherwise
                                // the server's own message.
                                if (TextUtils.isEmpty(getApiResponse().errInfo)) {
                                    showRequestProductMsgError(
                                            mContext.getResources().getString(
                                                    KakaLibResourceUtil.getStringIdByName(mContext,
                                                            "kakalib_server_error", R.dimen.albumset_label_background_height)), getApiResponse().strCode);
                                } else {
                                    showRequestProductMsgError(getApiResponse().errInfo, getApiResponse().strCode);
                                }
                            }
                        }
                    });
                }
            }

        }

    };

    /**
     * Shows a no-price result; cancelling resumes frames, and its button starts a keyword search.
     */
    private void showHasNoPriceDialog(final String keyWord, final String code) {
        dismissDialog(CODE_RESULT_FRAGMENT);
        KakaLibProductNotInServerErrorDialogFragment hasNoPriceAboutProductDialogFragment = KakaLibProductNotInServerErrorDialogFragment
                .newInstance(keyWord, code);
        hasNoPriceAboutProductDialogFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                requestReceptFramePreviewCallback();
            }
        });
        hasNoPriceAboutProductDialogFragment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserTrackHelper.onButtonClick("huoyansdk_barcode_nobarcode_search");
                // When the search cannot be started the scan goes on by asking for a new frame.
                boolean ret = KakaLibCallTaoBaoClientUtil.goTaobaoClientSearchListActivity(mContext, keyWord);
                if (!ret) {
                    requestNewFrame();
                }
            }
        });

        hasNoPriceAboutProductDialogFragment.show(mContext.getSupportFragmentManager(), CODE_RESULT_FRAGMENT);
    }

    /**
     * Shows an error message with the scanned code in the result slot; frames resume when it is
     * cancelled.
     */
    private void showRequestProductMsgError(String msg, String codeString) {
        dismissDialog(CODE_RESULT_FRAGMENT);
        KakaLibServerErrorDialogFragment dialogFragment = KakaLibServerErrorDialogFragment.newInstance(msg, codeString);
        dialogFragment.setKaCallback(new IKaDialogCallback() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {
                requestReceptFramePreviewCallback();
            }
        });

        dialogFragment.show(mContext.getSupportFragmentManager(), CODE_RESULT_FRAGMENT);
    }

    /**
     * A KaDialogFragment counts by its isShow flag and any other DialogFragment counts by
     * isVisible; any exception, such as a fragment under the tag that is not a DialogFragment,
     * gives false.
     */
    private boolean hasDialog(String tag) {
        boolean result = false;
        try {
            DialogFragment d = (DialogFragment) mContext.getSupportFragmentManager().findFragmentByTag(tag);
            TaoLog.Logd(TAG, tag + "=" + d);
            if (d != null) {
                // isAssignableFrom also matches subclasses of KaDialogFragment.
                if (KaDialogFragment.class.isAssignableFrom(d.getClass())) {
                    TaoLog.Logd(TAG, tag + ", ((KaDialogFragment) dialogFragment).isShow()" + ((KaDialogFragment) d).isShow());
                    result = ((KaDialogFragment) d).isShow();
                } else {
                    if (d.isVisible()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

}
