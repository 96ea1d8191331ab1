/*
 * Builds a grouped, collapsible settings list whose rows save their values through
 * SettingsViewModel, and hosts an inner adapter that lists the products from the latest update
 * check and picks one display state for each product row. Product rows show one of these states:
 * download available, update available, up to date, transferring, installing or new software
 * installed. Progress reaches the rows through a static ProgressHandler, which writes
 * DownloadProgress values into view-model LiveData that each row observes. Server-sent events
 * whose type contains "update" post their JSON to the view model and trigger a refresh.
 * onCreateView must run before onResume, because the view models and the adapters that both use
 * are created there.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.EmailSubmitter;
import app.callback.ConnectionCallback;
import app.databinding.RecyclerBinding;
import app.download.DownloadProgress;
import app.groups.ExpandableAdapter;
import app.groups.SettingsAdapter;
import app.media.AppPreferences;
import app.sse.SseCallbacks;
import app.sse.SseManager;
import app.ui.SseVersion;
import app.update.UpdateViewModel;
import app.update.data.LatestRelease;
import app.update.data.Product;
import app.update.data.ProductArrayElement;
import app.update.data.ProductParser;
import app.update.data.ProductResponse;
import app.updater.FileUploader;
import app.updater.SuruRepository;
import app.updater.UpdateDownloader;
import app.updater.UpdateFiles;
import bluetooth.model.MonitorState;
import bluetooth.model.ProductModel;
import suru.SignUpViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks.DownloadWorker;
import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;
import com.jalrerel.hqxlivestream.settings.WebViewActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;

/**
 * Acts as an SseCallbacks listener between onResume, where it registers with SseManager, and
 * onDestroy, where it unregisters.
 */
public class CollapsibleSettingsFragment extends Fragment implements SseCallbacks {
    /**
     * Created in buildSettings. onEvent, onDeviceStateChanged and onUpdatesLoaded all refresh rows
     * through this adapter.
     */
    private UpdateAdapter updateAdapter;
    private SettingsViewModel settingsViewModel;
    private UpdateViewModel updateViewModel;
    /**
     * Holds the SignUpViewModel, which is used only to build the EmailSubmitter in onResume.
     */
    private SignUpViewModel downloadViewModel;
    private SettingsAdapter settingsAdapter;
    /**
     * Static, so code outside this instance can post progress messages to it. Each onCreateView
     * replaces it, and it keeps only a weak reference to the fragment.
     */
    public static ProgressHandler progressHandler;

    public CollapsibleSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Starts WebViewActivity with no extras. The tapped view is not used.
     */
    private void openWebView(View v) {
        Intent webViewIntent = new Intent(getContext(), WebViewActivity.class);
        startActivity(webViewIntent);
    }

