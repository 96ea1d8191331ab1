/*
 * Hosts the open-job view of the gallery: a ViewPager with one page per media entry, a grid kept
 * on the same item, a "n of total" counter, and next, previous, share and delete controls. The
 * activity-scoped GalleryViewModel supplies the data, and LiveData observers reload the pager
 * adapters when the job object, the job path list or the sort mode change. Sort mode 3 selects
 * JobPagerAdapter, which pages through JSON path strings; any other mode selects
 * ThumbnailPagerAdapter over local MediaItems. When the layout has no grid or spinner of its own,
 * the fragment uses the ones owned by GalleryActivity, so the host must be a GalleryActivity that
 * also implements SortableGallery.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.jalrerel.hqxlivestream.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookmark.PagerChildFragment;
import app.media.MediaItem;

public class GalleryOpenJobFragment extends Fragment {

    TextView deleteText;
    TextView shareText;
    ImageView nextImage;
    ImageView previousImage;
    SortSpinner sortSpinner;
    Button sortButton;
    TextView quantityText;
    GalleryViewModel viewModel;
    SortableGallery sortableGallery;
    private ViewPager viewPager;
    private ThumbnailPagerAdapter thumbnailAdapter;
    private GalleryRecyclerView recyclerView;
    private JobPagerAdapter jobAdapter;
    TextView emptyText;

    /**
     * Called whenever the view model's job object changes. The object itself is not read; it only
     * triggers a refresh of both adapters, and either may be null because each view creates only
     * one of them.
     */
    private void refreshAdapters(JSONObject object) {
        if (thumbnailAdapter != null)
            thumbnailAdapter.notifyDataSetChanged();

        if (jobAdapter != null)
            jobAdapter.notifyDataSetChanged();
    }

    /**
     * Runs when a new job path list is set. The job adapter rereads the list, then the pager
     * returns to the first page and the counter restarts, so 4 paths show "1 of 4".
     */
    private void onMediaListChanged(ArrayList mediaFilesList) {
        if (jobAdapter != null) {
            jobAdapter.reload();
        }

        updatePreview(0);
        updateCounter(0, mediaFilesList.size());
    }

    /**
     * Observes the view model's sort mode: 0 hides the sort controls and 1 shows them, while any
     * other value leaves their visibility unchanged. The change is posted to the UI thread.
     */
    private void onLoadStateChanged(Integer state) {
        if (state == 0) {
            getActivity().runOnUiThread(() -> hideControls());
        } else if (state == 1) {
            getActivity().runOnUiThread(() -> showControls());
        }
    }

    /**
     * Moves one item forward in the grid adapter, then syncs the pager and the counter. At the
     * last item, for example position 4 of 5, the next index 5 fails the bound check and nothing
     * changes.
     */
    private void onNextClicked(View view) {
        // The layout may lack its own grid, in which case the activity's grid holds the current
        // position.
        GalleryRecyclerView use = (recyclerView != null) ?
                recyclerView : ((GalleryActivity) getActivity()).galleryRecyclerView;
        int position = use.getAdapter().getPosition() + 1;
        if (position < 0 || position > use.getAdapter().getItemCount() - 1) {
            return;
        }
        use.getAdapter().setPosition(position);
        updatePreview(position);
        updateCounter(position, use.getAdapter().getItemCount());
    }

    /**
     * Mirrors onNextClicked in the other direction: at position 0 the index -1 fails the lower
     * bound and the click is ignored.
     */
    private void onPreviousClicked(View view) {
        GalleryRecyclerView use = (recyclerView != null) ?
                recyclerView : ((GalleryActivity) getActivity()).galleryRecyclerView;
        int position = use.getAdapter().getPosition() - 1;
        if (position < 0 || position > use.getAdapter().getItemCount() - 1) {
            return;
        }
        use.getAdapter().setPosition(position);
        updatePreview(position);
        updateCounter(position, use.getAdapter().getItemCount());
    }

    /**
     * Sharing is skipped in mode 3, where pages come from job paths rather than the grid's local
     * items. It is also skipped with an empty grid, where there is no current item to pass to the
     * activity's share selector.
     */
    private void onShareClicked(View view) {
        if (viewModel.getSortMode() == 3) {
            return;
        }
        GalleryRecyclerView.GalleryAdapter adapter = getRecyclerView().getAdapter();
        if (adapter.getItemCount() <= 0) {
            return;
        }
        ((GalleryActivity) getActivity()).showShareSelector(
                viewModel.getCurrentFolder(),
                adapter.getCurrentItem(), false);
    }

    /**
     * Positive-button handler of the delete dialog. After the view model deletes the item's
     * directory and rescans, the grid is reloaded in the current sort order and both pager
     * adapters are re-sorted, so the grid and the pager list the same files.
     */
    private void confirmDelete(MediaItem item, GalleryRecyclerView.GalleryAdapter adapter,
                               DialogInterface dialog, int which) {
        viewModel.deleteMedia(getContext(), item);
        // The order comes from this layout's spinner when it exists, otherwise from the host
        // activity through SortableGallery.
        if (sortSpinner != null) {
            applySortOrder();
            if (thumbnailAdapter != null) thumbnailAdapter.setSortOrder(sortSpinner.getSelectedItemPosition());
            if (jobAdapter != null) jobAdapter.onSortChanged(sortSpinner.getSelectedItemPosition());
        } else {
            adapter.loadItems(sortableGallery.getSortOrder(), true);
            if (thumbnailAdapter != null) thumbnailAdapter.setSortOrder(sortableGallery.getSortOrder());
            if (jobAdapter != null) jobAdapter.onSortChanged(sortableGallery.getSortOrder());
        }
        // The old position may now be past the end. With 3 items and position 2 deleted, 2 items
        // remain and the position is clamped to 1.
        if (adapter.getItemCount() > 0) {
            int position = adapter.getPosition();
            if (position > adapter.getItemCount() - 1)
                position = adapter.getItemCount() - 1;
            adapter.setPosition(position);
            updatePreview(position);
            updateCounter(position, adapter.getItemCount());
        } else if (adapter.getItemCount() <= 0) {
            adapter.setPosition(0);
            updatePreview(-1);
            updateCounter(-1, adapter.getItemCount());
        }
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * Asks for confirmation before deleting the grid's current item; mode 3 or a null current item
     * ends the click with no dialog. The item and adapter are captured here, so the dialog acts on
     * the item that was current when it opened.
     */
    private void onDeleteClicked(View view) {
        if (viewModel.getSortMode() == 3) {
            return;
        }
        GalleryRecyclerView.GalleryAdapter adapter = getRecyclerView().getAdapter();
        MediaItem currentItem = adapter.getCurrentItem();
        if (currentItem == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_first_title));
        builder.setMessage(getString(R.string.delete_builder_message));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> confirmDelete(currentItem, adapter, dialog, which))
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> onCancelClicked(dialog, which));
        builder.show();
    }

    private void hideControls() {
        if (sortSpinner != null) {
            sortSpinner.setVisibility(View.INVISIBLE);
        }
        if (sortButton != null) {
            sortButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showControls() {
        if (sortSpinner != null) {
            sortSpinner.setVisibility(View.VISIBLE);
        }
        if (sortButton != null) {
            sortButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts a zero-based index into the one-based number shown. Index 2 of 5 shows "3 of 5". An
     * index equal to total, such as 5 of 5, becomes 6 and is stepped back to 5. A total of 0
     * always shows "0 of 0".
     */
    public void updateCounter(int i, int total) {
        i++;
        if (i > total) i--;
        String text = null;
        text = (total != 0) ? getResources().getString(R.string.file_out_of_total_files, i, total)
                : getResources().getString(R.string.file_out_of_total_files, 0, 0);
        quantityText.setText(text);
    }

    /**
     * A negative index means there is no item, so the pager stays where it is; otherwise the pager
     * scrolls smoothly to that page. Exceptions from the pager are printed and swallowed.
     */
    public void updatePreview(int i) {
        Log.i("GalleryOpenJobFragment", "UpdatePreview: " + i);
        if (i < 0) {
            return;
        }
        try {
            viewPager.setCurrentItem(i, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the shared view model, wires the observers and controls, and creates the pager adapter
     * that suits the sort mode; onViewCreated attaches it later. The lifecycle runs onAttach
     * before this method, so sortableGallery is already set when getSortOrder is called below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_gallery_jobopen, container, false);
        viewModel = ViewModelProviders.of(getActivity()).get(GalleryViewModel.class);
        // The observers use the view's lifecycle owner, so they are removed when the view is
        // destroyed and added again on the next onCreateView.
        viewModel.jobObject.observe(getViewLifecycleOwner(), object -> refreshAdapters((JSONObject) object));
        viewModel.getJobPathsData().observe(getViewLifecycleOwner(), strings -> onMediaListChanged((ArrayList) strings));
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Swiping the pager moves the grid's selection to the same index and scrolls the grid
            // there, so the grid, the pager and the counter stay on one item.
            @Override
            public void onPageSelected(int i) {
                getRecyclerView().getAdapter().setPosition(i);
                getRecyclerView().scrollToPosition(i);
                updateCounter(i, getRecyclerView().getAdapter().getItemCount());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        sortButton = view.findViewById(R.id.sort_button);
        quantityText = view.findViewById(R.id.quantity_textView);
        nextImage = view.findViewById(R.id.right_imageView);
        nextImage.setOnClickListener(this::onNextClicked);
        previousImage = view.findViewById(R.id.left_imageView);
        previousImage.setOnClickListener(this::onPreviousClicked);
        shareText = view.findViewById(R.id.share_textView);
        shareText.setOnClickListener(this::onShareClicked);
        deleteText = view.findViewById(R.id.delete_textView);
        deleteText.setOnClickListener(this::onDeleteClicked);
        emptyText = view.findViewById(R.id.empty_textView);

        recyclerView = view.findViewById(R.id.gallery_recyclerView);
        // When this layout has no grid, the activity shows its own grid and is handed this
        // fragment.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GalleryOpenJobFragment.GalleryGridLayoutManager(getActivity()));
            recyclerView.setup(viewModel.getCurrentFolder(), this);
        } else {
            ((GalleryActivity) getActivity()).showRecycler(viewModel.getCurrentFolder(), this);
        }
        sortSpinner = view.findViewById(R.id.spinner);
        // The initial selection in either spinner is the order reported by SortableGallery.
        if (sortSpinner != null) {
            sortSpinner.bind(viewModel.getCurrentFolder(), this, sortableGallery.getSortOrder());
        } else {
            ((GalleryActivity) getActivity()).setupSpinner(viewModel.getCurrentFolder(), this, sortableGallery.getSortOrder());
        }

        // Mode 3 pages through the job's media path entries instead of local files
        if (viewModel.getSortMode() == 3)
            jobAdapter = new JobPagerAdapter(getChildFragmentManager());
        else
            thumbnailAdapter = new ThumbnailPagerAdapter(getChildFragmentManager());
        // Registered after the adapters exist. LiveData delivers the current mode once the view is
        // started, so the controls are set at startup as well as on later changes.
        viewModel.getSortModeData().observe(getViewLifecycleOwner(), state -> onLoadStateChanged((Integer)state));
        return view;
    }

    /**
     * Two-column grid, used only when this fragment owns the grid.
     */
    private class GalleryGridLayoutManager extends GridLayoutManager {

        private GalleryGridLayoutManager(Context context) {
            super(context, 2);
        }

    }

    /**
     * Re-sorts the thumbnail list with the order currently chosen, which is the selected index of
     * a spinner or else SortableGallery's order, then returns the pager to the first page.
     */
    private void refreshThumbnailPager() {
        Log.i("GalleryOpenJobFragment", "Refreshing pager adapter");
        // The layout has no spinner of its own, so the activity's spinner holds the chosen order.
        SortSpinner spinner = (sortSpinner != null) ? sortSpinner : ((GalleryActivity) getActivity()).sortSpinner;
        thumbnailAdapter.setSortOrder((spinner != null) ?
                spinner.getSelectedItemPosition() : sortableGallery.getSortOrder());
        updatePreview(0);
    }

    /**
     * Rereads the job path list and returns the pager to the first page.
     */
    private void refreshJobPager() {
        Log.i("GalleryOpenJobFragment", "Refreshing pager adapter");
        jobAdapter.reload();
        updatePreview(0);
    }

    /**
     * Each resume refreshes the activity's job info and reloads the grid. A pager is rebuilt only
     * when its count no longer matches its source, for example 5 pages against 4 media files after
     * a deletion elsewhere. The rebuild is posted to the main thread's queue, so it runs after the
     * current resume pass.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((GalleryActivity) getActivity()).updateJobInfo(true, viewModel.getCurrentFolder());
        applySortOrder();
        if (thumbnailAdapter != null && thumbnailAdapter.getCount() != viewModel.getCurrentFolder().getMediaCount()) {
            new Handler().post(() -> refreshThumbnailPager());
        }
        if (jobAdapter != null && jobAdapter.getCount() != viewModel.getJobPathsList().size()) {
            new Handler().post(() -> refreshJobPager());
        }
    }

    /**
     * Uses the same mode check as onCreateView, so the adapter attached is the one created there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewModel.getSortMode() == 3) {
            viewPager.setAdapter(jobAdapter);
        } else {
            viewPager.setAdapter(thumbnailAdapter);
        }
    }

    /**
     * Returns the grid in this layout if there is one, otherwise the activity's grid; callers
     * dereference the result directly.
     */
    public GalleryRecyclerView getRecyclerView() {
        return (recyclerView != null) ? recyclerView : ((GalleryActivity) getActivity()).galleryRecyclerView;
    }

    /**
     * Rejects a host that is not a FragmentActivity or not a SortableGallery with a
     * ClassCastException carrying a clearer message. The second cast also stores the host for
     * later sort-order lookups.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            FragmentActivity activity = (FragmentActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Please attach this to a FragmentActivity.");
        }
        try {
            sortableGallery = (SortableGallery) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Please attach this to a SortableGallery");
        }
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reloads the grid in the spinner's selected order. When this layout has no spinner, the
     * NullPointerException is caught and the grid is left as it is; the same catch also swallows
     * one raised by a missing grid or adapter.
     */
    public void applySortOrder() {
        int sortOrder;
        try {
            sortOrder = sortSpinner.getSelectedItemPosition();
            getRecyclerView().getAdapter().loadItems(sortOrder, true);
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Implemented by the host activity to supply the sort order used when this layout has no
     * spinner.
     */
    interface SortableGallery {
        int getSortOrder();
    }

    public JobPagerAdapter getJobAdapter() {
        return jobAdapter;
    }

    public ThumbnailPagerAdapter getThumbnailAdapter() {
        return thumbnailAdapter;
    }

    /**
     * Pages over the folder's local media. The list is deduplicated through a HashSet and then
     * sorted by the last-modified time of each item's directory. Each page is a PagerChildFragment
     * whose "ThumbnailPath" argument is the main file's absolute path.
     */
    public class ThumbnailPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<MediaItem> sortedFiles;
        HashSet<MediaItem> uniqueFiles;

        ThumbnailPagerAdapter(FragmentManager fm) {
            super(fm);
            sortFiles();
        }

        /**
         * Sets the initial order: newest directory first, over the view model's full media list.
         */
        public void sortFiles() {
            uniqueFiles = new HashSet<>(viewModel.getMediaList());
            sortedFiles = new ArrayList(uniqueFiles);
            Collections.sort(sortedFiles, (item1, item2) -> compareNewestFirst(item1, item2));
            notifyDataSetChanged();
        }

        /**
         * Orders 0 and 1 use the full media list, newest first or oldest first. Orders 2, 3 and 4
         * first take the current folder's media of type 0, 2 and 1 respectively, then sort newest
         * first. Any other value keeps the previous list but still notifies the pager.
         */
        public void setSortOrder(int sortOrder) {
            switch (sortOrder) {
                case 0:
                    uniqueFiles = new HashSet<>(viewModel.getMediaList());
                    sortedFiles = new ArrayList(uniqueFiles);
                    Collections.sort(sortedFiles, (item1, item2) -> compareNewestFirstAll(item1, item2));
                    break;
                case 1:
                    uniqueFiles = new HashSet<>(viewModel.getMediaList());
                    sortedFiles = new ArrayList(uniqueFiles);
                    Collections.sort(sortedFiles, (item1, item2) -> compareOldestFirst(item1, item2));
                    break;
                case 2:
                    uniqueFiles = new HashSet<>(viewModel.getCurrentFolder().getMediaFilesByType(0));
                    sortedFiles = new ArrayList(uniqueFiles);
                    Collections.sort(sortedFiles, (item1, item2) -> compareNewestFirstType0(item1, item2));
                    break;
                case 3:
                    uniqueFiles = new HashSet<>(viewModel.getCurrentFolder().getMediaFilesByType(2));
                    sortedFiles = new ArrayList(uniqueFiles);
                    Collections.sort(sortedFiles, (item1, item2) -> compareNewestFirstType2(item1, item2));
                    break;
                case 4:
                    uniqueFiles = new HashSet<>(viewModel.getCurrentFolder().getMediaFilesByType(1));
                    sortedFiles = new ArrayList(uniqueFiles);
                    Collections.sort(sortedFiles, (item1, item2) -> compareNewestFirstType1(item1, item2));
                    break;
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
            Log.i("GalleryOpenJobFragment", "GetItem called");
            MediaItem item = sortedFiles.get(i);
            Fragment child = PagerChildFragment.newInstance(viewModel);
            Bundle args = new Bundle();
            args.putString("ThumbnailPath", item.getMainFile().getAbsolutePath());
            child.setArguments(args);
            Log.i("GalleryOpenJobFragment", "Pager " + item.getMainFile().getName() + " is @ position " + i + "total size: " + sortedFiles.size());
            return child;
        }

        private static int compareNewestFirst(MediaItem i1, MediaItem i2) {
            return Long.compare(i2.getDir().lastModified(), i1.getDir().lastModified());
        }

        private static int compareNewestFirstAll(MediaItem i1, MediaItem i2) {
            return Long.compare(i2.getDir().lastModified(), i1.getDir().lastModified());
        }

        private static int compareOldestFirst(MediaItem i1, MediaItem i2) {
            return Long.compare(i1.getDir().lastModified(), i2.getDir().lastModified());
        }

        private static int compareNewestFirstType0(MediaItem i1, MediaItem i2) {
            return Long.compare(i2.getDir().lastModified(), i1.getDir().lastModified());
        }

        private static int compareNewestFirstType2(MediaItem i1, MediaItem i2) {
            return Long.compare(i2.getDir().lastModified(), i1.getDir().lastModified());
        }

        private static int compareNewestFirstType1(MediaItem i1, MediaItem i2) {
            return Long.compare(i2.getDir().lastModified(), i1.getDir().lastModified());
        }

        /**
         * Besides returning the size, this toggles the empty-state text, since the pager reads the
         * count whenever its data changes.
         */
        @Override
        public int getCount() {
            if (emptyText != null) {
                if (sortedFiles.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.INVISIBLE);
                }
            }
            return sortedFiles.size();
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged,
         * so a re-sort or a deletion leaves no stale page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Pages over the job's path list. Each entry is a JSON string holding "img_url" and "vid_url".
     */
    public class JobPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList items;

        JobPagerAdapter(FragmentManager fm) {
            super(fm);
            reload();
        }

        /**
         * If parsing fails, vidUrl is null and "MediaPath" is left out. imgUrl keeps its initial
         * value unless "img_url" was read before the failure.
         */
        @Override
        public Fragment getItem(int i) {
            Log.i("GalleryOpenJobFragment", "GetItem called");
            String imgUrl = "";
            String vidUrl;

            try {
                JSONObject mediaPaths = new JSONObject((String)items.get(i));
                imgUrl = mediaPaths.getString("img_url");
                vidUrl = mediaPaths.getString("vid_url");
            } catch (JSONException e) {
                e.printStackTrace();
                vidUrl = null;
            }
            Fragment child = PagerChildFragment.newInstance(viewModel);
            Bundle args = new Bundle();
            args.putString("ThumbnailPath", imgUrl);
            if (vidUrl != null) {
                args.putString("MediaPath", vidUrl);
            }
            child.setArguments(args);
            return child;
        }

        /**
         * Takes the view model's list object itself rather than a copy, then refreshes the pager.
         */
        public void reload() {
            items = viewModel.getJobPathsList();
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void onSortChanged(int newMode) {
            return;
        }

        /**
         * Toggles the empty-state text in the same way as ThumbnailPagerAdapter.getCount.
         */
        @Override
        public int getCount() {
            if (emptyText != null) {
                if (items.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.INVISIBLE);
                }
            }
            return items.size();
        }
    }
}
