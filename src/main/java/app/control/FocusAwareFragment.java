package app.control;

import android.view.View;

import androidx.fragment.app.Fragment;

public class FocusAwareFragment extends Fragment {
	View.OnFocusChangeListener focusListener = null;

	/**
	 * On G0, tells the listener, if one is set, that the root view lost focus.
	 */
	public void G0() {
		super.G0();
		if(focusListener != null){
			View rootView = f0();
			focusListener.onFocusChange(rootView, false);
		}
	}

	public void setFocusListener(View.OnFocusChangeListener focusListener){
		this.focusListener = focusListener;
	}
}
