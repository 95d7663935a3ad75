/*
 * Shows a large image file in a vertical scroll. A downsampled preview fills the scroll height at
 * the image's aspect ratio. After setImageFile, and again once scrolling has paused for 200 ms, a
 * background thread decodes the visible part of the file at higher detail and draws it over the
 * preview. visibleRect is kept in full-image pixels. setImageFile reads getWidth() and
 * getHeight(), which stay zero until the view has been laid out.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.GlUtils;

import java.io.IOException;

public class ReceiptView extends ScrollView {

    private Bitmap bitmap;
    private Rect visibleRect;
    private final Paint paint = new Paint();
    private final Handler decodeHandler;
    private final ScaledImageView preview;
    private BitmapRegionDecoder regionDecoder;
    private BitmapFactory.Options decodeOptions;

    private final Runnable decodeTask = new Runnable() {
        // Runs on the decode thread. The region is handed to the UI thread for the next animation
        // frame, and dropped there if a scroll has moved the visible area since.
        @Override
        public void run() {

            if(regionDecoder != null) {
                final Rect rect = new Rect(visibleRect);
                final Bitmap region = regionDecoder.decodeRegion(rect, decodeOptions);
                postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        if (rect.equals(visibleRect)) {
                            bitmap = region;
                            invalidate();
                        }
                    }
                });
            }
        }
    };

    public ReceiptView(Context context) {
        this(context, null);
    }

    public ReceiptView(Context context, AttributeSet attrs) {
        super(context, attrs);

        visibleRect = new Rect();

        preview = new ScaledImageView(context);

        HandlerThread handlerThread = new HandlerThread("ReceiptView");
        handlerThread.start();
        decodeHandler = new Handler(handlerThread.getLooper());

        addView(preview);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The region may be narrower than the view because of the sample size, so it is scaled to
        // the canvas width (2000 px into 1080 px gives 0.54) and moved down by the scroll so it
        // covers the visible window.
        if(bitmap != null) {
            float scale = (float) canvas.getWidth() / bitmap.getWidth();
            canvas.save();
            canvas.translate(0, getScrollY());
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A detached view is not used again: the decoder is recycled on the decode thread, after
        // any decode still running there, and the thread then ends.
        decodeHandler.removeCallbacks(decodeTask);
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                if(regionDecoder != null) {
                    regionDecoder.recycle();
                }
            }
        });
        decodeHandler.getLooper().quitSafely();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // A bitmap for the old position would cover the wrong part of the preview, so it is
        // released at once.
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // Scroll pixels are scaled to image pixels: with a 4000 px wide image in a 1080 px view, a
        // scroll of 540 puts the top at row 2000.
        visibleRect.offsetTo(0, (int) ((float) visibleRect.width() / getWidth() * t));

        // Removing the pending task before posting again means a decode starts only after 200 ms
        // without scrolling.
        decodeHandler.removeCallbacks(decodeTask);
        decodeHandler.postDelayed(decodeTask, 200);
    }

    public void setImageFile(String file) {

        preview.setImageFile(file);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file, decodeOptions);

        int sampleSize = 1;
        // Doubles the sample size until half the image width divided by it no longer exceeds the
        // view width: 4000 px in a 1080 px view gives 2, since 2000 > 1080 but 1000 is not.
        while((decodeOptions.outWidth / 2) / sampleSize > getWidth()) {
            sampleSize *= 2;
        }

        // The rectangle spans the full image width, with a height at the view's aspect ratio; for
        // example, 1920/1080 × 4000 gives about 7111 rows.
        int
                w = decodeOptions.outWidth,
                h = (int)((float)getHeight()/getWidth()*w);

        visibleRect.set(0, 0, w, h);

        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inJustDecodeBounds = true;

        try {
            // If no decoder can be made, only the preview is shown.
            regionDecoder = BitmapRegionDecoder.newInstance(file, true);
            decodeHandler.post(decodeTask);

        } catch (IOException e) {
            AppLog.debug("ReceiptView", "Can't create bitmap region decoder");
        }
    }

    public class ScaledImageView extends ImageView {

        private int maxSize;
        private int imageWidth, imageHeight;
        private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        private String imagePath;

        public ScaledImageView(Context context) {
            super(context);

            maxSize = Math.min(GlUtils.getMaxTextureSize(), 2048);

            setScaleType(ScaleType.CENTER_CROP);
        }

        private void decodeScaled() {

            decodeOptions.inJustDecodeBounds = false;

            int sampleSize = 1;
            // Doubles the sample size until the decoded height fits maxSize: 7000 px with a limit
            // of 2048 gives 4, since 3500 still exceeds it and 1750 does not.
            while(imageHeight / sampleSize > maxSize) {
                sampleSize *= 2;
            }

            decodeOptions.inSampleSize = sampleSize;

            setImageBitmap(BitmapFactory.decodeFile(imagePath, decodeOptions));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The height follows the image's aspect ratio at the measured width; a 4000×8000 image
            // at 1080 wide gives 2160, the length the outer ScrollView scrolls over.
            float ratio = (float) imageHeight / imageWidth;

            int w = getMeasuredWidth();
            int h = (int) (w * ratio);
            setMeasuredDimension(w, h);
        }

        public void setImageFile(String imagePath) {

            this.imagePath = imagePath;

            decodeOptions.inSampleSize = 1;
            decodeOptions.inJustDecodeBounds = true;

            // A bounds-only decode at sample size 1 records the full image size before
            // decodeScaled loads the preview bitmap.
            BitmapFactory.decodeFile(imagePath, decodeOptions);

            imageWidth = decodeOptions.outWidth;
            imageHeight = decodeOptions.outHeight;

            decodeScaled();
        }
    }
}
