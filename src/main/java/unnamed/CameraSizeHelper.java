/*
 * Chooses camera sizes from lists the camera reports. findBestSize returns the size whose
 * width/height ratio is closest to a requested one, swapping the requested sides in portrait. The
 * preview and picture finders sort the caller's list by ascending width through one shared
 * comparator and keep sizes wider than a target whose ratio is within 0.1 of 1.77. getInstance
 * creates its singleton lazily without synchronization.
 */
package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.sytefen.view.CameraPreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机预览及拍摄照片最终尺寸
 */
public class CameraSizeHelper {
    private static final String TAG = CameraPreview.class.getSimpleName();
    private static CameraSizeHelper sInstance;

    private SizeComparator sizeComparator = new SizeComparator();

    public static CameraSizeHelper getInstance(){
        if(sInstance == null ){
            sInstance = new CameraSizeHelper();
        }
        return sInstance;
    }

    /**
     * 获取横竖屏之间的最合适的相机尺寸
     */
    public  static Camera.Size findBestSize( List<Camera.Size> mPreviewSizeList ,boolean isPortrait,int with, int height) {

        int reqPreviewWidth; // requested width in terms of camera hardware
        int reqPreviewHeight; // requested height in terms of camera hardware

        // In portrait the request is put in landscape order: a 1080x1920 view becomes 1920x1080,
        // ratio about 1.778, which a 1280x720 size matches and 640x480 (1.333) misses.
        if ( isPortrait ) {
            reqPreviewWidth = height;
            reqPreviewHeight = with;
        } else {
            reqPreviewWidth = with;
            reqPreviewHeight = height;
        }

        // Adjust surface size with the closest aspect-ratio
        float reqRatio = ((float) reqPreviewWidth) / reqPreviewHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize = null;
        for (Camera.Size size : mPreviewSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(reqRatio - curRatio);
            // Strict less-than keeps the earliest of equally close sizes; an empty list leaves
            // retSize null.
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }

        return retSize;
    }

    // sort
    public class SizeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
        }

        public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
            // Orders by width only, so sizes with equal widths compare as equal and keep their
            // relative order under the stable Collections.sort.
            return lhs.width == rhs.width ? 0 :
                    lhs.width > rhs.width ? 1 : -1;
        }
    }

    /**
     * 设置预览尺寸
     */
    public Camera.Size findPreviewSize(List<Camera.Size> list ,int w ) {

        // Sorts the caller's list in place, changing its order for the caller too.
        Collections.sort(list,sizeComparator); // 排序

        //得到最接近想要的尺寸
        int targetPreviewSizeWidth = w;
        final List<Camera.Size> bestChooseSize = new ArrayList<Camera.Size>();
        int i = 0;
        for (Camera.Size s : list) {
            if (s.width > targetPreviewSizeWidth &&  this.isAspectRatioMatch(s,1.77f)) {
                Log.i(TAG, "最终设置预览尺寸:" + "w = " + s.width + "h = " + s.height);
                bestChooseSize.add(s);
            }
             i++;
        }
        // Ascending order makes the last collected match the widest: with 16:9 widths 1280 and
        // 1920 and w = 1000, both qualify and 1920 is returned; no match gives null.
        return bestChooseSize.size() > 0 ? bestChooseSize.get(bestChooseSize.size() - 1) : null ;
    }
    /**
     * 设置图片尺寸
     */
    public Camera.Size findPictureSize(List<Camera.Size> list ,int w ) {

        Collections.sort(list,sizeComparator); // 排序

        //得到最接近想要的尺寸
        int targetPreviewSizeWidth = w;
        int i = 0 ;
        for (Camera.Size s : list) {
            // Stops at the first match, which is the narrowest qualifying width; if none matches,
            // i reaches list.size() and null is returned.
            if (s.width > targetPreviewSizeWidth && this.isAspectRatioMatch(s,1.77f) ) {
                Log.i(TAG, "最终设置图片尺寸:" + "w = " + s.width + "h = " + s.height);
                break ;
            }
            i++;
        }


        return i < list.size() ? list.get(i) : null;
    }
    /**
     * 是否满足 16 ：9
     */
    public boolean isAspectRatioMatch(Camera.Size s,float rate) {
        float r = (float) (s.width) / (float) (s.height);
        // 1920x1080 gives 1.778, within 0.1 of 1.77; 1280x960 gives 1.333 and fails.
        return Math.abs(r - rate) <= 0.1;
    }
}
