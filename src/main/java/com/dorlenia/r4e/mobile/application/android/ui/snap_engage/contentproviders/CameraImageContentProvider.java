/*
 * Serves one fixed JPEG file from the app's private files directory through a content URI that
 * other apps can open for reading and writing. onCreate makes sure the file exists and builds
 * CONTENT_URI from a string resource if setContentURI has not already run. openFile ignores the
 * path the URI names and returns that same file. getType maps the URI's ending to a MIME type, and
 * query, insert, update and delete all throw.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dorlenia.r4e.mobile.application.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class CameraImageContentProvider extends ContentProvider {

    public static Uri CONTENT_URI;
    /**
     * Keys include the leading dot, because getType matches them with endsWith against the whole
     * URI string.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();

    public static final String IMAGE_NAME = "r4eNewImage.jpg";

    public static final String CROPPED_IMAGE_NAME = "r4eNewImage_cropped.jpg";
    static {
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(".png", "image/png");
        MIME_TYPES.put(".gif", "image/gif");
    }

    public static void setContentURI(Context context) {
        // The authority comes from a string resource, and the trailing slash leaves the URI with
        // an empty path.
        CONTENT_URI = Uri.parse("content://" + context.getString(R.string.camera_image_content_provider) + "/");
    }

    @Override
    public boolean onCreate() {
        try {
            File newFile = new File(getContext().getFilesDir(), IMAGE_NAME);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            // CONTENT_URI is static and may already have been set by a direct setContentURI call,
            // so it is only built here when still null. notifyChange below then gets a non-null
            // URI.
            if (CONTENT_URI == null) {
                setContentURI(getContext());
            }
            getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getType(Uri uri) {
        String url = uri.toString();
        // Matching is case-sensitive, so a URI ending in ".JPG" gets null. No key is a suffix of
        // another, so HashMap iteration order cannot change the result.
        for (String s : MIME_TYPES.keySet()) {
            if (url.endsWith(s))
                return MIME_TYPES.get(s);
        }
        return null;
    }

    //Here we are returning the image file.
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Neither the URI nor the requested mode selects the file. Every open gets IMAGE_NAME in
        // read-write mode.
        File f = new File(getContext().getFilesDir(), IMAGE_NAME);
        if (f.exists()) {
            return (ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE));
        }

        throw new FileNotFoundException(uri.getPath());
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The provider only hands out a file descriptor, so row-based access is rejected with a
        // RuntimeException here and in the three methods below.
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("Operation not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

}
