/*
 * Holds final references to one layout's DispatchKeyConstraintLayout root, a FrameLayout and two
 * ImageViews, all handed in by a subclass. The root field shares its name with the ViewDataBinding
 * root passed as _root, but it is a separate, typed reference.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.ui.floating.DispatchKeyConstraintLayout;

public abstract class MainIconBindingBase extends ViewDataBinding {
  public final DispatchKeyConstraintLayout root;

  public final FrameLayout flMainIconHolder;

  public final ImageView ivMainIcon2;

  public final ImageView ivMainIconEditmode;

  /**
   * Views land in the fields of the same name in parameter order; the first three arguments go to
   * ViewDataBinding unchanged.
   */
  public MainIconBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      DispatchKeyConstraintLayout root, FrameLayout flMainIconHolder, ImageView ivMainIcon2,
      ImageView ivMainIconEditmode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.flMainIconHolder = flMainIconHolder;
    this.ivMainIcon2 = ivMainIcon2;
    this.ivMainIconEditmode = ivMainIconEditmode;
  }
}
