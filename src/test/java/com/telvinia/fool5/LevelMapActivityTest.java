/*
 * Checks the level map reached from the start screen through single mode and then tournament. Each
 * item should show its level number and a row of filled or empty stars. Levels up to the stored
 * maxLevel should be fully opaque and start GameActivity with a "level" extra when clicked, while
 * later levels are dimmed and ignore clicks. A won game should store its stars and open the next
 * level, which the map shows after a pause and resume.
 */
package com.telvinia.fool5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telvinia.fool5.controllers.InterfaceController;
import com.telvinia.fool5.controllers.SettingsClass;
import com.telvinia.fool5.database.LevelsProvider;
import com.telvinia.fool5.models.Dealer;

import org.junit.Test;

public class LevelMapActivityTest extends GameTestBase {

    /**
     * The map is the activity started by the second click, so single mode has to be opened before
     * the tournament button is reached.
     */
    private Activity openMap(StartActivity start) {
        click(start, R.id.ivMenuSingle);
        click(start, R.id.ivMenuTournment);
        return next(start);
    }

    private static TextView item(Activity map, int level) {
        // Items are found by the resource name "levelItem" plus the number, so the layout needs
        // one such id for every level up to LEVELS_COUNT; getIdentifier yields 0 for an unknown
        // name.
        return map.findViewById(map.getResources().getIdentifier("levelItem" + level, "id", map.getPackageName()));
    }

    /** Open levels show their stars and start their game; locked ones do nothing. */
    @Test
    public void showsOpenLevelsWithStars() {
        StartActivity start = launch();
        // With maxLevel 3, levels 1 to 3 are open; stars are stored before the map is opened so
        // that it reads them when it is created.
        SettingsClass.setInt("maxLevel", 3);
        LevelsProvider.getInstance().setStarsForLevel(start, 1, 3);
        LevelsProvider.getInstance().setStarsForLevel(start, 2, 1);
        Activity map = openMap(start);
        assertEquals("1\n★★★", item(map, 1).getText().toString());
        // Level 2 has one star stored, giving one filled star and two empty ones; level 3 has none
        // stored and shows three empty stars.
        assertEquals("2\n★☆☆", item(map, 2).getText().toString());
        assertEquals("3\n☆☆☆", item(map, 3).getText().toString());
        for (int level = 1; level <= LevelMapActivity.LEVELS_COUNT; level++) {
            assertEquals("level " + level, level <= 3 ? 1f : 0.5f, item(map, level).getAlpha(), 0f);
        }
        // Level 9 lies past maxLevel 3, so clicking it must start nothing.
        item(map, 9).performClick();
        assertNull(shadowOf(map).getNextStartedActivity());
        item(map, 2).performClick();
        Intent game = shadowOf(map).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("level", 0));
    }

    /** A won level keeps its best stars and opens the next one. */
    @Test
    public void winningLevelOpensNext() {
        StartActivity start = launch();
        Activity map = openMap(start);
        // No maxLevel is set in this test, so level 1 is expected to be open by default.
        item(map, 1).performClick();
        Activity game = next(map);
        // A win, a draw and a loss are reported in turn, and the later two must not lower the
        // stars the win earned.
        InterfaceController.getInstance().showWinDialog(Dealer.STATE_WIN);
        assertTrue(dialogText().contains(game.getString(R.string.you_win)));
        InterfaceController.getInstance().showWinDialog(Dealer.STATE_DRAW);
        InterfaceController.getInstance().showWinDialog(Dealer.STATE_LOSE);
        clickDialog(R.id.btnLeft);
        assertTrue(game.isFinishing());

        // Pausing and resuming makes the map read its stored progress again; level 2 is now open,
        // while level 3 stays dimmed at 0.5.
        controllers.get(map).pause().resume();
        assertEquals(1f, item(map, 2).getAlpha(), 0f);
        assertEquals(0.5f, item(map, 3).getAlpha(), 0f);
        assertEquals("1\n★★☆", item(map, 1).getText().toString());
    }
}
