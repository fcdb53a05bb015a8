// Stand-in for Samsung's SESL androidx.appcompat.widget.SeslProgressBar (One UI widget library,
// on no registry): a plain android.widget.ProgressBar.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SeslProgressBar extends ProgressBar {
    public SeslProgressBar(Context context) {
        super(context);
    }

    public SeslProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeslProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
