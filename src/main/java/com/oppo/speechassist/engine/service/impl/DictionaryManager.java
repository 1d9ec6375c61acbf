/*
 * Builds the recognizer word lists from phone contact display names and launcher app labels, and
 * keeps the contacts lexicon in the engine current. All work runs on one lazily created
 * HandlerThread: generate() posts MSG_GENERATE_DIC, and the listener receives a map keyed 2 for
 * contacts and 3 for apps. A list counts as changed when its comma-joined names differ from the
 * string saved under "contacts_version" or "app_version". A contacts observer debounces provider
 * changes into MSG_CONTACTS_CHANGED, whose result goes to updateLexicon. That result is held back
 * while the persisted "dic_update_state" is not 3 and is sent by setUpdateState(3).
 */
package com.oppo.speechassist.engine.service.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;

import com.oppo.speechassist.engine.R;
import com.oppo.speechassist.engine.service.Dictionary;
import com.oppo.speechassist.engine.service.SpeechEngineHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 词典管理。
 *
 */
public class DictionaryManager {

    protected static final String TAG = "Dictionary";

    protected static final int MSG_UPDATE_DIC = 0;
    protected static final int MSG_GENERATE_DIC = 1;
    protected static final int MSG_CONTACTS_CHANGED = 2;
    private static final String APP_DICTIONARY = "AppDictionary";
    private static final String SEP = ",";

    protected SpeechEngineHandler mEngineHandler;
    private Handler mHandler;
    private HandlerThread mThread;
    private final Context mContext;
    private ContactsProviderObserver mObserver;
    /**
     * In-memory copy of "dic_update_state": generateDictionary sets 1 and 3 means the last update
     * finished. Every read and write is inside synchronized(this).
     */
    private int mState;
    private final SharedPreferences.Editor mEditor;
    private final SharedPreferences mSettings;
    private Dictionary mDic;
    /**
     * Latest contacts map held back while an update is running; a newer change overwrites it, so
     * only the most recent list is sent.
     */
    private HashMap<Integer, String[]> mContacts;
    private boolean mHasContactsUpdate;

    public DictionaryManager(SpeechEngineHandler engine, Context context) {
        mEngineHandler = engine;
        mContext = context;
        mDic = new DictionaryImpl();
        mSettings = mContext.getSharedPreferences("com.oppo.speechassist.service",
                Context.MODE_PRIVATE);
        mEditor = mSettings.edit();
        // Defaults to 3 when nothing is saved, so the first contacts change can be sent at once.
        mState = mSettings.getInt("dic_update_state", 3);
    }

    /**
     * Registers at most once; no handler is passed to the observer, and descendant URIs are not
     * watched.
     */
    public void registerObserver() {
        synchronized (this) {
            if (mObserver == null) {
                mObserver = new ContactsProviderObserver(null);
                mContext.getContentResolver().registerContentObserver(
                        ContactsContract.RawContacts.CONTENT_URI, false, mObserver);
            }
        }
    }

