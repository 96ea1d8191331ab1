package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;


import com.jalrerel.hqxlivestream.customView.osd.OsdDrawableView;

import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;
import java.time.Duration;
import livestream.FrameBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8: a stroke drawn on the started app's drawing layer, undone, redone, cleared, and copied into the frame. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    @Test
    public void strokeDrawnUndoneRedoneClearedAndCopiedIntoFrame() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        OsdDrawingFragment drawing = (OsdDrawingFragment) activity.getSupportFragmentManager().findFragmentByTag("OSDDrawingFragment");
        // The OSD size message (osdHandler what 7) sizes the drawing layer; the renderer sends it once it
        // shows a frame, and here no device streams.
        Message size = FullscreenActivity.osdHandler.obtainMessage(7);
        Bundle b = new Bundle();
        b.putFloat("width", 300f);
        b.putFloat("height", 200f);
        size.setData(b);
        FullscreenActivity.osdHandler.handleMessage(size);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup osd = (ViewGroup) drawing.getView();
        OsdDrawableView view = null;
        for (int i = 0; i < osd.getChildCount(); i++) {
            if (osd.getChildAt(i) instanceof OsdDrawableView) view = (OsdDrawableView) osd.getChildAt(i);
        }
        activity.findViewById(R.id.drawing_button).performClick();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 150, 0));
        assertEquals(1, drawing.getStackSize());
        Thread.sleep(400);
        Bitmap frame = FrameBuffer.getInstance().getFrame();
        // The refresh timer copied the drawing layer into a frame of the product model's size.
        assertEquals(ProductModel.getWidth(MonitorState.Companion.getModel()), frame.getWidth());

        activity.findViewById(R.id.undo_imageView).performClick();
        assertEquals(0, drawing.getStackSize());
        activity.findViewById(R.id.redo_imageView).performClick();
        assertEquals(1, drawing.getStackSize());
        activity.findViewById(R.id.clear_imageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, drawing.getStackSize());

        // The options button selects the highlighter, whose duration bar shows in the menu.
        activity.findViewById(R.id.options_imageView).performClick();
        activity.findViewById(R.id.options_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_container)).getChildCount());
    }
}
