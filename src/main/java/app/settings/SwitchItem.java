/*
 * Settings row with a label, an optional title and a switch whose checked state is read from
 * AppPreferences by a setting name. Binding shows settingKey as the title, hiding it when that is
 * null or empty, then attaches the listener and sets the switch from the stored value.
 */
package app.settings;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

import app.databinding.SwitchRowBinding;

import app.media.AppPreferences;

import app.recycler.BindableItem;

public class SwitchItem extends BindableItem {

    private int labelRes;
    private String settingKey;
    private String settingName;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    SwitchItem(int labelRes, String settingKey, String settingName, CompoundButton.OnCheckedChangeListener checkedListener) {
        this.labelRes = labelRes;
        this.settingKey = settingKey;
        this.settingName = settingName;
        this.checkedListener = checkedListener;
    }

    @Override
    public int getLayout() {
        return R.layout.item_switch;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        bindSwitch((SwitchRowBinding) binding, position);
    }

    public void bindSwitch(SwitchRowBinding switchBinding, int position) {
        switchBinding.itemText.subtitleView.setText(labelRes);
        switchBinding.itemText.titleView.setText(settingKey);
        switchBinding.switchIcon.setOnCheckedChangeListener(checkedListener);
        // The listener is attached first, so setChecked calls it whenever the stored value differs
        // from the switch's current state, including on a reused view.
        switchBinding.switchIcon.setChecked(readSetting(switchBinding.getRoot().getContext(), settingName));

        if (settingKey == null || settingKey.equals("")) switchBinding.itemText.titleView.setVisibility(View.GONE);
        else switchBinding.itemText.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a fixed set of names to their AppPreferences readers; any other name gives false, and a
     * null name throws NullPointerException from the String switch.
     */
    public boolean readSetting(Context con, String settingName) {
        switch (settingName) {
            case "AutoPhotos":
                return AppPreferences.isAutoPhotos(con);
            case "TiltKey":
                return AppPreferences.isTiltKeyEnabled(con);
            case "BlurKey":
                return AppPreferences.isBlurEnabled(con);
            case "AnalyticsKey":
                return AppPreferences.isAnalyticsEnabled(con);
            case "HideUI":
                return AppPreferences.isHideUI(con);
            case "GA":
                return AppPreferences.isLegacyMode(con);
        }
        return false;
    }
}
