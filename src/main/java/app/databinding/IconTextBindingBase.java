/*
 * Holds final references to a root ConstraintLayout, one ImageView and one TextView of a layout,
 * handed in through the constructor by a subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class IconTextBindingBase extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView ivIcon;

  public final TextView tvText;

  /**
   * The view arguments fill the fields of the same name in order; the rest go to ViewDataBinding
   * unchanged.
   */
  public IconTextBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView ivIcon, TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.ivIcon = ivIcon;
    this.tvText = tvText;
  }
}
