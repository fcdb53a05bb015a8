/*
 * Abstract data binding that stores one Button, passed in by a subclass constructor, in the final
 * updateAllButton field.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

public abstract class ButtonBaseBinding extends ViewDataBinding {

    public final Button updateAllButton;

    public ButtonBaseBinding(Object component, View view, int field, Button button) {
        super(component, view, field);
        this.updateAllButton = button;
    }
}
