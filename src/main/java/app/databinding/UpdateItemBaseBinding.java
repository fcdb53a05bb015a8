/*
 * Abstract data binding that stores a button, an icon and two text views of an update list item as
 * final fields, set once by a subclass constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class UpdateItemBaseBinding extends ViewDataBinding {

    public final Button updateButton;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView versionView;

    public UpdateItemBaseBinding(Object component, View view, int field, Button button,
                                 ImageView icon, TextView title, TextView version) {
        super(component, view, field);
        this.updateButton = button;
        this.iconView = icon;
        this.titleView = title;
        this.versionView = version;
    }
}
