/*
 * Shows one saved media item full screen and lets the user record over it. onCreate reads the
 * fragment arguments and, unless the gallery mode is 3, builds a MediaItem from the media file's
 * parent directory. onCreateView binds the views and, only when that item exists, wires the record
 * and mute controls and registers this fragment for surface callbacks. The surface callbacks start
 * and shut down a RenderThread. toggleRecording flips the shared volatile recording flag, starts a
 * MediaEncoder on the given muxer and starts a tick thread that requests a frame every 50 ms until
 * the flag clears.
 */
package app.bookmark;

import encoder.MediaEncoder;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.render.GlRenderer;
import app.render.RenderThread;

import com.bumptech.glide.Glide;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import java.io.File;
import java.io.IOException;

import app.media.MediaItem;

import app.recording.MuxerWrapper;
import app.recording.RecordingController;

/**
 * Acts as its own SurfaceHolder.Callback, so the render thread's lifetime follows the SurfaceView
 * registered in onCreateView.
 */
public class BookmarkFragment extends Fragment implements SurfaceHolder.Callback {
	private static final String TAG = "BookmarkFragment";
	/**
	 * Turns on the debug logs in surfaceDestroyed.
	 */
	private static final boolean DEBUG = true;
	private Context context;

	View rootView;

	private ImageView previewImage;
	private ImageView editButton;
	private ToggleButton muteToggle;
	private TextView commentView;
	private ImageView muteIcon;

	/**
	 * Read from the arguments, with 1 as the default; the value 3 means mediaFilePath is loaded
	 * directly and no MediaItem is built.
	 */
	int galleryMode;

	private LinearLayout durationLayout;
	private TextView durationText;
	private ImageView recordButton;
	private MuxerWrapper videoSource;
	private MediaEncoder mediaEncoder;
	private String mediaFilePath;
	private RelativeLayout screenshotView;
	/**
	 * A sample size is computed only when the decoded bounds exceed 1440 in either dimension.
	 */
	private int maxSize = 1440;
	private String label = "";
	private boolean active = false;
	private SurfaceView glSurfaceView;
	private long lastTimestamp = 0;
	private RelativeLayout baseLayout;

	/**
	 * whether recording is in progress
	 */
	private volatile boolean recording = false;

	/**
	 * rendering thread
	 */
	private RenderThread renderThread;

