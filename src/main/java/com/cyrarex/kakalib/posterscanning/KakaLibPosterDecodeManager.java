/*
 * Recognises a photographed poster and opens a result page for it. decodePoster saves the JPEG
 * bytes to a fixed file, then a background task turns them into a feature string through the
 * scanning engine. The task posts that string synchronously to a remote search API and parses the
 * JSON reply into a KakaLibScanningModel. A loading dialog is shown during the work; cancelling it
 * or calling quit sets hasStop, so onPostExecute reports failure instead of opening results. A
 * match starts the result activity, while no match shows a not-match dialog whose dismissal
 * reports failure.
 */
package com.cyrarex.kakalib.posterscanning;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.util.TaoLog;

import com.cyrarex.kaka.posterscanning.KakaPosterScanningEngine;
import com.cyrarex.kakalib.api.KaKaLibApiProcesser;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecInterface;
import com.cyrarex.kakalib.common.executor.AsyncTaskExecManager;
import com.cyrarex.kakalib.util.KaKaLibUtils;
import com.cyrarex.kakalib.views.IKaDialogCallback;
import com.cyrarex.kakalib.views.KakaLibLoadingDialogFragment;
import com.cyrarex.kakalib.views.KakaLibPosterNotMatchDialogFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KakaLibPosterDecodeManager {

    /**
     * Read once when the class loads; it serves both as the base for building the parameter string
     * and as the address the request is sent to.
     */
    private final static String mtopApi = KaKaLibApiProcesser.getApiUrl();
    public final static String POSTER_INFO_TAOBAO_API = "mtop.etao.kaka.poster.search";
    public static final String PosterBgName = "postBg.jpg";
    /**
     * Set true by decodePoster and cleared only on onPostExecute paths, including
     * showPosterNotMatchDialog. While it is true, further decodePoster calls return false, so a
     * stopped scan still blocks new ones until its task finishes.
     */
    private boolean inScaning;
    private FragmentActivity mActivity;
    /**
     * Static, so every instance shares one executor, which getAsyncTaskExecInterface creates on
     * first use.
     */
    private static AsyncTaskExecInterface taskExec;
    private int _orientation;
    private KakaLibLoadingDialogFragment kakaLibLoadingDialogFragment;
    /**
     * Reset to false when each scan starts. It is set by the loading dialog's cancel or by quit,
     * and read in the background step and again in onPostExecute.
     */
    private boolean hasStop;
    public static final int KAKALIB_ACTIVITY_RESULT_CODE = 0x13;
    private KakaLibPosterCallback mCallback;
	/**
	 * The background step runs the subclass decode, then the network lookup. Any exception is
	 * logged and yields a null model, which onPostExecute treats as no match.
	 */
	private abstract class DefaultDecodeTask<T> extends
			AsyncTask<Void, Exception, KakaLibScanningModel> {
		private static final String TAG = "DefaultDecodeTask";

		@Override
		protected KakaLibScanningModel doInBackground(Void... params) {
			KakaLibScanningModel model = null;
			try {
				if(!hasStop){
					Object postid = decode();
					// hasStop is tested again after decode because feature extraction can take a
					// while and the user may cancel meanwhile. The id is cast to String, so decode
					// must return one.
					if (!hasStop && postid != null && !isCancelled())
						model = syncGetPostMessage(mActivity, (String) postid);
				}
			} catch (Exception e) {
				TaoLog.Loge(TAG, "decode()error" + e.getLocalizedMessage());
			}
			return model;
		}

		protected void onProgressUpdate(Exception... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(KakaLibScanningModel result) {
			super.onPostExecute(result);
			// A stop request wins over any result: the model is dropped and the failure callback
			// fires instead.
			if(hasStop){	//关闭标志位为真。此处进行强行关闭
				if(mCallback!=null)mCallback.posterScanFailed();
				dismissLoadingDialog();
				inScaning = false;
			}else{
				// Null here covers decode returning null, a failed or empty response, a reply
				// without a card, and any parse error or exception.
				if(result == null)
					showPosterNotMatchDialog();
				else{
					dismissLoadingDialog();
					inScaning = false;
					// The model and the orientation last set by setPictureOrientation travel to
					// the result activity as intent extras.
					Intent leInt = new Intent(mActivity,KakaLibPosterScanningResActivity.class);
					leInt.putExtra("kakaPosterScanningModel", result);
					leInt.putExtra("pictureOrientation", _orientation);
					mActivity.startActivity(leInt);
					if(mCallback!=null)mCallback.posterScanResultPageHasStart();
				}
			}
		}

		public abstract Object decode();
	}
	
	private static AsyncTaskExecInterface getAsyncTaskExecInterface() {
		if (taskExec == null) {
			taskExec = new AsyncTaskExecManager().build();
		}
		return taskExec;
	}
	
	/**
	 * A null task is ignored; otherwise it is queued on the shared executor.
	 */
	private void decode(DefaultDecodeTask<?> task) {
		if (task != null) {
			getAsyncTaskExecInterface().execute(task);
		}
	}
	
	public KakaLibPosterDecodeManager(FragmentActivity _Context,KakaLibPosterCallback callback){
		mActivity = _Context;
		mCallback = callback;
	}
	
	public void setPictureOrientation(int oriant){
		_orientation = oriant;
	}
	
	/**
	 * Returns false and does nothing while a scan is in progress. Otherwise it clears hasStop,
	 * shows the loading dialog and queues the task, returning true before any decoding happens.
	 */
	public boolean decodePoster(final byte[] jpgstream, final int imgWidth , final int imgHeigh) {
		if (!inScaning) {
			inScaning = true;
			hasStop = false;
			showLoadingDialog();
			decode(new DefaultDecodeTask<String>() {

                @Override
                public String decode() {
                    // The file lives in the app's files directory and is replaced on every scan.
                    // The old copy is deleted first so saveFile writes a fresh one.
                    File f = new File(mActivity.getFilesDir().getPath(), PosterBgName);
                    if (f.exists() && f.isFile()) {
                        f.delete();
                    }
                    KaKaLibUtils.saveFile(jpgstream, f);
                    // The width and height are passed with the raw bytes so the engine can
                    // interpret the image.
                    return KakaPosterScanningEngine.getPosterFeature(jpgstream ,imgWidth,imgHeigh);
				}
			});
			return true;
		}
		return false;
	}
	
	private void showLoadingDialog(){
		if(mActivity!=null){
			kakaLibLoadingDialogFragment = KakaLibLoadingDialogFragment.newInstance();
			kakaLibLoadingDialogFragment.setKaCallback(new IKaDialogCallback() {
				
				@Override
				public void onDismiss() {
				}
				
				@Override
				public void onCancel() {					//取消等待 --》标志位置真
					hasStop = true;
				}
			});
			// The tag "loadding" must match the one dismissLoadingDialog uses to find the dialog
			// again.
			kakaLibLoadingDialogFragment.show(mActivity.getSupportFragmentManager(), "loadding");
		}
	}
	
	private void dismissLoadingDialog(){
		if(mActivity!=null){
			if(kakaLibLoadingDialogFragment == null)											//引用丢失时按tag重新查找
				kakaLibLoadingDialogFragment = (KakaLibLoadingDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("loadding");
			// dismissAllowingStateLoss lets this run even after the activity has saved its state.
			if(kakaLibLoadingDialogFragment != null)
				kakaLibLoadingDialogFragment.dismissAllowingStateLoss();
		}
	}
	
	public void quit(){			//此处不手动设置inScaning标志
		// Raising the flag makes any running task end in posterScanFailed rather than opening the
		// result page.
		hasStop = true;
		dismissLoadingDialog();
		if(mActivity != null){
			// The tag "PosterNotMath" must match the one showPosterNotMatchDialog uses when it
			// shows the dialog.
			KakaLibPosterNotMatchDialogFragment noMatchFragment = (KakaLibPosterNotMatchDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("PosterNotMath");
			if(noMatchFragment != null){
			    mActivity.getSupportFragmentManager().beginTransaction().remove(noMatchFragment).commitAllowingStateLoss();
			}
		}
	}
	
	private void showPosterNotMatchDialog(){
		// Clearing the flag here lets a new scan start while the not-match dialog is still
		// visible.
		inScaning = false;
		dismissLoadingDialog();
		if(mActivity!=null){
			KakaLibPosterNotMatchDialogFragment posterNotMatchDialogFragment = KakaLibPosterNotMatchDialogFragment.newInstance();
			posterNotMatchDialogFragment.setKaCallback(new IKaDialogCallback() {
				
				@Override
				public void onDismiss() {
					// Failure is reported only when the user dismisses the dialog, not when it
					// appears.
					if(mCallback!=null)mCallback.posterScanFailed();
				}
				
				@Override
				public void onCancel() {
				}
			});
			posterNotMatchDialogFragment.show(mActivity.getSupportFragmentManager(), "PosterNotMath");
		}
	}
	
	/**
	 * posterScanFailed fires after a stopped scan or when the not-match dialog is dismissed.
	 * posterScanResultPageHasStart fires right after the result activity is launched.
	 */
	public static interface KakaLibPosterCallback{
		public void posterScanFailed();
		public void posterScanResultPageHasStart();
	}
	

	/**
	 * 同步使用mtop接口得到返回
	 * @param postid 海报特征String
	 */
	public static KakaLibScanningModel syncGetPostMessage(Context _context, final String postid){
	    // Builds the common request for the poster search API, version "1.0", and adds the feature
	    // string as the "content" parameter.
	    TaoApiRequest req = KaKaLibApiProcesser.getCommonApiRequest(_context,POSTER_INFO_TAOBAO_API,"1.0");
	    req.addDataParam("content", postid);
	    ApiProperty apiProperty = new ApiProperty();
	    // The "?" lets generalRequestUrl produce a full URL whose query part generatePostByte then
	    // cuts out to use as the form body.
	    String baseurl = mtopApi + "?";
	    byte ddata[] = generatePostByte(req, baseurl);
	    KakaLibScanningModel sm = null;
	    // A null or one-byte body sends nothing, and the method returns null.
	    if(ddata != null && ddata.length  > 1){
	        apiProperty.setPost(true);
	        apiProperty.setPostData(ddata);
	        HashMap<String, String> header = new HashMap<String, String>();
	        header.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
	        apiProperty.setConnectionHeader(header);
	        TaoLog.Logd("_p", "sync req start...");
	        // syncConnect blocks until the reply arrives, so callers must stay off the UI thread,
	        // as doInBackground does.
	        ApiResult resp = ApiRequestMgr.getInstance().syncConnect(mtopApi, apiProperty);
	        sm = parsePosterApiResult(resp);
	    }
	    return sm;
	    
	}
	
   /**
     * 生成请求数据
     */
    public static byte[] generatePostByte(TaoApiRequest req, String baseurl) {
        String urlStr = req.generalRequestUrl(baseurl);
        // Keeps only the text after the first "?". For example, "h/api?a=1&b=2" gives "a=1&b=2".
        // With no "?", indexOf returns -1, so the whole string is kept.
        String dataStr = urlStr.substring(urlStr.indexOf("?") + 1);
        byte ddata[] = null;
        try {
            // If the encoding fails, the exception is printed and null is returned, which makes
            // syncGetPostMessage skip the request.
            ddata = dataStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ddata;
    }
	public static KakaLibScanningModel parsePosterApiResult(ApiResult resp) {
	    KakaLibScanningModel dm = null;
        // A null or empty response skips all parsing and ends in a null return.
        if (resp != null && resp.bytedata != null && resp.bytedata.length >= 1) {
            String str = null;
            try {
                str = new String(resp.bytedata, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                TaoLog.Logd("cm_", "err: " + e.toString());
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            TaoLog.Logd("_p", "poster req resp str: " + str);
            ApiResponse aresp = new ApiResponse();
            // parseResult returns the parsed response, which replaces the blank instance.
            aresp = aresp.parseResult(str);
            if (aresp.success == false) {
                return null;
            }
            if (aresp.data == null) {
                return null;
            }
            try {
                // A reply without a "card" entry means no poster matched, so dm stays null.
                if (aresp.data.isNull("card") == false) {
                    TaoLog.Logd("_p", "starting to parse poster scanning json");
                    boolean hasExist = true;
                    JSONObject js = aresp.data.getJSONObject("card");
                    if (hasExist) {
                        if (dm == null) {
                            dm = new KakaLibScanningModel();// 需要自己new 用来读取json字段
                        }

                        dm.shouldUnzipFromJson = false;
                        // The whole data object is kept as a string alongside the parsed fields.
                        dm.json = aresp.data.toString();
                        dm.cardNumber = js.getInt("cardNo");

                        // "content" holds JSON encoded as a string, so it is parsed a second time.
                        JSONObject j1 = new JSONObject(js.getString("content"));
                        dm.imgId = j1.getString("imgId");
                        dm.title = j1.getString("title");
                        if (j1.isNull("actionList") == false) {
                            dm.actionList = new ArrayList<KakaLibScanningActionModel>();
                            JSONArray acj = j1.getJSONArray("actionList");
                            // Null entries are skipped. Any action missing a required key throws,
                            // which discards the whole model and not just that action.
                            for (int i = 0; i < acj.length(); i++) {
                                if (acj.isNull(i) == true) {
                                    continue;
                                }
                                JSONObject jao = acj.getJSONObject(i);
                                KakaLibScanningActionModel ac = new KakaLibScanningActionModel();
                                ac.cycle = jao.getInt("cycle");
                                ac.time = jao.getLong("time");
                                ac.delay = jao.getLong("delay");
                                ac.x = jao.getInt("x");
                                ac.y = jao.getInt("y");
                                // "pics" is optional; when it is absent, picUriList stays unset.
                                if (jao.isNull("pics") == false) {
                                    // picList
                                    JSONArray picjlist = jao.getJSONArray("pics");
                                    ac.picUriList = new ArrayList<String>();
                                    for (short idx = 0; idx < picjlist.length(); idx++) {
                                        if (picjlist.isNull(idx) == true) {
                                            continue;
                                        }
                                        ac.picUriList.add(picjlist.getString(idx));
                                        TaoLog.Logd("_p",
                                                String.format("action pic uri: %1$s", picjlist.getString(idx)));
                                    }
                                }
                                ac.actionStr = jao.getString("action");
                                // The action is split at the first colon, e.g. "url:abc" gives
                                // type "url" and content "abc"; with no colon the whole string is
                                // the content. Strings of length 0 or 1 leave both null.
                                if (ac.actionStr != null && ac.actionStr.length() > 1) {
                                    int idx = ac.actionStr.indexOf(":");
                                    ac.actionType = idx < 0 ? null : ac.actionStr.substring(0, idx);
                                    ac.actionContent = ac.actionStr.substring(idx + 1, ac.actionStr.length());
                                    TaoLog.Logd("_p", String.format("actiont type: %1$s content: %2$s", ac.actionType,
                                            ac.actionContent));
                                } else {
                                    ac.actionContent = null;
                                    ac.actionType = null;
                                }
                                // "titColor" is optional; when it is absent, titleColor keeps its
                                // default value.
                                if (jao.isNull("titColor") == false) {
                                    ac.titleColor = jao.getInt("titColor");
                                }

                                dm.actionList.add(ac);
                            }
                        }

                    }
                }
            } catch (JSONException je) {
                // Any error nulls dm, so a partly filled model is never returned.
                dm = null;
                je.printStackTrace();
            } catch (Exception e) {
                dm = null;
                e.printStackTrace();
            }
            if (dm == null) {
                return null;
            }

        }
        return dm;
	}

}
