/*
 * Receives the outcome of StreamKeyDialog: the entered key and remember choice, or cancellation.
 */
package app.streamcontrol;

public interface StreamKeyCallback {
    void onConfirm(String streamKey, boolean isSaved);
    void onCancel();
}
