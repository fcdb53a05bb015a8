/*
 * Binds a two-view layout, a DispatchKeyConstraintLayout root and one RecyclerView, to
 * PluginsBindingBase. mapBindings collects the views by slot and the array constructor casts them;
 * the dirty flags only track whether a rebind is pending, since no view depends on a variable.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class PluginsBindingImpl extends PluginsBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The RecyclerView takes slot 1 because slot 0 holds the root.
    sViewsWithIds.put(R.id.rv_plugins, 1);
  }
  /**
   * -1 sets every bit, so the binding counts as pending from construction until executeBindings
   * clears it.
   */
  public long dirtyFlags = -1L;

  public PluginsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 2 covers the root and the one mapped id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  public PluginsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.samsung.android.game.obrevia.ui.floating.DispatchKeyConstraintLayout) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
    // this.root is the base-class field from bindings[0]. setRootTag receives the constructor's root
    // parameter.
    this.root.setTag(null);
    setRootTag(root);
    // Leaves one flag set and schedules the first rebind.
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Only marks the binding clean; no view values are computed.
      dirtyFlags = 0L;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
