/*
 * Blurs a bitmap and shows it in an ImageView. applyBlur widens the source to at least screen
 * width and draws it at the origin into a fresh ARGB_8888 bitmap of the target or view size. It
 * then blurs that bitmap with radius 25, through RenderScript on API 19 and above or StackBlur
 * below, and sets it as the view's drawable. Elapsed time is logged at debug level.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

public class BlurUtils {

    private static final String TAG = BlurUtils.class.getSimpleName();

    /**
     * 对bitmap执行模糊操作
     */
    public static void applyBlur(Bitmap bkg, ImageView imageView, Context ctx, int targetH, int targetW) {
        long time = System.currentTimeMillis();

        Logger.logDebug(TAG, "w:" + bkg.getWidth() + "|h:" + bkg.getHeight());

        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        if (bkg.getWidth() < screenWidth) {
            // Keeps the aspect ratio, multiplying before dividing to hold integer precision: a
            // 540x960 bitmap on a 1080-px-wide screen becomes 1080x1920.
            bkg = BitmapUtils.scaleBitmap(bkg, screenWidth, bkg.getHeight() * screenWidth / bkg.getWidth());
        }

        int scaleFactor = 1;
        int radius = 25;

        Bitmap overlay = null;
        // If either target dimension is 0, the view's current size is used, so the view must
        // already be laid out because createBitmap rejects zero sizes.
        if (targetW != 0 && targetH != 0) {
            overlay = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        } else {
            overlay = Bitmap.createBitmap(imageView.getWidth() / scaleFactor, imageView.getHeight()
                    / scaleFactor, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        // Drawn without scaling, so a source larger than overlay is cropped to its top-left
        // region.
        canvas.drawBitmap(bkg, 0, 0, paint);
        if (Build.VERSION.SDK_INT >= 19) {
            blurWithRenderScript(ctx, overlay, radius);
        } else {
            stackBlur(overlay, radius);
        }

        imageView.setImageDrawable(new BitmapDrawable(ctx.getResources(), overlay));

        Logger.logDebug(TAG, "blur:" + (System.currentTimeMillis() - time)+"ms");
    }

    @TargetApi(19)
    private static void blurWithRenderScript(Context context, Bitmap overlay, int radius) {
        //创建RenderScript引用rs
        RenderScript rs = RenderScript.create(context);
        //创建分配内存
        final Allocation tmp = Allocation.createFromBitmap(rs, overlay);

        // Input and output share one Allocation, and copyTo writes the blurred pixels back into
        // overlay; the RenderScript context is created and destroyed on each call.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, tmp.getElement());
        //设置输入内存区域
        script.setInput(tmp);
        //设置模糊半径
        script.setRadius(radius);
        //设置输出内存区域
        script.forEach(tmp);
        //Copy data from the Allocation to the Bitmap.
        tmp.copyTo(overlay);
        //释放资源
        rs.destroy();
    }

    private static Bitmap stackBlur(Bitmap overlay, int radius) {
        return StackBlur.blur(overlay, radius, true);
    }

}