    /**
     * Flips the app-wide MyApplication.ready flag, shows a toast with the new state, and returns
     * false whatever that state is.
     */
    private boolean toggleDebugMessages(View v) {
        // XOR to toggle value
        boolean ready = MyApplication.ready ^= true;
        if (ready) {
            Toast.makeText(getContext(), "Debug messages enabled.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Debug messages disabled.", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Adds the sections in this fixed order: connected monitor, display, media, update,
     * permissions, support. Needs settingsViewModel, updateViewModel and settingsAdapter to be set
     * already, which onCreateView does before calling it.
     */
    private void buildSettings(Context context) {
        // Connected Monitor
        HeaderItem connectedHeader = new HeaderItem(R.string.connected_monitor);
        ExpandableAdapter connectedGroup = new ExpandableAdapter(connectedHeader);
        // The card is built and may get a click listener even when the checks below keep it off
        // the list.
        ConnectionCardItem item = new ConnectionCardItem(settingsViewModel.getSerialNumber(), settingsViewModel.getDeviceModel());
        // The web view opens on tap only for the CSXVIA model or a version-two monitor.
        if (ProductModel.matchesModel(settingsViewModel.getDeviceModel().toString(), ProductModel.CSXVIA.toString()) || MonitorState.Companion.isVersionTwo()) {
            item.setClickListener(this::openWebView);
        }
        // The connected-monitor section is added only when AuthCommand reports authentication.
        // Otherwise the list starts at display settings.
        if (AuthCommand.isAuthenticated()) {
            connectedGroup.addGroup(item);
            settingsAdapter.addSection(connectedGroup);
        }

        // Display Settings
        HeaderItem displayHeader = new HeaderItem(R.string.display_settings_title);
        ExpandableAdapter displayGroup = new ExpandableAdapter(displayHeader);
        // The third argument is the index currently stored by the view model. The listener gets
        // the chosen index as an int and passes it straight to applyOverlayMode.
        SpinnerItem item2 = new SpinnerItem(R.string.settings_display_overlays, R.array.settings_display_overlay_spinner, settingsViewModel.getDisplayMode(context));
        item2.setListener(view -> applyOverlayMode(context, view));
        displayGroup.addGroup(item2);

        SpinnerItem item3 = new SpinnerItem(R.string.settings_overlay_date_format, R.array.settings_date_spinner, settingsViewModel.getDate(context));
        item3.setListener(view -> applyDateFormat(context, view));
        displayGroup.addGroup(item3);

        SpinnerItem spinnerItem = new SpinnerItem(R.string.settings_overlay_count_format, R.array.count_format_spinner, settingsViewModel.getCount(context));
        spinnerItem.setListener(view -> applyCountFormat(context, view));
        displayGroup.addGroup(spinnerItem);

        // The string argument is passed to SwitchItem unchanged. Only the checked state reaches
        // applyTiltSetting.
        SwitchItem tiltItem = new SwitchItem(R.string.settings_tilt_sense, null, "TiltKey", (buttonView, isChecked) -> applyTiltSetting(context, buttonView, isChecked));
        displayGroup.addGroup(tiltItem);

        SwitchItem hideUiItem = new SwitchItem(R.string.autohide_ui, getResources().getString(R.string.autohide_ui_message), "HideUI", (buttonView, isChecked) -> applyHideUi(context, buttonView, isChecked));
        displayGroup.addGroup(hideUiItem);

        // getValue() is null before the first device state is posted, and the resulting
        // NullPointerException is caught. In that case, or when no camera is connected, the blur
        // row is left out.
        try {
            if (MyApplication.updateLiveData.getValue().isCameraConnected()) {
                SwitchItem blurItem = new SwitchItem(R.string.blur_background, null, "BlurKey", (buttonView, isChecked) -> applyBlurBackground(context, buttonView, isChecked));
                displayGroup.addGroup(blurItem);
            }
        } catch (NullPointerException e) {
            // Do nothing.
        }

        settingsAdapter.addSection(displayGroup);

        // Media Settings
        HeaderItem mediaHeader = new HeaderItem(R.string.media_settings);
        ExpandableAdapter mediaGroup = new ExpandableAdapter(mediaHeader);
        // Uses the SpinnerItem constructor that takes the listener as an argument, rather than
        // calling setListener afterwards.
        SpinnerItem qualityItem = new SpinnerItem(R.string.video_quality_descriptor, R.array.video_quality_array, settingsViewModel.getQualityLevel(context), view -> applyVideoQuality(context, view));
        mediaGroup.addGroup(qualityItem);

        SwitchItem saveMediaItem = new SwitchItem(R.string.save_to_gallery,
                getString(R.string.save_to_gallery_desc),
                "AutoPhotos",
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes straight to AppPreferences instead of going through the view
                        // model like the other switches.
                        AppPreferences.setAutoPhotos(context, isChecked);
                    }
                });
        mediaGroup.addGroup(saveMediaItem);
        settingsAdapter.addSection(mediaGroup);

        // Update
        HeaderItem updateHeader = new HeaderItem(R.string.update);
        ExpandableAdapter updateGroup = new ExpandableAdapter(updateHeader);
        SpinnerItem downloadItem = new SpinnerItem(R.string.download_settings_header, R.array.download_settings, settingsViewModel.getAutoDownload(context), view -> applyDownloadSetting(context, view));
        updateGroup.addGroup(downloadItem);
        // Must be created before the observer below is registered, because onUpdatesLoaded writes
        // into this adapter. Its constructor fills the list from the cached update response.
        updateAdapter = new UpdateAdapter();
        AdapterListItem listItem = new AdapterListItem(updateAdapter, getContext());
        // Tied to the view lifecycle, so the observer is dropped when the view is destroyed. Each
        // emitted list replaces the rows through updateList.
        updateViewModel.getUpdates().observe(getViewLifecycleOwner(), this::onUpdatesLoaded);
        updateGroup.addGroup(listItem);
        settingsAdapter.addSection(updateGroup);

        // Permissions
        HeaderItem supportHeader = new HeaderItem(R.string.permissions);
        ExpandableAdapter supportGroup = new ExpandableAdapter(supportHeader);
        SpannableString content = new SpannableString(getString(R.string.permissions_manage));
        // Underlines the whole text, from index 0 to its length, with flags 0.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        TextItem permissionsItem = new TextItem(R.string.permissions_granted_message, content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app-details screen for this package, using a "package" scheme
                // URI built from the context's package name.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        supportGroup.addGroup(permissionsItem);

        SwitchItem switchItem = new SwitchItem(R.string.permissions_analytics,
                getResources().getString(R.string.permissions_analytics_message),
                "AnalyticsKey",
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settingsViewModel.saveAnalyticsEnabled(context, isChecked);
                    }
                });
        supportGroup.addGroup(switchItem);
        settingsAdapter.addSection(supportGroup);

