package com.jalrerel.hqxlivestream.customView.osd;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.jalrerel.hqxlivestream.OsdFragment;

import control.ControlViewModel;

/**
 * OsdEditableTextView supports
 * editing: a click selects it and switches to the text tool
 * dragging
 */
public class OsdEditableTextView extends OsdTextView {
    /**
     * One shared instance. Once it exists, getInstance ignores its arguments while the container
     * has the same activity, so a later size or color has no effect.
     */
    public static OsdEditableTextView instance = null;
    private static boolean mirrored = false;

    private OsdEditableTextView(OsdContainer osdContainer, double percent, double strokeWidthPercent, int textColor) {
        super(osdContainer, percent, strokeWidthPercent, textColor);
        setOnClickListener(this::onEditClick);

    }
    public static OsdEditableTextView getInstance(OsdContainer osdContainer, double percent, double strokeWidthPercent,
                                                  int textColor) {
        if (instance == null || instance.getContext() != osdContainer.getContext())
            instance = new OsdEditableTextView(osdContainer, percent, strokeWidthPercent, textColor);
        return instance;
    }

    /**
     * A click on an unlocked view selects it, turns editing on and switches to the text tool.
     */
    private void onEditClick(View view) {
        if (isLocked()) return;
        ControlViewModel controlModel = new ViewModelProvider((FragmentActivity) getContext()).get(ControlViewModel.class);
        OsdFragment.OsdViewModel osdModel = new ViewModelProvider((FragmentActivity) getContext()).get(OsdFragment.OsdViewModel.class);

        controlModel.setEditing(true);
        osdModel.setItem(this);
        controlModel.setTool(OSD.OsdTool.TEXT);

    }

    public void setMirrored(boolean mirrored) {
        // mirrored is static, so this sets it for every instance.
        this.mirrored = mirrored;
    }
}
