/*
 * Welcome screen Next handler. If the hide checkbox is found and checked and settings exist, it
 * turns off showWelcome and saves the settings. It then moves to the home screen in every case.
 * The checkbox is looked up at click time in the current content view, so a missing view only
 * skips the save.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import config.AppSettings;
import navigation.StateHistory;
import app.screen.Screen;

class WelcomeNextClickListener implements View.OnClickListener {

  private final Main activity;
  private final StateHistory navigator;

  WelcomeNextClickListener(final WelcomeScreen welcome, final Main activity, final StateHistory navigator) {
    this.activity = activity;
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    CheckBox hideCheckbox = (CheckBox) activity.findViewById(R.id.wHideCheckbox);
    if (hideCheckbox != null) {
      AppSettings settings = activity.settings;
      if (settings != null && hideCheckbox.isChecked()) {
        settings.showWelcome = false;
        activity.saveSettings();
      }
    }
    navigator.setStates(new Screen[]{Screen.HOME});
  }
}
