/*
 * Finds the eleven views of one layout plus its root ConstraintLayout and feeds them to
 * AboutScreenBindingBase. The two-argument constructor calls mapBindings with the id table below,
 * which yields an array indexed by that table's numbers, then delegates to the array constructor
 * that casts each slot. The layout has no binding expressions, so the dirty flags only record
 * whether a rebind was asked for: invalidateAll sets them and schedules a rebind, executeBindings
 * clears them, and hasPendingBindings reads them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class AboutScreenBindingImpl extends AboutScreenBindingBase {
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array, numbered from 1 because the constructor
   * takes slot 0 as the root. Example: R.id.but_update maps to 6, so bindings[6] becomes
   * butUpdate.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.dummy_top7, 1);
    sViewsWithIds.put(R.id.tv_app_title, 2);
    sViewsWithIds.put(R.id.tv_version, 3);
    sViewsWithIds.put(R.id.fl_update, 4);
    sViewsWithIds.put(R.id.tv_version_info2, 5);
    sViewsWithIds.put(R.id.but_update, 6);
    sViewsWithIds.put(R.id.progress_bar, 7);
    sViewsWithIds.put(R.id.tv_open_src, 8);
    sViewsWithIds.put(R.id.tv_tnc, 9);
    sViewsWithIds.put(R.id.tv_privacy, 10);
    sViewsWithIds.put(R.id.dummy_bottom5, 11);
  }
  /**
   * -1 sets every bit, so hasPendingBindings() reports dirty until executeBindings() clears the flags.
   */
  public long dirtyFlags = -1L;
  public final ConstraintLayout rootLayout;

  public AboutScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 12 is the array size: the root in slot 0 plus the ids numbered 1 to 11 in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  public AboutScreenBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow the base constructor's parameter order, not slot order; a mismatch could
    // throw ClassCastException or put a view in the wrong field.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[6]
        , (android.view.View) bindings[11]
        , (android.view.View) bindings[1]
        , (android.widget.FrameLayout) bindings[4]
        , (android.widget.ProgressBar) bindings[7]
        , (android.widget.TextView) bindings[2]
        , (android.widget.Button) bindings[8]
        , (android.widget.Button) bindings[10]
        , (android.widget.Button) bindings[9]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[5]
        );
    // The root is kept in this class rather than in the base, typed as ConstraintLayout.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Resets the root view's tag before setRootTag attaches this binding to the view passed in.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Starting with a pending rebind makes hasPendingBindings report true until the first
    // executeBindings pass.
    invalidateAll();
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // No view reads a variable, so the pass only marks the binding clean.
      dirtyFlags = 0L;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x1 is the only flag set here, before requestRebind() is called.
      dirtyFlags = 0x1L;
    }
    // Runs after the lock is released, so scheduling the rebind happens while this object is not
    // held.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads the flags under the same lock that invalidateAll and executeBindings use to write
    // them.
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
