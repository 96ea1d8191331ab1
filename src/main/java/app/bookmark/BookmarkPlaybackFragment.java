/*
 * Plays one bookmarked video in a VideoView with standard media controls and shows its stored
 * comment, both chosen from the fragment arguments. onCreateView reads the mode and path, looks up
 * the comment, then calls setupVideo, which picks the source, attaches the controls, restores any
 * saved playback position and starts playing. onSaveInstanceState writes the current position
 * under the same key that setupVideo reads back, so recreation resumes where playback stopped. The
 * edit menu item swaps this fragment for a BookmarkFragment that receives the same arguments.
 */
package app.bookmark;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.media.MediaFileUtils;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import java.io.File;

public class BookmarkPlaybackFragment extends Fragment {
    VideoView videoView;
    File mediaFile;
    Context context;
    int galleryMode;
    String mediaFilePath;
    TextView commentView;
    MediaController mediaController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        context = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_bookmark, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_bookmark_playback, container, false);
        videoView = root.findViewById(R.id.videoView);
        commentView = root.findViewById(R.id.comment_textView);
        // Mode 3 treats MediaFilePath as a direct video path; any other value, including the
        // default 1, means a file whose parent folder keys the comment in the media database.
        galleryMode =  getArguments().getInt("GalleryMode", 1);
        mediaFilePath = getArguments().getString("MediaFilePath", "");
        if(galleryMode != 3) {
            mediaFile = new File(mediaFilePath);
            String comment = MyApplication.mediaDatabase.getMediaComment(mediaFile.getParentFile());
            commentView.setText(comment);
        }
        setupVideo(savedInstanceState);
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()){
            case R.id.edit:
                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                Fragment edit = new BookmarkFragment();
                // The same bundle is handed on, so the editor sees the same mode and path as this
                // player.
                edit.setArguments(getArguments());
                fragmentTransaction.replace(R.id.container, edit, "BookmarkFragment");
                fragmentTransaction.commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read before pausing so the stored position is where playback actually was; setupVideo
        // seeks back to it.
        int position = videoView.getCurrentPosition();
        outState.putInt("VideoCurrentPosition", position);
        videoView.pause();
        super.onSaveInstanceState(outState);
    }

    public void setupVideo(Bundle savedInstanceState){
        if(galleryMode == 3){
            if(mediaFilePath != null)
                videoView.setVideoPath(mediaFilePath);
        }
        else{
            String definitelyWorks = mediaFile.getAbsolutePath();
            Uri videoPathUri;

            try {
                // Prefers a URI resolved through MediaFileUtils; if that throws, the plain
                // absolute path is parsed instead so playback can still be attempted.
                videoPathUri = Uri.parse(MediaFileUtils.getVideoUri(context, mediaFile.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
                videoPathUri = Uri.parse(definitelyWorks);
            }
            videoView.setVideoURI(videoPathUri);
        }
        mediaController = new  MediaController(getActivity());
        mediaController.setAnchorView(videoView); // Anchor the controller to the video view
        videoView.setMediaController(mediaController); // Set the MediaController for the VideoView
        videoView.requestFocus();
        // Only on recreation; a fresh fragment starts playing from the beginning.
        if(savedInstanceState != null) {
            int position = savedInstanceState.getInt("VideoCurrentPosition");
            videoView.seekTo(position);
        }
        videoView.start();
    }
}
