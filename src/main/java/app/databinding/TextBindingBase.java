/*
 * Holds final references to a FrameLayout and a TextView of one layout, handed in by a subclass
 * through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextBindingBase extends ViewDataBinding {
  public final FrameLayout flContainer;

  public final TextView tvText;

  /**
   * Views fill the fields of the same name in parameter order.
   */
  public TextBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flContainer, TextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flContainer = flContainer;
    this.tvText = tvText;
  }
}