        // Support section
        HeaderItem headerItem = new HeaderItem(R.string.support_title);
        ExpandableAdapter supportGroup2 = new ExpandableAdapter(headerItem);
        // Has no tap action. A long press toggles the debug-message flag instead.
        TextItem versionItem = new TextItem(R.string.build_version, settingsViewModel.getAppVersion(), null);
        versionItem.setLongClickListener(view -> toggleDebugMessages(view));
        supportGroup2.addGroup(versionItem);
        settingsAdapter.addSection(supportGroup2);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Scoped to this fragment, so the same instance is returned for this fragment until it is
        // destroyed.
        settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        // Each factory gets its own new SuruRepository, so the two view models do not share a
        // repository instance.
        updateViewModel = new ViewModelProvider(this, new UpdateViewModel.Factory(getActivity().getApplication(), new SuruRepository())).get(UpdateViewModel.class);
        // pass in repository from UI
        downloadViewModel = new ViewModelProvider(this, new SignUpViewModel.SignUpViewModelFactory(getActivity().getApplication(), new SuruRepository())).get(SignUpViewModel.class);
        // Handler's no-argument constructor binds to the current thread's looper. onCreateView
        // runs on the main thread, so the LiveData setValue calls made from handleMessage also run
        // there.
        progressHandler = new ProgressHandler(this);
        final RecyclerBinding binding;
        binding = DataBindingUtil.inflate(
                inflater, R.layout.collapsible_settings_fragment, container, false);

