/*
 * Holds final references to a FrameLayout and an ImageView of one layout, handed in by a subclass
 * through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageBindingBase extends ViewDataBinding {
  public final FrameLayout flContainer;

  public final ImageView ivImage;

  /**
   * Views are stored in the fields of the same name, in parameter order.
   */
  public ImageBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flContainer, ImageView ivImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flContainer = flContainer;
    this.ivImage = ivImage;
  }
}
