/*
 * Checks the connection name field on the edit screen as the user types. It shows a hint when the
 * name is empty or is already used by another target, and enables OK only for a non-empty name
 * that is not taken. The edited target's own label never counts as taken, so leaving the name
 * unchanged stays valid.
 */
package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.AppSettings;
import config.StreamTarget;

// Name validation
class ConnectionNameWatcher implements TextWatcher {

  final EditStreamScreen owner;

  private final EditText connectionName;

  private final TextView emptyNameView;

  private final Button okButton;

  private final Main main;

  private final StreamTarget stream;

  private final TextView nameInUseView;

  ConnectionNameWatcher(EditStreamScreen owner, EditText connectionName, TextView emptyNameView, Button okButton,
      Main main, StreamTarget stream, TextView nameInUseView) {
    this.owner = owner;
    this.connectionName = connectionName;
    this.emptyNameView = emptyNameView;
    this.okButton = okButton;
    this.main = main;
    this.stream = stream;
    this.nameInUseView = nameInUseView;
  }

  @Override
  public void afterTextChanged(final Editable editable) {
  }

  @Override
  public void beforeTextChanged(final CharSequence s, final int start,
      final int count, final int after) {
  }

  @Override
  public void onTextChanged(final CharSequence s, final int start,
      final int before, final int count) {
    final String name = connectionName.getText().toString();
    final boolean empty = (name == null) || (name.length() == 0);
    if (!empty) {
      boolean exists = false;
      final AppSettings settings = main.settings;
      // A name counts as taken only when it differs from the edited target's label and is a key of
      // settings.targets; with settings null, no name counts as taken.
      if ((settings != null) && !stream.label.equals(name)
          && settings.targets.containsKey(name.toString())) {
        exists = true;
      }

      emptyNameView.setVisibility(View.GONE);
      nameInUseView.setVisibility(exists ? View.VISIBLE : View.GONE);

      okButton.setEnabled(!exists);
    } else {
      // An empty name leaves the in-use hint as it was and only shows the empty hint.
      emptyNameView.setVisibility(View.VISIBLE);
      okButton.setEnabled(false);
    }
  }
}
