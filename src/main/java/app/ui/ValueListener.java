/*
 * Callback that receives the string value of the selected radio option.
 */
package app.ui;

interface ValueListener {
  void onValueChanged(final String value);
}