    public void unregisterObserver() {
        synchronized (this) {
            if (mObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mObserver);
                mObserver = null;
            }
        }
    }

    public void generate(Dictionary.DictionaryGenerateListener listener, int app) {
        mDic.generate(listener, app, false);
    }

    public void generate(Dictionary.DictionaryGenerateListener listener, int app, boolean immediate) {
        mDic.generate(listener, app, immediate);
    }

    /**
     * Creates the thread and handler once, with a second null check inside the lock; every message
     * type is then handled in order on that thread.
     */
    private void initHandler() {
        if (mHandler == null) {
            synchronized (this) {
                if (mHandler == null) {
                    mThread = new HandlerThread("dictionary_handler_thread");
                    mThread.start();

                    mHandler = new Handler(mThread.getLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                            case MSG_UPDATE_DIC:
                                // 2: 联系人词典
                                mEngineHandler.updateLexicon(2,
                                        (Map<Integer, String[]>) msg.obj);
                                break;

                            case MSG_GENERATE_DIC:

                                // arg2 carries the immediate flag, encoded as 1 or 0 when the
                                // message is posted in DictionaryImpl.
                                generateDictionary(msg.arg1, msg.arg2 > 0,
                                        (Dictionary.DictionaryGenerateListener) msg.obj);
                                break;

                            case MSG_CONTACTS_CHANGED:
                                onContactsChanged();
                                break;

                            default:
                                break;
                            }
                            super.handleMessage(msg);
                        }
                    };
                }
            }
        }
    }

    /**
     * Result holds launcher labels first and then the asset entries starting at index size. For
     * example, 2 launcher apps and asset text "A,B" give [app1, app2, A, B]. It is null when the
     * joined labels equal the saved "app_version" and immediate is false. The new version is saved
     * before the array is returned.
     */
    private String[] listInstalledAppName(boolean immediate) {
        PackageManager manager = mContext.getPackageManager();
        String dic = readAppDictionaryFile();
        String[] dics = dic.split(SEP);
        final int length = dics.length;
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> ra = manager.queryIntentActivities(mainIntent, 0);

        final int size = ra.size();
        String[] names = new String[size + length];

        int index = 0;

        StringBuilder joinedNames = new StringBuilder();
        for (ResolveInfo resolveInfo : ra) {
            ActivityInfo app = resolveInfo.activityInfo;
            names[index] = app.loadLabel(manager).toString();
            joinedNames.append(names[index]).append(SEP);
            index++;
        }

        String newAppVersion = joinedNames.toString();
        String localAppVersion = mSettings.getString("app_version", "");
        // The version string is the comma-joined labels, so adding, removing or renaming an app,
        // or a change in query order, counts as a change.
        boolean appFlag = !newAppVersion.equals(localAppVersion);

        if (appFlag || immediate) {
            mEditor.putString("app_version", newAppVersion).commit();
            if (length > 0) {
                System.arraycopy(dics, 0, names, size, dics.length);
            }
            Log.d(TAG, "need update app.");
        } else {
            Log.d(TAG, "not need update app.");
            names = null;
        }

        return names;
    }

    /**
     * Lines are joined without a separator, so entries must be comma-separated within the asset
     * text. On an IOException it returns whatever was read before the failure.
     */
    private String readAppDictionaryFile() {
        StringBuilder buf = new StringBuilder();
        LineNumberReader in = null;
        try {
            in = new LineNumberReader(new InputStreamReader(mContext.getAssets().open(APP_DICTIONARY)));
            String tmp;
            while ((tmp = in.readLine()) != null) {
                buf.append(tmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf.toString();
    }

    /**
     * Applies the same version check as for apps, using "contacts_version". It returns null when
     * the query gives no cursor, or when the list is unchanged and immediate is false.
     */
    private String[] listContactsName(boolean immediate) {
        StringBuilder joinedNames = new StringBuilder();
        String[] names = listContactsName(joinedNames);
        if(names == null || names.length == 0){
            Log.d(TAG, "no contacts update.");
            return null;
        }
        String newContactVersion = joinedNames.toString();
        String localContactVersion = mSettings.getString("contacts_version", "");
        boolean contactFlag = !newContactVersion.equals(localContactVersion);
        if (contactFlag || immediate) {
            Log.d(TAG, "need update contacts.");
            mEditor.putString("contacts_version", newContactVersion).commit();
        } else {
            Log.d(TAG, "not need update contacts.");
            names = null;
        }
        return names;
    }

    /**
     * One entry per phone data row, so a contact with two numbers appears twice. Two extra slots
     * hold the service number strings from resources, which are not added to sb. For example, 3
     * rows give an array of length 5.
     */
    public String[] listContactsName(StringBuilder sb) {
        Cursor cur = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);

        String[] names = null;
        if (cur != null) {
            names = new String[cur.getCount() + 2];
            try {
                final int indexDisplayName = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int i = 0;
                while (cur.moveToNext()) {
                    names[i] = cur.getString(indexDisplayName);
                    if (sb != null) {
                        sb.append(names[i]).append(SEP);
                    }
                    i++;
                }

                names[i++] = mContext.getString(R.string.oppo_service_number_one);
                names[i++] = mContext.getString(R.string.oppo_service_number_two);
            } finally {
                cur.close();
            }
        }
        return names;
    }

    private class DictionaryImpl implements Dictionary {

        @Override
        public void generate(DictionaryGenerateListener listener, int app, boolean immediate) {
            if (listener == null) {
                Log.w(TAG, "generate dictionary but listener is null.");
                return;
            }
            initHandler();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GENERATE_DIC, app, immediate ? 1 : 0, listener));
        }

        @Override
        public void generate(DictionaryGenerateListener listener, int app) {
            generate(listener, app, false);
        }

    }

    @SuppressLint("UseSparseArrays")
    private void onContactsChanged() {

        StringBuilder joinedNames = new StringBuilder();
        String[] names = listContactsName(joinedNames);
        if(names == null || names.length == 0){
            Log.d(TAG, "no contacts update.");
            return;
        }
        String newContactVersion = joinedNames.toString();
        String localContactVersion = mSettings.getString("contacts_version", "");
        boolean contactFlag = !newContactVersion.equals(localContactVersion);
        if (contactFlag) {
            mEditor.putString("contacts_version", newContactVersion).commit();
        } else {
            return;
        }

        HashMap<Integer, String[]> map = new HashMap<Integer, String[]>(1);
        // 2: 联系人词典
        map.put(2, names);

        synchronized (this) {
            // 3: 上次词典更新已完成
            if (mState != 3) {
                mHasContactsUpdate = true;
                mContacts = map;
                return;
            }
        }

        initHandler();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DIC, map));
    }

    @SuppressLint("UseSparseArrays")
    private void generateDictionary(int app, boolean immediate, Dictionary.DictionaryGenerateListener listener) {

        boolean forceContacts = false;
        boolean forceApps = false;
        Log.d(TAG, "generate dictionary type: " + app);
        // 3: 应用, 2: 联系人, 1: 全部
        if (app == 3) {
            forceApps = true;
        } else if (app == 2) {
            forceContacts = true;
        } else {
            if (app == 1) {
                forceContacts = true;
                forceApps = true;
            }
        }

        Map<Integer, String[]> dirs = new HashMap<Integer, String[]>(2);
        try {
            if (forceContacts) {
                String[] contactsDir = listContactsName(immediate);
                if (contactsDir != null) {
                    // Key 2 is left out when the contacts list is unchanged or missing.
                    dirs.put(2, contactsDir);
                }
            }

            if (forceApps) {
                String[] appsDir = listInstalledAppName(immediate);
                // Key 3 is always put when apps are requested, with a null value when the labels
                // are unchanged.
                dirs.put(3, appsDir);
            }
        } finally {
            // The finally block sets state 1 and calls the listener even when a listing throws;
            // the exception still propagates afterwards.
            setUpdateState(1);
            listener.onCompleted(dirs);
        }
    }

    private class ContactsProviderObserver extends ContentObserver {
        private static final String TAG = "ContactsProviderObserver";

        private ContactsProviderObserver(Handler handler) {
            super(handler);
        }

        @Override
        @SuppressLint("UseSparseArrays")
        public void onChange(boolean selfChange) {
            Log.i(TAG, "contacts changed.");
            initHandler();
            // Dropping the pending message before posting a new one collapses a burst of changes
            // into one reload, 1000 ms after the last change.
            mHandler.removeMessages(MSG_CONTACTS_CHANGED);
            mHandler.sendEmptyMessageDelayed(MSG_CONTACTS_CHANGED, 1000);
            super.onChange(selfChange);
        }
    }

    /**
     * Saves the state first, then mirrors it. Moving to 3 posts any contacts map held back by
     * onContactsChanged and clears it.
     */
    public void setUpdateState(int state) {
        synchronized (this) {
            mEditor.putInt("dic_update_state", state).commit();
            mState = state;
            if (state == 3 && mHasContactsUpdate) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DIC, mContacts));
                mHasContactsUpdate = false;
                mContacts = null;
            }
        }
    }

    /**
     * Reads the saved state rather than mState. If the last update did not reach 3, it clears
     * "contacts_version" so the next contacts listing counts as changed.
     */
    public boolean notCompletedLastUpdate() {
        synchronized (this) {
            int state = mSettings.getInt("dic_update_state", 3);
            if (state != 3) {
                Log.i(TAG, "last state is " + state);
                mEditor.putString("contacts_version", "").commit();
                return true;
            }
            return false;
        }
    }
}
