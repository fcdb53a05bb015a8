/*
 * Binds a root LinearLayout that includes one nested layout binding and forwards invalidation,
 * pending checks and binding execution to that child. The static block registers the include under
 * the root, mapBindings fills a two-slot array from it, and the second constructor casts slot 0 to
 * the root and slot 1 to the child. Its own dirtyFlags only records whether this outer binding
 * still needs a pass; the child keeps its own state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class AboutObreViaBinding extends AboutBaseBinding {

    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEWS_WITH_IDS;
    public final LinearLayout rootLayout;
    public long dirtyFlags = -1;

    public AboutObreViaBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, INCLUDES, VIEWS_WITH_IDS));
    }

    public AboutObreViaBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 1 holds the included child binding, which the base class stores as aboutLayout
        // before the next line registers it as contained.
        super(bindingComponent, view, 1, (AboutScreenBindingBase) bindings[1]);
        setContainedBinding(this.aboutLayout);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(this.aboutLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work when either this binding's flag or the child still has bindings to
        // run.
        return aboutLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value means a pass is pending, so hasPendingBindings returns true until
            // executeBindings resets the flag to 0.
            dirtyFlags = 2;
        }
        aboutLayout.invalidateAll();
        requestRebind();
    }

    static {
        // The about layout is included at binding index 1 of the root at index 0
        INCLUDES = new ViewDataBinding.IncludedLayouts(2);
        // Maps the included layout at slot 1 under the root at slot 0.
        INCLUDES.setIncludes(0, new String[]{"about_game_lab_layout"}, new int[]{1}, new int[]{R.layout.about_game_lab_layout});
        VIEWS_WITH_IDS = null;
    }
}
