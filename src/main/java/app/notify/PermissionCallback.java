/*
 * Receives the permission states once a request has ended.
 */
package app.notify;

public interface PermissionCallback {
    void onResult(PermissionResult[] results);
}
