/*
 * Checks which card a bot picks at each AI level during an attack, a defence, a throw-in and a
 * forward. assertChoices builds a bot for levels 0 to 2, starts the turn and asks for a card 30
 * times. An easy bot may pick any card in the allowed set, while a medium or hard bot must give
 * the same exact card every time, so a random pick at those levels would show up.
 */
package com.telvinia.fool5.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.telvinia.fool5.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.function.Consumer;

public class PlayerBotTest extends GameSetupBase {

    /**
     * Resets the rules and AI level and adds the given cards to the hand of player 0, the bot.
     */
    private PlayerBot bot(int rules, int level, Card... hand) {
        dealer.setGameRules(1, 1, rules, level);
        PlayerBot bot = (PlayerBot) dealer.getPlayers().get(0);
        bot.cards.addAll(Arrays.asList(hand));
        return bot;
    }

    /**
     * medium and hard are the exact cards expected at levels 1 and 2, and easy lists every card
     * allowed at level 0.
     */
    private void assertChoices(Consumer<PlayerBot> turn, Card[] hand, Card medium, Card hard, Card... easy) {
        for (int level = 0; level <= 2; level++) {
            PlayerBot bot = bot(0, level, hand);
            turn.accept(bot);
            for (int i = 0; i < 30; i++) {
                Card chosen = bot.chooseCard();
                if (level == 0) {
                    assertTrue(Arrays.asList(easy).contains(chosen));
                } else {
                    assertEquals(level == 1 ? medium : hard, chosen);
                }
            }
        }
    }

    /** Attack: easy any card, medium the lowest even a trump, hard the lowest non-trump. */
    @Test
    public void attack() {
        startGame(1, 1, 0, 0);
        Card trump6 = card(0, 6), plain10 = card(1, 10), other9 = card(2, 9);
        // The trump 6 is the lowest card, so medium plays it, while hard plays the 9, the lowest
        // card that is not a trump.
        assertChoices(PlayerBot::doAttack, new Card[]{trump6, plain10, other9}, trump6, other9,
                trump6, plain10, other9);
    }

    /** Defence: only beating cards, medium the lowest, hard a plain one; nothing beats: take. */
    @Test
    public void defence() {
        startGame(1, 1, 0, 0);
        Card attack = card(1, 10), other6 = card(2, 6), plain7 = card(1, 7), plainJ = card(1, 11);
        Card trump7 = card(0, 7);
        // Against a plain 10, only the plain jack and the trump 7 beat it; medium plays the lower
        // trump 7, and hard plays the jack, which is not a trump.
        assertChoices(bot -> bot.doDefence(attack), new Card[]{other6, plain7, plainJ, trump7}, trump7, plainJ,
                plainJ, trump7);
        PlayerBot bot = bot(0, 2, other6, trump7);
        bot.doDefence(attack);
        // With no plain card that beats, hard still plays the trump.
        assertEquals(trump7, bot.chooseCard());
        bot.cards.remove(trump7);
        // With nothing that beats, the bot chooses no card.
        assertNull(bot.chooseCard());
        // The dealer is detached so that it does not act on the move, which, with nothing to beat
        // with, makes the bot take.
        bot.removeObserver(dealer);
        bot.move();
        assertTrue(bot.isTake());
    }

    /** Throw-in: only ranks on the field, medium the lowest, hard no trump at all. */
    @Test
    public void throwIn() {
        startGame(1, 1, 0, 0);
        // Ranks 8 and 10 are on the field, so only cards of those ranks may be thrown in.
        field.throwCard(card(1, 8));
        field.throwCard(card(1, 10));
        Card trump8 = card(0, 8), other10 = card(2, 10), other6 = card(2, 6);
        // The ace and the off-suit 6 match no rank on the field; medium throws the trump 8, and
        // hard throws the off-suit 10.
        assertChoices(PlayerBot::doThrow, new Card[]{trump8, other10, other6, card(1, 14)}, trump8, other10,
                trump8, other10);
        PlayerBot bot = bot(0, 2, trump8, other6);
        bot.doThrow();
        // A hard bot whose only matching card is a trump throws nothing.
        assertNull(bot.chooseCard());
    }

    /** Forward rules with the box checked: the defender picks the attack's rank, not a beater. */
    @Test
    public void forwardsInsteadOfBeating() {
        startGame(1, 1, 1, 0);
        Card attack = card(1, 10), plainJ = card(1, 11), other10 = card(2, 10);
        field.throwCard(attack);
        PlayerBot bot = bot(1, 1, plainJ, other10);
        // The next player needs more cards than will be on the field, or forwarding would be
        // refused.
        dealer.getPlayers().get(1).cards.addAll(Arrays.asList(card(3, 6), card(3, 7)));
        CheckBox forward = game.findViewById(R.id.chbForward);
        // The box is enabled by hand so that checking it takes effect.
        forward.setEnabled(true);
        forward.setChecked(true);
        bot.doDefence(attack);
        // With the box checked, the bot picks the other 10 to forward instead of the jack.
        assertEquals(other10, bot.chooseCard());
        forward.setChecked(false);
        assertEquals(plainJ, bot.chooseCard());
    }
}
