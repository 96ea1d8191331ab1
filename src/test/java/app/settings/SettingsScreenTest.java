/*
 * The test builds the settings activity and walks its view tree depth-first, gathering every
 * TextView's text and every Spinner. It checks that the display section title and the package's
 * versionName appear among the texts. It then changes the second spinner found and reads the value
 * back through AppPreferences.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;


import app.media.AppPreferences;

import com.jalrerel.hqxlivestream.R;
import com.jalrerel.hqxlivestream.settings.CollapsibleSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings screen lists its sections and the app's version; the date spinner changed there is saved where the OSD clock reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    @Config(qualifiers = "h2000dp") // tall enough to lay out the whole list
    public void dateFormatChosenOnTheScreenIsReadByTheOsdSetting() throws Exception {
        CollapsibleSettingsActivity activity = Robolectric.buildActivity(CollapsibleSettingsActivity.class).setup().get();
        View list = activity.findViewById(R.id.container);
        List<String> texts = new ArrayList<>();
        List<Spinner> spinners = new ArrayList<>();
        collect(list, texts, spinners);
        assertTrue(texts.contains(activity.getString(R.string.display_settings_title)));
        assertTrue(texts.contains(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName));
        // The date spinner is taken by its position in the walk, so reordering the rows above it
        // changes which spinner this is.
        Spinner date = spinners.get(1);
        date.setSelection(2);
        // Idling the main looper runs the work the selection posted, so the saved value is in
        // place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppPreferences.getDate(activity));
    }

    private static void collect(View view, List<String> texts, List<Spinner> spinners) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof Spinner) spinners.add((Spinner) view);
        // A Spinner is itself a ViewGroup; skipping its children keeps the shown option's text out
        // of texts.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts, spinners);
        }
    }
}
