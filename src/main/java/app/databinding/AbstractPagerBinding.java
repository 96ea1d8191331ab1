/*
 * Declares a pager layout's view pager and next arrow image together with the connection view
 * model it binds, and requires subclasses to supply setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.jalrerel.hqxlivestream.connectionScreen.ConnectionViewModel;

public abstract class AbstractPagerBinding extends ViewDataBinding {
    @NonNull
    public final ImageView nextImageView;
    @NonNull
    public final ViewPager viewPager;
    @Bindable
    protected ConnectionViewModel mViewModel;

    protected AbstractPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView nextImageView, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nextImageView = nextImageView;
        this.viewPager = viewPager;
    }

    /**
     * PagerBinding implements this as a plain store into mViewModel, and its setVariable routes
     * variable id 23 here.
     */
    public abstract void setViewModel(@Nullable ConnectionViewModel viewModel);
}
