// Stand-in for android.databinding.DataBindingUtil (data-binding runtime): inflates a layout and binds
// it through the app's com.dallezo.agentnotifier.DataBinderMapperImpl and the mappers it depends on.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    private static final DataBinderMapper sMapper = new com.dallezo.agentnotifier.DataBinderMapperImpl();

    /** The app sets no default component: its binding adapters are all static. */
    public static DataBindingComponent getDefaultComponent() {
        // Always null here, unlike the library, which returns whatever setDefaultComponent stored;
        // this stub has no setter.
        return null;
    }

    public static ViewDataBinding inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                          boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (!useChildren) {
            return bind(bindingComponent, view, layoutId);
        }
        int childrenAdded = parent.getChildCount() - startChildren;
        if (childrenAdded == 1) {
            return bind(bindingComponent, parent.getChildAt(startChildren), layoutId);
        }
        View[] children = new View[childrenAdded];
        for (int i = 0; i < childrenAdded; i++) {
            children[i] = parent.getChildAt(i + startChildren);
        }
        return bind(sMapper, bindingComponent, children, layoutId);
    }

    /** Binds an inflated layout root (ViewDataBinding.bind hands on to this). */
    public static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return bind(sMapper, bindingComponent, root, layoutId);
    }

    private static ViewDataBinding bind(DataBinderMapper mapper, DataBindingComponent bindingComponent,
                                        View root, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(bindingComponent, root, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding != null) {
                break;
            }
            binding = bind(dependency, bindingComponent, root, layoutId);
        }
        return binding;
    }

    private static ViewDataBinding bind(DataBinderMapper mapper, DataBindingComponent bindingComponent,
                                        View[] roots, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(bindingComponent, roots, layoutId);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            if (binding != null) {
                break;
            }
            binding = bind(dependency, bindingComponent, roots, layoutId);
        }
        return binding;
    }
}
