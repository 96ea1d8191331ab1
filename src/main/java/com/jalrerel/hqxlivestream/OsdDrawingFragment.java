/*
 * Shows an on-screen overlay with a drawing layer on top of it, and while the fragment is resumed
 * it copies that overlay, scaled, into the shared FrameBuffer frame every 100 ms. onAttach gets
 * the activity-scoped view models and starts observing the selected tool. onCreateView builds the
 * two views, onResume starts the refresh timer and onPause stops it. Tool changes enable or
 * disable drawing or run clear, undo and redo on the drawing layer. updateOsdLayout resizes both
 * views on the UI thread, and the recording and count methods pass straight through to the drawing
 * layer.
 */
package com.jalrerel.hqxlivestream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;

import com.jalrerel.hqxlivestream.customView.osd.OSD;
import com.jalrerel.hqxlivestream.customView.osd.OsdDragSource;
import com.jalrerel.hqxlivestream.customView.osd.OsdDrawableView;
import com.jalrerel.hqxlivestream.customView.osd.OsdEditableTextView;

import control.ControlViewModel;

import java.util.Timer;
import java.util.TimerTask;

import livestream.FrameBuffer;

public class OsdDrawingFragment extends Fragment implements OSD.OsdPositionListener {

    private DrawingViewModel viewModel; // brush size, text size and color
    private ControlViewModel mainViewModel;
    /**
     * Child of osdView, so it is drawn whenever osdView draws; assigned in onCreateView and null
     * before that.
     */
    private OsdDrawableView osdDrawingView;
    private OSD osdView;
    /**
     * Non-null only between onResume and onPause; null means no refresh is scheduled.
     */
    private Timer refreshTimer;

    public OsdDrawingFragment() {
    }

    /**
     * Posted to the UI thread by the refresh timer.
     */
    private void refreshOsdBitmap() {
        // This check also keeps renderViewToBitmap from dividing by a zero view width or height.
        if (osdView.getWidth() == 0 || osdView.getHeight() == 0) { // Skip until the OSD has a size.
            return;
        }

        int width = ProductModel.getWidth(MonitorState.Companion.getModel());
        int height = ProductModel.getHeight(MonitorState.Companion.getModel());
        // The frame is created when it is missing or when the model's resolution no longer matches
        // it, for example after a model change from 1920x1080 to 1280x720; otherwise the existing
        // frame is reused.
        if (FrameBuffer.getInstance().getFrame() == null || (width != FrameBuffer.getInstance().getFrame().getWidth() || height != FrameBuffer.getInstance().getFrame().getHeight())) {
            FrameBuffer.getInstance().createFrame(width, height);
        }
        Bitmap bitmap = FrameBuffer.getInstance().copyFrame();
        if (bitmap == null) {
            return;
        }
        // The canvas draws directly into the copied bitmap, and restoreFrame is called only after
        // drawing is finished.
        Canvas canvas = new Canvas(bitmap);
        drawViewToCanvas(canvas, osdView);
        FrameBuffer.getInstance().restoreFrame();
    }

