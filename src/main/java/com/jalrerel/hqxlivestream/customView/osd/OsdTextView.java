/*
 * Draws text into a bitmap off the UI thread and shows it in this draggable image view. setText
 * stores the string and starts a TextBitmapTask on the thread-pool executor. The task reads size,
 * outline width and color through a weak reference, draws each line with a black outline under the
 * fill, and sets the bitmap back on the UI thread. The color and size setters only store values,
 * which take effect on the next setText or reset.
 */
package com.jalrerel.hqxlivestream.customView.osd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;

/**
 * OsdTextView extends OsdDragImageView. It renders text into a bitmap
 * asynchronously and shows it in the ImageView.
 */
public class OsdTextView extends OsdDragImageView {
    private String text;
    /**
     * Fraction of the OSD height used as the text size; 0.025 at height 1080 gives 27 px after
     * truncation.
     */
    private double textPercent;
    /**
     * Fraction of the OSD width; 0.002 at width 1920 gives 3.84, truncated to 3 px.
     */
    private double strokeWidthPercent;
    private int textColor;

    /**
     * Create a TextView for OSD.
     * It will render text and store as image in the ImageView.
     * @param osdContainer the OSD container
     * @param percent the text size as a fraction of the OSD height
     * @param strokeWidthPercent the outline width as a fraction of the OSD width
     * @param textColor the text color
    */
    public OsdTextView(OsdContainer osdContainer, double percent, double strokeWidthPercent, int textColor) {
        super(osdContainer);
        this.textPercent = percent;
        this.strokeWidthPercent = strokeWidthPercent;
        this.textColor = textColor;
    }
    public void setText(String text) {
        // A null argument is ignored, so the previous text and bitmap remain.
        if (text == null) return;
        this.text = text;
        // Every call starts a separate task, and each finished task sets its own bitmap.
        new TextBitmapTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class TextBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * A weak reference keeps a pending task from holding the view alive.
         */
        private final WeakReference<OsdTextView> viewRef;

        TextBitmapTask(OsdTextView parent) {
            viewRef = new WeakReference<>(parent);
        }


        @Override
        protected Bitmap doInBackground(Void... voids) {
            return renderBitmap(voids);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }

        protected Bitmap renderBitmap(Void[] voids) {
            OsdTextView parent = viewRef.get();
            // Returning null for a collected view makes showBitmap do nothing.
            if (parent == null) return null;
            int osdHeight = parent.getOSDContainer().getOSDHeight();
            int osdWidth = parent.getOSDContainer().getOSDWidth();
            int textSize = (int)(parent.getTextPercent() * osdHeight);
            int strokeWidth = (int)(strokeWidthPercentOf(parent) * osdWidth);
            String text = parent.getText();
            // String.split drops trailing empty strings, so "a\n" yields one line, while "" yields
            // a single empty line.
            String[] lines = text.split("\n");
            int textColor = textColorOf(parent);

            Rect bounds = new Rect();
            Paint textPaint = new Paint();
            textPaint.setTypeface(Typeface.MONOSPACE);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            // These bounds are overwritten by the stroke paint's measurement below, and only that
            // second result is used.
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            Paint p_stroke = new Paint();
            p_stroke.setTypeface(Typeface.MONOSPACE);
            p_stroke.setColor(Color.BLACK);
            p_stroke.setStrokeWidth(strokeWidth);
            p_stroke.setStyle(Paint.Style.STROKE);
            p_stroke.setTextSize(textSize);
            p_stroke.getTextBounds(text, 0, text.length(), bounds);


            // find out the width
            String longest_line = "";
            // Picks the line with the most characters; with a monospace typeface, that is also the
            // widest line.
            for (String line : lines) {
                if (line.length() > longest_line.length()) {
                    longest_line = line;
                }
            }
            int width = (int) p_stroke.measureText(longest_line);
            // Each line gets the text size plus 3% of ProductModel.getHeight for the current
            // model; textSize 27 and a height of 1080 give 27 + 32 = 59.
            int lineHeight = textSize + (int) (ProductModel.getHeight(MonitorState.Companion.getModel()) * 0.03f);

            int height = lineHeight * lines.length;
            // Empty text measures 0 wide, and createBitmap rejects zero sizes, so both dimensions
            // fall back to 1.
            if (width == 0 || height == 0)
                width = height = 1;

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // bounds.height() - bounds.bottom equals -bounds.top, the ascent of the measured text.
            // Adding the stroke keeps the outline inside the bitmap; top -20 with stroke 3 puts
            // the first baseline at 23.
            height = bounds.height() - bounds.bottom + strokeWidth;
            for (String line : lines) {
                // The outline is drawn first so the fill covers its inner half.
                canvas.drawText(line, 0, height, p_stroke);
                canvas.drawText(line, 0, height, textPaint);
                height += lineHeight;
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            if (bitmap == null) return;
            ImageView imgView = viewRef.get();
            if (imgView != null) imgView.setImageBitmap(bitmap);
        }
    }

    /**
     * Static package-level accessors through which the task reads the private outline width and
     * color.
     */
    static double strokeWidthPercentOf(OsdTextView textView) {
        return textView.getStrokeWidthPercent();
    }
    static int textColorOf(OsdTextView  textView) {
        return textView.getTextColor();
    }
    public String getText() {
        return text;
    }
    public double getTextPercent() {
        return textPercent;
    }

    private double getStrokeWidthPercent() {
        return strokeWidthPercent;
    }
    private int getTextColor() {
        return textColor;
    }
    @Override
    public void reset() {
        // Renders again with the current size and color, and does nothing if no text was ever set.
        setText(text);
    }

    /**
     * Only stored; the bitmap changes on the next reset or setText.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Unboxing a null Double here throws NullPointerException.
     */
    public void setTextPercent(Double shrinkPercent) {
        this.textPercent = shrinkPercent;
    }


}
