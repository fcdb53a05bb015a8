/*
 * Binds a ConstraintLayout root with one TextView and two ImageViews, and passes them to
 * ContentBindingBase. The static block maps the text view to slot 1 and the images to slots 2 and
 * 3, and mapBindings fills a four-slot array with the root at slot 0. dirtyFlags is set to 1 by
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

public class TextIconsItemBinding extends ContentBindingBase {

    public static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    public static final SparseIntArray VIEWS_WITH_IDS;
    public long dirtyFlags = -1;

    public TextIconsItemBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, INCLUDES, VIEWS_WITH_IDS));
    }

    public TextIconsItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The text view sits at slot 1 but is passed last, after the two images at slots 2 and 3,
        // to match the superclass parameter order.
        super(bindingComponent, view, 0, (ConstraintLayout) bindings[0], (ImageView) bindings[2], (ImageView) bindings[3], (TextView) bindings[1]);
        // rootLayout is inherited and filled by the super call just above.
        rootLayout.setTag(null);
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
        VIEWS_WITH_IDS.put(R.id.tv, 1);
        VIEWS_WITH_IDS.put(R.id.iv, 2);
        VIEWS_WITH_IDS.put(R.id.iv2, 3);
    }
}
