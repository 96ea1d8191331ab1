package app.databinding;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.test.core.app.ApplicationProvider;

import com.jalrerel.hqxlivestream.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each data-binding layout, bound by its binding class, gives that binding every view it holds
 * (a missing id or tag, or a view of the wrong type, fails). Only bindings without includes are
 * built here, through their constructors; the others need the app's DataBinderMapperImpl, which
 * comes into the build with the last classes the bindings name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {
    private Context context;
    private final List<String> failures = new ArrayList<>();

    private void check(int layout, Function<View, ViewDataBinding> bind) {
        View root = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        String name = context.getResources().getResourceEntryName(layout);
        try {
            ViewDataBinding binding = bind.apply(root);
            for (Field field : binding.getClass().getFields()) {
                if (View.class.isAssignableFrom(field.getType()) && field.get(binding) == null) {
                    failures.add(name + ": no " + field.getName());
                }
            }
        } catch (RuntimeException | IllegalAccessException e) {
            failures.add(name + ": " + e);
        }
    }

    @Test
    public void everyBindingFindsItsViews() {
        context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);
        check(R.layout.item_text, v -> new TitleSubtitleBinding(null, v));
        check(R.layout.item_text_no_bg, v -> new TitleSubtitleRowBinding(null, v));
        check(R.layout.item_card, v -> new CameraItemBinding(null, v));
        check(R.layout.item_edittext, v -> new InputFormBinding(null, v));
        check(R.layout.item_list, v -> new RecyclerListBindingImpl(null, v));
        check(R.layout.collapsible_settings_fragment, v -> new RecyclerBinding2(null, v));
        check(R.layout.layout_debug, v -> new CameraSettingsBinding(null, v));
        check(R.layout.layout_update_file, v -> new ModelDownloadBinding(null, v));
        check(R.layout.notification_layout, v -> new NotificationBinding2(null, v));
        check(R.layout.layout_comment, v -> new CommentEditBinding(null, v));
        check(R.layout.fragment_camera_controls, v -> new CameraEffectsBinding(null, v));
        check(R.layout.layout_overlay_text_entry, v -> new EditTextLayoutBindingImpl(null, v));
        check(R.layout.layout_text_entry, v -> new TextEntryRowBinding(null, v));
        check(R.layout.layout_colorpicker, v -> new ColorPickerBinding3(null, v));
        check(R.layout.layout_sizepicker, v -> new ColorDotsBinding(null, v));
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
