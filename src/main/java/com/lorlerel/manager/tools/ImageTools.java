package com.lorlerel.manager.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import com.lorlerel.manager.R;
import com.lorlerel.manager.api.APIException;
import com.lorlerel.manager.api.APISingleton;
import com.lorlerel.manager.models.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Image files for the camera and gallery flows: temp files, resolving picked images to files,
 * scaling and rotating bitmaps, and uploading images as media. The upload and file methods block,
 * so they run on worker threads.
 */
public class ImageTools {

    /**
     * Longest side, in pixels, of an image prepared or edited here.
     */
    public static final int MAX_IMAGE_SIZE = 1600;

    private static final int JPEG_QUALITY = 90;

    /**
     * New empty file for an image. Camera output (true) goes to the app's external pictures
     * folder, which the FileProvider shares with the camera app; other copies (false) go to the
     * cache folder.
     */
    public static File getTempMediaFile(boolean forCamera) throws IOException {
        Context context = WineRing.getAppContext();
        File directory = forCamera ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : context.getCacheDir();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", directory);
    }

    /**
     * File-system path of a picked image. PathUtil resolves the uri first; when it gives no
     * readable file (providers without a file path), the image is copied into a temp file and that
     * path is returned.
     */
    public static String getRealPathFromURI(Uri uri) throws ImageException {
        Context context = WineRing.getAppContext();
        String path;
        try {
            path = PathUtil.getPath(context, uri);
        } catch (Exception e) {
            // PathUtil also fails with runtime exceptions, e.g. a provider without a data column.
            path = null;
        }

        if (path != null && new File(path).canRead()) {
            return path;
        }

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                throw new ImageException(context.getString(R.string.image_tools_read_error));
            }

            File file = getTempMediaFile(false);
            FileUtil.copy(inputStream, file);
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            throw new ImageException(context.getString(R.string.image_tools_read_error), e);
        }
    }

    /**
     * A picked image, upright and at most MAX_IMAGE_SIZE on its longest side, written to a new
     * temp file.
     */
    public static File getFileForUpload(Uri uri) throws ImageException {
        Bitmap bitmap = decodeBitmap(getRealPathFromURI(uri), MAX_IMAGE_SIZE);

        return saveBitmap(bitmap, newTempFile());
    }

    /**
     * A camera picture (JPEG bytes in the sensor's orientation), turned upright, cut to the
     * proportions of the on-screen label frame (width x height) together with its measure margin
     * on each side, scaled to at most MAX_IMAGE_SIZE and written to a new temp file. A frame that
     * is not laid out yet (0 size) leaves the picture uncut.
     */
    public static File getFileForUpload(byte[] data, int measureWidth, int measureHeight, int width, int height) throws ImageException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, MAX_IMAGE_SIZE);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new ImageException(WineRing.getAppContext().getString(R.string.image_tools_read_error));
        }

        bitmap = rotateBitmap(bitmap, getCameraRotation());

        if (width > 0 && height > 0) {
            bitmap = cropToProportions(bitmap, width + 2 * measureWidth, height + 2 * measureHeight);
        }

        return saveBitmap(scaleBitmap(bitmap, MAX_IMAGE_SIZE), newTempFile());
    }

    /**
     * Uploads the image as a new media without a position (POST media) and returns the server's
     * Media.
     */
    public static Media startUploadingImage(File file) throws ImageException, IOException, APIException {
        Response<Media> response = APISingleton.getService().uploadMedia(getImageBody(file)).execute();

        if (!response.isSuccessful()) {
            throw new APIException(response.errorBody());
        }

        return response.body();
    }

    /**
     * Uploads the image as a new media at the given position, e.g. "back" (POST media), and
     * returns the server's Media.
     */
    public static Media startUploadingImage(File file, String position) throws ImageException, IOException, APIException {
        RequestBody positionBody = RequestBody.create(MediaType.parse("text/plain"), position);
        Response<Media> response = APISingleton.getService().uploadImage(positionBody, getImageBody(file)).execute();

        if (!response.isSuccessful()) {
            throw new APIException(response.errorBody());
        }

        return response.body();
    }

    /**
     * The image at path, upright by its EXIF orientation and at most maxSize on its longest side.
     */
    public static Bitmap decodeBitmap(String path, int maxSize) throws ImageException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, maxSize);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new ImageException(WineRing.getAppContext().getString(R.string.image_tools_read_error));
        }

        return scaleBitmap(rotateBitmap(bitmap, getExifRotation(path)), maxSize);
    }

    /**
     * Turns the bitmap clockwise by degrees; 0 returns it unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG into file, replacing its content, and returns file.
     */
    public static File saveBitmap(Bitmap bitmap, File file) throws ImageException {
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output);
                output.flush();
            } finally {
                output.close();
            }
        } catch (IOException e) {
            throw new ImageException(WineRing.getAppContext().getString(R.string.image_tools_write_error), e);
        }

        return file;
    }

    /**
     * Clockwise turn that makes a picture of the first back camera upright for the display's
     * current rotation; the camera preview is turned by the same amount. 0 without a back camera.
     */
    public static int getCameraRotation() {
        int cameraOrientation = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera.open() opens the first back-facing camera, so that one's orientation is used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraOrientation = info.orientation;
                break;
            }
        }

        WindowManager windowManager = (WindowManager) WineRing.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        int displayRotation = windowManager.getDefaultDisplay().getRotation() * 90;

        return (cameraOrientation - displayRotation + 360) % 360;
    }

    private static File newTempFile() throws ImageException {
        try {
            return getTempMediaFile(false);
        } catch (IOException e) {
            throw new ImageException(WineRing.getAppContext().getString(R.string.image_tools_write_error), e);
        }
    }

    private static RequestBody getImageBody(File file) throws ImageException {
        if (file == null || !file.canRead()) {
            throw new ImageException(WineRing.getAppContext().getString(R.string.image_tools_read_error));
        }

        String mimeType = Tools.getMimeType(file.getAbsolutePath());
        if (mimeType == null || !mimeType.startsWith("image/")) {
            // Images written here are JPEGs.
            mimeType = "image/jpeg";
        }

        return RequestBody.create(MediaType.parse(mimeType), file);
    }

    /**
     * Largest power of two that keeps the longest side at or above maxSize, as BitmapFactory
     * wants; the rest is scaled by scaleBitmap.
     */
    private static int getSampleSize(int width, int height, int maxSize) {
        int sampleSize = 1;
        int longest = Math.max(width, height);
        while (longest / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }

        return sampleSize;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize) {
            return bitmap;
        }

        float scale = (float) maxSize / longest;

        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The largest centred part of the bitmap with the proportions width : height.
     */
    private static Bitmap cropToProportions(Bitmap bitmap, int width, int height) {
        float proportions = (float) width / height;
        int cropWidth = bitmap.getWidth();
        int cropHeight = bitmap.getHeight();

        if ((float) cropWidth / cropHeight > proportions) {
            cropWidth = Math.round(cropHeight * proportions);
        } else {
            cropHeight = Math.round(cropWidth / proportions);
        }

        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
    }

    private static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
            // No readable EXIF data: the image is taken as upright.
        }

        return 0;
    }
}
