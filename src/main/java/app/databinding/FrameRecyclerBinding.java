/*
 * Abstract data binding that stores a FrameLayout, an ImageView and a RecyclerView, handed over by
 * a subclass constructor, as final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FrameRecyclerBinding extends ViewDataBinding {

    public final FrameLayout frameLayout;
    public final ImageView iconView;
    public final RecyclerView buttonsView;

    public FrameRecyclerBinding(Object component, View view, int field, FrameLayout frame, ImageView icon,
                                RecyclerView buttons) {
        super(component, view, field);
        this.frameLayout = frame;
        this.iconView = icon;
        this.buttonsView = buttons;
    }
}
