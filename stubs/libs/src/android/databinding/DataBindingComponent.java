package android.databinding;

/**
 * Stands in for the interface that the data-binding compiler generates for an app: the app binds
 * with no adapter instances, so it has no members.
 */
public interface DataBindingComponent {
}
