/*
 * Abstract data binding that holds one included layout binding, which a subclass constructor
 * passes in and exposes as the final aboutLayout field.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AboutBaseBinding extends ViewDataBinding {

    public final AboutScreenBindingBase aboutLayout;

    public AboutBaseBinding(Object mComponent, View view, int field, AboutScreenBindingBase layout) {
        super(mComponent, view, field);
        aboutLayout = layout;
    }
}
