/*
 * Collects beaten cards in a list and passes each added card, with MESSAGE_ADDED, to every
 * registered observer. The constructor stores itself in a static field, so getInstance returns the
 * last Stock built, or null before any is built.
 */
package com.telvinia.fool5.models;

import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The discard pile: beaten cards leave the game here
 */
public class Stock implements IObservable {
    public static final int MESSAGE_ADDED = 40;
    private static Stock self;
    private List<IObserver> observers = new ArrayList<>();
    private List<Card> cards = new ArrayList<>();

    public Stock() {
        self = this;
    }

    public static Stock getInstance() {
        return self;
    }

    public void addToStock(Card card) {
        cards.add(card);
        notifyObservers(card, MESSAGE_ADDED);
    }

    public void clearStock() {
        // Clearing sends no message, so observers are not told the pile emptied.
        cards.clear();
    }

    public boolean isEmpty() {
        return cards.isEmpty();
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
        // The loop walks the live list, so an observer must not register or remove observers from
        // inside update.
        for (IObserver observer : observers) {
            observer.update(object, key);
        }
    }
}
