/*
 * Binds a ConstraintLayout root holding the ten views of a switch list item. The static block maps
 * ten view ids to slots 1 to 10, mapBindings fills an eleven-slot array with the root at slot 0,
 * and the second constructor reorders those slots into the base constructor's parameter order.
 * dirtyFlags only tracks whether a pass is pending; executeBindings sets no view properties.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;
import com.samsung.android.game.obrevia.ui.main.ToggleInterceptorSwitch;

public class SwitchItemBinding extends SwitchItemBaseBinding {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    public static final SparseIntArray VIEWS_WITH_IDS;
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1;

    public SwitchItemBinding(DataBindingComponent bindingComponent, View view) {
        // Eleven slots: the root plus the ten ids mapped in the static block.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 11, INCLUDES, VIEWS_WITH_IDS));
    }

    public SwitchItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots are reordered to match the base parameters: for example the container at slot 8
        // goes first, the download icon at slot 10 second, then guide end at 2 before guide start
        // at 1. Swapping any two indices here would cast the wrong view or put it in the wrong
        // field.
        super(bindingComponent, view, 0, (FrameLayout) bindings[8], (ImageView) bindings[10],
                (Guideline) bindings[2], (Guideline) bindings[1],
                (ImageView) bindings[3], (ToggleInterceptorSwitch) bindings[9], (View) bindings[7],
                (TextView) bindings[6], (TextView) bindings[5], (View) bindings[4]);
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
            // The field starts at -1, and the constructor's call sets it to 1; executeBindings
            // later resets it to 0.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.guide_vertical_start, 1);
        VIEWS_WITH_IDS.put(R.id.guide_vertical_end, 2);
        VIEWS_WITH_IDS.put(R.id.iv_plugin_icon, 3);
        VIEWS_WITH_IDS.put(R.id.update_badge, 4);
        VIEWS_WITH_IDS.put(R.id.tv_title, 5);
        VIEWS_WITH_IDS.put(R.id.tv_description, 6);
        VIEWS_WITH_IDS.put(R.id.switch_divider, 7);
        VIEWS_WITH_IDS.put(R.id.container_switch_icon, 8);
        VIEWS_WITH_IDS.put(R.id.sw_switch, 9);
        VIEWS_WITH_IDS.put(R.id.download_icon, 10);
    }
}
