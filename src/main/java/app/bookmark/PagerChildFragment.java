/*
 * Shows one media item as a page: a preview image loaded with Glide, a play icon for videos, and
 * an editable comment saved to the media database as the user types. The item comes from the
 * ThumbnailPath and MediaPath arguments, while the shared GalleryViewModel is injected by
 * newInstance or, after recreation, fetched from the activity. Each resume reloads the comment and
 * rebinds the preview; taps then open BookmarkActivity with extras that depend on the view model's
 * sort mode and on whether the path looks like a video.
 */
package app.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.customView.BackPressEditText;
import com.jalrerel.hqxlivestream.gallery.BookmarkActivity;
import com.jalrerel.hqxlivestream.gallery.GalleryViewModel;

import java.io.File;

import app.model.MediaEntry;

public class PagerChildFragment extends Fragment {
    private GalleryViewModel viewModel;
    private View commentLayout;
    private BackPressEditText commentEditText;
    private ImageView imageView;
    private AppCompatImageView playIcon;
    private TextView emptyText;
    private ProgressBar progressBar;
    private String thumbnailPath;
    private String mediaPath;
    private File mediaFile;

    /**
     * The view model is set directly rather than through arguments, so it does not survive
     * recreation and onCreate fetches it again.
     */
    public static PagerChildFragment newInstance(GalleryViewModel viewModel) {
        PagerChildFragment fragment = new PagerChildFragment();

        fragment.setViewModel(viewModel);
        return fragment;
    }


    /**
     * Used only from the sort mode 3 branch of bindMedia when the path looks like a video.
     */
    private void openVideoBookmark(View view){
        Intent intent = new Intent(getActivity(), BookmarkActivity.class);
        intent.putExtra("MediaDirPath", mediaPath);
        // Both path extras carry mediaPath. The view model's sort mode is sent as "GalleryMode".
        intent.putExtra("MediaFilePath", mediaPath);
        intent.putExtra("GalleryMode", viewModel.getSortMode());
        intent.putExtra("Editable", true);
        intent.putExtra("Type", "video");
        startActivity(intent);
    }

    /**
     * Sort mode 3 image launch: the thumbnail path itself fills both the folder and the file
     * extra.
     */
    private void openImageBookmark(View view){
        Intent intent = new Intent(getActivity(), BookmarkActivity.class);
        intent.putExtra("MediaDirPath", thumbnailPath);
        intent.putExtra("MediaFilePath", thumbnailPath);
        intent.putExtra("GalleryMode", viewModel.getSortMode());
        intent.putExtra("Editable", true);
        intent.putExtra("Type", "image");
        startActivity(intent);
    }

    /**
     * Launches outside sort mode 3 pass the file's parent folder as MediaDirPath and the file
     * itself as MediaFilePath; the video and image variants differ only in Type.
     */
    private void openVideoFolder(View view){
        Intent intent = new Intent(getActivity(), BookmarkActivity.class);
        intent.putExtra("MediaDirPath", mediaFile.getParent());
        intent.putExtra("MediaFilePath", thumbnailPath);
        intent.putExtra("GalleryMode", viewModel.getSortMode());
        intent.putExtra("Editable", true);
        intent.putExtra("Type", "video");
        startActivity(intent);
    }

    private void openImageFolder(View view){
        Intent intent = new Intent(getActivity(), BookmarkActivity.class);
        intent.putExtra("MediaDirPath", mediaFile.getParent());
        intent.putExtra("MediaFilePath", thumbnailPath);
        intent.putExtra("GalleryMode", viewModel.getSortMode());
        intent.putExtra("Editable", true);
        intent.putExtra("Type", "image");
        startActivity(intent);
    }

    private void updateComment() {
        // The comment is keyed by the file's parent folder, matching where the text watcher stores
        // edits. Setting the text also fires the watcher's beforeTextChanged, which creates the
        // database entry if it is missing; onTextChanged saves only if the field has focus.
        if(thumbnailPath != null && mediaFile != null) {
            String newComment = MyApplication.mediaDatabase.getMediaComment(mediaFile.getParentFile());
            commentEditText.setText(newComment);

            Log.i("PagerChildFragment", mediaFile.getName() + " comment set to " + newComment + " successfully");
        }
    }

