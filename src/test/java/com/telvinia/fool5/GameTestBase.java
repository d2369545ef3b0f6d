package com.telvinia.fool5;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvinia.fool5.models.Dealer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a phone would and runs its looper and threads until the screen shows what a
 * test waits for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class GameTestBase {
    protected final List<MediaPlayer> musicPlayers = new ArrayList<>();
    protected final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void setUpMedia() {
        // Music long enough never to loop within a test
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> musicPlayers.add(player));
    }

    /** The game's threads stop with the test. */
    @After
    public void stopGame() {
        if (Dealer.getInstance() != null) {
            Dealer.getInstance().destroy();
        }
    }

    /** The manifest's launcher, with its cards drawn and the main menu up. */
    protected StartActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        if (controllers.isEmpty()) {
            newProcess();
        }
        StartActivity activity = (StartActivity) start(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        waitFor(() -> activity.findViewById(R.id.llLauncher).getVisibility() == View.GONE);
        return activity;
    }

    /** The tests share one process: what the last test left in static fields is set back. */
    private static void newProcess() {
        try {
            for (String[] field : new String[][]{{"StartActivity", "sMode", "0"},
                    {"CustomActivity", "localCount", "1"}, {"CustomActivity", "botCount", "1"}}) {
                Field f = Class.forName("com.telvinia.fool5." + field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.setInt(null, Integer.parseInt(field[2]));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the given one asked to start. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was started");
        }
        return start(intent);
    }

    /** All the text that the view and the views in it show. */
    protected static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The text of the dialog on show, or null. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? shownText(dialog.getWindow().getDecorView()) : null;
    }

    protected static void clickDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the game's clock and threads until the condition holds, for at most 20 minutes of game time. */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 24000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the screen never showed what the test waited for");
    }
}
