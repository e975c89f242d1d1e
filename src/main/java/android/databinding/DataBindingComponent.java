package android.databinding;

/**
 * The component handed to the binding classes and DataBindingUtil. The app declares no binding
 * adapters with instance methods, so it has no members.
 */
public interface DataBindingComponent {
}