	/**
	 * Stays null in gallery mode 3; onCreateView wires the record, mute and surface views only
	 * when it is set.
	 */
	private MediaItem bookmark;
	private boolean editable;
	private LinearLayout effectsLayout;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved under "Editable"; onCreate reads it back only when the fragment has no arguments.
		savedInstanceState.putBoolean("Editable", editable);
	}

	// Editing is not supported; the click does nothing.
	private static void onEditClick(View v){
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Waits for a layout pass because previewImage reports zero width and height before it is
		// laid out, and both sizing helpers divide by these sizes.
		previewImage.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						boolean mode = galleryMode == 3;
						// In this branch the listener is never removed, so the Glide load is
						// issued again on each global layout pass.
						if (mode) {
							if (mediaFilePath != null) {
								Glide.with(context).load(mediaFilePath).into(previewImage);
							}
						} else {
							if (bookmark != null && bookmark.getMainFile() != null) {
								// Removed before setLayoutParams below, so the layout pass that
								// change triggers does not run this block again.
								previewImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

								BitmapFactory.Options options = new BitmapFactory.Options();
								// Fills outWidth and outHeight only, without allocating the
								// pixels.
								options.inJustDecodeBounds = true;

								options.inPreferredConfig = Bitmap.Config.RGB_565;
								options.inDither = true;
								BitmapFactory.decodeFile(bookmark.getMainFile().getAbsolutePath(), options);

								if (!((options.outHeight > maxSize) || (options.outWidth > maxSize))) {

								} else {

									// The target is half the view's size in each dimension.
									int inSampleSize = calculateInSampleSize(options, previewImage.getWidth() / 2, previewImage.getHeight() / 2);

									options.inSampleSize = inSampleSize;
								}

								// The margins come back in left, top, right, bottom order, the
								// same order setMargins takes.
								int[] pos = computeCropBounds(options, getExifRotation(bookmark.getMainFile()), previewImage);
								ViewGroup.MarginLayoutParams size = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
								size.setMargins(pos[0], pos[1], pos[2], pos[3]);

								previewImage.setLayoutParams(size);

								Glide.with(context).load(bookmark.getMainFile()).into(previewImage);

								// Mute is enabled only once the image has been placed.
								muteToggle.setEnabled(true);
							}
						}
					}
				});
	}

	/**
	 * Doubles the factor while both halved dimensions stay above the request. For example,
	 * 4000x3000 against 500x400 gives halves of 2000x1500: 1 passes, 2 passes (1000>500, 750>400),
	 * 4 fails (375<400), so the method returns 4 and decoding yields 1000x750.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Returns quietly if the thread or its handler is missing; RecordTickThread calls it before
	 * sending its own frame requests.
	 */
	public void stopRenderLoop() {
		if (renderThread == null) {
			return;
		}
		GlRenderer renderHandler = renderThread.getHandler();
		if (renderHandler == null) {
			return;
		}
		renderHandler.stopRendering();
	}


	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; every other orientation value, and any
	 * read failure, gives 0.
	 */
	public int getExifRotation(File bookmark){
		// Rotation from EXIF
		int rotation = 0;
		try {
			ExifInterface ei = new ExifInterface(bookmark.getAbsolutePath());
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotation;
	}

	/**
	 * Letterboxes the bitmap inside the view, swapping width and height for 90 or 270 degrees.
	 * With a 1080x1920 view and a 4000x3000 image at 0 degrees, the ratio 1.333 exceeds 0.5625, so
	 * the top and bottom margins are (1920 - 0.421875*1920)/2 = 555.
	 */
	public int[] computeCropBounds(BitmapFactory.Options bmp, int rotation, ImageView img){

		double ivRatio = (double) img.getWidth() / img.getHeight();
		double bmpRatio = 0.0;

		// Rotation from EXIF
		switch(rotation) {
			case 0:
			case 180:
				bmpRatio = (double) bmp.outWidth / bmp.outHeight;
				break;
			case 90:
			case 270:
				bmpRatio = (double) bmp.outHeight / bmp.outWidth;
				break;
		}

		int l = 0;
		int r = 0;
		int t = 0;
		int b = 0;

		// A wider image gets top and bottom margins; a narrower one gets left and right margins.
		if(bmpRatio > ivRatio)
			t = b = (int)(img.getHeight() - (ivRatio / bmpRatio) * img.getHeight()) / 2;
		else
			l = r = (int)(img.getWidth() - (bmpRatio / ivRatio) * img.getWidth()) / 2;

		Log.i(TAG, "Coordinates :" + l+", "+t+", "+r+", "+b);
		return new int[]{l, t, r, b};
	}


	@Override
	public void onDestroy() {
		Log.i(TAG, "Bookmark Fragment being destroyed");
		super.onDestroy();
	}

	/**
	 * Lets the screen follow the device sensor again; onDestroyView calls it.
	 */
	public void unlockLandscape(){
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unlockLandscape();

	}

	@Override
	public void onPause(){
		super.onPause();
		// Stops a recording in progress when the fragment leaves the foreground.
		if(RecordingController.getInstance(getActivity()).isRecording()){
			Log.i(TAG, "Stopping record");
			RecordingController.getInstance(getActivity()).onPlaybackFinished();

		}
	}

	/**
	 * When checked (muted) it shows mic_off, otherwise mic_on.
	 */
	public void updateMuteIcon(boolean checked){
		Log.i(TAG, "Toggling mute mic UI");
		if(checked){
			muteIcon.setImageDrawable(getResources().getDrawable(R.drawable.mic_off));
		}else{
			muteIcon.setImageDrawable(getResources().getDrawable(R.drawable.mic_on));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "OnCreate");

		context = getActivity();
		galleryMode = getArguments().getInt("GalleryMode", 1);
		mediaFilePath = getArguments().getString("MediaFilePath", "");

		if(galleryMode != 3){
			// The MediaItem is built from the directory that holds the media file, not from the
			// file itself.
			File finalImage = new File(mediaFilePath, "");
			File parent = finalImage.getParentFile();
			bookmark = new MediaItem(context, parent);
		}

		if (getArguments() != null){
			editable = getArguments().getBoolean("Editable");
		}else{
			// Used only when the fragment has no arguments.
			editable =  savedInstanceState.getBoolean("Editable");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);

		baseLayout = (RelativeLayout) rootView.findViewById(R.id.base_layout);

		this.rootView = rootView;
		muteIcon = (ImageView) rootView.findViewById(R.id.mute_imageView);
		effectsLayout = rootView.findViewById(R.id.effects_layout);
		screenshotView = (RelativeLayout) rootView.findViewById(R.id.screenshot_view);
		durationLayout = (LinearLayout) rootView.findViewById(R.id.duration_layout);
		durationText = (TextView) rootView.findViewById(R.id.duration_textView);
		previewImage = rootView.findViewById(R.id.imageView);
		recordButton = rootView.findViewById(R.id.photoTalk_imageView);
		muteToggle = rootView.findViewById(R.id.mute_toggleButton);
		commentView = rootView.findViewById(R.id.comment_textView);

		// show the bookmark's comment
		if(bookmark != null) {

			// The comment is looked up in the media database by the item's directory.
			String comment = MyApplication.mediaDatabase.getMediaComment(bookmark.getDir());
			commentView.setText(comment);
			recordButton.setVisibility(View.VISIBLE);

			recordButton.setOnClickListener(this::onRecordClick);
			muteToggle.setOnCheckedChangeListener(this::onMuteChanged);

			editButton = rootView.findViewById(R.id.edit_imageView);
			editButton.setVisibility(View.GONE);
			editButton.setOnClickListener(v -> {
				onEditClick(v);
			});

			glSurfaceView = rootView.findViewById(R.id.glSurfaceView);
			// Registering here is what makes surfaceCreated start the render thread.
			glSurfaceView.getHolder().addCallback(this);

			// A non-editable item hides the record button; the edit button is hidden in either
			// case.
			if (!editable){
				recordButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
			}
		}

		return rootView;
	}

	private void onRecordClick(View view) {
		Log.i(TAG, "Clicking on record");

		RecordingController rc = RecordingController.getInstance(getActivity());
		// The same button starts a recording or, during one, calls returnToMainControl(false).
		if(!rc.isRecording()) {
			rc.startRecording(2, 2);
		}else{
			rc.returnToMainControl(false);
		}
	}
	private void onMuteChanged(CompoundButton buttonView, boolean isChecked){
		Log.i(TAG, "Mute check change " + isChecked);
		// Changes are ignored unless recording, because mediaEncoder is only created once
		// toggleRecording starts.
		if(RecordingController.getInstance(getActivity()).isRecording()) {
			mediaEncoder.toggleMute();
			updateMuteIcon(isChecked);
			if(isChecked){
				muteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_hqxbutton_unmute_background));
			}else{
				muteToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_hqxbutton_mute_background));
			}
		}


	}

	/**
	 * Toggles recording into the given muxer.
	 */
	public void toggleRecording(MuxerWrapper videoSource) {
		// Returns without flipping the flag when the render thread has no handler yet.
		final GlRenderer renderer = renderThread.getHandler();
		if (renderer == null) {
			return;
		}

		recording = !recording;
		this.videoSource = videoSource;
		// The stop branch runs when the flag has just turned false or when no muxer was passed in.
		if (!(recording && this.videoSource != null)) {
			// stop recording
			renderThread.setCameraEnabled(false);
			if (mediaEncoder != null) {
				mediaEncoder.stopRecording();
			}
			if (this.videoSource != null) {
				this.videoSource = null;
			}
			muteToggle.setVisibility(View.INVISIBLE);
		} else {
			// start recording
			renderThread.configure(videoSource, true);
			// Only one tick thread runs at a time; it clears this reference itself when its loop
			// ends.
			if (recordTickThread == null) {
				recordTickThread = new RecordTickThread();
				recordTickThread.start();
			}

			try {
				mediaEncoder = new MediaEncoder(this.videoSource);
				mediaEncoder.prepare();
				mediaEncoder.startRecording();
			} catch (final IOException e) {

				e.printStackTrace();
				// If the encoder fails to prepare or start, the muxer is asked to stop, while the
				// recording flag stays true.
				this.videoSource.requestStop();
			}

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		// Passes the new surface format and size on to the GL handler.
		final GlRenderer renderer = renderThread.getHandler();
		if (renderer != null) {
			Log.i(TAG, "Surface changed: " + width + ", " + height);
			renderer.sendSurfaceChanged(format, width, height);

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second render thread if the surface is created again while one exists.
		if (renderThread != null) {
			return;
		}

		// create rendering thread
		renderThread = new RenderThread(getActivity(), glSurfaceView.getHolder());
		renderThread.setName("RecordFBO GL render");
		renderThread.start();
		// Waits for the render thread before asking it for a handler.
		renderThread.waitUntilReady();

		final GlRenderer renderHandler = renderThread.getHandler();
		if (renderHandler != null){
			renderHandler.sendSurfaceCreated();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (DEBUG) Log.d(TAG, "surfaceDestroyed holder=" + holder);
		final GlRenderer renderer = renderThread.getHandler();
		if (renderer != null) {
			renderer.sendShutdown();
		}
		// Clearing the thread and the flag ends the tick loop; its final frame request then finds
		// no thread and the resulting NullPointerException is caught there.
		renderThread = null;
		recording = false;
		if (DEBUG) Log.d(TAG, "surfaceDestroyed complete");
	}

	/**
	 * Thread that ticks the renderer every 50 ms while recording
	 */
	private class RecordTickThread extends Thread{

		@Override
		public void run() {
			stopRenderLoop();
			// Sleeping 50 ms per pass asks for roughly 20 frames per second while the volatile
			// flag stays true.
			while(recording) {
				try {
					// Copied into a local because surfaceDestroyed can set the field to null
					// between the check and the call.
					final RenderThread thread = renderThread;
					final GlRenderer handler = thread != null ? thread.getHandler() : null;
					if (handler != null) {
						handler.sendDoFrame(System.nanoTime());
					}
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// One more frame is requested after recording ends.
				renderThread.getHandler().sendDoFrame(System.nanoTime());
			}catch(NullPointerException e)
			{
				e.printStackTrace();
			}
			// Clearing the reference lets the next toggleRecording start a new tick thread.
			recordTickThread = null;

		}
	}

	/**
	 * recording tick thread
	 */
	private RecordTickThread recordTickThread;
}
