/*
 * Binds a four-view layout to MainIconBindingBase: a DispatchKeyConstraintLayout root, a holder
 * FrameLayout and two ImageViews. mapBindings fills an array by the slots in the id table, the
 * array constructor casts each slot into its base field, and the dirty flags only record a
 * requested rebind, since no view depends on a variable.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class MainIconBindingImpl extends MainIconBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Numbering starts at 1 because the constructor takes bindings[0] as the root.
    sViewsWithIds.put(R.id.fl_main_icon_holder, 1);
    sViewsWithIds.put(R.id.iv_main_icon2, 2);
    sViewsWithIds.put(R.id.iv_main_icon_editmode, 3);
  }
  /**
   * -1 sets every bit, so hasPendingBindings() reports dirty until executeBindings() clears the flags.
   */
  public long dirtyFlags = -1L;

  public MainIconBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 4 is the array size: the root plus three mapped ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  public MainIconBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.samsung.android.game.obrevia.ui.floating.DispatchKeyConstraintLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        );
    // this.root is the base field filled from bindings[0], while the unqualified root on the next
    // line is the constructor's View parameter.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // There is nothing to apply, so the pass only clears the pending flag.
      dirtyFlags = 0L;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Any non-zero value counts as pending in hasPendingBindings.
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
