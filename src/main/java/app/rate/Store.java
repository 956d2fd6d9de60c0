/*
 * Stores that StoreLauncher can open; each constant selects one launch branch.
 */
package app.rate;

public enum Store {
    GOOGLE_PLAY,
    AMAZON
}
