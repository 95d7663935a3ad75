/*
 * Builds one bitmap by cropping each source image to the screen's aspect ratio, scaling it to a
 * target width and stacking the crops top to bottom, then optionally saves it as a file with EXIF
 * tags. The Builder collects settings. build() reads the bounds and EXIF orientation of the first
 * source only, derives one crop rectangle and one draw matrix from them, and reuses both for every
 * source. The returned ImageResult carries the bitmap, plus path and file only when a file name
 * was set.
 */
package il.co.taldatro.infrastructure.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;

import il.co.taldatro.infrastructure.camera.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the output of build(): bitmap is always set, while path and file stay null unless the
 * Builder had a file name.
 */
public class ImageResult {
        
    public Bitmap bitmap;
    public String path;
    public File file;

    public static class Builder {

        private Context context;
        private Map<String, String> exifAttributes;
        /**
         * When true, build() draws a line with linePaint between each pair of stacked rows.
         */
        private boolean drawDividers = false;
        private Paint linePaint;
        /**
         * Size of one crop in upright orientation, set by build() from the first source's bounds.
         */
        int cropWidth, cropHeight;
        /**
         * Height of one output row: cropHeight scaled by the same factor that takes cropWidth to
         * width.
         */
        private int rowHeight;
        String fileName;
        /**
         * Fraction of the screen-ratio crop cut from each end along the trimmed axis; 0 keeps the
         * crop as it is.
         */
        float cropRatio;
        /**
         * Target output width in pixels; 0, or any value above cropWidth, is replaced by
         * cropWidth, so crops are never enlarged.
         */
        int width;
        boolean grayscale = false;
        ArrayList<String> sourcePaths = new ArrayList<>();
        /**
         * Set by build() to 90 or 270 from the EXIF orientation of the first source; any other
         * orientation leaves it unchanged, 0 on the first build.
         */
        private int rotation = 0;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        /**
         * Passed with format to Bitmap.compress when the result is saved.
         */
        private int quality = 90;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCropRatio(float cropRatio) {
            this.cropRatio = cropRatio;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder addSourcePath(String sourcePath) {
            sourcePaths.add(sourcePath);
            return this;
        }

        /**
         * Throws IndexOutOfBoundsException if no source path was added, and IOException if reading
         * EXIF, opening a region decoder or writing the file fails.
         */
        public ImageResult build() throws IOException {

            String sourcePath = sourcePaths.get(0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Matrix matrix = new Matrix();
            ExifInterface exifInterface = new ExifInterface(sourcePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            Rect rect = new Rect();

            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            Point screen = DisplayUtils.getDisplaySize(context);

            int left, right, top, bottom;

            // EXIF 90 and 270 set rotation to 90 and 270 and share the crop. A missing tag (-1)
            // takes the default branch.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 90;

                    left = 0;
                    right = options.outWidth;

                    // Percent of the stored height to keep, so the upright crop matches the
                    // screen's width-to-height ratio. Example: a 4000x3000 stored image on a
                    // 1080x1920 screen gives 4000*1080/(3000*1920)*100 = 75, so top is 3000*0.12 =
                    // 360 and bottom is 2640.
                    int ratio1 = (int) ((float) (options.outWidth * screen.x) / (options.outHeight * screen.y) * 100f);
                    // (100 - ratio1) / 2 is integer division, so an odd margin rounds down (25
                    // becomes 12) before it is split between top and bottom.
                    top = (int) (options.outHeight * ((100 - ratio1) / 2 / 100f));
                    bottom = options.outHeight - top;

                    if (cropRatio != 0) {
                        // The same trim comes off both ends, so a cropRatio of 0.1 removes 20% of
                        // the span.
                        int trim = (int) ((bottom - top) * cropRatio);
                        top += trim;
                        bottom -= trim;
                    }

                    // Width and height are swapped because this region is rotated 90 or 270
                    // degrees when drawn.
                    cropWidth = bottom - top;
                    cropHeight = right - left;

                    break;
                default:
                    top = 0;
                    bottom = options.outHeight;

                    // Example: a 4000x3000 upright image on a 1080x1920 screen gives ratio2 =
                    // 3000*1080/(4000*1920)*100 = 42. left is then 4000*0.29 = 1160 and right is
                    // 2840, a 1680x3000 crop close to the screen's 0.5625 ratio.
                    int ratio2 = (int) ((float) (options.outHeight * screen.x) / (options.outWidth * screen.y) * 100f);
                    left = (int) (options.outWidth * ((100 - ratio2) / 2 / 100f));
                    right = options.outWidth - left;

                    if (cropRatio != 0) {
                        int trim = (int) ((right - left) * cropRatio);
                        left += trim;
                        right -= trim;
                    }

                    cropWidth = right - left;
                    cropHeight = bottom - top;
                    break;
            }

            rect.set(left, top, right, bottom);
            
            // The second pass decodes only the pixels inside rect, at full resolution, as RGB_565
            // with no alpha channel.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inScaled = false;
            options.inSampleSize = 0;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // Example: width 800 with cropWidth 1680 and cropHeight 3000 keeps 800, so rowHeight =
            // 800*3000/1680 = 1428 and scale = 0.476.
            width = cropWidth < width || width == 0 ? cropWidth : width;
            rowHeight = (int) (width * ((float) cropHeight / cropWidth));

            float scale = 1f;

            if (width < cropWidth) {
                scale = width / (float) cropWidth;
            }
            // Scaling comes first so that the translation after rotation is in output pixels,
            // width and rowHeight.
            matrix.postScale(scale, scale);

            if (rotation != 0) {
                // A 90 degree rotation about the origin moves the image into negative x, and a 270
                // degree one into negative y; translating by width or rowHeight brings it back
                // onto the canvas.
                matrix.postRotate(rotation);
                matrix.postTranslate(rotation == 90 ? width : 0, rotation == 90 ? 0 : rowHeight);
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // setSaturation(0) makes the final filter fully desaturating, so every crop is drawn
            // in gray.
            if (grayscale) {
                ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                        .5f, .5f, .5f, 0, 0,
                        .5f, .5f, .5f, 0, 0,
                        .5f, .5f, .5f, 0, 0,
                        0, 0, 0, 1f, 0,
                        0, 0, 0, 0, 0,
                        1f, 0
                });
                colorMatrix.setSaturation(0);
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }

            System.gc();
            // One row per source, so the height is rowHeight times the number of sources.
            Bitmap result = Bitmap.createBitmap(width, rowHeight * sourcePaths.size(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.save();

            // Every source is cut with the rect and drawn with the matrix taken from the first
            // source, so the rows line up only when all sources share its size and orientation.
            for (String path : sourcePaths) {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
                Bitmap croppedImage = decoder.decodeRegion(rect, options);
                // Each decoder is released right after its one region is decoded, and each decoded
                // crop is released after drawing, so only one crop is held at a time.
                decoder.recycle();
                canvas.drawBitmap(croppedImage, matrix, paint);
                // Moves the next draw down one row; the translations build up across iterations.
                canvas.translate(0, rowHeight);
                croppedImage.recycle();
            }

            // Restoring drops the row translations, so the divider lines use absolute y positions,
            // rowHeight * i, between row i-1 and row i.
            canvas.restore();
            if (drawDividers) {
                for (int i = 1; i < sourcePaths.size(); i++) {
                    canvas.drawLine(0, rowHeight * i, width, rowHeight * i, linePaint);
                }
            }

            String path = null;
            File file = null;
            if (fileName != null) {
                // The extension is the format name in lower case; for example, fileName "shot"
                // with JPEG becomes the Storage directory followed by "shot.jpeg".
                path = Storage.getDirectory(context) + fileName + "." + format.name().toLowerCase();
                file = new File(path);

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // compress returns false when it cannot encode; that becomes an IOException,
                    // and the finally block still closes the stream.
                    if (!result.compress(format, quality, out)) {
                        throw new IOException("Can't write " + path);
                    }
                }
                finally {
                    // Assure to close the output stream
                    if (out != null) {
                        out.close();
                    }
                }

                // The tags are written into the saved file only after its stream is closed, and
                // only when a file was written.
                if (exifAttributes != null) {
                    ExifInterface exif = new ExifInterface(path);
                    for (Map.Entry<String, String> entry : exifAttributes.entrySet()) {
                        exif.setAttribute(entry.getKey(), entry.getValue());
                    }
                    exif.saveAttributes();
                }
            }

            ImageResult imageResult = new ImageResult();
            imageResult.bitmap = result;
            if (fileName != null) {
                imageResult.path = path;
                imageResult.file = file;
            }

            return imageResult;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }
    }
}
