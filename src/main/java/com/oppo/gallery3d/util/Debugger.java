/*
 * Static debugging helpers for the gallery code: thin wrappers over Log, a thread-pool trace gated
 * by two constant flags, outline drawing on a GLCanvas, cursor and time dumps, and a heap dump to
 * external storage. The methods share no mutable state, so they can be called in any order.
 * dumpCursor and logCalendar both route their output through d, so they log at debug level.
 */
package com.oppo.gallery3d.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Environment;

import com.oppo.camera.gl.GLCanvas;
import com.oppo.camera.gl.GLPaint;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class Debugger {
    private static final boolean DEBUG = true;
    private static final boolean DEBUG_THREAD_POOL = true;
    public static final boolean IS_BITMAP_DEBUG = false;
    
    /**
     * Writes an info-level line prefixed with [debugThreadPool], only when DEBUG and
     * DEBUG_THREAD_POOL are both true; both are compile-time constants.
     */
    public static void debugThreadPool(String tag, String s) {
        if(DEBUG & DEBUG_THREAD_POOL) {
            Log.i(tag, "[debugThreadPool] " + s);
        }
    }
    
    public static void d(String tag, String s) {
        Log.d(tag, s);
    }
    
    public static void e(String tag, String s) {
        Log.e(tag, s);
    }
    
    public static void w(String tag, String s) {
        Log.w(tag, s);
    }
    
    public static void i(String tag, String s) {
        Log.i(tag, s);
    }
    
    public static void v(String tag, String s) {
        Log.v(tag, s);
    }
    
    /**
     * Draws the rectangle r in opaque red.
     */
    public static final void drawGrid(GLCanvas canvas, Rect r) {
        drawGrid(canvas, r.left, r.top, r.right, r.bottom, 0xFFFF0000);
    }
    
    public static final void drawGrid(GLCanvas canvas, float left, float top, float right, float bottom) {
        drawGrid(canvas, left, top, right, bottom, 0xFFFF0000);
    }
    
    /**
     * Strokes the four edges and then both diagonals, so the box shows as a rectangle with an X
     * through it; a new GLPaint is made on each call.
     */
    public static final void drawGrid(GLCanvas canvas, float left, float top, float right, float bottom, int color) {
        GLPaint paint = new GLPaint();
        paint.setColor(color);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, right, bottom, paint);
        canvas.drawLine(right, top, left, bottom, paint);
    }
    
    public static void outputBitmap(Bitmap bitmap, String filename) {
        if(!IS_BITMAP_DEBUG) {
            return;
        }
    }
    
    /**
     * Returns at once while IS_BITMAP_DEBUG is false; otherwise the int is turned into its decimal
     * string and passed to the String overload.
     */
    public static void outputBitmap(Bitmap bitmap, int filename) {
        if(!IS_BITMAP_DEBUG) {
            return;
        }
        
        outputBitmap(bitmap, "" + filename);
    }
    
    public static void dumpCursor(Cursor cursor) {
        dumpCursor("dumpCursor", cursor);
    }
    
    public static void dumpCursor(String tag, Cursor cursor) {
        // A null cursor logs nothing, not even the start and end markers.
        if(cursor == null) {
            return;
        }
        
        d(tag, "****start dumpCursor " + cursor);
        
        int count = cursor.getColumnCount();
        // A position of -1 means the cursor sits before its first row, so only the column names
        // can be read; otherwise each column of the current row is read as a string.
        if(cursor.getPosition() == -1) {
            for(int i=0; i<count; i++) {
                d(tag, "key = " + cursor.getColumnName(i));
            }
        } else {
            for(int i=0; i<count; i++) {
                d(tag, "key = [" + cursor.getColumnName(i) + "], value = [" + cursor.getString(i) + "]");
            }
        }
        
        d(tag, "****end dumpCursor " + cursor);
    }
    
    /**
     * Calendar months are zero-based, hence the +1; the fields are not zero-padded, so minute 3
     * prints as 3, not 03, and the time is shown in the default time zone.
     */
    public static String formatCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return "(" + time + " = "
                + calendar.get(Calendar.YEAR) + "/"
                + (calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.DAY_OF_MONTH) + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":"
                + calendar.get(Calendar.SECOND) + ")";
    }
    
    public static void logCalendar(String tag, long time) {
        d(tag, formatCalendar(time));
    }
    
    /**
     * Writes the heap dump as Gallerydump.hprof at the root of external storage; an IOException is
     * only printed, so the caller gets no failure signal.
     */
    public static void dumpHprofData() {
        File dir = Environment.getExternalStorageDirectory();
        String path = dir.getAbsolutePath() + "/Gallerydump.hprof";
        try {
            Debug.dumpHprofData(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
