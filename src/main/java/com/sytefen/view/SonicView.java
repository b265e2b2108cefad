/*
 * Draws an audio waveform onto a SurfaceView by polling an AudioVisualizer. The surface callbacks
 * drive a redraw loop: surfaceCreated draws the first frame, each drawFrame posts itself again on
 * the handler after 300 ms, and surfaceDestroyed or release removes that post. surfaceChanged
 * stores the vertical centre that each frame draws from. release stops and drops the visualizer,
 * and resume starts it again only while it still exists.
 */
package com.sytefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import unnamed.AudioVisualizer;

import java.util.Arrays;

public class SonicView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = SonicView.class.getSimpleName();
	private Paint paint = new Paint();
	private int viewWidth;
	private int centerY = 0;

	private Handler handler = new Handler();

	// audio vizualization
	private AudioVisualizer visualizer;
	private int[] vizData = new int[1024];
	
	public SonicView(Context context) {
		super(context);
		init();
	}

	public SonicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SonicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);

		getHolder().addCallback(this);

		// The visualizer is created and started as soon as the view is constructed, before any
		// surface exists.
		visualizer = new AudioVisualizer(0, 1024);
		visualizer.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawFrame();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// centerY stays 0 until this runs, so a frame drawn before it starts its bars at the top
		// edge.
		centerY = height / 2;
		viewWidth = width;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		handler.removeCallbacks(drawRunnable);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

    private final Runnable drawRunnable = new Runnable() {

        @Override
        public void run() {
            drawFrame();
        }
    };
    
    private void drawFrame() {
    	
    	Log.d(TAG, "startDraw");
    	
    	 SurfaceHolder holder = getHolder();
         Rect frame = holder.getSurfaceFrame();
         
         final int width = frame.width();
         final int height = frame.height();
    	
         Canvas c = null;
         try {
             // lockCanvas can return null when the surface is not ready; the finally block posts
             // only a canvas that was obtained, so an exception during drawing still releases the
             // lock.
             c = holder.lockCanvas();
             if (c != null) {
                 // Draw background
                 c.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

                 drawVisualizer(c);
             }
         } finally {
             if (c != null) {
                 holder.unlockCanvasAndPost(c);
             }
         }

         // loop
         handler.removeCallbacks(drawRunnable);
         // Removing first keeps at most one pending redraw, even when surfaceCreated and the
         // runnable both reach drawFrame.
         handler.postDelayed(drawRunnable, 300);
    }

    private void drawVisualizer(Canvas c) {
        c.save();
        final Rect rec = c.getClipBounds();
        final int r = Math.min(rec.bottom, rec.right) / 2;
        final float cx = rec.right / 2;
        final float cy = rec.bottom / 2;

        // black background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        c.drawRect(rec, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(6);

        paint.setStyle(Paint.Style.FILL);

        // draw audio waveform
        if(visualizer!=null) {
            // vizData becomes whatever readData returns, so the loop below is bounded by that
            // length; after release, the last array read is zeroed instead.
            vizData = visualizer.readData(1,1);
            Log.d(TAG, "mVizData:"+vizData.length);
        } else {
            Arrays.fill(vizData, 0);
        }

        c.drawLine(0, centerY, rec.right, centerY, paint);
        // Draws one vertical line per pixel column from x = 15, stopping at rec.right - 15 or at
        // the data length, whichever comes first; each line reaches centerY + vizData[i], so
        // positive values go downward. On a 1080 px surface with 1024 values, columns 15 to 1023
        // are drawn.
        for (int i = 15; i < vizData.length; i++) {
        	Log.d(TAG, "vizdata:"+vizData[i]);
            if(i > rec.right - 15) {
                break;
            }
        	c.drawLine(i, centerY, i, centerY + vizData[i], paint);
        	c.drawPoint(i, centerY + vizData[i], paint);
        }

        c.restore();
    }
    
    public void release() {
        handler.removeCallbacks(drawRunnable);
        if(visualizer!=null) {
            visualizer.stop();
            visualizer.release();
            visualizer = null;
        }
    }
    
    public void resume() {
        if(visualizer!=null) {
            visualizer.start();
        }
    }
}
