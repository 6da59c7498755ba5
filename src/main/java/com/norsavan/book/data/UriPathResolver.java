/*
 * Turns a content, file or document Uri into a filesystem path string, or null when none is found.
 * Document Uris on KitKat and later are first rewritten by authority. External-storage ids become
 * a path directly, download ids become a path or a public_downloads Uri, and media ids become a
 * MediaStore table plus an _id selection. Any remaining content Uri is then queried for its DATA
 * column, and a file Uri returns its own path.
 */
package com.norsavan.book.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

public class UriPathResolver {

    public static String getPath(Uri uri, Context context) {

        String selection = null;
        String[] selectionArgs = null;
        // Document Uris (KITKAT and later) need to be mapped to their backing storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "primary:Music/a.mp3" yields "Music/a.mp3" under the external
                // storage directory. The part before the colon is not used, and an id without a
                // colon throws.
                final String[] split = docId.split(":");
                    return Environment.getExternalStorageDirectory() + "/" + split[1];

            }
            else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                Log.i("player",id);
                // A "raw:" id already holds the path: "raw:/storage/x.mp3" returns
                // "/storage/x.mp3".
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:", "");
                }
                // Otherwise a numeric id maps to the public downloads table; any other id keeps
                // the document Uri for the query below.
                try {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException ex) {
                }

            }
            else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // For example, "audio:42" selects _id 42 from the audio table. An unknown type
                // leaves uri unchanged but still applies the selection.
                switch (type) {
                    case "image":
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                }
                selection = "_id=?";
                selectionArgs = new String[] { split[1] };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String column = MediaStore.Images.Media.DATA;
            String[] projection = {column};

            // try-with-resources closes the cursor. No row, a null cursor, or any exception,
            // including a missing DATA column, falls through to return null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(column);
                    return cursor.getString(index);
                }
            } catch (Exception ex) {
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
