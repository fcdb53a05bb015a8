/*
 * Binds a ConstraintLayout root holding a frame, an icon and a RecyclerView. The static block maps
 * three view ids to slots 1 to 3, mapBindings fills a four-slot array with the root at slot 0, and
 * the second constructor casts each slot to its view type. The dirtyFlags field only records
 * whether a pass is pending; executeBindings sets no view properties.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.game.obrevia.R;

public class IconRecyclerBinding extends FrameRecyclerBinding {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    public static final SparseIntArray VIEWS_WITH_IDS;
    public final ConstraintLayout rootLayout;
    public long dirtyFlags = -1;

    public IconRecyclerBinding(DataBindingComponent bindingComponent, View view) {
        // Four slots: the root plus the three ids mapped in the static block.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, INCLUDES, VIEWS_WITH_IDS));
    }

    public IconRecyclerBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots 1, 2 and 3 follow the id order in the static block: frame, icon, buttons list.
        super(bindingComponent, view, 0, (FrameLayout) bindings[1], (ImageView) bindings[2], (RecyclerView) bindings[3]);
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
            // The field starts at -1, and the constructor's call here sets it to 1 until
            // executeBindings clears it to 0.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.fl_icon, 1);
        VIEWS_WITH_IDS.put(R.id.iv_icon, 2);
        VIEWS_WITH_IDS.put(R.id.rv_buttons, 3);
    }
}