        // Must exist before buildSettings, which adds every section to it.
        settingsAdapter = new SettingsAdapter();
        buildSettings(getActivity());
        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setAdapter(settingsAdapter);
        // The grid uses the span count reported by the settings adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), settingsAdapter.getSpanCount()));
        recyclerView.setAdapter(settingsAdapter);
        // Any device state change rebinds every update row, because the row state depends on the
        // download and monitor status.
        MyApplication.updateLiveData.observe(getViewLifecycleOwner(), this::onDeviceStateChanged);
        return binding.getRoot();
    }

    /**
     * Removes this SSE listener and clears every pending message and runnable on the handler. This
     * includes the delayed refreshSafely posted when a download reaches 100.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("CollapsibleSettings", "onDestroy");
        SseManager.removeListener(this);
        progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        SseManager.addListener(this);
        EmailSubmitter emailSubmitter = new EmailSubmitter(getActivity(), settingsViewModel, downloadViewModel);
        String betaEmail = AppPreferences.getBetaEmail(getContext());
        emailSubmitter.submitEmail(betaEmail);
        loadUpdates();
    }

    /**
     * Ignores messages that lack either "event" or "data". Any event type containing "update"
     * qualifies; for example, "firmware_update" matches.
     */
    @Override
    public void onEvent(Bundle message) {
        String eventType = message.getString("event");
        String data = message.getString("data");
        if (eventType == null) return;
        if (data == null) return;
        if (eventType.contains("update")) {
            try {
                // Malformed data throws JSONException, which is printed, and the event is then
                // dropped without a refresh. The refresh uses notifyOnUiThread so that
                // notifyDataSetChanged runs on the main thread whichever thread delivers the
                // event.
                JSONObject jsonData = new JSONObject(data);
                settingsViewModel.postResult(jsonData);
                updateAdapter.notifyOnUiThread();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the stored token, the device's Android id and the monitor serial number. The result
     * arrives later through getUpdates, which is observed in buildSettings.
     */
    private void loadUpdates() {
        updateViewModel.checkForUpdates(AppPreferences.getToken(getContext()),
                EmailSubmitter.getAndroidId(getContext()),
                MonitorState.Companion.getSerialNumber());
    }

    /**
     * The new state itself is not read; the change only forces all rows to rebind.
     */
    private void onDeviceStateChanged(MyApplication.UpdateState update) {
        updateAdapter.notifyDataSetChanged();
    }

    /**
     * A null list keeps the current rows but still triggers a refresh.
     */
    private void onUpdatesLoaded(List updates) {
        updateAdapter.updateList(updates);
    }

    /**
     * This method and the other apply* methods below only persist the chosen value through
     * SettingsViewModel.
     */
    private void applyOverlayMode(Context context, int mode) {
        settingsViewModel.saveDisplayMode(context, mode);
    }

    private void applyDateFormat(Context context, int mode) {
        settingsViewModel.saveDate(context, mode);
    }

    private void applyCountFormat(Context context, int val) {
        settingsViewModel.saveCount(context, val);
    }

    /**
     * The switch view is not read; only isChecked is saved.
     */
    private void applyTiltSetting(Context context, CompoundButton buttonView, boolean isChecked) {
        settingsViewModel.saveTiltKey(context, isChecked);
    }

    private void applyHideUi(Context context, CompoundButton buttonView, boolean isChecked) {
        settingsViewModel.saveHideUi(context, isChecked);
    }

    private void applyBlurBackground(Context context, CompoundButton buttonView, boolean isChecked) {
        settingsViewModel.saveBlurEnabled(context, isChecked);
    }

    private void applyVideoQuality(Context context, int quality) {
        settingsViewModel.saveQualityLevel(context, quality);
    }

    private void applyDownloadSetting(Context context, int setting) {
        settingsViewModel.saveAutoDownload(context, setting);
    }

    /**
     * Passes download and install progress messages on to the fragment.
     */
    public static class ProgressHandler extends Handler {
        /**
         * Held weakly, so a queued message does not keep the fragment alive. Once the fragment has
         * been collected, get() returns null and the progress is dropped.
         */
        private WeakReference fragment;

        ProgressHandler(CollapsibleSettingsFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CollapsibleSettingsFragment camera = (CollapsibleSettingsFragment) fragment.get();
            if (msg.what == 1) {
                int progress = msg.arg1;
                String model = "";
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    model = bundle.getString("model");
                }
                // The DownloadProgress is built before the null check, but it is used only while
                // the fragment is still reachable.
                DownloadProgress update = new DownloadProgress(model, progress);

                if (camera != null) {
                    camera.onDownloadProgress(update);
                }
            } else if (msg.what == 2) {// "installing" progress update
                int progress = msg.arg1;
                String model = "";
                Bundle bundle = msg.getData();

                if (bundle != null) {
                    model = bundle.getString("model");
                }

                DownloadProgress p = new DownloadProgress(model, progress);
                if (camera != null) {
                    camera.onInstallProgress(p);
                }
            }
        }
    }

    /**
     * Returns a plain instance with no arguments bundle.
     */
    public static CollapsibleSettingsFragment newInstance() {
        return new CollapsibleSettingsFragment();
    }

    /**
     * Uses setValue, so it must run on the main thread. Calls from ProgressHandler meet that.
     */
    public void onInstallProgress(DownloadProgress p) {
        settingsViewModel.getAlertData().setValue(p);
    }

    /**
     * Each row's status observer reads this value and acts only when the model matches that row.
     */
    public void onDownloadProgress(DownloadProgress p) {
        settingsViewModel.getStatusData().setValue(p);
    }

    // Latest Updates
    public class UpdateAdapter extends RecyclerView.Adapter {
        private List items = new ArrayList<>();
        private ProgressBar progressBar;
        /**
         * Read only by startDownload, which returns without action when this flag is false.
         */
        private boolean clickable = true;

        /**
         * Keeps the two observers alongside the views so that a recycled holder can detach the
         * observers it was given for its previous product.
         */
        public class UpdateViewHolder extends RecyclerView.ViewHolder {
            public TextView modelVersionText;
            public TextView versionText;
            public ImageView modelImage;
            public RelativeLayout updateLayout;
            public TextView restartText;
            public ProgressBar downloadProgressBar;
            public TextView downloadStatusText;
            public Observer<DownloadProgress> alertObserver;
            public Observer<DownloadProgress> statusObserver;

            public UpdateViewHolder(View v) {
                super(v);
                modelVersionText = (TextView) v.findViewById(R.id.modelVersion_textView);
                versionText = (TextView) v.findViewById(R.id.version_textView);
                modelImage = (ImageView) v.findViewById(R.id.model_imageView);
                updateLayout = (RelativeLayout) v.findViewById(R.id.updateFile_layout);
                restartText = (TextView) v.findViewById(R.id.restart_textView);
                downloadProgressBar = (ProgressBar) v.findViewById(R.id.download_progressBar);
                downloadStatusText = (TextView) v.findViewById(R.id.downloadStatus_textView);
            }
        }

        /**
         * Fills the list from the cached latest-update JSON, using the products of the first array
         * element after model filtering. Any parse or cast failure is printed and leaves the list
         * empty. If no cache exists, the list also stays empty.
         */
        public UpdateAdapter(){
            String latestOTA = AppPreferences.getLatestOTA(getContext());
            if (latestOTA != null) {
                try {
                    ProductResponse parser = ProductParser.Companion.parse(latestOTA);
                    ProductArrayElement element = (ProductArrayElement) parser.getArray().get(0);
                    items = filterByModel(element.getProducts());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The alert observer calls this with null at 100 percent just to rebind rows.
         * notifyOnUiThread makes the refresh run on the main thread.
         */
        public void updateList(List update) {
            if (update != null) {
                items = filterByModel(update);
            }
            notifyOnUiThread();
        }

        /**
         * Keeps the products whose parsed model string is in the saved device list. For example,
         * the list {"A"} with products of models A and B gives [A]. If nothing matches, the full
         * input list is returned unchanged.
         */
        private List filterByModel(List newProducts) {
            List products = new ArrayList();
            HashSet<String> models = AppPreferences.getDeviceList(getContext());
            // If there is no device list, every product is shown
            if (models.isEmpty()) return newProducts;
            for (Object object : newProducts) {
                Product product = (Product) object;
                ProductModel productModel = ProductModel.parseModel(product.getModel());
                if (models.contains(productModel.toString())) products.add(product);
            }
            if (products.size() == 0) products = newProducts;
            return products;
        }

        @Override
        public UpdateViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View contactView = inflater.inflate(R.layout.layout_update_file, parent, false);
            return new UpdateViewHolder(contactView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            String model = "";
            String verNum = null;
            String versionString = null;
            String models;
            ProductModel productModel;
            UpdateViewHolder holder = (UpdateViewHolder) viewHolder;
            try {
                Product _obj = (Product) items.get(position);
                model = _obj.getFullTitle();
                models = _obj.getModel();
                productModel = ProductModel.parseModel(models);
                // Holders are recycled, so the previous observer is removed first. Otherwise an
                // observer for an earlier product would keep updating this holder.
                if (holder.alertObserver != null) settingsViewModel.getAlertData().removeObserver(holder.alertObserver);
                // Install progress from handler message 2. Only values whose model equals this
                // row's parsed ProductModel are acted on. Below 100 the row shows transferring and
                // moves the shared bar; at 100 the list is rebound.
                holder.alertObserver = p -> {
                    int _percent = p.getPercent();
                    if (productModel.equals(p.getModel())) {
                        if (_percent < 100) {
                            bindTransferring(holder);
                            progressBar.setProgress(_percent);
                        } else {
                            updateList(null);
                        }
                    }
                };
                settingsViewModel.getAlertData().observe(getViewLifecycleOwner(), holder.alertObserver);
                // Status data carries download progress (handler message 1). At 100 the refresh
                // is posted to run two seconds later.
                if (holder.statusObserver != null) settingsViewModel.getStatusData().removeObserver(holder.statusObserver);
                holder.statusObserver = p -> {
                    int _percent = p.getPercent();
                    if (productModel.equals(p.getModel())) {
                        if (_percent < 100) {
                            bindDownloadingProgress(holder);
                            progressBar.setProgress(_percent);
                        } else {
                            // Posting through progressHandler lets onDestroy cancel the delayed
                            // refresh. refreshSafely swallows an IllegalStateException.
                            progressHandler.postDelayed(this::refreshSafely, 2000);
                        }
                    }
                };
                settingsViewModel.getStatusData().observe(getViewLifecycleOwner(), holder.statusObserver);
                holder.modelVersionText.setText(model);
                // Hidden by default. Only the progress states make the bar visible again.
                holder.downloadProgressBar.setVisibility(View.INVISIBLE);
                loadModelImage(holder.modelImage ,_obj.getImage(), model);
                // Get the latest available release
                LatestRelease latest = _obj.getLatestAvailableRelease();
                verNum = latest.getVerNum();
                String fileName = latest.getFilename();
                // The base site and the file name are joined with no separator added. For example,
                // "dl/" and "fw_2.1.bin" give "dl/fw_2.1.bin".
                String urlStr = latest.getBasesite() + fileName;
                long filesize = 0;
                try {
                    // An unparseable size leaves 0. The size is then integer-divided by 1000 and
                    // labeled MB, so "250000" shows "250 MB" and "999" shows "0 MB".
                    filesize = Long.parseLong(latest.getFilesize());
                } catch (NumberFormatException ignore) {}
                versionString = getString(R.string.version, verNum, (filesize / 1000) + " MB");
                if (settingsViewModel.getResultData().getValue() == null || !ProductModel.matchesModel(model, MonitorState.Companion.getModel().toString())) {
                    // This takes the local-file path unless a download is running whose status
                    // matches this row's model. In that case the row falls through to
                    // bindNewSoftwareInstalled.
                    if (!MyApplication.updateLiveData.getValue().isDownloading() || !ProductModel.matchesModel(model, MyApplication.updateLiveData.getValue().getUpdateStatus().toString())) {
                        UpdateFiles.UpdateFilesCompanion updateFiles = UpdateFiles.Companion;
                        // updateFile is any stored file for the model, and file is the expected
                        // path for this release's file name. If the stored file's name equals or
                        // contains the expected name, the stored file is used instead.
                        File updateFile = updateFiles.findUpdateFile(getContext(), ProductModel.parseModel(model));
                        File file = new File(updateFiles.getUpdateFilePath(getContext(), productModel, fileName));
                        if (updateFile != null) {
                            if (updateFile.getName().equals(file.getName()) || updateFile.getName().contains(file.getName()))
                                file = updateFile;
                        }
                        boolean currentVersion = file.exists();
                        // When no stored file exists, or the resolved file is not on disk, the row
                        // offers a download.
                        if (updateFile == null) {
                            bindDownloadAvailable(holder, model, verNum, urlStr, fileName, versionString);
                            return;
                        } else if (!currentVersion) {
                            bindDownloadAvailable(holder, model, verNum, urlStr, fileName, versionString);
                            return;
                        }
                        try {
                            // SseVersion.unknown() is treated as unknown through a first element
                            // of -1. The installed version comes from preferences keyed by the
                            // product model string, falling back to the raw model string. A
                            // missing entry ends in a caught NullPointerException and keeps the
                            // value unknown. Malformed JSON instead reaches the outer catch.
                            Integer[] newVersionArray = SseVersion.parse(verNum);
                            Integer[] installedVersionArray = SseVersion.unknown();
                            Integer[] cs65xVersionArray = SseVersion.unknown();
                            try {
                                String info = AppPreferences.getKeyValue(getContext(), productModel.toString());
                                if (info == null) {
                                    info = AppPreferences.getKeyValue(getContext(), models);
                                }
                                JSONObject info2 = new JSONObject(info);
                                installedVersionArray = SseVersion.fromJson(info2);
                            } catch (NullPointerException e) {
                                Log.e("CollapsibleSettings", "Info does not exist.");
                            }
                            try {
                                // A second stored version for the same model, read the same way
                                // and used only when the first one is unknown.
                                String cs65x = AppPreferences.getCs65xKey(getContext(), model);
                                JSONObject cs65xInfo = new JSONObject(cs65x);
                                cs65xVersionArray = SseVersion.fromJson(cs65xInfo);
                            } catch (NullPointerException e) {
                                Log.e("CollapsibleSettings", "CS65x Info does not exist.");
                            }
                            Integer[] unknown = SseVersion.unknown();
                            if (installedVersionArray[0] == -1) {
                                // If SSE version is unknown, use CS65x version
                                if (cs65xVersionArray[0] != -1) {
                                    installedVersionArray = cs65xVersionArray;
                                } else {
                                    // If both are unknown, show the item as up to date.
                                    bindUpToDate(holder, model, versionString, file);
                                    installedVersionArray = unknown;
                                    return;
                                }
                            }
                            // A compareVersions result of -1 shows update available. Any other
                            // result shows up to date.
                            if (SseVersion.compareVersions(installedVersionArray, newVersionArray) == -1) {
                                bindUpdateAvailable(holder, model, file, versionString);
                                return;
                            }
                            bindUpToDate(holder, model, versionString, file);
                            return;
                        } catch (Exception e) {
                            bindUpdateAvailable(holder, model, file, versionString);
                            return;
                        }
                    }
                    bindNewSoftwareInstalled(holder, model, versionString);
                    return;
                }
                // Reads "progress_percent" and "state" from the latest SSE result. State 3 shows
                // new software installed, and any other state shows installing with that percent.
                // A missing key throws JSONException, and the row then shows not available.
                JSONObject result = settingsViewModel.getResultData().getValue();
                int percent = result.getInt("progress_percent");
                int state = result.getInt("state");
                if (state == 3) {
                    bindNewSoftwareInstalled(holder, model, versionString);
                } else {
                    bindInstalling(holder, "Test", percent, versionString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bindNotAvailable(holder, model);
            }
        }

        /**
         * Shows the green download-available label. Tapping the row starts the download with this
         * release's URL and file name.
         */
        private void bindDownloadAvailable(UpdateViewHolder holder,
                                           String model,
                                           String verNum,
                                           String url,
                                           String fileName,
                                           String versionString) {
            holder.downloadStatusText.setVisibility(View.VISIBLE);
            holder.downloadProgressBar.setVisibility(View.GONE);
            holder.downloadStatusText.setText(versionString);
            holder.modelVersionText.setText(model);
            holder.versionText.setText(R.string.download_available);
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setTextColor(Color.GREEN);
            holder.restartText.setVisibility(View.INVISIBLE);
            holder.modelVersionText.setVisibility(View.VISIBLE);
            holder.updateLayout.setOnClickListener(view -> {
                startDownload(holder, model, verNum, url, fileName, view);
            });
        }

        /**
         * Shows the not-available text and clears the tap action.
         */
        private void bindNotAvailable(UpdateViewHolder holder, String model) {
            holder.downloadStatusText.setVisibility(View.VISIBLE);
            holder.downloadStatusText.setText(R.string.download_not_available);
            holder.modelVersionText.setText(model);
            holder.versionText.setTextColor(Color.WHITE);
            holder.versionText.setVisibility(View.INVISIBLE);
            holder.modelVersionText.setVisibility(View.VISIBLE);
            holder.restartText.setVisibility(View.INVISIBLE);
            holder.updateLayout.setOnClickListener(null);
        }

        /**
         * RecyclerView throws IllegalStateException when notified during a layout or scroll pass.
         * That exception is printed here instead of propagating.
         */
        private void refreshSafely() {
            try {
                notifyDataSetChanged();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        /**
         * Needs the fragment to be attached, because getActivity() supplies the UI thread.
         */
        public void notifyOnUiThread() {
            getActivity().runOnUiThread(this::refreshSafely);
        }

        /**
         * Returns without action while clickable is false, while a completed download exists, or
         * while FileUploader is uploading. Otherwise it makes this row's bar the shared
         * progressBar, resets it to 0, shows it and starts UpdateDownloader. The status observer
         * then moves that bar as matching progress arrives.
         */
        private void startDownload(UpdateViewHolder holder,
                                   String model,
                                   String verNum,
                                   String url,
                                   String fileName,
                                   View view) {
            if (!clickable) return;
            if (DownloadWorker.DownloadHelper.hasCompletedDownload(requireContext()) || FileUploader.uploading) return;
            progressBar = holder.downloadProgressBar;
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            holder.downloadStatusText.setVisibility(View.INVISIBLE);
            UpdateDownloader updateDownloader = new UpdateDownloader();
            updateDownloader.start(getContext(), settingsViewModel, model, verNum, url, fileName);
        }

        /**
         * Skipped while uploading. It opens DialogUtils.showDeleteUpdateDialog for the file, and a
         * true callback result rebinds all rows.
         */
        private void installUpdate(String model, File updateFile, View view) {
            if (FileUploader.uploading) return;
            DialogUtils.showDeleteUpdateDialog(model, updateFile, getActivity(), new ConnectionCallback() {
                @Override
                public void onConnectionResult(boolean result) {
                    if (result) notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            int size = 0;
            try {
                size = items.size();
            } catch (Exception e) {
                // Do nothing
            }
            return size;
        }

        /**
         * Makes this row's bar the shared progressBar so the alert observer's percent lands on it.
         * Tapping is disabled while transferring.
         */
        private void bindTransferring(UpdateViewHolder holder) {
            progressBar = holder.downloadProgressBar;
            progressBar.setVisibility(View.VISIBLE);
            holder.versionText.setTextColor(Color.WHITE);
            holder.downloadStatusText.setVisibility(View.VISIBLE);
            holder.downloadStatusText.setText(R.string.transferring);
            holder.versionText.setVisibility(View.INVISIBLE);
            holder.updateLayout.setOnClickListener(null);
        }

        /**
         * Shows the green update-available label. Tapping opens the dialog through installUpdate.
         */
        private void bindUpdateAvailable(UpdateViewHolder holder, String model, File updateFile, String versionString) {
            holder.downloadStatusText.setVisibility(View.VISIBLE);
            holder.downloadStatusText.setText(versionString);
            holder.modelVersionText.setText(model);
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setText(getString(R.string.update_available, model));
            holder.versionText.setTextColor(Color.GREEN);
            holder.modelVersionText.setVisibility(View.VISIBLE);
            holder.downloadProgressBar.setVisibility(View.GONE);
            holder.updateLayout.setOnClickListener(v -> installUpdate(model, updateFile, v));
            // The restart hint appears only when the installed version matches this row's model
            // string.
            if (ProductModel.matchesModel(model, MonitorState.Companion.getModel().toString())) {
                holder.restartText.setVisibility(View.VISIBLE);
            } else {
                holder.restartText.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Shows white up-to-date text. Tapping opens the same dialog as installUpdate, skipped
         * while uploading, and a true result rebinds all rows.
         */
        private void bindUpToDate(UpdateViewHolder holder, String model, String versionString, File updateFile) {
            holder.downloadStatusText.setVisibility(View.VISIBLE);
            holder.downloadStatusText.setText(versionString);
            holder.downloadStatusText.setTextColor(Color.WHITE);
            holder.downloadProgressBar.setVisibility(View.GONE);
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setTextColor(Color.WHITE);
            holder.versionText.setText(holder.downloadStatusText.getContext().getString(R.string.software_up_to_date));
            holder.restartText.setVisibility(View.INVISIBLE);
            holder.updateLayout.setOnClickListener(view -> {
                if (FileUploader.uploading) return;
                DialogUtils.showDeleteUpdateDialog(model, updateFile, getActivity(), new ConnectionCallback() {
                    @Override
                    public void onConnectionResult(boolean result) {
                        if (result) notifyDataSetChanged();
                    }
                });
            });
        }

        /**
         * Makes this row's bar the shared progressBar, sets it to the SSE percent and disables
         * tapping.
         */
        private void bindInstalling(UpdateViewHolder holder, String model, int percent, String versionString) {
            progressBar = holder.downloadProgressBar;
            progressBar.setProgress(percent);
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setText(getString(R.string.installing_software));
            holder.versionText.setTextColor(Color.WHITE);
            holder.downloadProgressBar.setVisibility(View.VISIBLE);
            holder.downloadStatusText.setVisibility(View.VISIBLE);
            holder.downloadStatusText.setText(versionString);
            holder.restartText.setVisibility(View.INVISIBLE);
            holder.updateLayout.setOnClickListener(null);
        }

        /**
         * Reached only after the user confirms the restart dialog in bindNewSoftwareInstalled.
         */
        private void bindRestarting(UpdateViewHolder holder, String _model, String _versionString) {
            holder.downloadStatusText.setVisibility(View.VISIBLE);
            holder.downloadProgressBar.setVisibility(View.GONE);
            holder.downloadStatusText.setText(_versionString);
            holder.modelVersionText.setText(_model);
            holder.versionText.setTextColor(Color.WHITE);
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setText(R.string.restarting);
            holder.modelVersionText.setVisibility(View.VISIBLE);
            holder.restartText.setVisibility(View.INVISIBLE);
            holder.updateLayout.setOnClickListener(null);
        }

        /**
         * Shows the restart hint. Tapping opens a restart dialog; confirming it sends
         * RebootCommand as a PUT with doReboot set to true, then switches the row to restarting.
         */
        private void bindNewSoftwareInstalled(UpdateViewHolder holder, String model, String versionString) {
            holder.downloadStatusText.setVisibility(View.VISIBLE);
            holder.downloadProgressBar.setVisibility(View.GONE);
            holder.versionText.setVisibility(View.VISIBLE);
            holder.versionText.setText(R.string.new_software_installed);
            holder.versionText.setTextColor(Color.WHITE);
            holder.downloadStatusText.setText(versionString);
            holder.modelVersionText.setText(model);
            holder.modelVersionText.setVisibility(View.VISIBLE);
            holder.restartText.setVisibility(View.VISIBLE);
            holder.updateLayout.setOnClickListener(v -> {
                DialogUtils.showRestartDialog(getContext(), (dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("doReboot", true);
                    new AuthCommand(getContext()).sendCommand("RebootCommand", Request.Method.PUT, bundle);
                    bindRestarting(holder, model, versionString);
                });
            });
        }

        /**
         * Makes this row's bar the shared progressBar and hides both text labels. Tapping is
         * disabled while downloading.
         */
        private void bindDownloadingProgress(UpdateViewHolder holder) {
            progressBar = holder.downloadProgressBar;
            progressBar.setVisibility(View.VISIBLE);
            holder.versionText.setTextColor(Color.WHITE);
            holder.downloadStatusText.setVisibility(View.INVISIBLE);
            holder.versionText.setVisibility(View.INVISIBLE);
            holder.updateLayout.setOnClickListener(null);
        }

        /**
         * Loads the product image with center crop and high priority. The model's icon drawable is
         * shown while loading and on failure. DiskCacheStrategy.ALL caches both the original and
         * the transformed image.
         */
        private void loadModelImage(ImageView imageView, String _url, String _model) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(ProductModel.getIconDrawable(getContext(), _model))
                    .error(ProductModel.getIconDrawable(getContext(), _model))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);
            Glide.with(imageView.getContext())
                    .load(_url)
                    .apply(options)
                    .into(imageView);
        }
    }
}
