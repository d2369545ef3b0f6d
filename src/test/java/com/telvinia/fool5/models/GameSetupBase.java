/*
 * Sets up a game for model tests. startGame launches the start screen and then a GameActivity with
 * the given bots, local players, rules and AI level, using a 36-card pack. It waits until the
 * dealer has picked a defender and then freezes every player. The dealer, pack and field are kept
 * in fields, so startGame has to run before card or hold is used.
 */
package com.telvinia.fool5.models;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvinia.fool5.GameActivity;
import com.telvinia.fool5.GameTestBase;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

abstract class GameSetupBase extends GameTestBase {
    Activity game;
    Dealer dealer;
    Pack pack;
    GameField field;

    /** A game at the start of its first con, its players held in wait so that nobody moves. */
    void startGame(int bots, int locals, int rules, int aiLevel) {
        launch();
        game = start(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("botsCount", bots).putExtra("localPlayersCount", locals).putExtra("cardsCount", 36)
                .putExtra("rules", rules).putExtra("aiLevel", aiLevel).putExtra("level", 0));
        dealer = Dealer.getInstance();
        // A defender being set marks the first con as dealt.
        waitFor(() -> dealer.getDefencePlayer() != null);
        hold();
        pack = dealer.getPack();
        // The field is taken from the first player, and tests use it as the one shared by the
        // whole game.
        field = dealer.getPlayers().get(0).mGameField;
    }

    /**
     * Puts each current player into waiting, then advances the main looper by one second so that
     * tasks already posted are run while nobody can move.
     */
    void hold() {
        for (Player player : dealer.getCurrentPlayers()) {
            player.doWait();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Suits are counted from trump: offset 0 is trump itself, and with trump 2 an offset of 3
     * gives suit (2 + 3) % 4 = 1.
     */
    Card card(int suitAfterTrump, int weight) {
        return new Card((pack.getTrump() + suitAfterTrump) % 4, weight, pack);
    }
}
