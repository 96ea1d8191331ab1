/*
 * Shows the job list as a vertical timeline backed by the hosting activity's GalleryViewModel.
 * onAttach fetches that view model, and because it runs before onCreateView, the adapter always
 * receives it. Each onResume hides the host's job header and recycler, then reloads the folders
 * and refreshes the timeline adapter.
 */
package com.jalrerel.hqxlivestream.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrerel.hqxlivestream.R;

/***
 * 分类的列表，timeline样式显示
 */
public class GalleryListFragment extends Fragment {
    private TimelineRecyclerView timelineRecyclerView;
    private GalleryViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_joblist, container, false);

        timelineRecyclerView = view.findViewById(R.id.list_recyclerView);
        timelineRecyclerView.setLayoutManager(new CenterItemLayoutManager(getContext()));
        timelineRecyclerView.setAdapter(new GalleryAdapter(getContext(), viewModel));

        timelineRecyclerView.configureLayout();

        return view;
    }

    /***
     * 由于content会变，所有需要刷新comtent，这里就直接把 镜头信息都隐藏掉了
     */
    @Override
    public void onResume() {
        super.onResume();

        ((GalleryActivity) getActivity()).updateJobInfo(false, null);
        ((GalleryActivity) getActivity()).hideRecycler();

        refreshJobs();
    }

    /***
     * 刷新timeline信息
     */
    public void refreshJobs() {
        // Requires onCreateView to have run, because the refresh goes through the recycler view
        // created there.
        viewModel.loadFolders(getContext());

        timelineRecyclerView.refreshAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            // Scoped to the activity, so this is the same instance GalleryActivity uses; a context
            // that is not a FragmentActivity throws instead.
            viewModel = new ViewModelProvider((FragmentActivity) context).get(GalleryViewModel.class);
        } else {
            throw new ClassCastException("Please implement SelectedJobContext");
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Plain vertical LinearLayoutManager used for the timeline.
     */
    public class CenterItemLayoutManager extends LinearLayoutManager {

        public CenterItemLayoutManager(Context context) {
            super(context);
            setOrientation(LinearLayoutManager.VERTICAL);
        }
    }
}
