/*
 * Abstract holder for a list layout: a root RelativeLayout, a RecyclerView and a LinearLayout
 * content container, each assigned once in the constructor and exposed as a public final field.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerListBinding extends ViewDataBinding {

  public final LinearLayout contentLayout;

  public final RecyclerView recyclerView;



  protected RecyclerListBinding(Object _bindingComponent
      , View _root, int _localFieldCount, RelativeLayout rootLayout, RecyclerView recyclerView, LinearLayout contentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout=rootLayout;
    this.recyclerView=recyclerView;
    this.contentLayout=contentLayout;
  }

  public final RelativeLayout rootLayout;

}
