/*
 * Binds a ConstraintLayout root holding one button. The static block maps the button id to slot 1,
 * mapBindings fills a two-slot array with the root at slot 0, and the second constructor passes
 * the button to ButtonBaseBinding and keeps the root itself. dirtyFlags is set to 1 by
 * invalidateAll and cleared to 0 by executeBindings, which sets no view properties.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class UpdateAllButtonBinding extends ButtonBaseBinding {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    public static final SparseIntArray VIEWS_WITH_IDS;
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1;

    public UpdateAllButtonBinding(DataBindingComponent bindingComponent, View view) {
        // Two slots: the root and the one mapped button.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, INCLUDES, VIEWS_WITH_IDS));
    }

    public UpdateAllButtonBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Only the button goes to the base class; the root is stored in this class's own field.
        super(bindingComponent, view, 0, (Button) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.but_update_all, 1);
    }
}
