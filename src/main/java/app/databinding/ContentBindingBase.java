/*
 * Holds final references to a root ConstraintLayout, two ImageViews and a TextView of one layout,
 * all handed in by a subclass through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ContentBindingBase extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView ivFirst;

  public final ImageView ivSecond;

  public final TextView tvTitle;

  /**
   * The first three arguments go to ViewDataBinding unchanged; each view is stored in the field of
   * the same name, so callers must keep this order.
   */
  public ContentBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView ivFirst, ImageView ivSecond, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.ivFirst = ivFirst;
    this.ivSecond = ivSecond;
    this.tvTitle = tvTitle;
  }
}
