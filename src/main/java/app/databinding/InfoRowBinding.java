/*
 * Declares the typed view holder for an info row: a header layout with a title, a body layout and
 * a footer text. A concrete subclass passes in all four views.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class InfoRowBinding extends ViewDataBinding {
  public final RelativeLayout header;

  public final TextView title;

  public final LinearLayout body;

  public final TextView footer;

  protected InfoRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout header, TextView title, LinearLayout body, TextView footer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.title = title;
    this.body = body;
    this.footer = footer;
  }
}
