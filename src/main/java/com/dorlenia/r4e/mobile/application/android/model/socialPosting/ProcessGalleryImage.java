/*
 * Turns a gallery pick into a local image path and hands it to a ResponseListener. processImage
 * strips a file scheme, resolves other content URIs through the MediaStore DATA column, and sends
 * known provider URIs to one of two copy routines that write the image into the app's files
 * directory. The copy routines and the local-path case end in process, which passes mImagePath to
 * onRequestComplete; empty results and copy exceptions call onError(0, "") instead. mImagePath and
 * mImageUri are rewritten as these steps run, and all work, file I/O included, happens on the
 * thread that calls processImage.
 */
package com.dorlenia.r4e.mobile.application.android.model.socialPosting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessGalleryImage {

    /**
     * Every copy uses this one base name, so a new copy overwrites the earlier file with the same
     * extension.
     */
    private static final String IMAGE_NAME = "r4eNewImage";
    private static final String IMAGETYPE = ".jpg";
    private static final String IMAGE_NAME_WITH_EXTENSION = IMAGE_NAME + IMAGETYPE;

    /**
     * Starts as the picked URI string, then holds the resolved path or the local copy's path;
     * process reports the last value.
     */
    private String mImagePath;
    private Uri mImageUri;
    private Context mContext;
    /**
     * May be null; each callback site checks it first, and results are then dropped silently.
     */
    ResponseListener<String> mListener;

    public ProcessGalleryImage(Context context, Uri imageURi, ResponseListener<String> listener) {
        this.mContext = context;
        this.mImageUri = imageURi;
        mListener = listener;
    }

    /**
     * Gets the file path according to the Uri generated from Gallery
     */
    private String getAbsolutePath() {
        // DISPLAY_NAME is requested as well, but only the DATA column is read below.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};

        // Handle Gallery3d Uri's
        if (mImageUri.toString().startsWith("content://com.android.gallery3d.provider")) {
            // Rewrites the gallery3d authority so the URI matches the first pass-through prefix
            // tested below; mImageUri keeps the rewritten form.
            String uriString = mImageUri.toString();
            uriString = uriString.replace("com.android.gallery3d", "com.google.android.gallery3d");
            mImageUri = Uri.parse(uriString);
        }

        String imagePath = null;
        String uri = mImageUri.toString();

        if (uri.startsWith("content://com.google.android.gallery3d")
            || uri.startsWith("content://com.google.android.apps.photos.content")
            || uri.startsWith("content://com.android.providers.media.documents")
            || uri.startsWith("content://com.google.android.apps.docs.storage")
            || uri.startsWith("content://com.microsoft.skydrive.content.external")) {
            // These providers give no DATA path, so the content URI itself is returned and
            // processImage later copies it.
            imagePath = uri;
        } else {
            // Other content URIs are queried for their DATA column. A null value, a null cursor
            // or one without rows reaches processImage as null, which reports it as an error.
            Cursor cursor = mContext.getContentResolver().query(mImageUri, projection, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // Throws IllegalArgumentException if the provider has no DATA column.
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    imagePath = cursor.getString(columnIndex);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return imagePath;
    }

    /**
     * This is the entry point to handle the Gallery Selection
     */
    public void processImage() {

        // Handle Gallery selected Images
        mImagePath = buildUri(mImageUri.toString());
        // Only content URIs need a lookup; a file path such as /sdcard/a.jpg goes straight to the
        // checks below.
        if (mImagePath != null && mImagePath.startsWith("content:")) {
            // Finds the path from ContentURi
            mImagePath = getAbsolutePath();
        }
        // Covers a null from getAbsolutePath and an empty picked URI. A path starting with http
        // gets no callback at all.
        if (TextUtils.isEmpty(mImagePath)) {
            if(mListener != null) {
                mListener.onError(0, "");
            }
        } else if (mImagePath.startsWith("http")) {
            // Web URLs are not handled
        } else {
            // URL resolved to a content url from the gallery
            if (mImagePath.startsWith("content://com.google.android.gallery3d")
                || mImagePath.startsWith("content://com.microsoft.skydrive.content.external")) {
                // This route opens a stream and names the copy with the default .jpg name.
                processPicasaImage(mImagePath, IMAGETYPE);
            } else if (mImagePath.startsWith("content://com.google.android.apps.photos.content")
                || mImagePath.startsWith("content://com.android.providers.media.documents")
                || mImagePath.startsWith("content://com.google.android.apps.docs.storage")) {
                // This route opens a file descriptor and names the copy from the extension of the
                // provider's display name.
                processGooglePhotosMedia(mImagePath, IMAGETYPE);
            } else {
                // Local file path
                process();
            }
        }
    }

    private String buildUri(String uri) {
        // Strip the file scheme to get a plain path
        if (uri.startsWith("file://")) {
            uri = uri.substring(7);
        }
        return uri;
    }

    /**
     * Reports the resolved image path to the listener.
     */
    private void process() {
        if (!isSupportedMimeType()) {
            if(mListener != null) {
                mListener.onError(0, "");
                return;
            }
        }
        if(mListener != null) {
            // Hands over the final path, which is either the original local path or the copy in
            // the files directory.
            mListener.onRequestComplete(mImagePath);
        }
    }

    private boolean isSupportedMimeType() {
        return true;
    }

    private void processGooglePhotosMedia(String contentUri, String imagetype) {
        // Make a guess for the image extension.
        String check = checkExtension(Uri.parse(contentUri));
        // A display name "photo.png" gives ".png". An empty result, or one holding a path
        // separator that would lead out of the files directory, falls back to imagetype.
        String extension = (!TextUtils.isEmpty(check) && !check.contains(File.separator)) ? "." + check : imagetype;
        try {
            // The target path is set before copying so that process reports the copy, not the
            // content URI.
            mImagePath = getLocalFilePath(extension);
            ContentResolver resolver = mContext.getContentResolver();
            // Throws FileNotFoundException when the provider cannot open the URI; the first catch
            // turns that into onError.
            ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(Uri.parse(contentUri), "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            InputStream inputStream = new FileInputStream(fileDescriptor);
            BufferedInputStream reader = new BufferedInputStream(inputStream);
            OutputStream output = new BufferedOutputStream(new FileOutputStream(mImagePath));
            byte[] buffer = new byte[2048];
            int byteCount = 0;

            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while ((byteCount = reader.read(buffer)) > 0) {
                output.write(buffer, 0, byteCount);
            }

            // Closing before process ensures the file is complete when the listener gets its path.
            output.flush();
            output.close();
            inputStream.close();
            parcelFileDescriptor.close();
            process();
        } catch (FileNotFoundException e) {
            if(mListener != null) {
                mListener.onError(0, "");
            }
        } catch (Exception e) {
            if(mListener != null) {
                mListener.onError(0, "");
            }
        }
    }

    private void processPicasaImage(String contentUri, String imageType) {
        try {
            // A FileNotFoundException here, or any later exception during the copy, ends in
            // onError(0, "") and skips process.
            InputStream inputStream = mContext.getContentResolver().openInputStream(Uri.parse(contentUri));

            // An empty extension selects the default name r4eNewImage.jpg.
            mImagePath = getLocalFilePath("");

            BufferedOutputStream streamOut = new BufferedOutputStream(new FileOutputStream(mImagePath));
            byte[] buffer = new byte[2048];

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                streamOut.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            streamOut.close();
            process();
        } catch (final FileNotFoundException ex) {
            if(mListener != null) {
                mListener.onError(0, "");
            }
        } catch (Exception ex) {
            if(mListener != null) {
                mListener.onError(0, "");
            }
        }
    }

    /**
     * Returns the text after the first dot of the first row's display name, or an empty string
     * when the query gives no row. For example a.b.jpg gives b.jpg, and a name with no dot such as
     * photo gives the whole name, because indexOf returns -1 and -1 + 1 is 0.
     */
    public String checkExtension(Uri contentUri) {
        // Finds the extension from the display name
        String extension = "";
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor cur = contentResolver.query(contentUri, null, null, null, null);

        try {
            if (cur != null && cur.moveToFirst()) {
                String filename = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                extension = filename.substring(filename.indexOf(".") + 1);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return extension;
    }


    private String getLocalFilePath(String extension) {
        // Path of the local copy in the app's files directory

        if (extension != null && !extension.isEmpty()) {
            // Joins the files directory, a separator, the base name and the extension; with .png
            // the path ends in r4eNewImage.png, while null or empty gives r4eNewImage.jpg.
            return mContext.getFilesDir() + File.separator + IMAGE_NAME + extension;
        } else {

            return mContext.getFilesDir() + File.separator + IMAGE_NAME_WITH_EXTENSION;
        }
    }
}
