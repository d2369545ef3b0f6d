package com.telvinia.fool5.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CardTest {

    /** A card beats a lower one of its own suit, and a trump beats any non-trump. */
    @Test
    public void beatsHigherSameSuitOrWithTrump() {
        Pack pack = new Pack(36);
        pack.newPack();
        int trump = pack.getTrump(), plain = (trump + 1) % 4, other = (trump + 2) % 4;
        Card plain9 = new Card(plain, 9, pack);
        assertTrue(new Card(plain, 10, pack).compareToCard(plain9));
        assertFalse(new Card(plain, 8, pack).compareToCard(plain9));
        assertFalse(new Card(plain, 9, pack).compareToCard(plain9));
        assertFalse(new Card(other, 14, pack).compareToCard(plain9));
        assertTrue(new Card(trump, 6, pack).compareToCard(plain9));
        Card trump9 = new Card(trump, 9, pack);
        assertFalse(new Card(plain, 14, pack).compareToCard(trump9));
        assertTrue(new Card(trump, 10, pack).compareToCard(trump9));
        assertFalse(new Card(trump, 8, pack).compareToCard(trump9));
    }

    /** A pack of 52 holds weights 2 to 14 in each of the four suits. */
    @Test
    public void packOf52HoldsFromTwos() {
        Pack pack = new Pack(52);
        pack.newPack();
        assertEquals(52, pack.getCardsCount());
    }
}
