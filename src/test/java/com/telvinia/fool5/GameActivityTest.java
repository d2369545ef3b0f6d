package com.telvinia.fool5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telvinia.fool5.controllers.InterfaceController;
import com.telvinia.fool5.controllers.SettingsClass;
import com.telvinia.fool5.interfaces.IObserver;
import com.telvinia.fool5.models.Card;
import com.telvinia.fool5.models.Dealer;
import com.telvinia.fool5.models.Player;
import com.telvinia.fool5.models.PlayerLocal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameActivityTest extends GameTestBase {
    private boolean takeNext;

    /** A custom game with these players and rules, started from the menu. */
    private Activity game(int locals, int bots, boolean forward) {
        StartActivity start = launch();
        click(start, R.id.ivMenuSingle);
        click(start, R.id.ivMenuCustomMode);
        Activity custom = next(start);
        if (locals > 1) {
            click(custom, custom.getResources().getIdentifier("rbMen" + locals, "id", custom.getPackageName()));
        }
        click(custom, custom.getResources().getIdentifier("rbBots" + bots, "id", custom.getPackageName()));
        click(custom, forward ? R.id.rbRulesForward : R.id.rbRulesNormal);
        click(custom, R.id.ivCustomFwd);
        return next(custom);
    }

    private static Dealer dealer() {
        return Dealer.getInstance();
    }

    private static void watchPlayers(IObserver observer) {
        for (Player player : dealer().getPlayers()) {
            player.registerObserver(observer);
        }
    }

    /**
     * The local player whose turn it is attacks with a card of its hand picked at random, in
     * defence beats with one it may or, every other time, takes with the control, and passes a
     * throw-in. The random pick keeps a card that no one can beat from going round the table for
     * ever, from taker to taker, once the pack is empty.
     */
    private void playLocal(Activity game) {
        Player player = dealer().getActivePlayer();
        View action = game.findViewById(R.id.btnGameAction);
        if (!(player instanceof PlayerLocal) || dialogText() != null) {
            return;
        }
        boolean defence = action.isShown() && game.getString(R.string.take).contentEquals(((Button) action).getText());
        if (action.isShown() && (!defence || takeNext)) {
            takeNext = false;
            action.performClick();
            return;
        }
        List<Card> cards = new ArrayList<>(player.getCards());
        Collections.shuffle(cards);
        for (Card card : cards) {
            if (card.isClickable() && player.canSelectCard(card)) {
                takeNext = defence;
                InterfaceController.getInstance().getViewCard(card).performClick();
                return;
            }
        }
    }

    /**
     * Right after "Try again": by the first attack each player has drawn six cards from the
     * pack, every card is in a hand or in the pack, and no dialog shows.
     */
    private void assertCleanDeal() {
        List<Integer> draws = new ArrayList<>();
        String[] deal = new String[1];
        for (Player player : dealer().getPlayers()) {
            int seat = draws.size();
            draws.add(0);
            player.registerObserver((object, message) -> {
                if (message == 11) {
                    draws.set(seat, draws.get(seat) + 1);
                } else if (message == 14 && deal[0] == null) {
                    int cards = dealer().getPack().getCardsCount();
                    for (Player other : dealer().getPlayers()) {
                        cards += other.getCardsCount();
                    }
                    deal[0] = draws + " drawn, " + cards + " cards, dialog " + dialogText();
                }
            });
        }
        waitFor(() -> deal[0] != null || dialogText() != null);
        assertEquals(Collections.nCopies(draws.size(), 6) + " drawn, 36 cards, dialog null", deal[0]);
    }

    /** No shown view drawn after the control lies over it. */
    private static void assertUncovered(View control) {
        ViewGroup table = (ViewGroup) control.getParent();
        Rect shown = new Rect();
        assertTrue(control.isShown() && control.getGlobalVisibleRect(shown));
        for (int i = table.indexOfChild(control) + 1; i < table.getChildCount(); i++) {
            assertUncovered(shown, table.getChildAt(i));
        }
    }

    private static void assertUncovered(Rect control, View view) {
        Rect rect = new Rect();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertUncovered(control, ((ViewGroup) view).getChildAt(i));
            }
        } else if (view.isShown() && view.getGlobalVisibleRect(rect) && Rect.intersects(control, rect)) {
            fail(view + " at " + rect + " covers a control at " + control);
        }
    }

    private static boolean hasTurn(Player player) {
        for (Card card : player.getCards()) {
            if (card.isClickable()) {
                return true;
            }
        }
        return false;
    }

    private static int lowestTrump(Player player) {
        int lowest = 99;
        for (Card card : player.getCards()) {
            if (card.getSuit() == dealer().getPack().getTrump()) {
                lowest = Math.min(lowest, card.getWeight());
            }
        }
        return lowest;
    }

    /**
     * The lowest trump attacks first, a taker gets the field, hands are refilled to six while the
     * pack lasts, and the game ends with its result.
     */
    @Test
    public void playsGameAgainstBotToResult() {
        Activity game = game(1, 1, false);
        List<Player> attackers = new ArrayList<>();
        Set<Card> taken = new HashSet<>();
        Player[] taker = new Player[1];
        List<String> faults = new ArrayList<>();
        watchPlayers((object, message) -> {
            if (message == 14) {
                Player attacker = (Player) object;
                if (attackers.isEmpty()) {
                    for (Player other : dealer().getPlayers()) {
                        if (lowestTrump(other) < lowestTrump(attacker)) {
                            faults.add("first attack by " + attacker + " though " + other + " holds a lower trump");
                        }
                    }
                }
                attackers.add(attacker);
                for (Player player : dealer().getPlayers()) {
                    if (dealer().getPack().getCardsCount() > 0 && player.getCardsCount() < 6) {
                        faults.add(player + " has " + player.getCards() + " with the pack not empty");
                    }
                }
                if (taker[0] != null && !taker[0].getCards().containsAll(taken)) {
                    faults.add(taker[0] + " took " + taken + " but holds " + taker[0].getCards());
                }
                taker[0] = null;
                taken.clear();
            } else if (message == 9) {
                taker[0] = (Player) object;
            } else if (message == 31) {
                taken.add((Card) object);
            }
        });
        waitFor(() -> {
            playLocal(game);
            return dialogText() != null;
        });
        assertEquals(new ArrayList<String>(), faults);
        assertTrue(attackers.size() > 3);
        String result = dialogText();
        assertTrue(result, result.contains(game.getString(R.string.you_win)) || result.contains(game.getString(R.string.you_lose))
                || result.contains(game.getString(R.string.draw)));
        clickDialog(R.id.btnRight);
        assertCleanDeal();
    }

    /** A card of the attack's rank, a trump or not, that the player holds or is given. */
    private static Card sameRank(Player player, Card attack, boolean trump) {
        int trumpSuit = dealer().getPack().getTrump();
        for (Card card : player.getCards()) {
            if (card.getWeight() == attack.getWeight() && (card.getSuit() == trumpSuit) == trump) {
                return card;
            }
        }
        int suit = 0;
        while (!trump && (suit == attack.getSuit() || suit == trumpSuit)) {
            suit++;
        }
        Card card = new Card(trump ? trumpSuit : suit, attack.getWeight(), dealer().getPack());
        player.getCards().add(card);
        return card;
    }

    /**
     * Under the forward rules the local defender, given a card of the attack's rank, checks the
     * box and forwards the attack to the next player with it, and in a later con by showing a
     * trump of that rank, which stays in the hand.
     */
    @Test
    public void forwardsAttack() {
        Activity game = game(1, 1, true);
        CheckBox forward = game.findViewById(R.id.chbForward);
        Player bot = dealer().getPlayers().get(0);
        Player local = dealer().getPlayers().get(1);
        Card[] given = new Card[1];
        boolean[] showTrump = new boolean[1];
        int[] botTurns = new int[1];
        watchPlayers((object, message) -> {
            if (message == 12 && ((Card) object).getMoveType() == 1 && dealer().getActivePlayer() == bot
                    && (!showTrump[0] || ((Card) object).getSuit() != dealer().getPack().getTrump())) {
                given[0] = sameRank(local, (Card) object, showTrump[0]);
            } else if (object == bot && (message == 13 || message == 9)) {
                botTurns[0]++;
            }
        });
        for (boolean trump : new boolean[]{false, true}) {
            showTrump[0] = trump;
            given[0] = null;
            waitFor(() -> {
                if (forward.isEnabled() && given[0] != null) {
                    return true;
                }
                playLocal(game);
                return false;
            });
            assertUncovered(game.findViewById(R.id.btnGameAction));
            assertUncovered(forward);
            click(game, R.id.chbForward);
            Card card = given[0];
            botTurns[0] = 0;
            InterfaceController.getInstance().getViewCard(card).performClick();
            idle();
            assertTrue(shownText(game.findViewById(R.id.llGameMain))
                    .contains(game.getString(trump ? R.string.trump_passing : R.string.state_forward)));
            // The bot defends or, with nothing to beat, takes at once and the player throws in
            waitFor(() -> botTurns[0] > 0);
            assertEquals(trump, local.getCards().contains(card));
        }
    }

    /**
     * Forward rules, 1 player, 2 bots: the defender checks the box when it may and forwards with a
     * card of the attack's rank, else unchecks it and beats with its lowest card or takes, in odd
     * games now and then tapping a card that cannot beat first. Each game ends.
     */
    @Test
    public void playsForwardGamesToResult() {
        Activity game = game(1, 2, true);
        CheckBox box = game.findViewById(R.id.chbForward);
        Button action = game.findViewById(R.id.btnGameAction);
        List<Card> attack = new ArrayList<>();
        Card[] tried = new Card[1];
        watchPlayers((object, message) -> {
            if (message == 14) {
                attack.clear();
            } else if (message == 12 && ((Card) object).getMoveType() != 3) {
                attack.add((Card) object);
            } else if (message == 12 && !attack.isEmpty()) {
                attack.remove(attack.size() - 1);
            }
        });
        for (int i = 0; i < 10; i++) {
            double clumsy = i % 2 / 9.0;
            waitFor(() -> {
                Player player = dealer().getActivePlayer();
                if (!(player instanceof PlayerLocal && action.isShown() && !attack.isEmpty()
                        && action.getText().equals(game.getString(R.string.take)))) {
                    playLocal(game);
                    return dialogText() != null;
                }
                Card top = attack.get(attack.size() - 1), beat = null, miss = null;
                for (Card card : player.getCards()) {
                    if (card.isClickable() && player.canSelectCard(card)) {
                        if (!box.isChecked() && !card.compareToCard(top)) {
                            miss = card;
                        } else if (beat == null || !box.isChecked()) {
                            beat = card;
                        }
                    }
                }
                Card pick = miss != null && Math.random() < clumsy ? miss : beat;
                View tap = box.isEnabled() && !box.isChecked() && tried[0] != top ? box
                        : pick != null ? InterfaceController.getInstance().getViewCard(pick)
                        : box.isChecked() ? box : action;
                tried[0] = top;
                tap.performClick();
                return false;
            });
            clickDialog(R.id.btnRight);
        }
    }

    /**
     * Hot seat: the device goes to each local player before its turn, and the result names the
     * winner; a draw is played again.
     */
    @Test
    public void playsHotSeatToWinner() {
        Activity game = game(2, 1, false);
        List<String> faults = new ArrayList<>();
        int[] handOvers = new int[1];
        waitFor(() -> {
            String text = dialogText();
            if (text != null && ShadowDialog.getLatestDialog().findViewById(R.id.llDlgButton).isShown()) {
                handOvers[0]++;
                String name = ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnDlgOk)).getText().toString();
                if (!name.equals(dealer().getActivePlayer().getName())) {
                    faults.add("device handed to " + name + " for the turn of " + dealer().getActivePlayer());
                }
                clickDialog(R.id.btnDlgOk);
                return false;
            }
            if (text != null && text.contains(game.getString(R.string.draw))) {
                clickDialog(R.id.btnRight);
                return false;
            }
            playLocal(game);
            return text != null;
        });
        assertEquals(new ArrayList<String>(), faults);
        assertTrue(handOvers[0] > 1);
        assertTrue(dialogText(), dialogText().contains(game.getString(R.string.winner) + ": "));
    }

    /**
     * The menu button offers a new game, also while the cards are dealt, or the main menu; the
     * settings button opens settings read-only for the AI level.
     */
    @Test
    public void menuAndSettingsFromGame() {
        Activity game = game(1, 1, false);
        waitFor(() -> dealer().getPack().getCardsCount() < 33);
        click(game, R.id.ivGameToMenu);
        clickDialog(R.id.btnRight);
        assertCleanDeal();
        Player local = dealer().getPlayers().get(1);
        waitFor(() -> hasTurn(local));
        click(game, R.id.ivGameSettings);
        Activity settings = next(game);
        assertFalse(settings.findViewById(R.id.rbHard).isEnabled());
        click(settings, R.id.rbHard);
        ((EditText) settings.findViewById(R.id.edtName)).setText("Zed");
        click(settings, R.id.ivSettingsBack);
        controllers.get(game).pause().resume();
        assertEquals(1, SettingsClass.getInt("level", 1));
        assertTrue(shownText(game.findViewById(R.id.llGameMain)).contains("Zed"));

        assertFalse(game.isFinishing());
        click(game, R.id.ivGameToMenu);
        clickDialog(R.id.btnLeft);
        assertTrue(game.isFinishing());
        Intent menu = shadowOf(game).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("mIsMainMenu", false));
    }
}
