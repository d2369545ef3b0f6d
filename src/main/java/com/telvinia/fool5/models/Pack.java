package com.telvinia.fool5.models;

import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Contains all cards of the pack
 */

public class Pack implements IObservable {
    private List<IObserver> observers = new ArrayList<>();
    private Stack<Card> cards; //cards stack
    private int cardsCount; //count of cards in pack
    private int trump;

    /**
     * @param cardsCount count of cards in pack. Could be 36 or 52
     */
    public Pack(int cardsCount) {
        this.cardsCount = cardsCount;
        // cardsCount is stored before the check. Any value other than 36 or 52 throws Error.
        if (cardsCount != 36 && cardsCount != 52)
            throw new Error("Wrong cards number");
    }

    /**
     * @param observer observer, whom to register
     * @see IObservable
     * @see IObserver
     */
    @Override
    public void registerObserver(IObserver observer) {
        observers.add(observer);
    }

    /**
     * @param observer observer, whom to unregister
     * @see IObservable
     * @see IObserver
     */
    @Override
    public void removeObserver(IObserver observer) {
        observers.remove(observer);
    }

    /**
     * @param key actions or event key
     * @see IObservable
     * @see IObserver
     */
    @Override
    public void notifyObservers(int key) {
        for (IObserver observer : observers) {
            observer.update(this, key);
        }
    }

    /**
     * @param location of card in the pack
     * @return card in requested position. Throws if there is no such position
     */
    public Card getCard(int location) {
        // cards stays null until newPack has run.
        return cards.get(location);
    }

    /**
     * Start new pack
     */
    void newPack() {
        if (cards == null) {
            cards = new Stack<>();
        }
        cards.clear();
        // For 36 cards, weights 6 to 14 in each of 4 suits give 9 × 4 = 36 cards; for 52, weights 2
        // to 14 give 13 × 4.
        int i = 2;
        if (cardsCount == 36) {
            i = 6;
        }
        for (int s = 0; s < 4; s++) {
            for (int w = i; w <= 14; w++) {
                cards.push(new Card(s, w, this));
            }
        }
        Collections.shuffle(cards);
        calcTrump();
        // Observers get key 17 only after the shuffle and the trump are both done.
        notifyObservers(17);
    }

    /**
     * @return get suit of trump card
     */
    public int getTrump() {
        return trump;
    }

    /**
     * Calculate trump suit.
     */
    private void calcTrump() {
        Card card;
        // Index 0 is the bottom of the stack, which popCard draws last. That card fixes the trump
        // and is shown face up. An ace there is moved to index 10 and the new bottom card is
        // checked, until the bottom card is not weight 14.
        card = cards.get(0);
        while (card.getWeight() == 14) {//If it's an ace, move it deeper into the pack
            cards.remove(card);
            cards.add(10, card);
            card = cards.get(0);
        }
        trump = card.getSuit();
        card.setShirt(false);
    }

    /**
     * @return top card of pack or error if pack is empty
     */
    Card popCard() {
        if (isEmpty()) {
            throw new Error("Nothing to pop");
        }
        return cards.pop();//return last card
    }

    /**
     * @return if pack is empty
     */
    boolean isEmpty() {
        return cards.isEmpty();
    }

    /**
     * @return amount of cards left in pack
     */
    public int getCardsCount() {
        return cards.size();
    }

    /**
     * Does nothing for the pack
     *
     * @param object for which must react observer
     * @param key    actions or event key
     * @see IObservable
     * @see IObserver
     */
    @Override
    public void notifyObservers(IObservable object, int key) {

    }
}
