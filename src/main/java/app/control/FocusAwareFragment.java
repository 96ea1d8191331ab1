package app.control;

import android.view.View;

import androidx.fragment.app.Fragment;

public class FocusAwareFragment extends Fragment {
	View.OnFocusChangeListener focusListener = null;

	/**
	 * On onDestroy, tells the listener, if one is set, that the root view lost focus.
	 */
	public void onDestroy() {
		super.onDestroy();
		if(focusListener != null){
			View rootView = getView();
			focusListener.onFocusChange(rootView, false);
		}
	}

	public void setFocusListener(View.OnFocusChangeListener focusListener){
		this.focusListener = focusListener;
	}
}
