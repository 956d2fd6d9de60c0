/*
 * Binds one radio button to a shared selection cell. On a click it stores its index in the cell
 * and reports its value to the listener. setValue replaces the value and reports it at once only
 * when this button's index is the current selection, so the listener receives the value of the
 * selected option as that value changes.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import holder.Cell;

class RadioSelectListener implements View.OnClickListener {

  final RadioButton radioButton;
  private final Cell selection;
  private final int index;
  private final ValueListener listener;
  private String value;

  public RadioSelectListener(final Activity activity, final int id, final Cell selection, final int index, final String value, final ValueListener listener) {
    this.selection = selection;
    this.index = index;
    this.radioButton = (RadioButton) activity.findViewById(id);
    this.value = value;
    this.listener = listener;
    this.radioButton.setOnClickListener(this);
  }


  public void setValue(String value) {
    this.value = value;
    if ((Integer) selection.value == index) {
      listener.onValueChanged(this.value);
    }
  }

  @Override
  public void onClick(View v) {
    selection.value = index;
    listener.onValueChanged(value);
  }


}
