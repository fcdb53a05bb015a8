/*
 * Binds a ConstraintLayout root with one ImageView and one TextView. The static block maps the two
 * view ids to slots 1 and 2, mapBindings fills a three-slot array with the root at slot 0, and the
 * second constructor hands the cast views to the base class. dirtyFlags is set to 1 by
 * invalidateAll and cleared by executeBindings, which sets no view properties.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.R;

public class IconTextBinding extends ConstraintImageTextBinding {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    public static final SparseIntArray VIEWS_WITH_IDS;
    public long dirtyFlags = -1;

    public IconTextBinding(DataBindingComponent bindingComponent, View view) {
        // Three slots: the root plus the two mapped ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, INCLUDES, VIEWS_WITH_IDS));
    }

    public IconTextBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0, (ConstraintLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[2]);
        // The root field comes from the base class and is set by the super call above, so it can
        // be used here.
        this.root.setTag(null);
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
        VIEWS_WITH_IDS.put(R.id.iv, 1);
        VIEWS_WITH_IDS.put(R.id.tv, 2);
    }
}
