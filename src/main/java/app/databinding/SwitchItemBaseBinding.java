/*
 * Abstract data binding that stores the ten views of a switch list item, from two guidelines to
 * the switch, divider and update badge, in final fields. A subclass constructor passes them in,
 * and each parameter is assigned to exactly one field.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.game.obrevia.ui.main.ToggleInterceptorSwitch;

public abstract class SwitchItemBaseBinding extends ViewDataBinding {

    public final FrameLayout containerSwitchIcon;
    public final ImageView downloadIcon;
    public final Guideline guideVerticalEnd;
    public final Guideline guideVerticalStart;
    public final ImageView pluginIconView;
    public final ToggleInterceptorSwitch switchView;
    public final View switchDivider;
    public final TextView descriptionView;
    public final TextView titleView;
    public final View updateBadge;

    /**
     * Parameters follow field order, not slot order, so a subclass must cast each slot to the
     * matching position.
     */
    public SwitchItemBaseBinding(Object component, View view, int field, FrameLayout container, ImageView download,
                                 Guideline guideEnd, Guideline guideStart,
                                 ImageView icon, ToggleInterceptorSwitch swch, View divider, TextView desc, TextView title, View badge) {
        super(component, view, field);
        this.containerSwitchIcon = container;
        this.downloadIcon = download;
        this.guideVerticalEnd = guideEnd;
        this.guideVerticalStart = guideStart;
        this.pluginIconView = icon;
        this.switchView = swch;
        this.switchDivider = divider;
        this.descriptionView = desc;
        this.titleView = title;
        this.updateBadge = badge;
    }
}
