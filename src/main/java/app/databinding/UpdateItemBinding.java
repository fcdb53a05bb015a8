/*
 * Binds a ConstraintLayout root holding an icon, a title, a version text and an update button. The
 * static block maps the four view ids to slots 1 to 4, mapBindings fills a five-slot array with
 * the root at slot 0, and the second constructor reorders the slots for the base class. dirtyFlags
 * only tracks whether a pass is pending; executeBindings sets no view properties.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class UpdateItemBinding extends UpdateItemBaseBinding {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    public static final SparseIntArray VIEWS_WITH_IDS;
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1;

    public UpdateItemBinding(DataBindingComponent bindingComponent, View view) {
        // Five slots: the root plus the four mapped ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, INCLUDES, VIEWS_WITH_IDS));
    }

    public UpdateItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The button at slot 4 is passed first, then the icon, title and version from slots 1 to
        // 3, matching the base parameter order.
        super(bindingComponent, view, 0, (Button) bindings[4], (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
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
        // Slot numbers here must match the indices cast in the constructor above.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.iv_plugin_icon, 1);
        VIEWS_WITH_IDS.put(R.id.tv_title, 2);
        VIEWS_WITH_IDS.put(R.id.tv_version, 3);
        VIEWS_WITH_IDS.put(R.id.but_update, 4);
    }
}