    private void bindMedia() {
        // In sort mode 3, binding uses only thumbnailPath, and mediaFile is not read.
        if(viewModel.getSortMode() == 3){
            // Gallery mode 3: bind from the thumbnail path alone
            if(thumbnailPath == null)
                return;

            RequestOptions opts = new RequestOptions()
                    .dontAnimate();
            opts = opts.fitCenter();

            // A path containing mp4 or thumb is treated as a video: Glide first shows a 10% size
            // preview, and only the play icon opens playback.
            if(thumbnailPath.contains("mp4") || thumbnailPath.contains("thumb")){
                Glide.with(getActivity())
                        .load(thumbnailPath)
                        .apply(opts)
                        .thumbnail(0.1f)
                        .into(imageView);
                playIcon.setVisibility(View.VISIBLE);
                playIcon.setOnClickListener((v) -> openVideoBookmark(v));
            }
            else{
                Glide.with(getActivity()).load(thumbnailPath)
                        .apply(opts)
                        .into(imageView);
                playIcon.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener((v) -> openImageBookmark(v));
            }
        }
        else {
            // Outside mode 3 both fields are needed, since the preview is loaded from mediaFile.
            if (thumbnailPath == null || mediaFile == null) {
                playIcon.setVisibility(View.INVISIBLE);
                Log.i("PagerChildFragment", "Media was null");
                return;
            }


            Log.i("PagerChildFragment", "Binding: " + mediaFile.getName());

            // File.lastModified returns 0 when the file does not exist or cannot be read, which
            // selects the waiting state.
            if(mediaFile.lastModified() == 0){
                // No file on disk yet: show the progress indicator
                emptyText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.INVISIBLE);
            }
            else{
                // The empty text stays visible here too, now set to R.string.empty, and the
                // spinner is hidden.
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.empty);
                progressBar.setVisibility(View.INVISIBLE);

                //Set play icon visibility
                if(thumbnailPath.contains("mp4")){
                    playIcon.setVisibility(View.VISIBLE);
                }
                else{
                    playIcon.setVisibility(View.INVISIBLE);
                }
            }

            RequestOptions opts = new RequestOptions()
                    .dontAnimate();
            opts = opts.fitCenter();

            // The preview is requested even when the file looked missing; a later resume rebinds
            // and requests it again.
            Glide.with(getActivity())
                    .load(mediaFile)
                    .apply(opts)
                    .into(imageView);

            // As in the mode 3 branch, only the play icon opens a video and only the image opens a
            // picture.
            if(thumbnailPath.contains("mp4")){
                playIcon.setOnClickListener((v) -> openVideoFolder(v));
            }
            else{
                imageView.setOnClickListener((v) -> openImageFolder(v));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only after recreation; a fresh instance already has its view model from newInstance. The
        // provider returns the activity-scoped instance.
        if (savedInstanceState != null)
            viewModel = ViewModelProviders.of(getActivity()).get(GalleryViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_share_pager_child, container, false);

        playIcon = rootView.findViewById(R.id.play_imageView);
        imageView = rootView.findViewById(R.id.imageView);
        emptyText = rootView.findViewById(R.id.empty_textView);
        progressBar = rootView.findViewById(R.id.connection_progressBar);

        if (getArguments() != null) {
            thumbnailPath = getArguments().getString("ThumbnailPath", null);
            mediaPath = getArguments().getString("MediaPath", null);
            // The preview file is built from ThumbnailPath, not MediaPath; mediaPath is only
            // passed on by openVideoBookmark.
            mediaFile = new File(thumbnailPath);
        }

        commentLayout = rootView.findViewById(R.id.layout_comment);
        commentLayout.setVisibility(View.VISIBLE);

        commentEditText = rootView.findViewById(R.id.comment_editText);
        commentEditText.setVisibility(View.VISIBLE);

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Before every edit, a Media entry keyed by the parent folder's name is
                // ensured. A new one gets an empty comment and the file's path.
                String mediaId = getMediaFile(PagerChildFragment.this).getParentFile().getName();
                // The job name comes from the view model's current folder, not from the file path.
                String job = getViewModel(PagerChildFragment.this).getCurrentFolder().getDir().getName();
                MediaEntry media = MyApplication.mediaDatabase.getMediaById(mediaId);
                if(media == null){
                    // No entry for this folder yet: register an empty one before the comment is stored
                    media = new MediaEntry(job, mediaId);
                    media.setComment("");
                    media.setFilePath(getMediaFile(PagerChildFragment.this).getAbsolutePath());
                    MyApplication.mediaDatabase.insertMedia(media);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only edits made while the field has focus are saved, so text set in code while
                // unfocused is not written back; each such change writes the whole current text.
                if(getCommentEditText(PagerChildFragment.this).hasFocus()){
                    MyApplication.mediaDatabase.setMediaComment(getMediaFile(PagerChildFragment.this).getParentFile(), charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return rootView;
    }

    /**
     * Runs on every return to the foreground, so the comment and preview reflect the database and
     * disk at that moment.
     */
    @Override
    public void onResume(){
        super.onResume();
        updateComment();
        bindMedia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * These static accessors let the anonymous watcher read the fragment's current fields when
     * each event fires.
     */
    static BackPressEditText getCommentEditText(PagerChildFragment frag){
        return frag.commentEditText;
    }

    static GalleryViewModel getViewModel(PagerChildFragment frag) {
        return frag.viewModel;
    }

    static File getMediaFile(PagerChildFragment frag) {
        return frag.mediaFile;
    }

    private void setViewModel(GalleryViewModel v) {
        viewModel = v;
    }
}
