/*
 * Drives the start screen, covering the main menu rows, a once-a-day ad request and back
 * navigation up to the quit dialog. It also covers the rules screen, menu music and click sounds
 * under the sound setting, and music when the screen is paused while the cards are still loading.
 * The sound checks read the music player list and the SoundPool inside SoundClass, which is
 * reached by reflection.
 */
package com.telvinia.fool5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvinia.fool5.controllers.SoundClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StartActivityTest extends GameTestBase {

    @Test
    public void opensMainMenu() {
        StartActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMain1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMain2).getVisibility());
        // The single-mode row is expected to be INVISIBLE rather than GONE, so it still keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llSingleMode).getVisibility());
        // Only printed, not asserted: a readable list of the buttons that are visible.
        System.out.println("Main menu shows: " + shownButtons(activity.findViewById(R.id.rlGeneral)));
    }

    /**
     * Walks the view tree depth first: a view that is not shown, whether it or any ancestor is
     * hidden, adds nothing. An ImageView with a content description adds "[description] " and ends
     * that branch, and any other group joins its children's results in child order.
     */
    private static String shownButtons(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof ImageView && view.getContentDescription() != null) {
            return "[" + view.getContentDescription() + "] ";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(shownButtons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    /** The ad is asked for on the first launch of a day and not again that day. */
    @Test
    public void asksForAdOnceADay() {
        // Two launches on the same day must produce just one load, and the InterstitialAd class in
        // this build logs each load under the tag "InterstitialAd".
        launch();
        launch();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // The day stored by AdManager is expected to be today's day of the month.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                new AdManager(launch()).getDay());
    }

    @Test
    public void movesThroughMenuAndAsksToQuit() {
        StartActivity activity = launch();
        click(activity, R.id.ivMenuSingle);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSingleMode).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llMain1).getVisibility());
        // The first back press leaves single mode for the main menu with no dialog; only a back
        // press on the main menu asks to quit.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMain1).getVisibility());
        assertNull(dialogText());
        activity.onBackPressed();
        assertTrue(dialogText().contains(activity.getString(R.string.ask_quit)));
        // The right-hand button closes the quit dialog and keeps the activity running.
        clickDialog(R.id.btnRight);
        assertNull(dialogText());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsRules() {
        StartActivity start = launch();
        click(start, R.id.ivMenuRules);
        Activity rules = next(start);
        assertTrue(shownText(rules.findViewById(R.id.llRulesMain)).contains(rules.getString(R.string.rules_text)));
        click(rules, R.id.ivRulesBack);
        assertTrue(rules.isFinishing());
    }

    /** Menu music plays and stops on pause; with sound off nothing plays. */
    @Test
    public void playsSoundOnlyWhenOn() throws Exception {
        StartActivity activity = launch();
        // The first music player created is taken to be the menu music, which should already be
        // playing after launch.
        assertTrue(musicPlayers.get(0).isPlaying());
        click(activity, R.id.ivMenuSingle);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.menu));
        // Pausing the activity must stop the music.
        controllers.get(activity).pause();
        assertFalse(musicPlayers.get(0).isPlaying());

        controllers.get(activity).resume();
        // Turning sound off while the activity is resumed must stop the music at once.
        SoundClass.getInstance().setSound(false);
        assertFalse(musicPlayers.get(0).isPlaying());
        // The record of played sounds is cleared so that the check below sees only sounds from the
        // next click.
        shadowOf(soundPool()).clearPlayed();
        click(activity, R.id.ivMenuSingle);
        // Resuming again must not restart the music while sound is off.
        controllers.get(activity).resume();
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.menu));
        assertFalse(musicPlayers.get(0).isPlaying());
    }

    /** Menu music left while the cards still load stays off once they are ready, and plays on return. */
    @Test
    public void keepsMusicOffWhenLeftWhileLoading() {
        List<Runnable> loading = new ArrayList<>();
        // AsyncTask bodies are collected in the list instead of being run, so that the activity
        // can be paused before loading finishes.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        Context context = RuntimeEnvironment.getApplication();
        // Starting from the launch intent makes the screen go through its loading stage, during
        // which llLauncher is shown.
        StartActivity activity = (StartActivity) start(
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        controllers.get(activity).pause();
        // Running the collected tasks after the pause finishes the loading while the activity is
        // paused.
        loading.forEach(Runnable::run);
        // llLauncher turning GONE marks the end of loading.
        waitFor(() -> activity.findViewById(R.id.llLauncher).getVisibility() == View.GONE);
        assertFalse(musicPlayers.get(0).isPlaying());
        controllers.get(activity).resume();
        assertTrue(musicPlayers.get(0).isPlaying());
    }

    /**
     * Reads the private field mSoundPool by reflection, so renaming that field makes these tests
     * fail with NoSuchFieldException.
     */
    private static SoundPool soundPool() throws Exception {
        java.lang.reflect.Field field = SoundClass.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(SoundClass.getInstance());
    }
}
