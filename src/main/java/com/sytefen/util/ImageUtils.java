/*
 * Reads an image's rotation and capture date from the media content provider or from a file's EXIF
 * data, saves and loads bitmaps on disk, and rewrites image URLs into thumbnail forms. The URL
 * helpers read width and height from the last two underscore-separated fields before a size
 * marker. They then pick a normal, long-width or long-height suffix from the ratio of the two.
 * parsePicInfo and buildPicInfo share this parsing, but only parsePicInfo passes the sizes through
 * fillPicInfo to get display dimensions. The static string fields are only read here, never
 * changed.
 */
package com.sytefen.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * imageUri must carry a scheme, because getScheme() is dereferenced directly. A "content" URI
     * uses the ORIENTATION column of the first row, and a "file" URI maps its EXIF orientation tag
     * through orientationToDegrees. Any other scheme, an empty cursor or an EXIF read error yields
     * 0.
     */
    public static float getRotation(Context ctx, Uri imageUri) {
        float rotation = 0;

        if (imageUri.getScheme().equals("content")) {
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor c = ctx.getContentResolver().query(imageUri, projection, null, null, null);
            if (c.moveToFirst()) {
                rotation = c.getInt(0);
            }
            c.close();
        } else if (imageUri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                rotation = (int) orientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException e) {
                Log.e("ImageRotate", "Error checking exif", e);
            }
        }

        return rotation;
    }

    /**
     * A fileName ending in ".png" (case-sensitive) is written as PNG and anything else as JPEG, at
     * the given quality. Missing directories are created first. The result is false for a null
     * bitmap, an empty path or name, or any error thrown while writing.
     */
    public static boolean saveBitmap(String storePath, String fileName, Bitmap bmp,
                                     int quality) {

        boolean saved = false;

        if (bmp == null || TextUtils.isEmpty(storePath) || TextUtils.isEmpty(fileName)) {
            return saved;
        }

        boolean bPng = false;
        if (fileName.endsWith(".png")) {
            bPng = true;
        }

        File fPath = new File(storePath);
        if (!fPath.exists()) {
            fPath.mkdirs();
        }

        File saveFile = new File(storePath, fileName);
        boolean bNew = true;
        // When the target already exists, the bitmap goes to a sibling ".tmp" file, deleted first.
        // That file is renamed over the target only after a successful write, so a failed write
        // leaves the old file untouched.
        if (saveFile.exists()) {
            bNew = false;
            saveFile = new File(storePath, fileName + ".tmp");
            saveFile.delete();
        }

        FileOutputStream fos = null;
        boolean bOK = false;
        try {
            fos = new FileOutputStream(saveFile);
            if (bPng) {
                bmp.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            }
            // These flags are set once compress returns without throwing; its boolean result is
            // not checked.
            bOK = true;
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                    // The rename runs only after close, so the temp file is complete before it
                    // replaces the target.
                    if (!bNew && bOK) {
                        saveFile.renameTo(new File(storePath, fileName));
                    }
                }
            } catch (IOException e) {
            }
        }
        return saved;
    }

    /**
     * Returns null when the file is missing or decoding throws anything. decodeStream is told to
     * close the stream itself.
     */
    public static Bitmap loadBitmap(String filePath) {
        Bitmap bm = null;
        FileInputStream fs = null;
        File bmFile = new File(filePath);
        if (bmFile.exists()) {
            try {
                fs = new FileInputStream(bmFile);
                bm = decodeStream(fs, true);
            } catch (Exception e) {
            } catch (Throwable e) {
            }
        }
        return bm;
    }

    // decode bm from file, retrying the decode up to 20 times on failure.
    public static Bitmap decodeStream(FileInputStream fs, boolean bCloseAfterDecode)
            throws Exception {

        // A bounds-only decode comes first. An outWidth or outHeight of -1 means the header could
        // not be parsed, so the input is rejected before any pixel memory is used.
        FileDescriptor fd = fs.getFD();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFileDescriptor(fd, null, opts);
        if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
            if (bCloseAfterDecode)
                fs.close();
            throw new Exception("invalid bitmap file: " + fs.toString());
        }

        int index = 1;
        int maxindex = Math.max(index, 20);
        // Tries inSampleSize 1 through 20, since maxindex is always 20. Each failure, including
        // OutOfMemoryError, moves to a larger sample size, which decodes a smaller bitmap (2 gives
        // half the width and height). A full-size decode that runs out of memory can therefore
        // succeed on a later pass.
        for (int i = index; i <= maxindex; i += 1) {
            try {
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = i;
                opts.inDither = false;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bm = BitmapFactory.decodeFileDescriptor(fd, null, opts);
                if (null != bm) {
                    if (bCloseAfterDecode)
                        fs.close();
                    return bm;
                }
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            } catch (Throwable e) {
            }
        }
        // Reached after all 20 attempts return null or throw.
        if (bCloseAfterDecode)
            fs.close();
        throw new Exception("invalid bitmap file");
    }

    /**
     * A "content" URI reads DATE_TAKEN as a millisecond timestamp. A "file" URI parses the EXIF
     * TAG_DATETIME text with the "yyyy:MM:dd HH:mm:ss" pattern in the default time zone. A missing
     * row, a null column, a missing tag (parse(null) throws and is caught) or another scheme
     * yields null.
     */
    public static Date getExifDate(Context ctx, Uri imageUri) {
        Date date = null;

        if (imageUri.getScheme().equals("content")) {
            String[] projection = { MediaStore.Images.ImageColumns.DATE_TAKEN };
            Cursor c = ctx.getContentResolver().query(imageUri, projection, null, null, null);

            if (c.moveToFirst() && !c.isNull(0)) {
                Log.i("ImageUtil", String.format("%s", c.getString(0)));
                date = new Date(c.getLong(0));
            }
            c.close();

        } else if (imageUri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(exif.getAttribute(ExifInterface.TAG_DATETIME));
            } catch (Exception e) {
                Log.e("ImageUtil", "Error checking exif dateTime", e);
            }
        }

        return date;
    }

    /**
     * Only the three pure rotations map to degrees. NORMAL, flips and transposes all give 0.
     */
    private static float orientationToDegrees(int orientation) {
        float degree = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degree = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degree = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degree = 270;
        }
        return degree;
    }

    /**
     * A rotation of 0 leaves the matrix as identity. For 90 or 270 the returned bitmap has width
     * and height swapped, and filtering is on so the rotated pixels are smoothed.
     */
    public static Bitmap rotateBitmap(Context context, Uri mImageUri, Bitmap bmp) {
        Matrix matrix = new Matrix();
        float rotation = ImageUtils.getRotation(context, mImageUri);
        if (rotation != 0) {
            matrix.preRotate(rotation);
        }
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Each constant holds three thumbnail suffixes, chosen by aspect ratio in parsePicInfo and
     * buildPicInfo. The constructor overwrites the field initializers.
     */
    public enum ImagePlot {
        /**
         * 朋友圈缩略图格式特殊
         */
        Post(".336x336.jpg", ".336x112xz.jpg", ".112x336xz.jpg"),
        Default(".320x320.jpg", ".160x240xz.jpg", ".160x240xz.jpg"),
        Grid(".180x180.jpg", ".160x240xz.jpg", ".160x240xz.jpg");

        public String normal = ".336x336.jpg";
        public String longWidth = ".336x112xz.jpg";
        public String longHeight = ".112x336xz.jpg";


        ImagePlot(String normal, String longWidth, String longHeight) {
            this.normal = normal;
            this.longHeight = longHeight;
            this.longWidth = longWidth;
        }
    }

    /**
     * Holds a rewritten URL plus display width and height; 0 means no size was set.
     */
    public static class PicInfo {
        public String url;
        public int width = 0;
        public int height = 0;
    }

    private static final String SEPARATOR = "_";
    private static final String LONG_SUFFIX_TAG = "xz";
    private static final String SIZE_SEPARATOR = "x";
    /**
     * The text before this marker is expected to end in "_width_height".
     */
    private static String DEFAULT_THUMB_SUFFIX = ".200x200.jpg";
    private static String DOT = ".";
    private static String AVATAR_SMALL_MARK = ".50x50.";
    private static String AVATAR_MARK = ".60x60.";
    private static String COVER_SUFFIX = ".560x370x75x2.jpg";

    public static PicInfo getPicInfo(String picUrl) {

        return parsePicInfo(picUrl, ImagePlot.Default);
    }

    /**
     * Example: "a_640_2400.200x200.jpg" splits into "a", "640" and "2400", so width is 640 and
     * height is 2400. Since 2400/640 = 3.75 > 3, longHeight is appended, and with Default the URL
     * becomes "a_640_2400.160x240xz.jpg". fillPicInfo then sets 240x320 because height ≥ width.
     * Non-numeric size fields throw and make the result null.
     */
    public static PicInfo parsePicInfo(String picUrl,ImagePlot imagePlot) {
        try {
            PicInfo picInfo = new PicInfo();
            if (!TextUtils.isEmpty(picUrl) && picUrl.contains(DEFAULT_THUMB_SUFFIX)) {
                String[] picStr = picUrl.split(DEFAULT_THUMB_SUFFIX)[0].split(SEPARATOR);
                int n = picStr.length;
                if (n >= 3) {
                    int PIC_WIDTH = Integer.valueOf(picStr[picStr.length - 2]);
                    int PIC_HIGTH = Integer.valueOf(picStr[n - 1]);
                    StringBuilder sb = new StringBuilder();
                    // Joining the fields back with the separator rebuilds the prefix, so only the
                    // size marker is replaced.
                    for (int i = 0; i < n; i++) {
                        sb.append(picStr[i]);
                        if (i != n - 1) {
                            sb.append(SEPARATOR);
                        }
                    }
                    if ((float) PIC_HIGTH / PIC_WIDTH > 3) {
                        sb.append(imagePlot.longHeight);
                    } else if ((float) PIC_WIDTH / PIC_HIGTH > 3) {
                        sb.append(imagePlot.longWidth);
                    } else {
                        sb.append(imagePlot.normal);
                    }

                    picUrl = sb.toString();
                    fillPicInfo(picInfo, PIC_WIDTH, PIC_HIGTH,imagePlot);
                } else {
                    // Fewer than three fields give a fixed 120x120 and leave the URL unchanged.
                    picInfo.width = 120;
                    picInfo.height = 120;
                }
            } else if (isLocalImage(picUrl)) {
                if(imagePlot == ImagePlot.Post) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    String localPath = picUrl.startsWith("file://") ? Uri.parse(picUrl).getPath() : picUrl;
                    BitmapFactory.decodeFile(localPath, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    fillPicInfo(picInfo, width, height,imagePlot);
                }else {
                    picInfo.width = 240;
                    picInfo.height = 320;
                }
            } else {
                picInfo.width = 120;
                picInfo.height = 120;
            }
            picInfo.url = picUrl;
            return picInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PicInfo buildPicInfo(String picUrl,ImagePlot imagePlot) {
        try {
            PicInfo picInfo = new PicInfo();
            int PIC_HIGTH = 0;
            int PIC_WIDTH = 0;
            if (!TextUtils.isEmpty(picUrl) && picUrl.contains(DEFAULT_THUMB_SUFFIX)) {
                String[] picStr = picUrl.split(DEFAULT_THUMB_SUFFIX)[0].split(SEPARATOR);
                int n = picStr.length;
                if (n >= 3) {
                    PIC_WIDTH = Integer.valueOf(picStr[picStr.length - 2]);
                    PIC_HIGTH = Integer.valueOf(picStr[n - 1]);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < n; i++) {
                        sb.append(picStr[i]);
                        if (i != n - 1) {
                            sb.append(SEPARATOR);
                        }
                    }
                    if ((float) PIC_HIGTH / PIC_WIDTH > 3) {
                        sb.append(imagePlot.longHeight);
                    } else if ((float) PIC_WIDTH / PIC_HIGTH > 3) {
                        sb.append(imagePlot.longWidth);
                    } else {
                        sb.append(imagePlot.normal);
                    }

                    picUrl = sb.toString();
                    picInfo.width = PIC_WIDTH;
                    picInfo.height = PIC_HIGTH;
                }
            } else if (isLocalImage(picUrl)) {
                if(imagePlot == ImagePlot.Post) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picUrl, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    PIC_HIGTH = height;
                    PIC_WIDTH = width;
                }
            }
            // Both branches meet here, so this assignment is the one that counts.
            picInfo.width = PIC_WIDTH;
            picInfo.height = PIC_HIGTH;
            picInfo.url = picUrl;
            return picInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns without touching picInfo only when both sizes are ≤ 0. For Post, a ratio over 3
     * gives a fixed 112x336 or 336x112 strip; otherwise the longer side becomes 336 and the aspect
     * ratio is kept. Example: width 1000 and height 750 give scole2 = 0.336, so the result is
     * 336x252. Every other plot gets 240x320 for portrait or square, and 320x240 for landscape.
     */
    public static void fillPicInfo(PicInfo picInfo, int PIC_WIDTH, int PIC_HIGTH,ImagePlot plot) {
        if (PIC_WIDTH <= 0 && PIC_HIGTH <= 0) {
            return;
        }
        if (plot == ImagePlot.Post) {
            // A zero width with a positive height divides to Infinity, which is > 3, so that case
            // becomes a 112x336 strip.
            if ((float) PIC_HIGTH / PIC_WIDTH > 3) {
                PIC_HIGTH = 336;
                PIC_WIDTH = 112;
            } else if ((float) PIC_WIDTH / PIC_HIGTH > 3) {
                PIC_HIGTH = 112;
                PIC_WIDTH = 336;
            } else {
                if (PIC_HIGTH == 0 || PIC_WIDTH == 0) {
                    PIC_HIGTH = 120;
                    PIC_WIDTH = 120;
                } else {
                    float scole1 = 336f / PIC_HIGTH;
                    float scole2 = 336f / PIC_WIDTH;
                    if (PIC_HIGTH >= PIC_WIDTH) {
                        PIC_HIGTH = 336;
                        PIC_WIDTH = Float.valueOf(PIC_WIDTH * scole1).intValue();
                    } else if (PIC_WIDTH > PIC_HIGTH) {
                        PIC_WIDTH = 336;
                        PIC_HIGTH = Float.valueOf(PIC_HIGTH * scole2).intValue();
                    }
                }

            }
        } else { // default
            if (PIC_HIGTH >= PIC_WIDTH) {
                PIC_HIGTH = 320;
                PIC_WIDTH = 240;
            } else if (PIC_WIDTH > PIC_HIGTH) {
                PIC_WIDTH = 320;
                PIC_HIGTH = 240;
            } else {
                PIC_HIGTH = 120;
                PIC_WIDTH = 120;
            }
        }

        picInfo.width = PIC_WIDTH;
        picInfo.height = PIC_HIGTH;
    }

    public static boolean isLocalImage(String picUrl) {

        return !TextUtils.isEmpty(picUrl) && (picUrl.contains("com.alibaba.android.babylon") || picUrl.startsWith("file://"));
    }

    /**
     * toThumbnailUrl rewrites only URLs that start with this prefix.
     */
    public static final String IMAGE_HOST = "http://i01.images.example/";
    private static final String TFS_PATH = "/tfs/";
    /**
     * Matches an existing size suffix such as ".200x200.jpg" or ".160x240xz.gif".
     */
    private static final String THUMB_PATTERN = "\\.\\d+x\\d+(xz)?\\.(jpg|gif)";
    public static final int MAX_WIDTH = 800;
    public static final int MAX_HEIGHT = 1280;
    public static final double SCALE_RATIO =0.875;

    public static  String getCoverUrl(String imageUrl) {
        return toThumbnailUrl(imageUrl, 560, 370);
    }

    /**
     * 是否为TFS图片
     *
     * @param imageUrl
     * @return
     */
    public static boolean isTfsUrl(String imageUrl) {
        if (imageUrl == null) {
            return false;
        }
        return imageUrl.contains(TFS_PATH);
    }

    /**
     * 根据原图地址获取缩略图地址
     *
     * @param imageUrl 原图地址
     * @param expectedWidth 缩略图宽度
     * @param expectedHeight 缩略图高度
     * @return 缩略图地址
     * @note 本地图片不做处理
     */
    public static String toThumbnailUrl(String imageUrl, int expectedWidth, int expectedHeight) {
        // A null URL gives "", and URLs with no '/' or from another host come back unchanged.
        // fileName keeps its leading '/', which the final concatenation relies on.
        if (imageUrl == null) {
            return "";
        }

        int last = imageUrl.lastIndexOf('/');
        if (last < 0 || !imageUrl.startsWith(IMAGE_HOST)) {
            return imageUrl;
        }

        String fileName = imageUrl.substring(last);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String tempUrl = null;
        int firstDotPosition = fileName.indexOf(DOT);

        // 对于tfs图片，对图片名称进行特殊处理
        if (imageUrl.contains(TFS_PATH)) {
            // If splitting on THUMB_PATTERN changed the name, parts[0] is the name before the
            // existing size suffix. Otherwise the last extension is cut off.
            String[] parts = fileName.split(THUMB_PATTERN);
            // 已经在文件名称后加过后缀
            if (parts != null && parts.length > 0 && !fileName.equals(parts[0])) {
                tempUrl = parts[0];
            } else { // 找到最后一个点，截取前面部分
                int lastDot = fileName.lastIndexOf(DOT);
                if (lastDot > 0) {
                    tempUrl = fileName.substring(0, lastDot);
                }
            }
        }

        // A name with no dot is returned unchanged, even after the TFS_PATH branch has run.
        if (firstDotPosition < 0) {
            return imageUrl;
        }

        // 原图后缀
        String suffix = fileName.substring(fileName.lastIndexOf(DOT));
        String thumbnailSuffix = DOT + expectedWidth + SIZE_SEPARATOR + expectedHeight + suffix;

        // 尚未得到name时，截取第一个.前面的内容作为name
        if (tempUrl == null) {
            tempUrl = fileName.substring(0, firstDotPosition);
        }

        // 窄长图片处理
        boolean isLongImage = false;
        // Example: "/abc_600_1500.jpg" gives the name "/abc_600_1500", with width 600 and height
        // 1500. Integer division 1500/600 = 2 marks it long, so a 560x370 request becomes
        // "/abc_600_1500.560x370xz.jpg". For positive sizes, the test holds exactly when height ≥
        // 2 × width.
        String[] picStr = tempUrl.split(SEPARATOR);
        if (picStr.length >= 3) {
            try {
                int width = Integer.parseInt(picStr[picStr.length - 2]);
                int height = Integer.parseInt(picStr[picStr.length - 1]);

                // 高/宽大于等于2
                isLongImage = height / width >= 2 ? true : false;
            } catch (NumberFormatException nfe) {
                isLongImage = false;
            }
        }

        if (isLongImage) {
            // 如果为窄长图
            tempUrl += DOT + expectedWidth + SIZE_SEPARATOR + expectedHeight
                    + LONG_SUFFIX_TAG + suffix;
        } else {
            // 其它图片
            tempUrl += thumbnailSuffix;
        }

        return imageUrl.substring(0, last) + tempUrl;
    }

    /**
     * With more than three underscore fields before ".200x200.jpg", the first four are kept and
     * COVER_SUFFIX is appended. Example: "a_b_640_480.200x200.jpg" becomes
     * "a_b_640_480.560x370x75x2.jpg". Fields after the fourth are dropped, and exactly three
     * fields leave the URL unchanged.
     */
    public static String toFixedSizeUrl(String picUrl){
        try{
            if(!TextUtils.isEmpty(picUrl) && picUrl.contains(DEFAULT_THUMB_SUFFIX)) {
                String[] picStr = picUrl.split(DEFAULT_THUMB_SUFFIX)[0].split(SEPARATOR);
                if (picStr.length > 3) {
                    picUrl = picStr[0] + SEPARATOR + picStr[1]+SEPARATOR+picStr[2]+SEPARATOR+picStr[3]+COVER_SUFFIX;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return picUrl;
    }

    /**
     * Replaces each size mark with a single dot, so "x.60x60.jpg" becomes "x.jpg". Both marks are
     * checked in turn.
     */
    public static String stripAvatarMark(String avatarUrl) {
        if(!TextUtils.isEmpty(avatarUrl)){
            if(avatarUrl.contains(AVATAR_SMALL_MARK)){
                avatarUrl = avatarUrl.replace(AVATAR_SMALL_MARK,DOT);
            }
            if(avatarUrl.contains(AVATAR_MARK)){
                avatarUrl = avatarUrl.replace(AVATAR_MARK,DOT);
            }
        }
        return avatarUrl;
    }
}
