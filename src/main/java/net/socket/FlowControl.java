/*
 * Per-session switches for read and write interest, plus normal or failed termination.
 */
package net.socket;

public interface FlowControl {

    void setReadEnabled(boolean enabled);

    void setWriteEnabled(boolean enabled);

    void finish();

    void fail(Exception ex);

}
