/*
 * Converts a content, document or file Uri into a filesystem path string. Google Photos content is
 * copied into a temporary media file, and that copy's path is returned. Other document Uris are
 * either mapped straight onto external storage or rewritten into a content query. Content Uris are
 * resolved through the DATA column, file Uris return their path, and anything else is handed to
 * File as a plain path.
 */
package com.lorlerel.manager.tools;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class PathUtil {

    @SuppressLint("NewApi")
    public static String getPath(final Context context, Uri uri) throws URISyntaxException, IOException {

        // If openInputStream returns null, the Uri falls through to the generic handling below.
        if(uri.toString().startsWith("content://com.google.android.apps.photos.content")) {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if(inputStream != null) {
                try {
                    File tempMediaFile = ImageTools.getTempMediaFile(false);
                    OutputStream output = new FileOutputStream(tempMediaFile);
                    try {
                        byte[] buffer = new byte[4 * 1024]; // or other buffer size
                        int read;

                        while ((read = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }

                        output.flush();
                        return tempMediaFile.getAbsolutePath();
                    } catch (IOException e) {
                        // A failed copy deletes the partial temp file before the exception is
                        // rethrown.
                        tempMediaFile.delete();
                        throw e;
                    } finally {
                        output.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
        }

        // DocumentsContract exists only from SDK 19. This guard is what the NewApi suppression
        // above relies on.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        String selection = null;
        String[] selectionArgs = null;
        // Uri is different in versions after KITKAT (Android 4.4), we need to
        // deal with different Uris.
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // For example, the document id "primary:DCIM/a.jpg" splits into "primary" and
                // "DCIM/a.jpg", giving the external storage directory plus "/DCIM/a.jpg". The
                // volume part is not used, and the id must contain a colon.
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // The document id must be numeric, or Long.valueOf throws NumberFormatException.
                // The rewritten Uri is then queried by the content branch below.
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // For example, "image:1234" queries the images table with _id=1234. For an unknown
                // type, the document Uri is kept but the _id selection is still applied.
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[] {
                        split[1]
                };
            }

        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            try {
                // Only the first row's DATA value is returned. When the query finds no rows,
                // control falls through to the File fallback at the end.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Reached by unrecognised schemes and by content queries with no rows. File resolves the
        // full Uri string against the working directory.
        return new File(uri.toString()).getAbsolutePath();
    }

    /**
     * @param uri
     *            The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri
     *            The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri
     *            The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
