/*
 * Opens one bookmarked media file in a fragment chosen by its type. onCreate reads the type,
 * gallery mode, directory path, file path and an editable flag. When the activity is recreated
 * they come from saved state, otherwise from the launching intent. It finishes at once if the type
 * or either path is missing. A "video" type gets BookmarkPlaybackFragment and an "image" type gets
 * BookmarkFragment, each given the file path, gallery mode and editable flag as arguments;
 * onSaveInstanceState writes the same five keys back so a recreated activity reads identical
 * values.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bookmark.BookmarkFragment;
import app.bookmark.BookmarkPlaybackFragment;

import com.jalrerel.hqxlivestream.BaseActivity;
import com.jalrerel.hqxlivestream.R;

import java.io.File;

public class BookmarkActivity extends BaseActivity {

    private File mediaFile;
    private boolean editable;

    private String type;
    private int galleryMode;
    private String mediaDirPath;
    private String mediaFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        if (savedInstanceState != null) {
            type = savedInstanceState.getString("Type");
            galleryMode = savedInstanceState.getInt("GalleryMode");
            mediaDirPath = savedInstanceState.getString("MediaDirPath");
            mediaFilePath = savedInstanceState.getString("MediaFilePath");
            // Editable defaults to true when the key is absent, in both branches.
            editable = savedInstanceState.getBoolean("Editable", true);
        } else {
            type = getIntent().getStringExtra("Type");
            // Gallery mode falls back to 1 when the intent carries none.
            galleryMode = getIntent().getIntExtra("GalleryMode", 1);
            mediaDirPath = getIntent().getStringExtra("MediaDirPath");
            mediaFilePath = getIntent().getStringExtra("MediaFilePath");
            editable = getIntent().getBooleanExtra("Editable", true);
        }

        if (mediaDirPath == null || mediaFilePath == null || type == null) {
            finish();
        } else {
            mediaFile = new File(mediaFilePath);
            // After recreation the fragment manager has already restored the previous fragment
            // into the container, so returning here keeps a second one from being stacked on top
            // of it.
            if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
                return;
            }

            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            if (type.equals("video")) {
                Fragment fragment = new BookmarkPlaybackFragment();

                Bundle args = new Bundle();
                args.putString("MediaFilePath", mediaFilePath);
                args.putInt("GalleryMode", galleryMode);
                args.putBoolean("Editable", editable);

                fragment.setArguments(args);

                tran.replace(R.id.container, fragment, "BookmarkPlaybackFragment");
            } else if (type.equals("image")) {
                Fragment fragment = new BookmarkFragment();

                Bundle args = new Bundle();
                args.putString("MediaFilePath", mediaFilePath);
                args.putInt("GalleryMode", galleryMode);
                args.putBoolean("Editable", editable);

                fragment.setArguments(args);

                tran.replace(R.id.container, fragment, "BookmarkFragment");
            }
            // For any type other than "video" or "image" the transaction is empty, so the
            // container stays blank.
            tran.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("Type", type);
        outState.putBoolean("Editable", editable);
        outState.putString("MediaDirPath", mediaDirPath);
        outState.putString("MediaFilePath", mediaFilePath);
        outState.putInt("GalleryMode", galleryMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
