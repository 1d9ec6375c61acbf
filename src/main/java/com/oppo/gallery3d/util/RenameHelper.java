/*
 * Renames the media file behind a content Uri using the text in an edit field. The constructor
 * reads the file path through getInfo, splits the file name into an editable title and a kept
 * extension, and installs a character filter and a length limit on the field. confirm is called
 * once editing is done: it validates the new title, renames the file on disk and writes the new
 * path and names back to the provider at the Uri. The extension is never shown for editing;
 * confirm appends it again.
 */
package com.oppo.gallery3d.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.oppo.camera.R;
import com.oppo.gallery3d.common.Utils;
import com.oppo.widget.OppoEditText;

import java.io.File;
import java.util.Arrays;

public class RenameHelper {

    /** {@value} is the max length of the name. */
    private static final int MAX_NAME_LENGTH = 50;

    private static final String TAG = "RenameHelper";

    private final Context mContext;
    private final OppoEditText mRenameView;
    private final Uri mUri;

    /**
     * Filled once in the constructor; when the query finds no row, mTitle and mPostfix stay empty
     * and mData stays null.
     */
    private UpdataInfo mInfo;

    public RenameHelper(Context context, OppoEditText editText, Uri uri) {
        mContext = context;
        mRenameView = editText;
        mUri = uri;
        mInfo = getInfo();

        // MyInputFilter comes first in the array, so illegal characters are stripped before the
        // length cap applies.
        InputFilter[] filters = {new MyInputFilter(), new InputFilter.LengthFilter(MAX_NAME_LENGTH)};
        mRenameView.setFilters(filters);
        mRenameView.setText(mInfo.mTitle);
        // Puts the caret after the last character of the title.
        mRenameView.setSelection(mInfo.mTitle.length());
    }

    private void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(CharSequence text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when the caller may proceed: the name is unchanged, it maps to the same
     * existing file, or the rename and provider update went through; every false path has already
     * shown a toast.
     */
    public boolean confirm() {
        if (mUri == null || mRenameView==null ||  TextUtils.isEmpty(mRenameView.getText().toString().trim())) {
            showToast(R.string.rename_error);
            return false;
        }
        String newName = mRenameView.getText().toString();
        // An unchanged title needs no disk or provider work.
        if (mInfo.mTitle.equals(newName)) return true;

        if(newName.startsWith(".")){
            showToast(R.string.error_has_dot_at_first);
            return false;
        }

        // mData is null when the row was missing or the query failed, so there is no file to
        // rename.
        if (mInfo.mData == null) {
            showToast(R.string.rename_error);
            return false;
        }
        File file = new File(mInfo.mData);
        // Keeps the directory and the original extension; for example /x/IMG.jpg with newName a
        // gives /x/a.jpg.
        File newFile = new File(file.getParentFile(), newName + mInfo.mPostfix);
        if(newFile.exists()) {
            // A different existing file blocks the rename; if it is the same file, nothing is
            // changed and true is returned.
            if(!newFile.equals(file)) {
                showToast(mContext.getResources().getString(R.string.rename_duplicate, newName + mInfo.mPostfix));
                return false;
            }
        } else {
            boolean result = file.renameTo(newFile);
            if (!result) {
                showToast(R.string.rename_error);
                return false;
            }

            // Runs only after the disk rename succeeded; for the example above the row gets DATA
            // /x/a.jpg, TITLE a and DISPLAY_NAME a.jpg.
            ContentValues values = new ContentValues();
            values.put(Media.DATA, newFile.getAbsolutePath());
            values.put(Media.TITLE, newName);
            values.put(Media.DISPLAY_NAME, newName + mInfo.mPostfix);
            mContext.getContentResolver().update(mUri, values, null, null);
        }
        return true;
    }

    /**
     * Queries the row at mUri and takes the title and extension from the DATA path alone.
     */
    private UpdataInfo getInfo() {
        final ContentResolver cr = mContext.getContentResolver();
        final String[] projection = {Media.DATA, Media.TITLE, Media.DISPLAY_NAME};
        UpdataInfo info = new UpdataInfo();

        Cursor cursor = null;
        try {
            cursor = cr.query(mUri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return info;
            }
            info.mData = cursor.getString(0);
            if (info.mData != null) {
                // The name is the text after the last slash and the extension starts at the last
                // dot, so IMG.1.jpg gives postfix .jpg and title IMG.1.
                String displayName = info.mData.substring(info.mData.lastIndexOf("/") + 1, info.mData.length());
                String title = "";
                // With no dot, title and postfix both stay empty, so the field starts blank.
                if(displayName.lastIndexOf(".") != -1) {
                    info.mPostfix = displayName.substring(
                            displayName.lastIndexOf(".")
                            , displayName.length());
                    title = displayName.substring(0, displayName.lastIndexOf("."));
                }
                // Truncating to MAX_NAME_LENGTH keeps the initial text within the LengthFilter set
                // in the constructor.
                if(title.length() > MAX_NAME_LENGTH) {
                    info.mTitle = title.substring(0, MAX_NAME_LENGTH);
                } else {
                    info.mTitle = title;
                }
                android.util.Log.v(TAG, "getInfo\t info=" + info);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "getInfo: Exception when trying to fetch info", e);
        } finally {
            // Closes the cursor on the early return as well.
            Utils.closeSilently(cursor);
        }
        return info;
    }

    private class UpdataInfo {
        public UpdataInfo(String data, String title, String postfix) {
            mData = data;
            mTitle = title;
            mPostfix = postfix;
        }

        public UpdataInfo() {
            this(null, "", "");
        }

        @Override
        public String toString() {
            return "mData=" + mData + " ,mTitle=" + mTitle + " ,mPostfix=" + mPostfix;
        }

        public String mData;
        public String mTitle;
        public String mPostfix;
    }

    /**
     * Removes the ten characters listed below from typed or pasted text, and shows a toast when
     * anything was removed.
     */
    private class MyInputFilter implements InputFilter {
        private final String[] mIllegalString = new String[] {
                "\n", "/", "\\", ":", "*", "?", "\"", "<", ">", "|"
        };
        private final char[] mIllegalChar = new char[] {
            '\n', '/', '\\', ':', '*', '?', '"', '<', '>', '|'
        };

        private CharSequence[] mDestinations;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Built lazily with one empty replacement per illegal string, so TextUtils.replace
            // deletes each match.
            if(mDestinations == null) {
                mDestinations = new CharSequence[mIllegalString.length];
                Arrays.fill(mDestinations, "");
            }

            boolean match = false;

            // This scan comes first so that text with no illegal character is returned untouched,
            // without running the replace loop.
            for(int si=0; si<source.length(); si++) {
                char sc = source.charAt(si);
                for(char c : mIllegalChar) {
                    if(sc == c) {
                        match = true;
                        break;
                    }
                }
            }

            CharSequence filted = source;
            if(match) {
                // replace repeatedly until nothing changes any more
                do {
                    CharSequence destination = filted;
                    filted = TextUtils.replace(destination, mIllegalString, mDestinations);
                    // Compares as strings because replace may return a new object with the same
                    // content; the loop ends once a pass changes nothing.
                    if(destination.toString().equals(filted.toString())) {
                        break;
                    }
                } while(true);
                // The toast lists the banned characters other than the newline, and the filtered
                // text is returned in place of what was entered.
                if(!filted.toString().equals(source.toString())) {
                    showToast(mContext.getString(R.string.invalid_character) + ": / \\ : * ? \" < > |");
                    return filted;
                }
            }
            // Reached when nothing illegal was found, so the original input is kept as is.
            return source;
        }
    }
}
