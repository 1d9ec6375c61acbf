package hoststubs;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ContentProviderController;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media provider (authority "media"): hands every call on to
 * Robolectric's FakeMediaProvider, which keeps all rows in one table, and does what the device's
 * provider does beyond it: a new row gets its media_type (from the collection it went into) and
 * bucket_id (the hash of the lower-case path of the file's folder), and the images, audio and
 * video collections list only rows of their own type.
 * {@link HostApplication} puts it in the fake's place when the application starts.
 */
public class HostMediaProvider extends ContentProvider {
    private ContentProvider mMedia;

    static void install(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        if (client == null) {
            return;
        }
        ContentProviderController<HostMediaProvider> controller = Robolectric.buildContentProvider(HostMediaProvider.class);
        controller.get().mMedia = client.getLocalContentProvider();
        client.close();
        controller.create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        if (mediaType(uri) > 0 && uri.getPathSegments().size() == 3) {
            queryArgs = queryArgs == null ? new Bundle() : new Bundle(queryArgs);
            String selection = queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION);
            String[] args = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS);
            List<String> all = new ArrayList<String>(args == null ? Collections.<String>emptyList() : Arrays.asList(args));
            all.add(String.valueOf(mediaType(uri)));
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                    (selection == null ? "" : "(" + selection + ") AND ") + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, all.toArray(new String[0]));
        }
        return mMedia.query(uri, projection, queryArgs, signal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, args, sortOrder), null);
    }

    @Override
    public String getType(Uri uri) {
        return mMedia.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = mMedia.insert(uri, values);
        if (row != null) {
            ContentValues device = new ContentValues();
            device.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(uri));
            try (Cursor c = mMedia.query(row, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c.moveToFirst() && c.getString(0) != null) {
                    device.put(MediaStore.MediaColumns.BUCKET_ID,
                            new File(c.getString(0)).getParent().toLowerCase(Locale.ROOT).hashCode());
                }
            }
            mMedia.update(row, device, null, null);
        }
        return row;
    }

    /** MediaStore's media type of a collection's rows (1 image, 2 audio, 3 video); 0 for other uris. */
    private static int mediaType(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() < 3 || !"media".equals(path.get(2)) ? 0
                : Arrays.asList("images", "audio", "video").indexOf(path.get(1)) + 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mMedia.delete(uri, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mMedia.update(uri, values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return mMedia.openFile(uri, mode);
    }
}
