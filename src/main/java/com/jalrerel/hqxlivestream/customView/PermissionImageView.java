/*
 * Gates an image view's click listener behind Android runtime permissions. Callers fill the
 * permission list, either directly or with the storage and microphone helpers, then call
 * setOnClickListener. That call keeps their listener and registers the internal check with the
 * framework. Each click checks every listed permission and shows an explanation dialog or queues a
 * system request for each missing one. It forwards the click only when nothing is missing.
 */
package com.jalrerel.hqxlivestream.customView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrerel.hqxlivestream.DialogUtils;
import com.jalrerel.hqxlivestream.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import permission.PermissionItem;

public final class PermissionImageView extends AppCompatImageView {

    public PermissionImageView(Context context) {
        this(context, null);
    }

    public PermissionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captures the constructor's context argument, so the early return depends on what was
        // passed in, not on getContext().
        permissionOnClick = (view) -> {
            if (context == null) {
                return;
            }
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            boolean allGranted = true;
            // Resolved on every click by walking the context chain; null when no Activity wraps
            // the view.
            Activity activity = getActivity();
            for (PermissionItem item : getPermissionList()) {
                String permission = item.getPermission();
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    // With no Activity, a missing permission is silently skipped: nothing is shown
                    // or requested and the click goes nowhere.
                    if (activity != null) {
                        // No rationale is reported both before the first request and after a
                        // permanent denial, so both cases show the app's message; a permission
                        // denied once before is queued for the system request.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            DialogUtils.showPermissionDialog(context, item.getMessageRes());
                        } else {
                            permissionsToRequest.add(permission);
                        }
                    }

                }
            }
            allGranted = allGranted && permissionsToRequest.isEmpty();
            // toArray copies into an array of matching size, replacing these blanks, so each slot
            // ends up holding a permission name.
            String[] toRequestStringArray = new String[permissionsToRequest.size()];
            for (int i = 0; i < toRequestStringArray.length; i++) {
                toRequestStringArray[i] = "";
            }
            if (allGranted) {
                if (myOnClickListener != null) {
                    myOnClickListener.onClick(view);
                }
                return;
            }
            // Reached when permissions are missing but all of them were explained by dialog or
            // skipped for lack of an Activity.
            if (permissionsToRequest.isEmpty()) {
                return;
            }
            Intrinsics.checkNotNull(activity);
            // The request code equals the count of queued permissions, e.g. 3 for the three media
            // permissions; the click itself is not forwarded afterwards.
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(toRequestStringArray), permissionsToRequest.size());
        };
    }

    private ArrayList<PermissionItem> permissionList = new ArrayList<>();

    private OnClickListener permissionOnClick;

    private OnClickListener myOnClickListener;

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Appends in order without checking for duplicates, so adding the same item twice makes it
     * checked, and possibly requested, twice per click.
     */
    public void addPermissions(PermissionItem... permissionNames) {
        Intrinsics.checkNotNullParameter(permissionNames, "permissionNames");
        for (PermissionItem permissionName : permissionNames) {
            getPermissionList().add(permissionName);
        }
    }

    /**
     * From API 33 (TIRAMISU) it adds the three separate media read permissions, below that the two
     * external storage permissions; every item shares the same storage message.
     */
    public final void addStoragePermissions() {
        final int API_INTEGER = Build.VERSION.SDK_INT;
        if (API_INTEGER >= Build.VERSION_CODES.TIRAMISU) {
            addPermissions(new PermissionItem(Manifest.permission.READ_MEDIA_AUDIO, R.string.permission_storage_menu), new PermissionItem(Manifest.permission.READ_MEDIA_VIDEO, R.string.permission_storage_menu),
                    new PermissionItem(Manifest.permission.READ_MEDIA_IMAGES, R.string.permission_storage_menu));
        } else {
            addPermissions(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_storage_menu), new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_menu));
        }
    }

    public final void addMicrophonePermission() {
        addPermissions(new PermissionItem(Manifest.permission.RECORD_AUDIO, R.string.permission_microphone_capture));
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        myOnClickListener = onClickListener;
        // The framework only ever sees the gate, so this call is required before any permission
        // check happens on click.
        super.setOnClickListener(permissionOnClick);
    }

    public ArrayList<PermissionItem> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(ArrayList<PermissionItem> permissionList) {
        Intrinsics.checkNotNullParameter(permissionList, "<set-?>");
        this.permissionList = permissionList;
    }

    public final OnClickListener getPermissionOnClick() {
        return permissionOnClick;
    }

    public final void setPermissionOnClick(OnClickListener onClickListener) {
        Intrinsics.checkNotNullParameter(onClickListener, "<set-?>");
        // Has no effect on clicks until setOnClickListener is called again, because the gate is
        // registered only there.
        this.permissionOnClick = onClickListener;
    }

    public final OnClickListener getMyOnClickListener() {
        return myOnClickListener;
    }

    public final void setMyOnClickListener(OnClickListener onClickListener) {
        // Changes the forwarded listener without re-registering the gate.
        myOnClickListener = onClickListener;
    }
}
