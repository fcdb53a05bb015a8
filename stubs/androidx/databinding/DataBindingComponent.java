// Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime, not served):
// the per-app component interface that the data binding compiler would generate. This app binds
// no adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
