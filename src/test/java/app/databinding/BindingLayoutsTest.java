/*
 * Inflates the app's layouts and uses reflection on each binding's public fields to find views or
 * included bindings left null. Every problem goes into failures, so one run reports all of them.
 * check is the shared step: it inflates under the app theme, runs pending bindings, records null
 * fields or any thrown exception, and returns the binding or null. The first test covers the
 * portrait layouts and then reuses check for one typed assertion. The second switches to landscape
 * qualifiers and compares binding classes. The third inflates two view bindings directly through
 * their static inflate methods.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.test.core.app.ApplicationProvider;

import com.jalrerel.hqxlivestream.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each data-binding layout, inflated through DataBindingUtil (so through the app's
 * DataBinderMapperImpl), gives its binding every view and included binding it holds; a missing id,
 * tag or include, or a view of the wrong type, fails. The landscape variants get their own binding
 * classes, and the two view bindings find their views and the comment include.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each test and
     * collects only that test's messages.
     */
    private final List<String> failures = new ArrayList<>();

    /**
     * A new wrapper is made on each call, so theme attributes the layouts refer to resolve against
     * AppTheme.
     */
    private Context context() {
        return new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
    }

    private ViewDataBinding check(int layout) {
        Context context = context();
        // The entry name serves only to label failure messages, for example "item_card: no title".
        String name = context.getResources().getResourceEntryName(layout);
        try {
            // Passing a parent with attachToParent false gives the root view layout params from a
            // FrameLayout without adding the view to it.
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), layout, new FrameLayout(context), false);
            // Running pending bindings now makes an error in a binding expression throw inside
            // this try, so it is recorded against this layout.
            binding.executePendingBindings();
            // getFields returns public fields only, inherited ones included; views and included
            // bindings appear as such fields.
            for (Field field : binding.getClass().getFields()) {
                // Only fields whose type is a View or a ViewDataBinding are checked; any other
                // public field is ignored.
                boolean held = View.class.isAssignableFrom(field.getType()) || ViewDataBinding.class.isAssignableFrom(field.getType());
                // The portrait camera controls have no comment include, so that binding is null.
                boolean optional = binding instanceof CameraEffectsBinding && field.getName().equals("commentBinding");
                // field.get may throw IllegalAccessException, which the catch below records with
                // the exception's text.
                if (held && !optional && field.get(binding) == null) {
                    failures.add(name + ": no " + field.getName());
                }
            }
            return binding;
        } catch (RuntimeException | IllegalAccessException e) {
            // Returning null lets the loop go on to the next layout; a caller that casts the
            // result must check failures first.
            failures.add(name + ": " + e);
            return null;
        }
    }

    @Test
    public void everyBindingFindsItsViews() {
        int[] layouts = {R.layout.activity_reel_controls, R.layout.base_drawers,
            R.layout.collapsible_settings_fragment, R.layout.fragment_camera_controls,
            R.layout.fragment_main_controls, R.layout.item_card, R.layout.item_checkbox,
            R.layout.item_edittext, R.layout.item_header, R.layout.item_list, R.layout.item_spinner,
            R.layout.item_switch, R.layout.item_text, R.layout.item_text_no_bg,
            R.layout.layout_colorpicker, R.layout.layout_comment,
            R.layout.layout_connection_animation_screen, R.layout.layout_connection_product_screen,
            R.layout.layout_connection_support, R.layout.layout_connection_viewpager,
            R.layout.layout_debug, R.layout.layout_overlay_options, R.layout.layout_overlay_text_entry,
            R.layout.layout_sizepicker, R.layout.layout_text_entry, R.layout.layout_update_file,
            R.layout.notification_layout};
        for (int layout : layouts) {
            check(layout);
        }
        // Asserting before the cast below means a broken product layout shows its recorded message
        // instead of a NullPointerException on product.
        assertTrue(String.join("\n", failures), failures.isEmpty());
        // The product-screen layout is inflated a second time; its generated class is
        // ConnectionButtonBaseBinding, and titleText must be the view with id title_textView.
        ConnectionButtonBaseBinding product = (ConnectionButtonBaseBinding) check(R.layout.layout_connection_product_screen);
        assertEquals(R.id.title_textView, product.titleText.getId());
    }

    @Test
    public void landscapeVariantsHaveTheirBindings() {
        // Adding the land qualifier makes resource lookup pick the layout-land variants, so
        // DataBindingUtil returns their own binding classes.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(ControlPanelBindingLandImpl.class, check(R.layout.activity_reel_controls).getClass());
        assertEquals(CameraEffectsWithCommentBinding.class, check(R.layout.fragment_camera_controls).getClass());
        // The landscape bindings must also pass the null-field check, not only have the expected
        // class.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void viewBindingsFindTheirViews() {
        LayoutInflater inflater = LayoutInflater.from(context());
        // View bindings are inflated through their own static inflate, not DataBindingUtil; a null
        // parent with attach false returns a detached root.
        assertTrue(VideoControlsBinding.inflate(inflater, null, false).commentLayout instanceof CommentEditBinding);
        assertTrue(PhototalkControlsBinding.inflate(inflater, null, false).commentLayout instanceof CommentEditBinding);
    }
}
