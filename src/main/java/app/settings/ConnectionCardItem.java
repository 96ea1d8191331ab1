/*
 * Card row for the current product connection: it shows the title with a leading space, then
 * either a "none" message with an outline image or the product's text and image. In the connected
 * case the settings icon is visible only when the model matches CSXVIA or MonitorState reports
 * version two. The icon's click listener comes from setClickListener, so it must be set before the
 * card is bound.
 */
package app.settings;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.jalrerel.hqxlivestream.R;

import app.databinding.AbstractCameraItemBinding;

import bluetooth.model.MonitorState;

import bluetooth.model.ProductModel;

import app.recycler.BindableItem;

public class ConnectionCardItem extends BindableItem {

    private ProductModel connection;
    private CharSequence text;
    private View.OnClickListener clickListener;

    ConnectionCardItem(CharSequence title, ProductModel camera) {
        this.text = title;
        this.connection = camera;
    }

    @Override
    public int getLayout() {
        return R.layout.item_card;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        bindCard((AbstractCameraItemBinding) binding, position);
    }

    public void bindCard(AbstractCameraItemBinding customCardBinding, int position) {
        customCardBinding.nameTextView.setText(" " + text);

        // With no product the icon is hidden and its listener cleared, so a reused view keeps no
        // handler from an earlier card.
        if (connection == null) {
            customCardBinding.monitorTextView.setText(R.string.connection_message_none);
            customCardBinding.ccuImage.setImageResource(R.drawable.product_outline_12x);
            customCardBinding.settingsImageView.setVisibility(View.GONE);
            customCardBinding.settingsImageView.setOnClickListener(null);
        } else {
            customCardBinding.monitorTextView.setText(connection.toString());
            ProductModel.loadImage(customCardBinding.ccuImage, connection.toString());
            if (ProductModel.matchesModel(connection.toString(), ProductModel.CSXVIA.toString()) || MonitorState.Companion.isVersionTwo()) {
                customCardBinding.settingsImageView.setVisibility(View.VISIBLE);
            } else {
                customCardBinding.settingsImageView.setVisibility(View.GONE);
            }
            // The stored listener is attached even when the icon is hidden; it may be null if
            // setClickListener was never called.
            customCardBinding.settingsImageView.setOnClickListener(clickListener);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
