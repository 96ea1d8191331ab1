/*
 * Info row with a footer label from a string resource and a title from either plain or styled
 * text, plus click and long-click handlers on the header view. Each constructor sets only one text
 * source; plain text is checked first. The long-click handler can only be set through
 * setLongClickListener.
 */
package app.settings;

import android.text.SpannableString;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

import app.databinding.InfoRowBinding;

import app.recycler.BindableItem;

public class TextItem extends BindableItem {

    private int labelRes;
    private String text;
    private SpannableString spannedText;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    TextItem(int labelRes, SpannableString spannedText, View.OnClickListener clickListener) {
        this.labelRes = labelRes;
        this.spannedText = spannedText;
        this.clickListener = clickListener;
    }

    TextItem(int labelRes, String text, View.OnClickListener clickListener) {
        this.labelRes = labelRes;
        this.text = text;
        this.clickListener = clickListener;
    }

    @Override
    public int getLayout() {
        return R.layout.item_text;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        bindText((InfoRowBinding) binding, position);
    }

    public void bindText(InfoRowBinding infoRowBinding, int position) {
        infoRowBinding.footer.setText(labelRes);
        if (text != null) {
            infoRowBinding.title.setText(text);
        } else if (spannedText != null) {
            infoRowBinding.title.setText(spannedText);
        }
        // Both handlers are set on every bind, replacing whatever a reused view held, even when
        // the stored handler is null.
        infoRowBinding.header.setOnClickListener(clickListener);
        infoRowBinding.header.setOnLongClickListener(longClickListener);
        // For example, an item built with plain text "" hides the title, while one built with
        // styled text and a null plain text shows it.
        if ((text == null || text.equals("")) && (spannedText == null || spannedText.equals("")))
            infoRowBinding.title.setVisibility(View.GONE);
        else
            infoRowBinding.title.setVisibility(View.VISIBLE);
    }

    /**
     * Takes effect only on the next bind, since bindText is what passes it to the view.
     */
    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
