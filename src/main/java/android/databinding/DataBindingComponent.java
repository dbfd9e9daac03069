package android.databinding;

/**
 * Normally generated for the app; empty because the app declares no instance binding adapters.
 */
public interface DataBindingComponent {
}