    // Clears the canvas and draws the view scaled to fill it.
    private void drawViewToCanvas(Canvas canvas, View view) {
        Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // CLEAR mode sets every pixel to transparent, so the result holds only the freshly drawn
        // view and nothing from the bitmap's earlier contents.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        try {
            Bitmap viewBitmap = renderViewToBitmap(view, rect.width(), rect.height());
            // A null source rect uses the whole view bitmap; it is already the size of rect, so it
            // is drawn 1:1.
            canvas.drawBitmap(viewBitmap, null, rect, paint);
            // A new full-size bitmap is made on every tick, so it is recycled at once instead of
            // being left for the garbage collector.
            viewBitmap.recycle();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private Bitmap renderViewToBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Maps the on-screen size to the target size; e.g. a 540x960 view rendered into 1080x1920
        // gives scale 2.0 on both axes, so the view is drawn at full target resolution.
        float scaleX = (float) width / view.getWidth();
        float scaleY = (float) height / view.getHeight();
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleX, scaleY);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_osd, container, false);

        osdView = view.findViewById(R.id.osd);
        osdView.setDrawingCacheEnabled(true);
        // Position callbacks reach onPositionChanged, which does nothing.
        osdView.setOSDListener(this);
        setHasOptionsMenu(true);

        // Drawing layer on top of the OSD
        osdDrawingView = new OsdDrawableView(osdView);
        osdDrawingView.setId(View.generateViewId());
        osdDrawingView.updatePaint();
        osdDrawingView.setEnabled(false); // no drawing until a drawing tool is chosen
        // Because it is a child of osdView, view.draw in renderViewToBitmap includes the strokes
        // in the copied frame.
        osdView.addView(osdDrawingView);

        // The OSD view, not the inflated root, becomes the fragment's view.
        return osdView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Fetches the editable text view for this OSD so it can be detached before the drawing
        // layer's invalidate thread is stopped.
        OsdEditableTextView osdText = OsdEditableTextView.getInstance(osdView, 0.07f, 0.007f, Color.WHITE);
        osdView.removeView(osdText);
        osdDrawingView.stopInvalidateThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshTimer!=null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and onResume builds
            // a new one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefreshTimer();
    }

    private void handleOsdAction(Object o) {
        // The observed value is expected to be an OsdTool. TEXT and NONE turn drawing off, PAINT
        // and HIGHLIGHT turn it on, and the other three act once on the drawing layer and then set
        // the current tool on mainViewModel again.
        OSD.OsdTool osdTool = (OSD.OsdTool) o;
        if (osdTool.equals(OSD.OsdTool.TEXT) ||
                osdTool.equals(OSD.OsdTool.NONE)) {
            if (osdDrawingView!=null) {
                osdDrawingView.setEnabled(false);
            }
        } else if (osdTool.equals(OSD.OsdTool.PAINT) ||
                osdTool.equals(OSD.OsdTool.HIGHLIGHT)) {
            if (osdDrawingView!=null) {
                osdDrawingView.setEnabled(true);
            }
        } else if (osdTool.equals(OSD.OsdTool.CLEAR_ALL)) {
            if (osdDrawingView!=null) {
                osdDrawingView.clearAll();
                mainViewModel.setTool(mainViewModel.getCurrentTool());
            }
        } else if (osdTool.equals(OSD.OsdTool.UNDO)) {
            if (osdDrawingView!=null) {
                osdDrawingView.undo();
                mainViewModel.setTool(mainViewModel.getCurrentTool());
            }
        } else if (osdTool.equals(OSD.OsdTool.REDO)) {
            if (osdDrawingView!=null) {
                osdDrawingView.redo();
                mainViewModel.setTool(mainViewModel.getCurrentTool());
            }
        }
    }

    void updateOsdLayout(final float width, final float height, final float scaleX, final float scaleY) {
        // Nothing to update without a host activity
        if (getActivity() == null) {
            return;
        }
        // A scale of zero or less is ignored, and the size and layout stay as they were.
        if (scaleX <= 0 || scaleY <= 0) {
            // Skip updates without a valid scale
            return;
        }
        // Views and layout params must be changed on the UI thread, so the update is posted there.
        getActivity().runOnUiThread(() -> {
            osdView.setOSDHeight((int) height);
            osdView.setOSDWidth((int) width);
            osdView.setOSDScaleX(scaleX);
            osdView.setOSDScaleY(scaleY);

            // give the drawing layer the same size as the OSD
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) osdView.getLayoutParams();
            // Without params the OSD size and scale setters above have still taken effect, but the
            // layout is left unchanged.
            if (lp == null) return;
            lp.width = (int) width;
            lp.height = (int) height;
            // Leaves a 4 px gap on every side.
            lp.setMargins(4, 4, 4, 4);
            osdView.setLayoutParams(lp);
            if (osdDrawingView != null) {
                // The same params object is shared, so both views get the same size and margins.
                osdDrawingView.setLayoutParams(lp);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoping to the activity means these are the same instances the activity and its other
        // fragments use.
        viewModel = new ViewModelProvider(getActivity()).get(DrawingViewModel.class);
        mainViewModel = new ViewModelProvider(getActivity()).get(ControlViewModel.class);

        try {
            // The fragment is the lifecycle owner, so handleOsdAction runs on the main thread only
            // while the fragment is started.
            mainViewModel.getSelectedTool().observe(this, this::handleOsdAction);
        } catch (ClassCastException e) {
            throw new ClassCastException("Please attach to an activity before using. ");
        }
    }

    static void onRefreshTick(OsdDrawingFragment fragment) {
        fragment.refreshOsdBitmap();
    }

    @Override
    public void onPositionChanged(OsdDragSource osdDragSource) {
    }

    private void startRefreshTimer() {
        if (refreshTimer==null) {
            refreshTimer = new Timer();
            // The first tick comes at once and then one every 100 ms, about ten per second; the
            // Timer thread only posts to osdView, so the refresh itself runs on the UI thread.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    osdView.post(() -> OsdDrawingFragment.onRefreshTick(OsdDrawingFragment.this));
                }
            }, 0, 100);
        }
    }

    public static OsdDrawingFragment newInstance() {

        return new OsdDrawingFragment();
    }

    /**
     * The recording methods and the count getters below all forward to osdDrawingView, so they
     * need onCreateView to have run first.
     */
    public void startRecording() {
        osdDrawingView.recordMicToggle();

    }

    public void pauseRecording() {
        osdDrawingView.recordPause();
    }

    public void resumeRecording() {
        osdDrawingView.recordResume();
    }

    public void stopRecording() {
        osdDrawingView.recordVideoSnapshot();
    }

    public void takeVideoSnapshot() {
        osdDrawingView.resetCounters();
    }

    public int getResumeCount(){ return osdDrawingView.getResumes(); }

    public int getMicToggleCount(){ return osdDrawingView.getMicToggles(); }

    public int getPauseCount(){ return osdDrawingView.getPauses(); }

    public int getVideoSnapshotCount(){ return osdDrawingView.getVideoSnapshots(); }

    public int getClearCount(){ return osdDrawingView.getClears(); }

    public int getRedoCount(){ return osdDrawingView.getRedos(); }

    public int getStrokeCount(){ return osdDrawingView.getStrokes(); }

    public int getUndoCount(){ return osdDrawingView.getUndos(); }

    public int getStackSize(){ return osdDrawingView.getStackSize(); }

    /**
     * Shared through the activity; the defaults are brush size 5, text size 30 and white paint.
     */
    public static class DrawingViewModel extends ViewModel {
        // MutableLiveData = wrapped, observable variable
        public final MutableLiveData<Double> brushSize = new MutableLiveData<>(5d);
        public final MutableLiveData<Float> textSize = new MutableLiveData<>(30f);
        public final MutableLiveData<Integer> paintColor = new MutableLiveData<>(Color.WHITE);
    }
}
