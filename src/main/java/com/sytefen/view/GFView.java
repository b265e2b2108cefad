/*
 * Plays a drawable once as a Movie, scaled from the screen width, and then stops drawing.
 * setImageDrawable turns the drawable into a bitmap, encodes it as PNG and decodes those bytes
 * into the Movie. onDraw advances the Movie from the time of the first drawn frame and redraws
 * each frame until the duration passes, then tells OnPlayListener2 that playback has finished.
 */
package com.sytefen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.DisplayUtils;

public class GFView extends ImageView {
	private Movie movie;
	private long startTime;
	private int movieWidth;
	private int movieHeight;
    private int screenWidth;
	private OnPlayListener2 onPlayListener;
	boolean playing=true;
    private Context context;

	public GFView(Context context) {
		super(context);
        this.context = context;
        initScreenWidth();
	}

	public GFView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        initScreenWidth();
	}

	public GFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
        initScreenWidth();

	}

    public void initScreenWidth() {
        screenWidth= DisplayUtils.getScreenWidth(context);
    }

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A drawable that cannot be turned into a bitmap clears the movie, so nothing is drawn.
		Bitmap bm = toBitmap(drawable);
		if (bm == null) {
			movie = null;
			invalidate();
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		movie = Movie.decodeStream(isBm);
		invalidate();
	}

	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			int width;
			int height;
			Bitmap bitmap;
			if (drawable instanceof ColorDrawable) {
				width = 1;
				height = 1;
				bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
			} else {
				Log.e("Q", drawable.getIntrinsicWidth() + ", " + drawable.getIntrinsicHeight());
				width = drawable.getIntrinsicWidth();
				width = -1 == width ? 1 : width;
				
				height = drawable.getIntrinsicHeight();
				
				height = -1 == height ? 1 : height;
				
				bitmap = Bitmap.createBitmap(width,
						height, BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
	
    private static final int DEFAULT_LOOP_COUNT = 1;

	public OnPlayListener2 getOnPlayListener() {
        return onPlayListener;
    }

	public void setOnPlayListener(OnPlayListener2 onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

	@Override
	protected void onDraw(Canvas canvas) {

		// startTime is set on the first draw while playing. The frame time is the elapsed time
		// modulo the duration, so 1300 ms into a 1000 ms movie shows frame time 300. A zero
		// duration counts as 5000 ms.
		long now = SystemClock.uptimeMillis();
		int relTime=0;
		if (playing) {
			if (startTime == 0) {
				startTime = now;
			}
			if (movie != null) {
				int dur = movie.duration();
				if (dur == 0) {
					dur = 5000;
				}
				// Once the duration is reached, playing becomes false and the listener is called
				// once. This last frame is still drawn; after that onDraw draws nothing, because
				// ImageView's own drawing is never called.
				if (now - startTime >= dur ) {
					playing = false;
					if (onPlayListener != null) {
						onPlayListener.onPlayFinished();
					}
				}
					relTime = (int) ((now - startTime) % dur);
					movie.setTime(relTime);
				
				float saclex = screenWidth / (float) movieWidth;
				float sacley = screenWidth / (float) movieHeight;
				// Uses the larger of the two width-based ratios as one uniform scale.
				if (!(saclex > sacley))
					saclex = sacley;
				canvas.scale(saclex, saclex);
				movie.draw(canvas, 0, 0);
				// Requests the next frame for as long as playback continues.
				invalidate();
			}
		}
	}

	public interface OnPlayListener2 {
        public void onPlayFinished();
    }
}
