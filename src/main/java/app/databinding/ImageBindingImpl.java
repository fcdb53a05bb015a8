/*
 * Binds a two-view layout, a FrameLayout root holding one ImageView, to ImageBindingBase.
 * mapBindings gathers the views by slot, the array constructor casts them, and the dirty flags
 * only mark whether a rebind was requested, as nothing in the layout depends on a variable.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class ImageBindingImpl extends ImageBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slot 1 is the image; slot 0 is reserved for the root FrameLayout.
    sViewsWithIds.put(R.id.iv, 1);
  }
  /**
   * -1 sets every bit until executeBindings() clears the flags.
   */
  public long dirtyFlags = -1L;

  public ImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 2 is the array size: the root plus the one mapped id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  public ImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[0]
        , (android.widget.ImageView) bindings[1]
        );
    // flContainer is the root taken from bindings[0]; its tag is reset before setRootTag attaches
    // this binding to the root parameter.
    this.flContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Only marks the binding clean; there are no expressions to evaluate.
      dirtyFlags = 0L;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Non-zero means pending, so hasPendingBindings returns true until the next executeBindings.
      dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
