package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class PluginsBindingImpl extends PluginsBindingBase {
  public static final ViewDataBinding.i_2 sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.rv_plugins, 1);
  }
  public long dirtyFlags = -1L;

  public PluginsBindingImpl(androidx.databinding.e_2 bindingComponent, View root) {
    // 2 slots: the root at 0 and rv_plugins at 1.
    this(bindingComponent, root, ViewDataBinding.s(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  public PluginsBindingImpl(androidx.databinding.e_2 bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.samsung.android.game.obrevia.ui.floating.DispatchKeyConstraintLayout) bindings[0]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        );
    // this.root is the base-class field from bindings[0]. x receives the constructor's root
    // parameter.
    this.root.setTag(null);
    x(root);
    p();
  }

  @Override
  public void g() {
    synchronized(this) {
      dirtyFlags = 0L;
    }
  }

  @Override
  public void p() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    }
    v();
  }

  @Override
  public boolean o() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        // Any set bit counts here, including the initial -1.
        return true;
      }
    }
    return false;
  }
}
