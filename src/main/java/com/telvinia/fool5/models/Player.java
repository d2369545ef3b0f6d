package com.telvinia.fool5.models;

import android.os.Handler;
import android.util.Log;

import com.telvinia.fool5.controllers.SoundClass;
import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand for a player
 */
public class Player implements IObservable {
    public static final int MODE_ATTACK = 1;
    public static final int MODE_THROW = 2;
    public static final int MODE_DEFENCE = 3;
    private static final int MODE_WAIT = 0;
    private String name; //player name
    private int avatarId; //player avatar
    private List<IObserver> observers = new ArrayList<>(); //local observers
    GameField mGameField; //to get gamefield
    Pack pack; //to get trump suit
    List<Card> cards = new ArrayList<>(); //array with cards in
    private int defenceCardCount = 0;
    String TAG = "Player";
    int mode = MODE_WAIT; //action mode as described above
    private boolean passed = false;
    private volatile boolean isLocked = false;
    boolean isBot = false;
    private Card defenceCard = null;
    private boolean isTake = false;
    private boolean wasForward = false;
    private Handler handler;


    Player(GameField gameField, String name,
           int avatarId) {
        setGameField(gameField);//set game field
        this.name = name; //set name
        this.avatarId = avatarId;
        handler = new Handler();
    }

    boolean hasPassed() {
        return passed;
    }

    public boolean isBot() {
        return isBot;
    }

    void setPassed(boolean passed) {
        this.passed = passed;
    }

    public int getAvatarId() {
        return avatarId;
    }

    /**
     * When user takes cards
     *
     * @param take true if took
     */
    void setTake(boolean take) {
        isTake = take;
    }

    boolean isTake() {
        return isTake;
    }

