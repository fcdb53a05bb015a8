/*
 * Binds a three-view layout, a root plus an icon and a text, to IconTextBindingBase. mapBindings
 * collects the views into an array by the slots in the id table, the array constructor casts them
 * into the base fields, and the dirty flags track only whether a rebind was requested, since no
 * view depends on a variable.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class IconTextBindingImpl extends IconTextBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots start at 1 because slot 0 is the root; R.id.iv becomes ivIcon and R.id.tv becomes
    // tvText.
    sViewsWithIds.put(R.id.iv, 1);
    sViewsWithIds.put(R.id.tv, 2);
  }
  /**
   * -1 sets every bit until executeBindings() clears the flags.
   */
  public long dirtyFlags = -1L;

  public IconTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 3 covers the root in slot 0 and the two ids in slots 1 and 2.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public IconTextBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    // rootLayout is the base field filled from bindings[0]; its tag is reset before setRootTag
    // attaches this binding to the root parameter.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Nothing to apply to the views, so the pass only clears the pending state that
      // invalidateAll set.
      dirtyFlags = 0L;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Setting a non-zero flag makes hasPendingBindings true until executeBindings runs.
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
