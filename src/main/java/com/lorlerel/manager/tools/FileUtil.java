package com.lorlerel.manager.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for documents picked through the system file picker: their display name, and a local
 * copy that can be sent as a multipart body.
 */
public class FileUtil {

    /**
     * Copies the document behind the uri into the app's cache directory, under its display name,
     * and returns the copy. An existing copy of the same name is overwritten.
     */
    public static File from(Context context, Uri uri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("Cannot open " + uri);
        }

        File file = new File(context.getCacheDir(), new File(getFileName(context, uri, true)).getName());
        copy(inputStream, file);
        return file;
    }

    /**
     * Writes the stream into the file and closes the stream; a partial copy is not left behind.
     */
    static void copy(InputStream inputStream, File file) throws IOException {
        OutputStream output;
        try {
            output = new FileOutputStream(file);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[4 * 1024];
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            output.close();
            inputStream.close();
        }
    }

    /**
     * The name the provider shows for the document, or the uri's last path segment when the
     * provider gives none. Without the extension when withExtension is false, e.g. "wines.csv"
     * gives "wines"; a name without a dot, or starting with its only dot, is returned whole.
     */
    public static String getFileName(Context context, Uri uri, boolean withExtension) {
        String name = null;

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameColumn != -1) {
                        name = cursor.getString(nameColumn);
                    }
                }
                cursor.close();
            }
        }

        if (Tools.isNullOrWhitespace(name)) {
            name = uri.getLastPathSegment();
            // A path segment may still carry directories, e.g. "primary:Download/wines.csv".
            if (name != null) {
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
            }
        }

        if (Tools.isNullOrWhitespace(name)) {
            name = "file";
        }

        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }

        return name;
    }
}
