/*
 * Stand-in for androidx.activity's ActivityResultContract (served only as an AAR); here a contract
 * is a permission request.
 */
package androidx.activity.result.contract;

/**
 * In androidx a contract builds an Intent and parses a result code with an Intent; here it gives
 * permissions and parses grant results.
 */
public abstract class ActivityResultContract<I, O> {
    /** The permissions to ask the platform for. */
    public abstract String[] getPermissions(I input);

    /** The result, from the platform's grant results. */
    public abstract O parseResult(int[] grantResults);
}
