/*
 * Opens the custom-game screen through the single-player menu and checks how the player and bot
 * choices limit each other, what the start arrow sends, and that the chosen rules are kept for the
 * next visit.
 */
package com.telvinia.fool5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;

public class CustomActivityTest extends GameTestBase {

    private Activity openCustom(StartActivity start) {
        click(start, R.id.ivMenuSingle);
        click(start, R.id.ivMenuCustomMode);
        return next(start);
    }

    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /** At most six in all, never one local player alone; the arrow starts that game. */
    @Test
    public void setsUpCustomGame() {
        StartActivity start = launch();
        Activity custom = openCustom(start);
        click(custom, R.id.rbBots3);
        click(custom, R.id.rbMen4);
        // Four local players and three bots would make seven, so the bot choice drops to two and
        // choices past six are disabled.
        assertTrue(checked(custom, R.id.rbBots2));
        assertFalse(custom.findViewById(R.id.rbMen5).isEnabled());
        assertFalse(custom.findViewById(R.id.rbBots3).isEnabled());

        click(custom, R.id.rbMen1);
        click(custom, R.id.rbBots0);
        // With no bots, one local player alone is refused, so the choice moves to two.
        assertTrue(checked(custom, R.id.rbMen2));
        assertFalse(custom.findViewById(R.id.rbMen1).isEnabled());

        click(custom, R.id.rbRulesForward);
        click(custom, R.id.ivCustomFwd);
        Intent game = shadowOf(custom).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(0, game.getIntExtra("botsCount", -1));
        assertEquals(2, game.getIntExtra("localPlayersCount", -1));
        assertEquals(1, game.getIntExtra("rules", -1));

        // Opening the screen again from the same menu still shows forward rules checked.
        assertTrue(checked(openCustom(start), R.id.rbRulesForward));
    }
}
