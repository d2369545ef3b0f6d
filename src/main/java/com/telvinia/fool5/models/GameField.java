package com.telvinia.fool5.models;

import android.os.Handler;
import android.util.Log;

import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stand for a gamefield and for a gamefield behaviour
 */

public class GameField implements IObservable {
    private List<IObserver> observers = new ArrayList<>();
    private Stock stock;
    private List<Card> cards = new ArrayList<>();//cards, which are on the gamefield
    private Stack<Card> attackCards = new Stack<>();//Stack of cards which was thrown
    private Pack pack;//Link to main pack, needed to get trump card
    private int thrownCardsCount = 0;
    private int attackCardsCount;
    private Handler handler;

    public GameField(Stock stock, Pack pack) {
        this.stock = stock;
        this.pack = pack;
        handler = new Handler();
    }

    private Card putCard;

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
            // This overload passes putCard rather than this, so observers get null until the first
            // delayed put has run.
            observer.update(putCard, key);
        }
    }

    /**
     * Get cards which exist on the gamefield
     *
     * @return List of cards
     */
    List<Card> getCards() {
        return cards;
    }

    /**
     * @return how many times which player thrown card(or tried)
     */
    int getThrownCount() {
        return thrownCardsCount;
    }

    /**
     * When user tries to throw card or throws card
     *
     * @param card card user is trying to throw
     */
    void throwCard(Card card) {
        // thrownCardsCount only goes up here and is zeroed only in clearGamefield.
        attackCardsCount++; //increase non beaten cards count
        thrownCardsCount++; //increase amount of times player tried to throw card
        attackCards.push(card); //push card to attack stack
        putCard(card); //put card on game field
    }

    /**
     * When user tries to beat card
     *
     * @param card card user is trying to beat card
     */
    void beatCard(Card card) {
        // At least one unbeaten attack card is required, or pop throws on the empty stack. The
        // beaten card stays in cards.
        attackCards.pop(); //remove last card from attack cards
        attackCardsCount--;//and decrease the count of non beaten cards
        putCard(card); //put it on gamefield
    }

    /**
     * @param card put card on simple Gamefield
     */
    private void putCard(final Card card) {
        cards.add(card);
        // The card joins cards at once, but observers get key 21 only 370 ms later. putCard is set
        // inside the task, so notifyObservers(int) reports the card of that same task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                putCard = card;
                notifyObservers(21);
            }
        }, 370);
    }

    /**
     * @return how many cards attack at the moment
     */
    int getAttackCardsCount() {
        return attackCardsCount;
    }

    /**
     * @return count of cards at the gamefield
     */
    int getCardsCount() {
        return cards.size();
    }

    /**
     * @return last non beaten attack card
     */
    Card getNonBeatenCard() {
        // Throws if no attack card is left on the stack.
        return attackCards.lastElement();
    }


    /**
     * moving cards to stock
     */
    void moveToStock() {
        Log.i("Player", "Start move to stock");
        int i = 0;
        // Card i is announced with key 22 at i*370 ms and added to the stock 370 ms later. With 3
        // cards they are announced at 0, 370 and 740 ms and stocked at 370, 740 and 1110 ms. The
        // clear below runs at (3+1)*370 = 1480 ms, after the last one. The tasks read cards by
        // index, so the list must not change before then.
        for (i = 0; i < cards.size(); i++) {
            final int index = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Card moveCard = cards.get(index);
                    notifyObservers(moveCard, 22);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stock.addToStock(moveCard);
                        }
                    }, 370);
                }
            }, i * 370);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("Playerr", "moved to stock");
                // When the dealer reports game over, the field is not cleared and its cards stay
                // in the list.
                if (!Dealer.getInstance().getGameOver()) {
                    clearGamefield();
                }
            }
        }, (i + 1) * 370);

        // The attack stack is emptied at once, while cards and the counters are reset only by the
        // delayed clear.
        attackCards.clear();
    }

    /**
     * @param weight weight of card to test
     * @param suit   suit of card to test
     * @return is card with same parameters is on the game field
     */
    boolean hasCard(int weight, int suit) {
        for (Card card : cards) {
            if (card.getWeight() == weight && card.getSuit() == suit) return true;
        }
        return false;
    }

    /**
     * Reset all parameters and remove all cards from cards list
     */
    void resetGamefield() {
        handler.removeCallbacksAndMessages(null); //tasks of the game before
        cards.clear(); //clear card list
        clearGamefield(); //call clearGamefield(). It's the same method
    }

    /**
     * Clear cards list and reset other parameters
     */
    void clearGamefield() {
        attackCardsCount = 0;
        thrownCardsCount = 0;
        attackCards.clear();
        cards.clear();
        Log.d("Player", "mGameField cleared");
        notifyObservers(23);
    }

    /**
     * @return pack, which was set to gamefield
     */
    Pack getPack() {
        return pack;
    }

    /**
     * @return first card of the gamefield or null if it is empty
     */
    Card popCard() {
        // Cards come out in the order they were put on the field.
        if (cards.isEmpty()) {
            return null;
        } else {
            Card card = cards.get(0);
            cards.remove(0);
            return card;
        }
    }

    /**
     * @param object for which must react observer
     * @param key    actions or event key
     * @see IObservable
     * @see IObserver
     */
    @Override
    public void notifyObservers(IObservable object, int key) {
        for (IObserver observer : observers) {
            observer.update(object, key);
        }
    }
}
