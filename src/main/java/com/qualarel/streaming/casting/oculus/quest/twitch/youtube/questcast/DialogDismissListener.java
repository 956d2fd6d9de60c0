package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final Main main;

    DialogDismissListener(Main activity) {
        this.main = activity;
    }

    /**
     * Any button opens the store page, whichever one was pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        main.storeLauncher.launch();
    }
}
