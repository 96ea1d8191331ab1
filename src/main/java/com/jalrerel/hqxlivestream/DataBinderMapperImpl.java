/*
 * Turns a layout resource id plus the tag on an inflated root view into the matching generated
 * binding object. layoutIds first narrows a resource id to a small index. getDataBinder then
 * switches on that index and checks the tag string, which for two layouts also picks between a
 * landscape and a portrait binding. getLayoutId goes from a tag back to the resource id through
 * LayoutTags, and convertBrIdToString turns a variable id into its name through InnerBrLookup. All
 * three tables are static, filled once in static initializers and only read afterwards.
 */
package com.jalrerel.hqxlivestream;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.CameraEffectsBinding;
import app.databinding.CameraEffectsWithCommentBinding;
import app.databinding.CameraItemBinding;
import app.databinding.CameraSettingsBinding;
import app.databinding.CheckItemBinding;
import app.databinding.SizePickerBindingImpl;
import app.databinding.ColorPickerBindingImpl;
import app.databinding.CommentEditBinding;
import app.databinding.ConnectionBinding;
import app.databinding.ConnectionPanelBinding;
import app.databinding.ConnectionStatusBinding;
import app.databinding.ControlPanelBindingLandImpl;
import app.databinding.ControlPanelBindingImpl;
import app.databinding.EditTextLayoutBindingImpl;
import app.databinding.InputFormBinding;
import app.databinding.ItemSpinnerBinding;
import app.databinding.LayoutOverlayOptionsBinding;
import app.databinding.MainControlsImplBinding;
import app.databinding.ModelDownloadBinding;
import app.databinding.BaseDrawersBindingImpl;
import app.databinding.NotificationBindingImpl;
import app.databinding.PagerBinding;
import app.databinding.RecyclerBindingImpl;
import app.databinding.RecyclerListBindingImpl;
import app.databinding.SwitchRowBindingImpl;
import app.databinding.TextEntryRowBinding;
import app.databinding.TitledItemBindingImpl;
import app.databinding.TitleSubtitleBinding;
import app.databinding.TitleSubtitleRowBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state, so every instance gives the same answers; each call only reads the
 * static tables below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps each resource id to an index from 1 to 29 (not 22 and 23: the two ext_text layouts,
     * whose bindings call view-model members no class has, are left out), and the capacity of 29
     * covers the entries below. SparseIntArray returns 0 for a missing key, so 0 means "not handled here" and no
     * layout may be given it.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(29);

    static {
        // Each index must be unique and have a matching case label in getDataBinder, since the
        // switch, not this table, decides which binding is built. The put order does not matter
        // because SparseIntArray keeps its keys sorted. Putting the same resource id twice keeps
        // only the later index.
        layoutIds.put(R.layout.activity_reel_controls, 1);
        layoutIds.put(R.layout.base_drawers, 2);
        layoutIds.put(R.layout.collapsible_settings_fragment, 3);
        layoutIds.put(R.layout.fragment_camera_controls, 4);
        layoutIds.put(R.layout.fragment_main_controls, 5);
        layoutIds.put(R.layout.item_card, 6);
        layoutIds.put(R.layout.item_checkbox, 7);
        layoutIds.put(R.layout.item_edittext, 8);
        layoutIds.put(R.layout.item_header, 9);
        layoutIds.put(R.layout.item_list, 10);
        layoutIds.put(R.layout.item_spinner, 11);
        layoutIds.put(R.layout.item_switch, 12);
        layoutIds.put(R.layout.item_text, 13);
        layoutIds.put(R.layout.item_text_no_bg, 14);
        layoutIds.put(R.layout.layout_colorpicker, 15);
        layoutIds.put(R.layout.layout_comment, 16);
        layoutIds.put(R.layout.layout_connection_animation_screen, 17);
        layoutIds.put(R.layout.layout_connection_product_screen, 18);
        layoutIds.put(R.layout.layout_connection_support, 19);
        layoutIds.put(R.layout.layout_connection_viewpager, 20);
        layoutIds.put(R.layout.layout_debug, 21);
        // Indices resume at 24 here, and the switch has no case for 22 or 23 either. Giving a new
        // layout one of those numbers therefore also needs a new case, or getDataBinder falls to
        // its default and returns null.
        layoutIds.put(R.layout.layout_overlay_options, 24);
        layoutIds.put(R.layout.layout_overlay_text_entry, 25);
        layoutIds.put(R.layout.layout_sizepicker, 26);
        layoutIds.put(R.layout.layout_text_entry, 27);
        layoutIds.put(R.layout.layout_update_file, 28);
        layoutIds.put(R.layout.notification_layout, 29);
    }

    /**
     * Returns a new one-element list on every call, holding the data binding library's
     * base-adapters mapper, so that mapper is consulted alongside this one for the layouts and ids
     * it owns.
     */
    @Override
    public List collectDependencies() {
        ArrayList result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Resolves in two steps: layoutId to an index through layoutIds, then the root view's tag to a
     * binding class. A layoutId missing from layoutIds gives index 0 and null, without the view
     * being touched. For a handled layout, a null tag throws RuntimeException and any other
     * unexpected tag throws IllegalArgumentException naming the layout and the tag received.
     * Example: activity_reel_controls gives index 1; its tag
     * "layout-land/activity_reel_controls_0" yields ControlPanelBindingLandImpl, while
     * "layout/activity_reel_controls_0" yields ControlPanelBindingImpl.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an absent key, and the test is greater than 0, so only
        // the positive indices put above reach the switch.
        int id = layoutIds.get(layoutId);
        if (id > 0) {
            // The tag is read only for handled layouts, so views of layouts handled elsewhere may
            // carry any tag or none.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every index in layoutIds has a case. Tags are compared with equals, so a tag that is
            // not a String fails the check and throws.
            switch (id) {
                // The landscape tag is tested first and returns at once; only when it misses does
                // the portrait tag become mandatory, so any third value reaches the throw.
                case 1:
                    if ("layout-land/activity_reel_controls_0".equals(tag)) {
                        return new ControlPanelBindingLandImpl(bindingComponent, view);
                    }
                    // A tag that is not a String fails both equals tests and appears in the
                    // exception message through its toString.
                    if (!"layout/activity_reel_controls_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for activity_reel_controls is invalid. Received: " + tag);
                    }
                    return new ControlPanelBindingImpl(bindingComponent, view);
                // Single-tag cases like this one accept only "layout/" plus the layout name plus
                // "_0" and always build the same binding class. The string must stay identical to
                // its key in LayoutTags, or getLayoutId and this method disagree.
                case 2:
                    if (!"layout/base_drawers_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for base_drawers is invalid. Received: " + tag);
                    }
                    return new BaseDrawersBindingImpl(bindingComponent, view);
                case 3:
                    if (!"layout/collapsible_settings_fragment_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for collapsible_settings_fragment is invalid. Received: " + tag);
                    }
                    return new RecyclerBindingImpl(bindingComponent, view);
                case 4:
                    // Same two-tag pattern as case 1: the landscape tag builds
                    // CameraEffectsWithCommentBinding and the portrait tag builds
                    // CameraEffectsBinding, two different classes for one layout id.
                    if ("layout-land/fragment_camera_controls_0".equals(tag)) {
                        return new CameraEffectsWithCommentBinding(bindingComponent, view);
                    }
                    if (!"layout/fragment_camera_controls_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_camera_controls is invalid. Received: " + tag);
                    }
                    return new CameraEffectsBinding(bindingComponent, view);
                case 5:
                    if (!"layout/fragment_main_controls_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for fragment_main_controls is invalid. Received: " + tag);
                    }
                    return new MainControlsImplBinding(bindingComponent, view);
                case 6:
                    if (!"layout/item_card_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_card is invalid. Received: " + tag);
                    }
                    return new CameraItemBinding(bindingComponent, view);
                case 7:
                    if (!"layout/item_checkbox_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_checkbox is invalid. Received: " + tag);
                    }
                    return new CheckItemBinding(bindingComponent, view);
                case 8:
                    if (!"layout/item_edittext_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_edittext is invalid. Received: " + tag);
                    }
                    return new InputFormBinding(bindingComponent, view);
                case 9:
                    if (!"layout/item_header_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_header is invalid. Received: " + tag);
                    }
                    return new TitledItemBindingImpl(bindingComponent, view);
                case 10:
                    if (!"layout/item_list_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_list is invalid. Received: " + tag);
                    }
                    return new RecyclerListBindingImpl(bindingComponent, view);
                case 11:
                    if (!"layout/item_spinner_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_spinner is invalid. Received: " + tag);
                    }
                    return new ItemSpinnerBinding(bindingComponent, view);
                case 12:
                    if (!"layout/item_switch_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_switch is invalid. Received: " + tag);
                    }
                    return new SwitchRowBindingImpl(bindingComponent, view);
                case 13:
                    if (!"layout/item_text_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_text is invalid. Received: " + tag);
                    }
                    return new TitleSubtitleBinding(bindingComponent, view);
                case 14:
                    if (!"layout/item_text_no_bg_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for item_text_no_bg is invalid. Received: " + tag);
                    }
                    return new TitleSubtitleRowBinding(bindingComponent, view);
                case 15:
                    if (!"layout/layout_colorpicker_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_colorpicker is invalid. Received: " + tag);
                    }
                    return new ColorPickerBindingImpl(bindingComponent, view);
                case 16:
                    if (!"layout/layout_comment_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_comment is invalid. Received: " + tag);
                    }
                    return new CommentEditBinding(bindingComponent, view);
                case 17:
                    if (!"layout/layout_connection_animation_screen_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_connection_animation_screen is invalid. Received: " + tag);
                    }
                    return new ConnectionStatusBinding(bindingComponent, view);
                case 18:
                    if (!"layout/layout_connection_product_screen_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_connection_product_screen is invalid. Received: " + tag);
                    }
                    return new ConnectionBinding(bindingComponent, view);
                case 19:
                    if (!"layout/layout_connection_support_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_connection_support is invalid. Received: " + tag);
                    }
                    return new ConnectionPanelBinding(bindingComponent, view);
                case 20:
                    if (!"layout/layout_connection_viewpager_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_connection_viewpager is invalid. Received: " + tag);
                    }
                    return new PagerBinding(bindingComponent, view);
                case 21:
                    if (!"layout/layout_debug_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_debug is invalid. Received: " + tag);
                    }
                    return new CameraSettingsBinding(bindingComponent, view);
                // Index 24 follows 21 directly, matching the gap in layoutIds.
                case 24:
                    if (!"layout/layout_overlay_options_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_overlay_options is invalid. Received: " + tag);
                    }
                    return new LayoutOverlayOptionsBinding(bindingComponent, view);
                case 25:
                    if (!"layout/layout_overlay_text_entry_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_overlay_text_entry is invalid. Received: " + tag);
                    }
                    return new EditTextLayoutBindingImpl(bindingComponent, view);
                case 26:
                    if (!"layout/layout_sizepicker_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_sizepicker is invalid. Received: " + tag);
                    }
                    return new SizePickerBindingImpl(bindingComponent, view);
                case 27:
                    if (!"layout/layout_text_entry_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_text_entry is invalid. Received: " + tag);
                    }
                    return new TextEntryRowBinding(bindingComponent, view);
                case 28:
                    if (!"layout/layout_update_file_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for layout_update_file is invalid. Received: " + tag);
                    }
                    return new ModelDownloadBinding(bindingComponent, view);
                // Last case; 29 is the highest index layoutIds hands out.
                case 29:
                    if (!"layout/notification_layout_0".equals(tag)) {
                        throw new IllegalArgumentException("The tag for notification_layout is invalid. Received: " + tag);
                    }
                    return new NotificationBindingImpl(bindingComponent, view);
                // Unreachable while every index in layoutIds has a case.
                default:
                    return null;
            }
        }
        // Reached when layoutIds yields 0 for layoutId; the caller gets null instead of an
        // exception.
        return null;
    }

    /**
     * Never returns a binding. It gives null for a null or empty array, a layout not in layoutIds,
     * or a first view that has a tag. It throws RuntimeException only for a handled layout whose
     * first view has no tag, and views after the first are never looked at. Example: a two-view
     * array for base_drawers with a tagged views[0] returns null, and the same array with views[0]
     * untagged throws.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // The null and length checks run first, so views[0] is read only when it exists, and an
        // empty array returns null rather than throwing ArrayIndexOutOfBoundsException.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    /**
     * Reverse of getDataBinder's tag checks: returns the layout resource id stored for the tag, or
     * 0 for a null or unknown tag, the same 0 that layoutIds uses for not handled. Both tags of
     * activity_reel_controls, and both of fragment_camera_controls, give the same id.
     */
    @Override
    public int getLayoutId(String tag) {
        Integer id;
        // The cast holds because every value put into the raw map below is an Integer, and the
        // lookup inside the condition runs only when tag is non-null.
        if (tag == null || (id = (Integer) LayoutTags.tagToLayoutId.get(tag)) == null) return 0;
        return id.intValue();
    }

    /**
     * Name of a variable id, as the BR class would give it; null for an id no layout declares.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // Example: 18 gives "progress", while 19, absent from the table, gives null.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * The variable ids the bindings use. 23 is the view model of the connection screens and of
     * the overlay options, and the handler of the control panel; 20 the control panel's status
     * view model.
     */
    private static class InnerBrLookup {
        /**
         * Built when InnerBrLookup is first touched, which is the first convertBrIdToString call;
         * the capacity of 4 equals the entries put below.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(4);

        static {
            sKeys.put(0, "_all");
            sKeys.put(18, "progress");
            sKeys.put(20, "statusViewModel");
            sKeys.put(23, "viewModel");
        }
    }

    /**
     * Nested holder, so the tag map is built on the first getLayoutId call rather than when this
     * mapper loads. Being abstract, it is never instantiated; only its static field is used.
     */
    private static abstract class LayoutTags {
        /**
         * Raw HashMap from a tag String to the boxed layout resource id.
         */
        static final HashMap tagToLayoutId;

        static {
            // Holds 29 entries: 25 layouts with one tag each, plus two tags each for
            // activity_reel_controls and fragment_camera_controls. The keys must be exactly the
            // tag strings accepted in getDataBinder.
            tagToLayoutId = new HashMap(31);
            // One boxed Integer is shared by both tags, so both entries map to the same layout id;
            // fragment_camera_controls below does the same.
            Integer activityReelControls = Integer.valueOf(R.layout.activity_reel_controls);
            // Landscape entry; its key must equal the string tested first in case 1 of
            // getDataBinder.
            tagToLayoutId.put("layout-land/activity_reel_controls_0", activityReelControls);
            tagToLayoutId.put("layout/activity_reel_controls_0", activityReelControls);
            tagToLayoutId.put("layout/base_drawers_0", Integer.valueOf(R.layout.base_drawers));
            tagToLayoutId.put("layout/collapsible_settings_fragment_0", Integer.valueOf(R.layout.collapsible_settings_fragment));
            Integer fragmentCameraControls = Integer.valueOf(R.layout.fragment_camera_controls);
            tagToLayoutId.put("layout-land/fragment_camera_controls_0", fragmentCameraControls);
            tagToLayoutId.put("layout/fragment_camera_controls_0", fragmentCameraControls);
            tagToLayoutId.put("layout/fragment_main_controls_0", Integer.valueOf(R.layout.fragment_main_controls));
            tagToLayoutId.put("layout/item_card_0", Integer.valueOf(R.layout.item_card));
            tagToLayoutId.put("layout/item_checkbox_0", Integer.valueOf(R.layout.item_checkbox));
            tagToLayoutId.put("layout/item_edittext_0", Integer.valueOf(R.layout.item_edittext));
            tagToLayoutId.put("layout/item_header_0", Integer.valueOf(R.layout.item_header));
            tagToLayoutId.put("layout/item_list_0", Integer.valueOf(R.layout.item_list));
            tagToLayoutId.put("layout/item_spinner_0", Integer.valueOf(R.layout.item_spinner));
            tagToLayoutId.put("layout/item_switch_0", Integer.valueOf(R.layout.item_switch));
            tagToLayoutId.put("layout/item_text_0", Integer.valueOf(R.layout.item_text));
            tagToLayoutId.put("layout/item_text_no_bg_0", Integer.valueOf(R.layout.item_text_no_bg));
            tagToLayoutId.put("layout/layout_colorpicker_0", Integer.valueOf(R.layout.layout_colorpicker));
            tagToLayoutId.put("layout/layout_comment_0", Integer.valueOf(R.layout.layout_comment));
            tagToLayoutId.put("layout/layout_connection_animation_screen_0", Integer.valueOf(R.layout.layout_connection_animation_screen));
            tagToLayoutId.put("layout/layout_connection_product_screen_0", Integer.valueOf(R.layout.layout_connection_product_screen));
            tagToLayoutId.put("layout/layout_connection_support_0", Integer.valueOf(R.layout.layout_connection_support));
            tagToLayoutId.put("layout/layout_connection_viewpager_0", Integer.valueOf(R.layout.layout_connection_viewpager));
            tagToLayoutId.put("layout/layout_debug_0", Integer.valueOf(R.layout.layout_debug));
            tagToLayoutId.put("layout/layout_overlay_options_0", Integer.valueOf(R.layout.layout_overlay_options));
            tagToLayoutId.put("layout/layout_overlay_text_entry_0", Integer.valueOf(R.layout.layout_overlay_text_entry));
            tagToLayoutId.put("layout/layout_sizepicker_0", Integer.valueOf(R.layout.layout_sizepicker));
            tagToLayoutId.put("layout/layout_text_entry_0", Integer.valueOf(R.layout.layout_text_entry));
            tagToLayoutId.put("layout/layout_update_file_0", Integer.valueOf(R.layout.layout_update_file));
            tagToLayoutId.put("layout/notification_layout_0", Integer.valueOf(R.layout.notification_layout));
        }
    }
}
