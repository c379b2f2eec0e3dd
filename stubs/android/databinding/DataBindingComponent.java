// Stand-in for android.databinding.DataBindingComponent (data-binding runtime): the app declares no
// binding adapters that need instance methods, so the component has no getters.
package android.databinding;

public interface DataBindingComponent {
}
