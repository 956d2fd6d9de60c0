package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HarnessTest {

    @Test
    public void layoutsLoad() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View v = a.getLayoutInflater().inflate(R.layout.editcustom, null);
        assertEquals("1935", ((EditText) v.findViewById(R.id.cPort)).getText().toString());
        assertFalse(((Button) v.findViewById(R.id.cOK)).isEnabled());
    }
}
