/*
 * Lists a capture job's media items newest first, each with a preview, a size and a checkbox, and
 * shares the checked ones. onCreate resolves the job and seeds the selection with either every
 * index or one position. The ShareAdapter constructor then loads and sorts the items, and the
 * selection holds indexes into that sorted array. Checkbox taps update the selection, the count
 * label and the whole list; the share button logs counts and sizes when analytics is on, then
 * passes the selected items to MediaFileUtils.shareFiles.
 */
package app.share;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.analytics2.AnalyticsLogger;
import app.media.AppPreferences;
import app.media.CaptureJob;
import app.media.MediaFileUtils;
import app.media.MediaItem;

public class ShareSelectorFragment extends Fragment {
	private MediaItem[] files;
	/**
	 * Raw set of Integer indexes into files; because it is a set, adding the same index twice
	 * keeps one entry.
	 */
	private HashSet selectedPositions = new HashSet();
	private ShareAdapter adapter;
	private boolean shareAll = false;
	/**
	 * Set only when ShareAll is false; otherwise it stays 0, so onCreateView scrolls to the top.
	 */
	private int position;
	private CaptureJob jobFiles;
	private int shareType;
	private TextView backTextView;
	private TextView shareTextView;
	private RecyclerView recyclerView;
	private ImageView shareButton;

	public class ShareViewHolder extends RecyclerView.ViewHolder {

		public ShareViewHolder(View view) {
			super(view);
		}
	}

	public class ShareAdapter extends RecyclerView.Adapter {
		/**
		 * Files are loaded at construction, so onCreate must already have set jobFiles.
		 */
		public ShareAdapter() {
			loadFiles();
		}

        /**
         * Divides by 1024 with integer truncation and moves to the next unit only while the
         * quotient exceeds 1. For example, 1500 bytes gives 1 and stays in bytes, 2048 gives 2
         * kilobytes, and 5,000,000 gives 4882 and then 4 megabytes, stopping there because 4 /
         * 1024 is 0.
         */
        public String formatFileSize(File jobFile) {
			long fileSize = jobFile.length();
			String fileSizeString = getString(R.string.byte_string, fileSize);

			fileSize /= 1024;
			if (fileSize > 1) {
				fileSizeString = getString(R.string.kilobyte_string, fileSize);

				fileSize /= 1024;
				if (fileSize > 1) {
					fileSizeString = getString(R.string.megabyte_string, fileSize);

					fileSize /= 1024;
					if (fileSize > 1) {
						fileSizeString =
								getString(R.string.gigabyte_string, fileSize);
					}
				}
			}
			return fileSizeString;
		}

