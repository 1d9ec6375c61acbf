package com.oppo.gallery3d.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumsProviderTest {

    private static ContentValues values(String key, Object value) {
        ContentValues v = new ContentValues();
        if (value instanceof Long) {
            v.put(key, (Long) value);
        } else {
            v.put(key, (String) value);
        }
        return v;
    }

    private static long count(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** An album and its members: insert, query, update and delete one member, then the album. */
    @Test
    public void albumMembersAreKeptThroughTheProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri album = resolver.insert(AlbumsProvider.ALBUMS_URI, values("name", "Trip"));
        long albumId = ContentUris.parseId(album);
        Uri members = album.buildUpon().appendPath("members").build();
        Uri first = resolver.insert(members, values("photo_id", 7L));
        resolver.insert(members, values("photo_id", 8L));
        assertEquals(2, count(resolver, members));

        Uri firstMember = ContentUris.withAppendedId(members, ContentUris.parseId(first));
        assertEquals(1, resolver.update(firstMember, values("photo_id", 9L), null, null));
        try (Cursor c = resolver.query(firstMember, new String[] {"photo_id"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(9, c.getInt(0));
        }
        assertEquals(1, resolver.delete(firstMember, null, null));
        try (Cursor c = resolver.query(members, new String[] {"photo_id"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(8, c.getInt(0));
        }

        // deleting the album drops its remaining members (trigger photo_albums_cleanup)
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(AlbumsProvider.ALBUMS_URI, albumId), null, null));
        assertEquals(0, count(resolver, AlbumsProvider.PHOTO_ALBUMS_URI));
    }

    /** Comments written through the provider can be deleted through it too. */
    @Test
    public void commentsAreDeletedThroughTheProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues comment = values("comment", "Sunset");
        comment.put("time", 1000L);
        Uri row = resolver.insert(AlbumsProvider.COMMENT_URI, comment);
        assertEquals(1, count(resolver, AlbumsProvider.COMMENT_URI));

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(0, count(resolver, AlbumsProvider.COMMENT_URI));

        ContentValues photo = values("comments", "Nice");
        photo.put("path", 7L);
        resolver.insert(AlbumsProvider.PHOTO_COMMENTS_URI, photo);
        assertEquals(1, resolver.delete(AlbumsProvider.PHOTO_COMMENTS_URI, null, null));
        assertEquals(0, count(resolver, AlbumsProvider.PHOTO_COMMENTS_URI));
    }
}
