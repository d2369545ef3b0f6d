package com.telvinia.fool5.models;

import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * One card: suit 0-3 (spades, clubs, hearts, diamonds) and weight 2-14 (14 is the ace)
 */
public class Card implements IObservable {
    public static int CARD_WIDTH;
    public static int CARD_HEIGHT;
    private static final String[] WEIGHTS = {"", "", "2", "3", "4", "5", "6", "7", "8", "9", "10",
            "J", "Q", "K", "A"};
    private static final String[] SUITS = {"♠", "♣", "♥", "♦"};

    private List<IObserver> observers = new ArrayList<>();
    private int suit;
    private int weight;
    private Pack pack; //to get trump suit
    private boolean shirt = true; //true while the card lies face down
    private boolean clickable = false;
    private int moveType = 0; //0 taken, 1 attack, 2 throw, 3 beat

    public Card(int suit, int weight, Pack pack) {
        this.suit = suit;
        this.weight = weight;
        this.pack = pack;
    }

    /**
     * @return own index of every card, suits in blocks of 15
     */
    public static int getCardIndex(int weight, int suit) {
        return suit * 15 + weight;
    }

    public int getWeight() {
        return weight;
    }

    public int getSuit() {
        return suit;
    }

    public boolean isRed() {
        return suit >= 2;
    }

    public boolean isShirt() {
        return shirt;
    }

    public void setShirt(boolean shirt) {
        this.shirt = shirt;
        notifyObservers(0);
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
        notifyObservers(0);
    }

    public int getMoveType() {
        return moveType;
    }

    public void setMoveType(int moveType) {
        this.moveType = moveType;
    }

    /**
     * @param other card to beat
     * @return true when this card beats other: same suit and higher, or a trump over a non-trump
     */
    public boolean compareToCard(Card other) {
        if (suit == other.suit) {
            return weight > other.weight;
        }
        return suit == pack.getTrump();
    }

    @Override
    public void registerObserver(IObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(IObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers(int key) {
        notifyObservers(this, key);
    }

    @Override
    public void notifyObservers(IObservable object, int key) {
        for (IObserver observer : observers) {
            observer.update(object, key);
        }
    }

    @Override
    public String toString() {
        return WEIGHTS[weight] + SUITS[suit];
    }
}
