package com.telvinia.fool5.interfaces;

/**
 * Something whose changes its observers hear of, each change under its own key.
 */
public interface IObservable {
    void registerObserver(IObserver observer);

    void removeObserver(IObserver observer);

    void notifyObservers(int key);

    void notifyObservers(IObservable object, int key);
}
