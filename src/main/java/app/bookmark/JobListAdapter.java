/*
 * Binds capture jobs from JobListViewModel into RecyclerView rows, each with a title, an optional
 * subtitle and a thumbnail. Row count and the job at each position come from the view model;
 * titles come from the JobManager record found by the job folder's name, and the thumbnail from
 * the view model's first media item for that position. Row clicks are forwarded with the holder's
 * adapter position to the listener given at construction.
 */
package app.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrerel.hqxlivestream.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.model.JobInfo;
import app.media.CaptureJob;
import app.media.MediaItem;
import app.storage.JobManager;

/**
 * Lists capture jobs in the view model's order. The title is the job's title, or else its customer; if
 * neither is set, the title is the folder's modified date and the time goes in the subtitle.
 */
public class JobListAdapter extends RecyclerView.Adapter {
    private JobListViewModel viewModel;
    private OnItemClickListener clickListener;
    /**
     * Date for the title and a 12-hour hour:minute time for the subtitle, both in the device's
     * default locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("EEE, MMM d yyyy", Locale.getDefault());
    private DateFormat timeFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
    private JobManager jobManager;

    public JobListAdapter(JobListViewModel vm, OnItemClickListener cl) {
        viewModel = vm;
        clickListener = cl;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set here because a Context is only at hand once a parent exists; bindViewHolder depends
        // on it, so a row must be created before any is bound.
        jobManager = JobManager.getInstance(parent.getContext());
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.job_list_view_holder, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder)holder, position);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        CaptureJob media = viewModel.getMedia(position);

        // Jobs are looked up by directory name, so the folder name serves as the job key.
        JobInfo metadata = jobManager.getJob(media.getDir().getName());
        if (metadata != null && metadata.getTitle() != null && !metadata.getTitle().equals("")) {
            holder.getTitleView().setText(metadata.getTitle());
            // INVISIBLE rather than GONE, so the subtitle keeps its layout space whether or not it
            // is shown.
            holder.getSubtitleView().setVisibility(View.INVISIBLE);
        } else if(metadata != null && metadata.getCustomer() != null && !metadata.getCustomer().equals("")) {
            holder.getTitleView().setText(metadata.getCustomer());
            holder.getSubtitleView().setVisibility(View.INVISIBLE);
        } else {
            // Fallback uses the folder's last-modified time; the same instant supplies both the
            // title date and the subtitle time.
            long timestamp = media.getDir().lastModified();
            Date date = new Date(timestamp);
            String dateString = dateFormat.format(date);
            String timeString = timeFormat.format(date);
            holder.getTitleView().setText(dateString);
            holder.getSubtitleView().setText(timeString);
            holder.getSubtitleView().setVisibility(View.VISIBLE);
        }

        // The thumbnail list runs parallel to the job list, so the same position selects this
        // job's first media item, or null.
        loadThumbnail(viewModel.getMetadata(position), holder.getThumbView());
    }

    private void loadThumbnail(MediaItem item, ImageView thumb) {
        Context context = thumb.getContext();
        if (context == null) return;

        // Thumbnails are scaled to fit inside a square of the cassette icon size while keeping
        // their aspect ratio.
        int size = (int) context.getResources().getDimension(R.dimen.casette_icon_size);
        RequestOptions opts = new RequestOptions().override(size, size);
        opts = opts.centerInside();

        // A null item or folder means the job had no media, so a placeholder camera drawable is
        // shown instead.
        if (item == null || item.getDir() == null) {
            Glide.with(context)
                    .load(context.getResources().getDrawable(R.drawable.camera_nobackground))
                    .into(thumb);
        } else if (item.getDir().getName().contains("IMG")){
            // The folder name decides the media kind: IMG folders load the main file as an image,
            // VID and PTK folders go through asBitmap so Glide decodes a still frame, and other
            // names load nothing.
            Glide.with(context)
                    .load(item.getMainFile().getAbsoluteFile())
                    .apply(opts)
                    .into(thumb);
        } else if(item.getDir().getName().contains("VID") || item.getDir().getName().contains("PTK"))
        {
            Glide.with(context)
                    .asBitmap()
                    .load(item.getMainFile().getAbsoluteFile())
                    .apply(opts)
                    .into(thumb);
        }
    }

    @Override
    public int getItemCount() {
        return viewModel.getCount();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    class ViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView thumbView;
        private ConstraintLayout container;

        ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener((v) -> onClick(v));
            container = itemView.findViewById(R.id.container);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            thumbView = itemView.findViewById(R.id.thumb);
        }

        private void onClick(View v) {
            // getAdapterPosition gives the position at click time, which can differ from the
            // bind-time position after list changes.
            if(clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }

        TextView getTitleView() {
            return titleView;
        }

        TextView getSubtitleView() {
            return subtitleView;
        }

        ImageView getThumbView() {
            return thumbView;
        }
    }
}
