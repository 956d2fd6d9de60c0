/*
 * Renders Main's first screens for a human to look at rather than asserting anything: each step's
 * window is printed as text and saved as a PNG, with native graphics so drawing produces real
 * pixels.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric (the README's start command, `mvn -q test -Dtest=Launch`):
 * a fresh start, then "Next" with the hide box ticked, then a second start. Prints the visible
 * texts of each screen and writes a screenshot of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        ActivityController<Main> first = Screens.launch();
        show("1-first-start", first.get());
        ((android.widget.CheckBox) first.get().findViewById(R.id.wHideCheckbox)).setChecked(true);
        Screens.click(first.get(), R.id.wNextButton);
        show("2-after-next", first.get());
        // The first activity is torn down before the second launch, which then reads the stored
        // hide choice.
        first.pause().stop().destroy();
        ActivityController<Main> second = Screens.launch();
        show("3-second-start", second.get());
    }

    private static void show(String name, Main main) throws Exception {
        // Relative to the working directory, so files land in the module's target folder.
        File png = new File("target/screens/" + name + ".png");
        Screens.screenshot(main, png);
        System.out.println("== " + name + " (" + png + ")");
        for (String text : Screens.visibleTexts(main.getWindow().getDecorView())) {
            // Line breaks become spaces so each text prints on one line.
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
