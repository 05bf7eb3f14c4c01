package com.galtelio.jonasapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app of this surefire execution from its launcher activity, with the
 * stand-in server up, follows the screens it opens, saves a PNG of each and prints its name and texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void run() throws Exception {
        StandIn.start();
        Activity screen = Screens.launch();
        for (int i = 1; screen != null && i <= 10; i++) {
            Screens.waitFor(2000);
            String name = screen.getClass().getSimpleName();
            System.out.println("screen " + i + ": " + name + " (" + Screens.save(screen, i + "-" + name) + ")");
            for (String text : Screens.texts()) {
                System.out.println("    " + text);
            }
            screen = Screens.next(screen, 5000);
        }
    }
}