		public void bindItem(ShareViewHolder holder, int position) {
			// position indexes the sorted files array, which uses the same indexes that
			// selectedPositions holds.
			MediaItem currFiles = getFiles(ShareSelectorFragment.this)[position];
			View rootLayout = holder.itemView;
			ImageView typeImageView =
					rootLayout.findViewById(R.id.type_imageView);
			ImageView previewImage =
					rootLayout.findViewById(R.id.preview_imageView);
			TextView sizeTextView =
					rootLayout.findViewById(R.id.size_textView);
			sizeTextView.setText(formatFileSize(currFiles.getMainFile()));
			CheckBox jobCheckBox =
					rootLayout.findViewById(R.id.job_checkBox);

			// Initialize request options for thumbnails
			com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().fitCenter();

			// The type comes from the job directory name. IMG is checked before VID, so a name
			// containing both is shown as an image; PTK uses the video icon and a bitmap load; a
			// name with none of the three sets no icon or preview.
			if (currFiles.getDir().getName().contains("VID") ||
					currFiles.getDir().getName().contains("IMG")) {
				File mediaFile = currFiles.getMainFile();
				if (mediaFile != null) {
					if (currFiles.getDir().getName().contains("IMG")) {
						typeImageView.setImageDrawable(
								getResources().getDrawable(
										android.R.drawable.ic_menu_camera));
						com.bumptech.glide.Glide.with(getActivity())
								.load(mediaFile)
								.apply(options)
								.into(previewImage);
					} else if (currFiles.getDir().getName().contains("VID")) {
						typeImageView.setImageDrawable(
								getResources().getDrawable(R.drawable.video));
						com.bumptech.glide.Glide.with(getActivity())
								.asBitmap()
								.load(mediaFile.getAbsoluteFile())
								.apply(options)
								.into(previewImage);
					}
				} else {
					Log.i("ShareSelectorFragment", "Found jobFile " +
							currFiles.getDir().getName() + " with null media");
				}
			} else if (currFiles.getDir().getName().contains("PTK")) {
				File photoFile = currFiles.getMainFile();
				if (photoFile != null) {
					typeImageView.setImageDrawable(
							getResources().getDrawable(R.drawable.video));
					com.bumptech.glide.Glide.with(getActivity())
							.asBitmap()
							.load(photoFile.getAbsoluteFile())
							.apply(options)
							.into(previewImage);
				} else {
					Log.i("ShareSelectorFragment", "Found jobFile " +
							currFiles.getDir().getName() + " with null media");
				}
			}
			// The checkbox state is reset from the selection on every bind because holders are
			// reused; a selected item is also passed to MediaFileUtils.scanFile.
			if (selectedPositions.contains(position)) {
				jobCheckBox.setChecked(true);
				MediaFileUtils.scanFile(getActivity(), currFiles.getMainFile());
			} else {
				jobCheckBox.setChecked(false);
			}
			// The listener is replaced on every bind so that it carries this bind's position and
			// item.
			jobCheckBox.setOnClickListener(
					(view) -> onCheckChanged(jobCheckBox, position, currFiles,
											 view));
		}

		@Override
		public int getItemCount() {
			if (getFiles(ShareSelectorFragment.this) == null) {
				return 0;
			} else {
				return getFiles(ShareSelectorFragment.this).length;
			}
		}

		@Override
		public ShareViewHolder onCreateViewHolder(ViewGroup parent,
																	 int viewType) {
			return new ShareViewHolder(
					LayoutInflater.from(ShareSelectorFragment.this.getActivity())
							.inflate(R.layout.fragment_share_selector_child,
									 parent, false));
		}

		@Override
		public void onBindViewHolder(
				RecyclerView.ViewHolder holder,
				int position) {
			bindItem((ShareViewHolder) holder, position);
		}

		/**
		 * The result of getMediaFiles(true) is sorted in place, then the change notice is posted
		 * to the UI thread.
		 */
		public void loadFiles() {
			setFiles(ShareSelectorFragment.this,
					getJobFiles(ShareSelectorFragment.this).getMediaFiles(true));
			Arrays.sort(getFiles(ShareSelectorFragment.this), (file1, file2) -> compareByModified(file1, file2));
			ShareSelectorFragment.this.getActivity().runOnUiThread(
                    ShareAdapter.this::refreshItems);
		}

		/**
		 * Newer items come first: if item1 was modified at 2000 and item2 at 1000,
		 * Long.compare(1000, 2000) is negative, so item1 sorts before item2.
		 */
		private static int compareByModified(MediaItem item1, MediaItem item2) {
			File file1 = item1.getMainFile();
			File file2 = item2.getMainFile();
			return Long.compare(file2.lastModified(), file1.lastModified());
		}

		private void refreshItems() { notifyDataSetChanged(); }
		/**
		 * The tap has already flipped the checkbox, so isChecked gives the new state; the label
		 * and every row are then refreshed.
		 */
		private void onCheckChanged(CheckBox jobCheckBox, int jobFileIndex, MediaItem currFile,
                                    View View) {
			if (jobCheckBox.isChecked()) {
				getSelectedPositions(ShareSelectorFragment.this).add(jobFileIndex);
			} else {
				getSelectedPositions(ShareSelectorFragment.this).remove(jobFileIndex);
			}
			MediaFileUtils.scanFile(getActivity(), currFile.getMainFile());
			updateSelectedCount();
			notifyDataSetChanged();
		}
	}

