package app.ui;

import android.view.View;

/**
 * Click listener whose subclasses implement onViewClicked; each click on the view is handed to it.
 */
public abstract class ViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        onViewClicked(view);
    }

    public abstract void onViewClicked(View view);
}
