// Stand-in for androidx.databinding.DataBindingUtil (databinding-runtime, not served):
// inflates a layout and hands back the binding that the app's mapper makes for it.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        final int startChildren = parent != null && attachToParent ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            // inflate returned the parent: bind the child that it added
            return bind(null, parent.getChildAt(parent.getChildCount() - 1), layoutId,
                    parent.getChildCount() - startChildren);
        }
        return bind(null, view, layoutId, 1);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }

    private static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root,
                                                      int layoutId, int added) {
        // More than one added root, as from a merge layout, throws here, unlike the data binding
        // library, which binds all of them through the View[] getDataBinder.
        if (added != 1) {
            throw new IllegalStateException("a bound layout must have exactly one root view, got " + added);
        }
        return bind(bindingComponent, root, layoutId);
    }
}
