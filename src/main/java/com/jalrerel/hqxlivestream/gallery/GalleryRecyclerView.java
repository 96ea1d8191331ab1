/*
 * Shows a capture job's media as large thumbnails with one highlighted current item, and reports
 * selection changes to the owning fragment. setup must run first: it fetches the activity-scoped
 * GalleryViewModel, stores the CaptureJob and builds the inner adapter, whose constructor already
 * loads and sorts the media. In view-model sort mode 3 the adapter ignores the media and shows
 * JSON entries from the view model's job path list, rebinding whenever that LiveData changes.
 * Otherwise sortItems or loadItems rebuild the list, and selectItem moves the highlight and pushes
 * counter and preview updates to the fragment.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrerel.hqxlivestream.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.CaptureJob;
import app.media.MediaItem;

public class GalleryRecyclerView extends RecyclerView {
    private GalleryAdapter adapter;
    private GalleryViewModel viewModel;
    private CaptureJob dataSource;
    private GalleryOpenJobFragment fragment;

    /**
     * Must run before any other use, since every adapter method reads viewModel and dataSource;
     * both are assigned before the adapter is created because its constructor loads items at once.
     */
    public void setup(CaptureJob dataSource, GalleryOpenJobFragment fragment) {
        this.fragment = fragment;
        this.viewModel = (GalleryViewModel) ViewModelProviders.of(fragment.getActivity()).get(GalleryViewModel.class);
        this.dataSource = dataSource;
        this.adapter = new GalleryAdapter(fragment);

        this.setAdapter(adapter);
        // sort mode 3 shows the job path entries held by the view model
        if( this.viewModel.getSortMode() == 3){
            // Observing with the fragment as lifecycle owner ties the updates to the fragment's
            // lifecycle; each change triggers a full rebind.
            this.viewModel.getJobPathsData().observe(this.fragment,jobPathList->{
                refreshItems((ArrayList<String>) jobPathList);
            });
        }else{
            // With ordinary media and a non-empty list, the fragment is told about the initial
            // selection, index 0 right after construction.
            if(adapter.sortedItems != null && !adapter.sortedItems.isEmpty() && adapter.sortedItems.get(0) != null){
                this.fragment.updatePreview(adapter.getPosition());
                this.fragment.updateCounter(adapter.getPosition(), adapter.getItemCount());
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The list argument is not read; getItemCount and bindItem take entries from the view model
     * directly, so a full refresh is enough.
     */
    private void refreshItems(ArrayList<String> jobPathList){
        adapter.notifyDataSetChanged();
    }

    /**
     * Narrows the return type to GalleryAdapter so callers such as the sort spinner reach sorting
     * and selection without a cast; null until setup runs.
     */
    @Override
    public GalleryAdapter getAdapter(){
        return this.adapter;
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder{
        public GalleryViewHolder(View itemView){
            super(itemView);

        }
    }

    /**
     * itemSet drops duplicate MediaItems by equality, sortedItems is the on-screen order, and
     * position is the highlighted index, which getCurrentItem needs to stay below the list size.
     */
    public class GalleryAdapter extends RecyclerView.Adapter {
        ArrayList<MediaItem> sortedItems;
        HashSet<MediaItem> itemSet;
        int position;
        GalleryOpenJobFragment fragment;

        public GalleryAdapter(GalleryOpenJobFragment fragment){
            this.position = 0;
            this.fragment = fragment;

            loadItems(0, false);
        }

        /**
         * Newest first by directory last-modified time: with a at 200 and b at 100 it returns -1,
         * so a comes first; equal times return 0 and keep their order, as Collections.sort is
         * stable.
         */
        private static int compareNewestFirst(MediaItem a, MediaItem b){
            if(a.getDir().lastModified() > b.getDir().lastModified()){
                return -1;
            }
            if(a.getDir().lastModified() == b.getDir().lastModified()){
                return 0;
            }
            return 1;
        }

        private static int compareLatestFirst(MediaItem a, MediaItem b){
            if(a.getDir().lastModified() > b.getDir().lastModified()){
                return -1;
            }
            if(a.getDir().lastModified() == b.getDir().lastModified()){
                return 0;
            }
            return 1;
        }

        private static int compareRecentFirst(MediaItem a, MediaItem b){
            if(a.getDir().lastModified() > b.getDir().lastModified()){
                return -1;
            }
            if(a.getDir().lastModified() == b.getDir().lastModified()){
                return 0;
            }
            return 1;
        }

        /**
         * Reverse of the newest-first comparators: with a at 200 and b at 100 it returns 1, so b,
         * the older item, comes first.
         */
        private static int compareOldestFirst(MediaItem a, MediaItem b){
            if(a.getDir().lastModified() < b.getDir().lastModified()){
                return -1;
            }
            if(a.getDir().lastModified() == b.getDir().lastModified()){
                return 0;
            }
            return 1;
        }

        private static int compareModifiedDesc(MediaItem a, MediaItem b){
            if(a.getDir().lastModified() > b.getDir().lastModified()){
                return -1;
            }
            if(a.getDir().lastModified() == b.getDir().lastModified()){
                return 0;
            }
            return 1;
        }

        /**
         * Same descending order expressed with Long.compare on swapped arguments.
         */
        private static int compareByModifiedDesc(MediaItem a, MediaItem b){
            return Long.compare(b.getDir().lastModified(),a.getDir().lastModified());
        }

        /**
         * The full refresh moves the white highlight; callers reset this to 0 before re-sorting so
         * the index stays inside the new list.
         */
        public void setPosition(int newPos){
            this.position = newPos;
            this.notifyDataSetChanged();
        }

        /**
         * Options: 0 all media newest first, 1 all media oldest first, 2 type 0 photos, 3 type 2
         * talk items, 4 type 1 videos, the last three newest first. Any other option leaves the
         * lists untouched, and sort mode 3 skips everything because the job path list is shown
         * instead.
         */
        public void sortItems(int sortOption){
            if(viewModel.getSortMode() == 3){
                return;
            }

            switch (sortOption){
                case 0:
                    // Sort photos by date desc
                    itemSet = new HashSet<>(Arrays.asList(dataSource.getMediaFiles(false)));
                    sortedItems = new ArrayList<>(itemSet);
                    Collections.sort(sortedItems, (a, b) -> compareNewestFirst(a,b));
                    this.notifyDataSetChanged();
                    break;
                case 1:
                    // Sort photos by date asc
                    itemSet = new HashSet<>(Arrays.asList(dataSource.getMediaFiles(false)));
                    sortedItems = new ArrayList<>(itemSet);
                    Collections.sort(sortedItems, (a, b) -> compareOldestFirst(a,b));
                    this.notifyDataSetChanged();
                    break;
                case 2:
                    // filter by photo and sort
                    itemSet = new HashSet<>(dataSource.getMediaFilesByType(0));
                    sortedItems = new ArrayList<>(itemSet);
                    Collections.sort(sortedItems, (a, b) -> compareLatestFirst(a,b));
                    this.notifyDataSetChanged();
                    break;
                case 3:
                    // filter by talk and sort
                    itemSet = new HashSet<>(dataSource.getMediaFilesByType(2));
                    sortedItems = new ArrayList<>(itemSet);
                    Collections.sort(sortedItems, (a, b) -> compareRecentFirst(a,b));
                    this.notifyDataSetChanged();
                    break;
                case 4:
                    // filter by video and sort
                    itemSet = new HashSet<>(dataSource.getMediaFilesByType(1));
                    sortedItems = new ArrayList<>(itemSet);
                    Collections.sort(sortedItems, (a, b) -> compareModifiedDesc(a,b));
                    this.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds all media from getMediaFiles(reverse) newest first, then applies sortItems;
         * options 0 to 4 replace that list again, so it only survives for other option values.
         */
        public void loadItems(int sortOption, boolean reverse){
            // nothing to load until the view model is available
            if(viewModel==null){
                return;
            }

            if(viewModel.getSortMode() == 3){
                return;
            }

            try{
                itemSet = new HashSet<>(Arrays.asList(dataSource.getMediaFiles(reverse)));
                sortedItems = new ArrayList<>(itemSet);
                Collections.sort(sortedItems, (a, b) -> compareByModifiedDesc(a,b));
                this.sortItems(sortOption);
                this.notifyDataSetChanged();
            }catch(NullPointerException e){

            }
        }

        @NonNull
        @Override
        public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.album_child_large, parent, false);

            return new GalleryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((GalleryViewHolder) holder, position);
        }

        /**
         * In sort mode 3 the image URL comes from the JSON string at this index of the job path
         * list and is classified by MediaParser; otherwise the thumbnail is the item's main file
         * and the type comes from the item.
         */
        public void bindItem(GalleryViewHolder holder, int position){
            View child = holder.itemView;

            ImageView imageView = (ImageView) child.findViewById(R.id.image_imageView);
            ImageView playIndicatorView = (ImageView) child.findViewById(R.id.play_imageView);

            int childType;
            if(viewModel.getSortMode() == 3){
                String imageUrl = "";
                JSONObject jsonObject = null;
                try {
                    // If the entry is not valid JSON or lacks img_url, the error is printed and
                    // imageUrl keeps its initial value.
                    jsonObject = new JSONObject(viewModel.getJobPathsList().get(position));
                    imageUrl = jsonObject.getString("img_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                com.bumptech.glide.Glide.with(getContext())
                        .load(imageUrl)
                        .dontTransform()
                        .dontAnimate()
                        .fitCenter()
                        .into(imageView);
                childType = MediaParser.Companion.classify(imageUrl);
            }else{
                MediaItem mediaItem = sortedItems.get(position);
                com.bumptech.glide.Glide.with(getContext())
                        .load(mediaItem.getMainFile())
                        .into(imageView);
                childType = mediaItem.getType();
            }

            child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.album_child_large_size)));

            // Tapping the row frame only redraws the list; tapping the image selects this index.
            child.setOnClickListener(view -> refreshView(view));
            imageView.setOnClickListener(view -> selectItem(position, view));

            // Both branches set a color because recycled views keep the background of their
            // previous binding.
            if(this.position == position){
                // highlight current item
                child.setBackgroundColor(Color.WHITE);
            }else{
                child.setBackgroundColor(Color.TRANSPARENT);
            }

            CheckBox selectBox = (CheckBox) child.findViewById(R.id.job_checkbox);
            selectBox.setVisibility(View.INVISIBLE);

            // Type codes match sortItems: 0 photo, 1 video, 2 talk; other codes leave the
            // indicator as it is.
            switch(childType){
                case 0:
                    playIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.camera_nobackground));
                    break;
                case 1:
                    playIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.video_nobackground));
                    break;
                case 2:
                    playIndicatorView.setImageDrawable(getResources().getDrawable(R.drawable.phototalk_nobackground));
                    break;
                default:
                    break;
            }
        }

        /**
         * position is updated before the fragment reads it back through peekAdapter, the view's
         * current adapter, so the counter and preview see the new index.
         */
        private void selectItem(int position, View view){
            this.position = position;
            this.fragment.updateCounter(peekAdapter(GalleryRecyclerView.this).getPosition(), peekAdapter(GalleryRecyclerView.this).getItemCount());
            this.fragment.updatePreview(peekAdapter(GalleryRecyclerView.this).getPosition());
            this.notifyDataSetChanged();
        }

        private void refreshView(View view){
            this.notifyDataSetChanged();
        }

        public int getPosition(){
            return this.position;
        }

        /**
         * Returns null for an empty list; otherwise position must be a valid index into
         * sortedItems.
         */
        public MediaItem getCurrentItem(){
            if(sortedItems.size() > 0)
                return sortedItems.get(this.position);

            return null;
        }

        /**
         * In sort mode 3 the count follows the job path list, since sortedItems is not built in
         * that mode.
         */
        @Override
        public int getItemCount() {
            if(viewModel.getSortMode() == 3){
                return viewModel.getJobPathsList().size();
            }

            return this.sortedItems.size();
        }
    }

    /**
     * Static accessors that let package code read the view's private adapter, view model and data
     * source.
     */
    static GalleryAdapter peekAdapter(GalleryRecyclerView galleryRecyclerView){
        return galleryRecyclerView.adapter;
    }

    static GalleryViewModel peekViewModel(GalleryRecyclerView mGalleryRecyclerView){
        return mGalleryRecyclerView.viewModel;
    }

    static CaptureJob peekDataSource(GalleryRecyclerView mGalleryRecyclerView){
        return mGalleryRecyclerView.dataSource;
    }
}
