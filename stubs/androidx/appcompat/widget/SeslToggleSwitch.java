// Stand-in for Samsung's SESL androidx.appcompat.widget.SeslToggleSwitch (One UI widget library,
// on no registry): the stock AppCompat SwitchCompat.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SeslToggleSwitch extends SwitchCompat {
    public SeslToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
