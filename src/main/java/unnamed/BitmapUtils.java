package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    /** 按 2 的幂采样解码, 使图片不小于 reqWidth x reqHeight 又不过大. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 照片 EXIF 里记录的旋转角度. */
    public static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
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
            Logger.logError(TAG, "read exif of " + path, e);
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        return scaleAndRotate(bitmap, Float.MAX_VALUE, degrees);
    }

    /** 旋转后宽度大于 width 时等比缩到 width. */
    public static Bitmap scaleAndRotate(Bitmap bitmap, float width, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        boolean quarter = Math.abs(degrees) % 180 == 90;
        float rotatedWidth = quarter ? bitmap.getHeight() : bitmap.getWidth();
        if (rotatedWidth > width) {
            matrix.postScale(width / rotatedWidth, width / rotatedWidth);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** 相册目录 Halo 下的新照片文件; 存储卡不可用时为 null. */
    public static File createImageFile() {
        File dir = pictureDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + name + ".jpg");
    }

    /** 相册里最新一张照片的缩略图. */
    public static Bitmap getLatestAlbumThumbnail(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(0),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } finally {
            cursor.close();
        }
    }

    /** 把拍下的照片登记到系统相册. */
    public static void saveToAlbum(String path, Context context) {
        try {
            File file = new File(path);
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, file.getName(), null);
        } catch (IOException e) {
            Logger.logError(TAG, "save " + path + " to album", e);
        }
    }

    /** 只删应用自己拍下的照片 (相册目录 Halo 下); 从相册选来的是用户自己的照片, 不删. */
    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && pictureDir().equals(new File(path).getAbsoluteFile().getParentFile())
                && new File(path).delete();
    }

    private static File pictureDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Halo");
    }

    /** 通讯录里联系人的头像; 没有头像时为 null. */
    public static Bitmap loadContactPhoto(String contactId, Context context) {
        if (TextUtils.isEmpty(contactId)) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Logger.logError(TAG, "close photo of " + contactId, e);
            }
        }
    }
}
