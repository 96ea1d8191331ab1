/*
 * Gates a button's click listener behind Android runtime permissions. setOnClickListener keeps the
 * caller's listener and registers the internal permission check with the framework instead. On
 * each click the check walks the permission list. For each missing permission it either shows an
 * explanation dialog or queues the permission for a system request. The caller's listener runs
 * only when every listed permission is already granted, and since the list starts empty, a button
 * with no items passes each click straight through.
 */
package com.jalrerel.hqxlivestream.customView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrerel.hqxlivestream.DialogUtils;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import permission.PermissionItem;

public final class PermissionButton extends AppCompatButton {

    public PermissionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The lambda uses the constructor's context argument rather than getContext(), so the null
        // check guards that captured value.
        permissionOnClick = view -> {
            if (context != null) {
                ArrayList<String> permissionsToRequest = new ArrayList<>();
                boolean allGranted = true;
                // Found once per click by unwrapping the view's context; it may be null when the
                // view is not hosted in an Activity.
                Activity activity = getActivity();

                for (PermissionItem item : getPermissionList()) {
                    String permission = item.getPermission();
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        // Without an Activity, a missing permission is neither explained nor
                        // requested, so allGranted stays false, the request list stays empty and
                        // the click is simply dropped.
                        if (activity != null) {
                            // Android reports no rationale both before the first request and after
                            // the user chose not to be asked again, so those cases get the app's
                            // dialog; only a previously denied permission goes into the system
                            // request.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                DialogUtils.showPermissionDialog(context, item.getMessageRes());
                            } else {
                                permissionsToRequest.add(permission);
                            }
                        }
                    }
                }

                // toArray fills an array of exactly the list's size in place, so these blank
                // entries are all overwritten by the permission names.
                String[] toRequestStringArray = new String[permissionsToRequest.size()];
                for (int i = 0; i < toRequestStringArray.length; i++) {
                    toRequestStringArray[i] = "";
                }

                if (allGranted) {
                    if (myOnClickListener != null) {
                        myOnClickListener.onClick(view);
                    }
                } else if (!permissionsToRequest.isEmpty()) {
                    Intrinsics.checkNotNull(activity);
                    // The request code is the number of permissions asked for, e.g. 2 when two are
                    // queued; the result goes to the Activity, and this click is not forwarded to
                    // the caller's listener.
                    ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(toRequestStringArray), permissionsToRequest.size());
                }
            }
        };
    }

    private ArrayList<PermissionItem> permissionList = new ArrayList<>();
    /**
     * Built in the constructor; it is the listener actually registered with the framework.
     */
    private OnClickListener permissionOnClick;
    /**
     * The caller's listener, run only after every permission check passes.
     */
    private OnClickListener myOnClickListener;

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        myOnClickListener = onClickListener;
        // Registers the permission gate instead of the given listener, so calling this is what
        // activates the check at all.
        super.setOnClickListener(permissionOnClick);
    }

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
        // Replacing the gate does not re-register it; the new listener reaches the framework only
        // on the next setOnClickListener call.
        this.permissionOnClick = onClickListener;
    }

    public final OnClickListener getMyOnClickListener() {
        return myOnClickListener;
    }

    public final void setMyOnClickListener(OnClickListener onClickListener) {
        // Swaps the delegate without touching the registration, so it runs only if
        // setOnClickListener was called at least once.
        myOnClickListener = onClickListener;
    }
}
