package com.jalrerel.hqxlivestream;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout that the app inflates itself (not the data-binding and view-binding
 * layouts), so a missing resource or a view class that can't be built fails here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {

    /** Inflated through their binding classes; the bindings helper writes and tests them. */
    private static final Set<String> BINDING_LAYOUTS = new HashSet<>(Arrays.asList(
            "activity_reel_controls", "base_drawers", "collapsible_settings_fragment",
            "fragment_camera_controls", "fragment_main_controls", "fragment_phototalk_controls",
            "fragment_video_controls", "item_card", "item_checkbox", "item_edittext", "item_header",
            "item_list", "item_spinner", "item_switch", "item_text", "item_text_no_bg",
            "layout_colorpicker", "layout_comment", "layout_connection_animation_screen",
            "layout_connection_product_screen", "layout_connection_support",
            "layout_connection_viewpager", "layout_debug", "layout_main_controls_ext_text",
            "layout_main_controls_ext_text_vertical", "layout_overlay_options",
            "layout_overlay_text_entry", "layout_sizepicker", "layout_text_entry",
            "layout_update_file", "notification_layout"));

    /**
     * DrawingOptionsView takes its context as the EditListener that hosts it, so
     * activity_fullscreen inflates only inside FullscreenActivity.
     */
    private static final Set<String> NEED_THEIR_ACTIVITY = new HashSet<>(Arrays.asList(
            "activity_fullscreen"));

    @Test
    public void everyLayoutInflates() {
        // OSD takes its view model from the FragmentActivity it is inflated in.
        Context context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        // R.layout also holds the libraries' layouts, so the names come from the app's own folder.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            if (BINDING_LAYOUTS.contains(name) || NEED_THEIR_ACTIVITY.contains(name)) {
                continue;
            }
            try {
                int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
                inflater.inflate(id, new FrameLayout(context), false);
                inflated++;
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        assertTrue(inflated > 0);
    }
}
