/* Stand-in for androidx.activity's ActivityResultLauncher (served only as an AAR). */
package androidx.activity.result;

/**
 * An interface here; in androidx the launcher is an abstract class that also has unregister.
 */
public interface ActivityResultLauncher<I> {
    void launch(I input);
}
