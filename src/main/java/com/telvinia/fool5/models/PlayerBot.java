package com.telvinia.fool5.models;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A player that moves by itself, a short pause after its turn begins, through the same methods
 * a person's clicks and controls reach. Dealer.getAiLevel() says how well it chooses.
 */
public class PlayerBot extends Player {
    private static final int THINK_TIME = 740;
    private Handler botHandler = new Handler();
    private Random random = new Random();
    private Card beatCard; //card the bot has to beat

    public PlayerBot(GameField gameField, String name, int avatarId) {
        super(gameField, name, avatarId);
        isBot = true;
    }

    @Override
    public void doAttack() {
        super.doAttack();
        think(MODE_ATTACK);
    }

    @Override
    public void doDefence(Card card) {
        super.doDefence(card);
        beatCard = card;
        think(MODE_DEFENCE);
    }

    @Override
    public void doThrow() {
        super.doThrow();
        think(MODE_THROW);
    }

    @Override
    void clearCards() {
        botHandler.removeCallbacksAndMessages(null);
        super.clearCards();
    }

    private void think(final int turnMode) {
        botHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Dealer.getInstance() != null && mode == turnMode) {
                    move();
                }
            }
        }, THINK_TIME);
    }

    /**
     * Plays the chosen card; with none, takes in defence and passes in throw-in
     */
    void move() {
        Card card = chooseCard();
        if (card != null) {
            cardSelected(card);
        } else if (mode == MODE_DEFENCE) {
            take();
        } else {
            beaten();
        }
    }

    /**
     * @return the card to play now, or null to take or to pass
     */
    Card chooseCard() {
        boolean forward = mode == MODE_DEFENCE && Dealer.getInstance().getRules() == Dealer.RULES_FORWARD
                && Dealer.getInstance().isForwardChecked() && canForward(beatCard);
        List<Card> allowed = new ArrayList<>();
        for (Card card : cards) {
            if (canSelectCard(card) && (mode != MODE_DEFENCE || forward || canDefenceCard(card))) {
                allowed.add(card);
            }
        }
        if (allowed.isEmpty()) {
            return null;
        }
        int level = Dealer.getInstance().getAiLevel();
        if (level == Dealer.LEVEL_EASY) {
            return allowed.get(random.nextInt(allowed.size()));
        }
        int trump = pack.getTrump();
        Card lowest = null;
        Card lowestPlain = null;
        for (Card card : allowed) {
            if (lowest == null || card.getWeight() < lowest.getWeight()) {
                lowest = card;
            }
            if (card.getSuit() != trump && (lowestPlain == null || card.getWeight() < lowestPlain.getWeight())) {
                lowestPlain = card;
            }
        }
        if (level == Dealer.LEVEL_MEDIUM) {
            return lowest;
        }
        if (lowestPlain != null) {
            return lowestPlain;
        }
        // The hard bot throws in no trump; it attacks and beats with one only when it must
        return mode == MODE_THROW ? null : lowest;
    }
}
