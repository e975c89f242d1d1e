package com.obvalin.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or picks one from the gallery into one working file under the
 * app's files folder, and compresses it into a new JPEG there for upload. The result of the
 * camera or gallery comes back to the activity's onActivityResult under the request codes set
 * here (301 camera and 302 gallery unless set otherwise); the working file and the codes are
 * shared by all instances, so an instance made after a permission result or a recreated activity
 * finishes the request another one started. Without the camera permission it is asked for under
 * request code 2, whose result the activity hands back to startCamera.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    private static final int PERMISSION_CAMERA = 2;
    private static final String IMAGES_FOLDER = "images";
    private static final String WORKING_FILE = "picked_image.jpg";
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    private static int cameraRequestCode = 301;
    private static int galleryRequestCode = 302;

    private final Activity activity;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    public void setCameraRequestCode(int requestCode) {
        cameraRequestCode = requestCode;
    }

    public void setGalleryRequestCode(int requestCode) {
        galleryRequestCode = requestCode;
    }

    public void showImageChooser() {
        showImageChooser(301, 302);
    }

    public void showImageChooser(int cameraRequestCode, int galleryRequestCode) {
        setCameraRequestCode(cameraRequestCode);
        setGalleryRequestCode(galleryRequestCode);
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startCamera();
                        } else {
                            openGallery();
                        }
                    }
                })
                .show();
    }

    public void openCamera(int requestCode) {
        setCameraRequestCode(requestCode);
        startCamera();
    }

    public void startCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return;
        }
        File file = getWorkingFile();
        // An earlier picture must not be taken for this one if the camera writes nothing.
        file.delete();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, cameraRequestCode);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * Copies a picked image into the working file.
     */
    public void copyFileFromUri(Uri uri) throws IOException {
        InputStream input = activity.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream output = new FileOutputStream(getWorkingFile());
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            input.close();
            output.close();
        }
    }

    /**
     * Scales the working image down to at most 1280 px a side, turns it upright and saves it as a
     * new JPEG. Returns the new file's path, or null when there is no readable image.
     */
    public String compressImage() {
        File source = getWorkingFile();
        if (!source.exists() || source.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        bitmap = scaleAndRotate(bitmap, getRotation(source));

        File target = new File(source.getParentFile(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream output = new FileOutputStream(target);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, output)) {
                    return null;
                }
            } finally {
                output.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "compressImage: " + e.getMessage());
            return null;
        }
        return target.getAbsolutePath();
    }

    private File getWorkingFile() {
        File folder = new File(activity.getFilesDir(), IMAGES_FOLDER);
        folder.mkdirs();
        return new File(folder, WORKING_FILE);
    }

    private static int getRotation(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap scaleAndRotate(Bitmap bitmap, int rotation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        if (scale == 1f && rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
