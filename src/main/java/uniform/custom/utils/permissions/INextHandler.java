package uniform.custom.utils.permissions;

/**
 * Receives the outcome of a permission flow. It can be called once per result entry.
 */
public interface INextHandler {
    void onPermissionGranted(); // next handle permission granted
    void onPermissionDenied(); // next handle permission denied
}
