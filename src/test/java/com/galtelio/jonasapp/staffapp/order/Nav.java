package com.galtelio.jonasapp.staffapp.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galtelio.jonasapp.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's back stack for the order screens: a started activity goes on top (the one below is paused and
 * stopped), a finished one comes off (the one below is restarted and resumed), CLEAR_TOP brings back an
 * activity already in the stack with its new intent.
 */
final class Nav {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Takes over an activity already started and resumed (ActivityController.of would attach it again). */
    @SuppressWarnings("unchecked")
    Nav(Activity first) throws Exception {
        java.lang.reflect.Constructor<?> make = ActivityController.class.getDeclaredConstructor(Activity.class, Intent.class);
        make.setAccessible(true);
        ActivityController<? extends Activity> controller = (ActivityController<? extends Activity>) make.newInstance(first, first.getIntent());
        java.lang.reflect.Field attached = org.robolectric.android.controller.ComponentController.class.getDeclaredField("attached");
        attached.setAccessible(true);
        attached.set(controller, true);
        stack.add(controller);
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Destroys and creates the top activity again with its saved state, as a rotation does. */
    Activity recreate() {
        stack.get(stack.size() - 1).recreate();
        Screens.waitFor(300);
        return top();
    }

    /** Waits until the top activity starts another one or finishes, and does what Android does then. */
    @SuppressWarnings("unchecked")
    Activity next(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Screens.waitFor(50);
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            Intent intent = shadowOf(top.get()).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() != null) {
                String type = intent.getComponent().getClassName();
                int below = -1;
                for (int i = 0; i < stack.size() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i++) {
                    if (stack.get(i).get().getClass().getName().equals(type)) below = i;
                }
                if (below >= 0) {
                    while (stack.size() > below + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    stack.get(below).newIntent(intent).restart().resume();
                } else {
                    top.pause();
                    stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(type), intent).setup());
                    top.stop();
                    if (top.get().isFinishing()) {
                        stack.remove(top);
                        top.destroy();
                    }
                }
                Screens.waitFor(300);
                return top();
            }
            if (top.get().isFinishing() && stack.size() > 1) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).restart().resume();
                Screens.waitFor(300);
                return top();
            }
        }
        throw new AssertionError("nothing happened on " + top().getClass().getSimpleName());
    }
}