	/**
	 * The result follows HashSet iteration order, not index order, so it need not match the order
	 * of the list.
	 */
	private MediaItem[] getSelectedFiles() {
		ArrayList selectedFiles = new ArrayList();
		for (int i : (HashSet<Integer>) selectedPositions) {
            selectedFiles.add(files[i]);
		}
		MediaItem[] selectedItems = (MediaItem[])selectedFiles.toArray(new MediaItem[selectedFiles.size()]);
		return selectedItems;
	}

	private void onBackClick(View view){
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Each size is integer-divided by 1024 before summing, so 1500 and 3000 bytes add up to 1 + 2
	 * = 3.0 KB; ShareAll picks logJobShare, and otherwise logMediaShare is used.
	 */
	private void onShareClick(View view) {
		MediaItem[] selectedFiles = getSelectedFiles();
        Double totalFileSize = 0.0;
		for(MediaItem file : selectedFiles){
			totalFileSize += Double.valueOf(file.getMainFile().length()/1024);
		}
		if(shareAll) {
			if(AppPreferences.isAnalyticsEnabled(getContext())) AnalyticsLogger.companion.getInstance().logJobShare(selectedFiles.length, totalFileSize);
		} else {
			if(AppPreferences.isAnalyticsEnabled(getContext())) AnalyticsLogger.companion.getInstance().logMediaShare(selectedFiles.length, totalFileSize);
		}
		MediaFileUtils.shareFiles(getContext(), getSelectedFiles());
	}

	@Override
    public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_share_selector, container, false);
		backTextView =
				rootView.findViewById(R.id.back_textView);

		backTextView.setOnClickListener(
				(view) -> onBackClick(view));

		recyclerView = rootView.findViewById(R.id.share_recyclerView);
		LinearLayoutManager layoutManager =
				new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// Building the adapter loads and sorts the files, so this must come before
		// scrollToPosition.
		adapter = new ShareAdapter();
		recyclerView.setAdapter(adapter);

		shareTextView = rootView.findViewById(R.id.share_textView);
		updateSelectedCount();
		recyclerView.scrollToPosition(position);

		shareButton = rootView.findViewById(R.id.share_button);
		shareButton.setOnClickListener(
				(view) -> onShareClick(view));

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be present; the keys read are JobPath, ShareAll, Position and Type.
		Bundle shareBundle = getArguments();
		String jobPath = shareBundle.getString("JobPath", null);
        // A missing JobPath makes new File(null) throw NullPointerException, and the catch then
        // falls back to the current job; any other NullPointerException in this chain takes the
        // same path.
        try {
            jobFiles = MyApplication.mediaManager
                               .getJobStore(getContext())
                               .findJob(new File(jobPath));
        } catch (NullPointerException e) {
            jobFiles = MyApplication.mediaManager
                               .getCurrentJob();
        }
		shareAll = shareBundle.getBoolean("ShareAll");
		// ShareAll selects indexes 0 to getMediaCount() - 1, giving {0, 1, 2} for three items, and
		// selects nothing when no job was found.
		if (shareAll) {
			if (jobFiles != null) {
                for(int i = 0; i < jobFiles.getMediaCount(); i++){
                    selectedPositions.add(i);
                }
            }
        } else {
			position = shareBundle.getInt("Position");
			selectedPositions.add(position);
		}

		shareType = shareBundle.getInt("Type");
	}

	public void updateSelectedCount() {
		// The selection size picks the plural form and is also the number shown.
		shareTextView.setText(getResources().getQuantityString(
				R.plurals.support_action_bar_items_selected,
				selectedPositions.size(),
				Integer.valueOf(selectedPositions.size())));
	}

	static MediaItem[] getFiles(ShareSelectorFragment fragment){
		return fragment.files;
	}

	static void setFiles(
			ShareSelectorFragment fragment,
			MediaItem[] files){
		fragment.files = files;
	}

	static HashSet getSelectedPositions(
			ShareSelectorFragment fragment){
		return fragment.selectedPositions;
	}

	static CaptureJob getJobFiles(ShareSelectorFragment fragment){
		return fragment.jobFiles;
	}
}