    /**
     * Do playet can throw cards now
     *
     * @return true if can throw
     */
    boolean canThrow() {
        // True as soon as any hand card matches the weight of any field card, whether beaten or
        // not.
        for (Card card : cards) {//go through all players cards
            for (Card card1 : mGameField.getCards()) { //go through all gamefield cards
                if (card.getWeight() == card1.getWeight()) { //if is same weight
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set game field for the player
     *
     * @param gameField game field to set
     * @see GameField
     */
    private void setGameField(GameField gameField) {
        if (gameField != null)
            mGameField = gameField;
        else throw new Error("GameField cannot be null");
        // The pack always comes from the game field, so both share one pack.
        pack = gameField.getPack();
    }

    /**
     * When user selects card. check if user can forward the card
     *
     * @param selectedCard user selected card
     * @return true if now selected card can be forwarded
     */
    boolean canForward(Card selectedCard) {
        // Forwarding needs all of these: the forward rules, at least one unbeaten attack card, the
        // dealer's consent, and a next player holding at least one card more than the attack. With
        // 2 unbeaten cards, for example, the next player needs 3. The field must also hold no more
        // cards than are still attacking, so nothing has been beaten yet.
        if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) { //if rules are correct
            if (mGameField.getAttackCardsCount() != 0) { //if there are at least one attacking card
                if ((Dealer.getInstance().canBeForward())) {
                    if (Dealer.getInstance().getNextPlayer(this).getCardsCount() >= mGameField.getAttackCardsCount() + 1) {
                        if (mGameField.getCardsCount() <= mGameField.getAttackCardsCount()) {
                            // Then the hand only has to hold one card with the same weight as
                            // selectedCard.
                            for (Card card : cards) { //go through all cards
                                if (card.getWeight() == selectedCard.getWeight()) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * When player is on throw mode
     */
    public void doThrow() {
        mode = MODE_THROW; //set mode
        notifyObservers(16); //just notify observers
        setCardsClickable(true); //set cards clickable
    }

    void setThrowMode() {
        mode = MODE_THROW; // just set throw mode
    }

    /**
     * When player is in wait mode
     */
    void doWait() {
        mode = MODE_WAIT; //set mode
        notifyObservers(15); //just notify observers
        setCardsClickable(false); //set cards not clickable
    }

    /**
     * When player is in Attack mode
     */
    public void doAttack() {
        mode = MODE_ATTACK; //set mode
        notifyObservers(14); //just notify observers
        setCardsClickable(true); //set cards clickable
    }

    /**
     * get defence card count to analyze
     * @return amount of defence cards
     */
    int getDefenceCardCount() {
        // 0 means no count has been taken yet. The hand size is taken on the first call after
        // resetDefenceCardCount, and an empty hand leaves it at 0.
        if (defenceCardCount == 0) {
            defenceCardCount = cards.size();
        }
        return defenceCardCount;
    }

    /**
     * When player is in defence mode. bot mode
     * @param card card to beat
     */
    public void doDefence(Card card) {
        if (defenceCardCount == 0) {
            defenceCardCount = cards.size();
        }
        defenceCard = card;  //save defence card
        mode = MODE_DEFENCE; //set mode
        notifyObservers(13); //just notify observer
        setCardsClickable(true); //set cards clickable
    }

    /**
     * When player is in defence mode for taking
     * @param card card to beat
     */
    void doDefenceTake(Card card) {
        defenceCard = card; //save defence card
        mode = MODE_DEFENCE; //set mode
        setCardsClickable(false); //set cards not clickable
    }

    /*
        getter player name
     */
    public String getName() {
        return name;
    }

    /*
            setter player name
         */
    public void setName(String name) {
        this.name = name;//set new name
        notifyObservers(5); //just notify observers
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


    /**
     * 99 lets the 6-card limit and the pack size decide how many cards are drawn.
     */
    void refillCards() {
        refillCards(99);
    }

    /**
     * Draws at most count cards and stops at 6 in hand or an empty pack. A full hand, an empty
     * pack or count 0 unlocks at once with no notification; a negative count throws Error.
     */
    void refillCards(int count) {
        if (count >= 0) {
            if (pack.isEmpty() || cards.size() >= 6) {
                setLocked(false);
            } else if (count == 0) {
                setLocked(false);
            } else {
                int savedCards = cards.size();
                int i = 0;
                // The number of draws is fixed now, but each card is popped later. Card i is
                // popped at (i+1)*370 ms and added to the hand 370 ms after that. From 4 cards in
                // hand: pops at 370 and 740 ms, adds at 740 and 1110 ms, unlock at (2+2)*370 =
                // 1480 ms.
                while (savedCards < 6 && !pack.isEmpty() && count > 0) {
                    count--;
                    final int index = i;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once there is no Dealer instance, the delayed steps do nothing.
                            if (Dealer.getInstance() != null) {
                                // The pack is checked again because it can run empty between
                                // scheduling and running.
                                if (!pack.isEmpty()) {
                                    final Card moveCard = mGameField.getPack().popCard();
                                    Log.d("Player", "start adding card");
                                    notifyObservers(moveCard, 11);
                                    notifyObservers(moveCard, 18);
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Dealer.getInstance() != null) {
                                                cards.add(moveCard);
                                                sortCards();
                                            }
                                        }
                                    }, 370);
                                }
                            }
                        }
                    }, (index + 1) * 370);
                    savedCards++;
                    i++;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Dealer.getInstance() != null) {
                            setLocked(false);
                            notifyObservers(20);
                        }
                    }
                }, (i + 2) * 370);
            }
        } else throw new Error("Count cannot be < 0");
    }

    void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    boolean isLocked() {
        return isLocked;
    }

    /**
     * Unlike refillCards, this draws at once with no delay and no lock change, and it has no
     * 6-card limit.
     */
    void takeMoreCards(int count) {
        if (count >= 0) {
            if (!pack.isEmpty()) {
                while (!pack.isEmpty() && count > 0) {
                    count--;
                    cards.add(mGameField.getPack().popCard());
                }
                sortCards();
            }
        } else throw new Error("Count cannot be < 0");
    }

    /**
     * Find lowest trump for turn
     * @return trump card of the player
     */
    Card getLowestTrump() {
        int trump = mGameField.getPack().getTrump();
        Card trumpCard = null;
        for (Card card : cards) {
            if (card.getSuit() == trump) {
                if (trumpCard == null) {
                    trumpCard = card;
                }
                // Returns null when the hand holds no trump.
                if (card.getWeight() < trumpCard.getWeight()) {
                    trumpCard = card;
                }
            }
        }
        return trumpCard;
    }

    /**
     * @return get count of player cards
     */
    public int getCardsCount() {
        return cards.size();
    }

    /**
     * @return player card

     */
    public List<Card> getCards() {
        return cards;
    }

    void clearCards() {
        handler.removeCallbacksAndMessages(null); //tasks of the game before
        setTake(false);
        resetCon();
        cards.clear();
        mode = MODE_WAIT;
        notifyObservers(5);
    }

    /**
     * When player takes cards
     */
    void doTakeCards() {
        final int cardsCount = mGameField.getCardsCount(); //save gamefield cards count to a variable
        Log.d(TAG, "Player \"" + getName() + "\" taking cards");
        doWait(); //set mode to wait
        // cardsCount is read before any card leaves the field, because each task removes the first
        // field card. Card i leaves the field at (i+1)*370 ms and reaches the hand 370 ms later.
        // The final sort, clear and wait are scheduled at (cardsCount+2)*370 ms, once the last card
        // is in the hand.
        for (int i = 0; i < cardsCount; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Dealer.getInstance() != null) {
                        final Card card = mGameField.popCard(); //take card from field
                        notifyObservers(card, 31);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Dealer.getInstance() != null) {
                                    card.setMoveType(0);//Set simple move type to card
                                    cards.add(card); //add card to the player cards
                                    notifyObservers(5); //just notify observers
                                }
                            }
                        }, 370);
                    }

                }
            }, (i + 1) * 370);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Dealer.getInstance() != null) {
                    Log.d(TAG, "Player \"" + getName() + "\" taking cards finished");
                    sortCards();
                    mGameField.clearGamefield(); //clear all gamefield cards after all cards were taken
                    doWait(); //set to wait mode
                }
            }
        }, (cardsCount + 2) * 370);
    }

    /**
     * On turn change, reset some values
     */
    void resetDefenceCardCount() {
        defenceCardCount = 0;
    }

    /**
     * On turn change, reset some values
     */
    public void resetCon() {
        wasForward = false;
    }

    /**
     * Sort player cards
     */
    private void sortCards() {
        Collections.sort(cards, new Comparator<Card>() {
            @Override
            public int compare(Card o1, Card o2) {
                int trump = Dealer.getInstance().getPack().getTrump();
                int c1 = (Card.getCardIndex(o1.getWeight(), o1.getSuit()));
                int c2 = (Card.getCardIndex(o2.getWeight(), o2.getSuit()));
                // Trump cards get 100 added to their index. c2 - c1 sorts from the highest value
                // down, so trumps come before other cards with a lower index.
                c1 += (o1.getSuit() == trump ? 100 : 0);
                c2 += (o2.getSuit() == trump ? 100 : 0);
                return (c2 - c1);
            }
        });
        notifyObservers(5);
    }

    /**
     * Set selected or throw-able/forward-able card clickable
     * @param isClickable true to make all player cards clickable
     */
    private void setCardsClickable(boolean isClickable) {
        for (Card card : cards) {
            card.setClickable(isClickable);
        }
    }

    /**
     * Output player name
     * @return player name
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Can select card this action
     * For user and for bot
     * Used to set not clickable cards
     *
     * @param card card to check
     * @return true if can select card
     */
    public boolean canSelectCard(Card card) {
        switch (mode) {
            case MODE_WAIT:
                return false;//don't do anything when wait mode
            case MODE_DEFENCE:
                // Under the forward rules, a defender may pick any card unless a forward is possible;
                // then only cards that can be thrown are allowed.
                if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) {
                    boolean addRules = Dealer.getInstance().isForwardChecked()
                            && canForward(defenceCard);
                    if (addRules) {
                        return canThrow(card);
                    }
                    return true;
                }
                return canDefenceCard(card);
            case MODE_ATTACK:
                return true;
            case MODE_THROW:
                return canThrow(card);
        }
        return false;
    }

    /**
     * In this action card was select.
     * Check for throw or forward
     * For user and for bot
     *
     * @param selectedCard card which was selected
     */
    void cardSelected(final Card selectedCard) {
        if (selectedCard == null) {
            // With no card selected, the whole hand is logged as a comma-separated list.
            StringBuilder str = new StringBuilder();
            for (Card card : cards) {
                if (cards.indexOf(card) != 0) {
                    str.append(", ");
                }
                str.append(card);
            }
            Log.d(TAG, "Card=null allCards: " + str);
        } else {
            Log.d(TAG, "Card selected: " + selectedCard.toString());
        }
        switch (mode) {
            case MODE_WAIT:
                Log.wtf("Playerr", "try to select card in wait mode. It's smth wrong for bot");
                break;
            case MODE_ATTACK:
                sendCardToGamefield(selectedCard, false);
                break;
            case MODE_THROW:
                if (canThrow(selectedCard)) {
                    sendCardToGamefield(selectedCard, false);
                }
                break;
            case MODE_DEFENCE:
                boolean addRules = false;
                if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD
                        && (Dealer.getInstance().isForwardChecked()
                        && canForward(defenceCard))) {
                    addRules = true;
                }
                if (addRules) { //if has forward case
                    notifyObservers(28);
                    // The mode stays MODE_THROW even if canThrow rejects the card below.
                    mode = MODE_THROW; //set mode to throw, because it has the same mechanism
                    if (canThrow(selectedCard)) { //if player can throw this card now
                        assert selectedCard != null;
                        // Once per turn, until resetCon, a trump of the right weight forwards
                        // without leaving the hand. Key 34 is sent first; after 1110 ms (3 × 370)
                        // the player waits and the players move forward.
                        if (!wasForward && selectedCard.getSuit() == pack.getTrump()) {
                            wasForward = true;
                            setCardsClickable(false);
                            notifyObservers(36);
                            notifyObservers(selectedCard, 34);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Dealer.getInstance() != null) {
                                        doWait();
                                        notifyObservers(selectedCard, 35);
                                        Dealer.getInstance().movePlayersForward();
                                        notifyObservers(1);
                                    }
                                }
                            }, 1110);
                        } else {
                            Log.d(TAG, "Player \"" + getName() + "\" forwarding"); //show new information
                            // In throw mode this goes through throwCard, so the forwarded card
                            // counts as a new attack card.
                            sendCardToGamefield(selectedCard, true); //just send card
                        }
                    }
                } else {//if has normal throw case
                    if (canDefenceCard(selectedCard)) { //if can beat card
                        sendCardToGamefield(selectedCard, false); //send card to the gamefield
                    } else {
                        Log.wtf("Playerr", "try to send impossible card. It's smth wrong for bot");
                        SoundClass.getInstance().playSound(SoundClass.SOUND_DENIED); //play denied sound
                    }
                }
                break;
        }
    }

    /**
     * Can player beat this card or not
     *
     * @param card card which need to beat
     * @return true if can beat this card
     */
    boolean canDefenceCard(Card card) {
        return card.compareToCard(defenceCard);
    }

    /**
     * Can player defend or forward this card or not
     *
     * @param selectedCard card which need to beat or forward
     * @return true if can beat this card
     */
    boolean canDefend(Card selectedCard) {
        if (Dealer.getInstance().getRules() == Dealer.RULES_FORWARD) { //if rules allow forwarding
            if (canForward(selectedCard)) { //if can forward card
                return true;
            } else {
                for (Card card : cards) {// go through all cards in player card list
                    if (card.compareToCard(selectedCard))
                        return true;
                }
            }
        } else {
            for (Card card : cards) {// go through all cards in player card list
                if (card.compareToCard(selectedCard)) return true;
            }
        }
        return false;
    }

    /**
     * Can player throw card
     *
     * @param card card which need to check
     * @return true if can throw
     */
    private boolean canThrow(Card card) {
        for (Card card1 : mGameField.getCards()) {
            if (card1.getWeight() == card.getWeight()) {
                return true;
            }
        }
        Log.d(TAG, "Player \"" + getName() + "\" can't throw");
        return false;
    }

    /**
     * Send card to the gamefield
     *
     * @param selectedCard card which need to send
     * @param isForward    is this card is forwarding
     */
    private void sendCardToGamefield(final Card selectedCard, final boolean isForward) {
        Log.i("Player...", "sendCardToGamefield   mGameField card count = " + mGameField.getCardsCount());
        setCardsClickable(false);
        notifyObservers(36);
        notifyObservers(5); //just notify observers
        // The mode is saved because it can change before the delayed step runs.
        final int currentMode = mode;
        switch (currentMode) {
            case MODE_ATTACK:
                selectedCard.setMoveType(1);
                notifyObservers(selectedCard, 12);
                mGameField.throwCard(selectedCard); //throw card to the gamefield
                break;
            case MODE_THROW:
                selectedCard.setMoveType(2); //set throw type to card
                notifyObservers(selectedCard, 12);
                mGameField.throwCard(selectedCard); //throw card to the gamefield
                break;
            case MODE_DEFENCE:
                selectedCard.setMoveType(3); //set beat type to card
                notifyObservers(selectedCard, 12);
                mGameField.beatCard(selectedCard); //beat card
                break;
        }
        // The card leaves the hand only after the field has taken it.
        cards.remove(selectedCard); //remove card from the player cards list
        // 370 ms matches the delay before GameField announces the card with key 21.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Dealer.getInstance() != null) {
                    switch (currentMode) {
                        case MODE_ATTACK:
                            notifyObservers(0);
                            break;
                        case MODE_THROW:
                            if (isForward) {
                                // Only a forward moves the players on before this player goes to
                                // wait.
                                Dealer.getInstance().movePlayersForward();
                            }
                            doWait(); //set to wait mode
                            Log.d(TAG, "Player \"" + getName() + "\" send throw completed() " + selectedCard);
                            notifyObservers(1);
                            break;
                        case MODE_DEFENCE:
                            notifyObservers(2);
                            break;
                    }
                }
            }
        }, 370);
    }

    /**
     * When player wants to take cards
     */
    public void take() {
        // isTake stays true until setTake(false) is called.
        isTake = true; //save take mode
        doWait(); //Set to wait mode
        notifyObservers(9); //show taking message
    }

    /**
     * Check if player has some card. Needed for bot
     * @param weight weight of the card
     * @param suit suit of the card
     * @return true is this condition exist in player cards
     */
    boolean hasCard(int weight, int suit) {
        for (Card card : cards) {
            if (card.getWeight() == weight && card.getSuit() == suit) {
                return true;
            }
        }
        return false;
    }

    /**
     * When player was beaten
     */
    public void beaten() {
        Log.d(TAG, "Player \"" + getName() + "\" beaten()");
        switch (mode) {
            case MODE_ATTACK:
                break;
            case MODE_THROW:
                setPassed(true);
                notifyObservers(8); //just notify observers
                break;
            case MODE_DEFENCE:
                break;
        }
    }
}
