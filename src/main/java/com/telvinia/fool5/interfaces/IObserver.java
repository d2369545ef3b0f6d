package com.telvinia.fool5.interfaces;

/**
 * Hears of the changes of the observables it is registered with.
 */
public interface IObserver {
    void update(IObservable object, int message);
}
