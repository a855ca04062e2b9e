package androidx.databinding;

/**
 * Stand-in for the app-level component interface the data binding compiler generates. The module
 * has no instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
