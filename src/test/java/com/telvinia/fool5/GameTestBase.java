package com.telvinia.fool5;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a phone would and runs its looper and threads until the screen shows what a
 * test waits for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class GameTestBase {
    protected final List<MediaPlayer> musicPlayers = new ArrayList<>();

    @Before
    public void setUpMedia() {
        // Music long enough never to loop within a test
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> musicPlayers.add(player));
    }

    /** The manifest's launcher, with its cards drawn and the main menu up. */
    protected StartActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        StartActivity activity = (StartActivity) start(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        waitFor(() -> activity.findViewById(R.id.llLauncher).getVisibility() == View.GONE);
        return activity;
    }

    protected Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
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
