/*
 * Holds final references to one layout's DispatchKeyConstraintLayout root and its RecyclerView,
 * handed in by a subclass through the constructor.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.game.obrevia.ui.floating.DispatchKeyConstraintLayout;

public abstract class PluginsBindingBase extends ViewDataBinding {
  public final DispatchKeyConstraintLayout root;

  public final RecyclerView rvPlugins;

  /**
   * Views are stored in the fields of the same name in parameter order; the first three arguments
   * go to ViewDataBinding unchanged.
   */
  public PluginsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      DispatchKeyConstraintLayout root, RecyclerView rvPlugins) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.rvPlugins = rvPlugins;
  }
}
