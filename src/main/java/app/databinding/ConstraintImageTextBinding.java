/*
 * Abstract data binding that keeps references to a ConstraintLayout root, an ImageView and a
 * TextView, set once by a subclass constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ConstraintImageTextBinding extends ViewDataBinding {

    /**
     * IconTextBinding clears this view's tag right after construction.
     */
    public final ConstraintLayout root;
    public final ImageView iconView;
    public final TextView titleView;

    public ConstraintImageTextBinding(Object bindingComponent, View view,
                                      int localFieldCount, ConstraintLayout root, ImageView iconView,
                                      TextView titleView) {
        super(bindingComponent, view, localFieldCount);
        this.root = root;
        this.iconView = iconView;
        this.titleView = titleView;
    }
}
