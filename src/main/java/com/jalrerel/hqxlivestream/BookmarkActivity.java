/*
 * Hosts one bookmark view for a media file, choosing a playback fragment for "video" or a still
 * fragment for "image" and passing it the file path and an editable flag. The four values come
 * from the launching intent on first creation and from the saved state after recreation.
 * onSaveInstanceState writes them back under the same keys that onCreate reads. The activity
 * closes itself when the type, directory path or file path is missing.
 */
package com.jalrerel.hqxlivestream;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bookmark.BookmarkFragment;
import app.bookmark.BookmarkPlaybackFragment;

import java.io.File;

public class BookmarkActivity extends BaseActivity {
    private String mediaType;
    private String mediaDirPath;
    private String mediaFilePath;
    private boolean editable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        if (savedInstanceState != null) {
            mediaType = savedInstanceState.getString("Type");
            mediaDirPath = savedInstanceState.getString("MediaDirPath");
            mediaFilePath = savedInstanceState.getString("MediaFilePath");
            // Editable defaults to true when the key is absent, the same default the intent branch
            // uses.
            editable = savedInstanceState.getBoolean("Editable", true);
        } else {
            mediaType = getIntent().getStringExtra("Type");
            mediaDirPath = getIntent().getStringExtra("MediaDirPath");
            mediaFilePath = getIntent().getStringExtra("MediaFilePath");
            editable = getIntent().getBooleanExtra("Editable", true);
        }

        // finish() only schedules the close, so onCreate still returns normally here. The else-if
        // adds a fragment only when the container is empty: after recreation the fragment manager
        // restores the previous fragment itself, and replacing it again would throw away that
        // fragment's state.
        if (mediaDirPath == null || mediaFilePath == null || mediaType == null) finish();
        else if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            new File(mediaFilePath);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // The type comparison is exact and case-sensitive, so "Video" matches neither branch.
            if (mediaType.equals("video")) {
                Fragment fragment = new BookmarkPlaybackFragment();
                Bundle args = new Bundle();
                args.putString("MediaFilePath", mediaFilePath);
                args.putBoolean("Editable", editable);
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.container, fragment, "BookmarkPlaybackFragment");
            }
            else if (mediaType.equals("image")) {
                Fragment fragment = new BookmarkFragment();
                Bundle args = new Bundle();
                args.putString("MediaFilePath", mediaFilePath);
                args.putBoolean("Editable", editable);
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.container, fragment, "BookmarkFragment");
            }

            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the same keys that onCreate reads, so a recreated activity rebuilds from this
        // bundle instead of the original intent.
        super.onSaveInstanceState(outState);
        outState.putString("Type", mediaType);
        outState.putBoolean("Editable", editable);
        outState.putString("MediaDirPath", mediaDirPath);
        outState.putString("MediaFilePath", mediaFilePath);
    }
}
