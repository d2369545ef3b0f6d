/*
 * Tests the dealer's rules on a game built by GameSetupBase. The rules covered are refilling hands
 * from the pack, ending a con after five cards, seating the next attacker when a defender leaves,
 * the result when the pack is empty, and the conditions for forwarding. Each test sets hands and
 * the pack directly, then calls clearGamefield so that the dealer moves on to its next step, and
 * waits for the result of that step.
 */
package com.telvinia.fool5.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telvinia.fool5.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DealerRulesTest extends GameSetupBase {

    /**
     * Replaces the whole hand; the cards are new objects and are not drawn from the pack.
     */
    private void deal(Player player, Card... cards) {
        player.cards.clear();
        player.cards.addAll(Arrays.asList(cards));
    }

    /**
     * Pops cards until the pack holds size cards, and does nothing if it already holds fewer.
     */
    private void emptyPackTo(int size) {
        while (pack.getCardsCount() > size) {
            pack.popCard();
        }
    }

    /**
     * Gives the attacker, the defender and the player after the defender hands[0], hands[1] and
     * hands[2] cards, each seat in its own suit counted from trump with weights from 6 up. It then
     * cuts the pack, clears the field and waits until some player's mode is non-zero. The hand
     * counts are returned in seat order.
     */
    private int[] refill(int packSize, int... hands) {
        Player attacker = dealer.getActivePlayer(), defender = dealer.getDefencePlayer();
        Player[] seats = {attacker, defender, dealer.getNextPlayer(defender)};
        for (int i = 0; i < seats.length; i++) {
            seats[i].cards.clear();
            for (int w = 6; w < 6 + hands[i]; w++) {
                seats[i].cards.add(card(i, w));
            }
        }
        emptyPackTo(packSize);
        field.clearGamefield();
        waitFor(() -> dealer.getCurrentPlayers().stream().anyMatch(player -> player.mode != 0));
        // Freezes the players again so that nobody plays a card before the counts are read.
        hold();
        return new int[]{attacker.getCardsCount(), defender.getCardsCount(), seats[2].getCardsCount()};
    }

    /** Hands go up to six; a short pack is dealt one card at a time round from the attacker. */
    @Test
    public void refillsHandsFromTheAttacker() {
        startGame(2, 1, 0, 2);
        // Hands of 3, 5 and 4 need 3 + 1 + 2 = 6 cards, so all three reach six from a pack of 10
        // and 4 cards are left.
        assertArrayEquals(new int[]{6, 6, 6}, refill(10, 3, 5, 4));
        assertEquals(4, pack.getCardsCount());
        // Hands of 6, 3 and 3 need 0 + 3 + 3 cards but only 4 remain; dealt one at a time from the
        // attacker round, the full attacker is skipped and the other two get two each, giving 6, 5
        // and 5.
        assertArrayEquals(new int[]{6, 5, 5}, refill(4, 6, 3, 3));
    }

    /** While the stock is empty a con ends after five cards. */
    @Test
    public void firstConEndsAfterFiveCards() {
        startGame(2, 1, 0, 2);
        List<Player> players = dealer.getPlayers();
        Player attacker = players.get(0), defender = players.get(1);
        // Offset 0 is the trump suit, so the defender holds six trumps from 9 to ace while the
        // attacker holds seven cards.
        deal(attacker, card(0, 6), card(1, 6), card(2, 6), card(3, 6), card(1, 9), card(2, 9), card(3, 9));
        deal(defender, card(0, 9), card(0, 10), card(0, 11), card(0, 12), card(0, 13), card(0, 14));
        deal(players.get(2), card(1, 7));
        emptyPackTo(0);
        field.clearGamefield();
        // The wait ends once cards reach the Stock, which marks the end of the con.
        waitFor(() -> !Stock.getInstance().isEmpty());
        // The attacker going from 7 cards to 2 and the defender from 6 to 1 means five cards were
        // played and all five were beaten.
        assertEquals(2, attacker.getCardsCount());
        assertEquals(1, defender.getCardsCount());
    }

    /**
     * Gives the bot and the local player their hands, clears the field and returns the message of
     * the dialog shown last.
     */
    private String result(Card[] botHand, Card[] localHand) {
        deal(dealer.getPlayers().get(0), botHand);
        deal(dealer.getPlayers().get(1), localHand);
        field.clearGamefield();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgMessage)).getText().toString();
    }

    /** A defender who beats with his last card leaves, and the player seated after him attacks next. */
    @Test
    public void nextAttackerSitsAfterDefenderWhoLeaves() {
        // Three bots and one local player give four seats; the defender holds only one card, a
        // trump 8.
        startGame(3, 1, 0, 2);
        List<Player> seats = new ArrayList<>(dealer.getCurrentPlayers());
        deal(seats.get(0), card(0, 6), card(0, 7));
        deal(seats.get(1), card(0, 8));
        deal(seats.get(2), card(1, 10));
        deal(seats.get(3), card(2, 10));
        emptyPackTo(0);
        field.clearGamefield();
        // Waits until the defender, having beaten with his last card, has left the current
        // players.
        waitFor(() -> !dealer.getCurrentPlayers().contains(seats.get(1)));
        assertEquals(seats.get(2), dealer.getActivePlayer());
        assertEquals(seats.get(3), dealer.getDefencePlayer());
    }

    /** Pack empty, two players: an empty hand wins, two empty hands draw. */
    @Test
    public void emptyHandEndsTheGame() {
        startGame(1, 1, 0, 0);
        emptyPackTo(0);
        Card[] none = {}, one = {card(1, 6)};
        // The bot holds a card and the local player holds none, so the local player wins.
        assertEquals(game.getString(R.string.you_win), result(one, none));
        assertEquals(game.getString(R.string.you_lose), result(none, one));
        assertEquals(game.getString(R.string.draw), result(none, none));
    }

    /**
     * Sets the rules, gives the next player two cards and player 0 a single 10, and returns player
     * 0; each call resets the hands and rules before the next check.
     */
    private Player seat(int rules) {
        dealer.setGameRules(1, 1, rules, 0);
        deal(dealer.getPlayers().get(1), card(3, 6), card(3, 7));
        Player player = dealer.getPlayers().get(0);
        deal(player, card(2, 10));
        return player;
    }

    /** Forward needs rules 1, an unbeaten card, none beaten, a bigger next hand and the rank. */
    @Test
    public void forwardNeedsEveryCondition() {
        startGame(1, 1, 0, 0);
        Card attack = card(1, 10);
        // The attack card is not on the field yet, so forwarding is refused.
        assertFalse(seat(1).canForward(attack));
        field.throwCard(attack);
        assertTrue(seat(1).canForward(attack));
        // Rules 0 do not allow forwarding.
        assertFalse(seat(0).canForward(attack));
        Player player = seat(1);
        // With the next player's hand cut to one card, forwarding is refused.
        dealer.getNextPlayer(player).cards.remove(0);
        assertFalse(player.canForward(attack));
        player = seat(1);
        // A jack does not match the rank of the attacking 10.
        deal(player, card(2, 11));
        assertFalse(player.canForward(attack));
        player = seat(1);
        // Once a card has been beaten, forwarding is refused.
        field.beatCard(card(1, 12));
        field.throwCard(card(2, 12));
        assertFalse(player.canForward(attack));
    }
}
