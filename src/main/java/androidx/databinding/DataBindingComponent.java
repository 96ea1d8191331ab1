package androidx.databinding;

/**
 * What the Android Gradle plugin generates in each app: the component handed to bindings for
 * instance binding adapters. The app's layouts use only static adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
