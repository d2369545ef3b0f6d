/*
 * Drives a card game turn by turn. It seats bots and local players, assigns the attack, defence
 * and throw-in roles, and reacts to numbered messages from the game field and stock it observes. A
 * round (con) starts in conAttack, and update then alternates conDefence and conThrow until
 * checkFinishCon calls finishCon. Message 23 starts a RefillThread that tops hands up from the
 * pack; back on the UI thread it then drops empty-handed players, picks the next attacker and
 * starts a new con unless checkWin ends the game. currentPlayers shrinks as players leave, while
 * playersList keeps every seat.
 */
package com.telvinia.fool5.models;

import android.util.Log;

import com.telvinia.fool5.GameActivity;
import com.telvinia.fool5.R;
import com.telvinia.fool5.controllers.AnimationController;
import com.telvinia.fool5.controllers.InterfaceController;
import com.telvinia.fool5.controllers.SettingsClass;
import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Observer that holds all turn state. The constructor stores the instance in a static field, so
 * getInstance returns the most recently built Dealer until destroy clears it.
 */
public class Dealer implements IObserver {
    /**
     * getRules is compared with RULES_FORWARD in checkForwardCheckboxState; any other value leaves
     * the forward control untouched.
     */
    public static final int RULES_NORMAL = 0;
    public static final int RULES_FORWARD = 1;

    public static final int LEVEL_EASY = 0;
    public static final int LEVEL_MEDIUM = 1;
    public static final int LEVEL_HARD = 2;

    /**
     * Result codes passed to showWinDialog by checkWin.
     */
    public static final int STATE_WIN = 1;
    public static final int STATE_DRAW = 2;
    public static final int STATE_LOSE = 3;

    private static Dealer self;
    private List<Player> playersList = new ArrayList<Player>();
    private List<Player> currentPlayers = new ArrayList<Player>();
    /**
     * Set by destroy(), and by startNewGame() while the game before stops. Both worker threads and
     * the UI callback check it so they stop after the game is torn down.
     */
    private volatile boolean mustStop = false;
    /**
     * Reset to true when each con starts. It is cleared once an attacking card cannot be forwarded
     * or after message 2, and stays false for the rest of that con.
     */
    private boolean canBeForward = true;
    /**
     * Only set through setGameOver and cleared by startNewGame; in this class only its getter
     * reads it.
     */
    private boolean gameOver = false;

    public Player getLoser() {
        return loser;
    }

    public void setGameOver() {
        gameOver = true;
    }

    boolean getGameOver() {
        return gameOver;
    }

    /**
     * Blocks whichever thread joins it until the given player's lock is cleared, so RefillThread
     * deals to players one at a time.
     */
    class ThrowThread extends Thread {

        private Player player;

        ThrowThread(Player player) {
            this.player = player;
        }

        public void run() {
            // Busy-wait until the player finishes taking cards or the dealer is stopped
            while (player.isLocked() && !mustStop) {
            }
            // Adds a fixed 100 ms pause after the unlock before the joining thread goes on to the
            // next player.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class RefillThread extends Thread {

        /**
         * Returns one entry per player in currentPlayers, in the same order, holding how many
         * cards that player should draw toward a hand of 6. When the pack covers every shortfall,
         * each player gets the full difference; e.g. hands of 4, 6 and 5 with a pack of 10 give
         * [2, 0, 1].
         */
        private List<Integer> calculateCardCountArray() {
            List<Integer> result = new ArrayList<Integer>();

            for (Player player : currentPlayers) {
                result.add(0);
            }

            int needCards = 0;

            for (Player player : currentPlayers) {
                if (player.getCardsCount() < 6) {
                    needCards += 6 - player.getCardsCount();
                }
            }

            if (needCards <= pack.getCardsCount()) {
                for (Player player : currentPlayers) {
                    int need;
                    if (player.getCardsCount() < 6) {
                        need = 6 - player.getCardsCount();
                    } else {
                        need = 0;
                    }
                    result.set(currentPlayers.indexOf(player), need);
                }
            } else {
                // Not enough cards for everyone: hand them out one by one starting from the attacker
                int index = currentPlayers.indexOf(attackPlayer);
                // Example: hands of 4, 6 and 5 with the attacker first and a pack of 2. The
                // shortfall of 3 exceeds 2, so the first player gets 1, the second is skipped at
                // 6, and the third gets 1, giving [1, 0, 1]. The loop ends because the total
                // shortfall is larger than the pack.
                int cardsCount = pack.getCardsCount();
                // Cards are dealt one at a time around the table, starting at the attacker, until
                // the pack's cards are all given; someone is short as long as cards remain.
                while (cardsCount > 0) {
                    Player player = currentPlayers.get(index);
                    int cardCount = player.getCardsCount();
                    // A player already at 6, counting cards assigned so far, gets nothing on this
                    // step.
                    if (result.get(index) + cardCount >= 6) {
                        index++;
                        if (index == currentPlayers.size()) index = 0;
                        continue;
                    }
                    result.set(index, result.get(index) + 1);
                    cardsCount--;
                    index++;
                    if (index == currentPlayers.size()) index = 0;
                }
            }

            return result;
        }

        /**
         * Tops up each non-defending player in seat order, starting at the attacker, and waits for
         * each one to unlock before moving to the next. The defender goes last, and then control
         * passes to the UI thread.
         */
        public void run() {
            Log.d("Player", "refillThread started");

            if (!pack.isEmpty()) {
                // With no attacker yet (the first deal of a game), dealing starts at seat 0. An
                // attacker no longer in currentPlayers falls back to the first local player's
                // seat.
                int index = attackPlayer == null ? 0 : currentPlayers.indexOf(attackPlayer);
                if (index == -1) {
                    index = currentPlayers.indexOf(getFirstLocalPlayer());
                }
                // Allows one visit per seat; the defender's visit is counted but skipped.
                int counter = currentPlayers.size();

                // Computed once up front, so every share comes from the same pack count. Entries
                // are looked up through indexOf, not through the loop index, which has already
                // moved on.
                List<Integer> cardCountRefillArray = calculateCardCountArray();

                while (counter > 0) {
                    // Stops between players when startNewGame or destroy asks it to.
                    if (mustStop) return;
                    if (index == currentPlayers.size()) index = 0;

                    Player player = currentPlayers.get(index);
                    counter--;
                    index++;
                    if (player.equals(defencePlayer)) continue;

                    // The lock is set before drawing. ThrowThread waits for it to clear, so the
                    // join below holds this thread until then.
                    player.setLocked(true);

                    activePlayer = player;
                    player.refillCards(cardCountRefillArray.get(currentPlayers.indexOf(player)));

                    ThrowThread throwThread = new ThrowThread(player);
                    // Daemon, so a waiting thread does not keep the process alive.
                    throwThread.setDaemon(true);
                    throwThread.start();

                    try {
                        throwThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                if (defencePlayer != null) {
                    // The defender draws last, using the no-argument refillCards rather than a
                    // computed share.
                    if (defencePlayer.getCardsCount() < 6 ) {
                        defencePlayer.setLocked(true);
                        activePlayer = defencePlayer;
                        defencePlayer.refillCards();

                        ThrowThread throwThread = new ThrowThread(defencePlayer);
                        // run() is called directly, so the wait happens on this refill thread
                        // itself. The join below then returns at once, because that thread object
                        // was never started.
                        throwThread.run();
                        try {
                            throwThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        Log.d("Playerr", "refillThread finished");
                    }
                }
            }

            // The next con is chosen on the UI thread, also when the pack was empty and nothing
            // was dealt.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A refill of the game before, posted while "Try again" ran, does nothing
                    if (mustStop || refillThread != RefillThread.this) return;

                    checkWinnerPlayers();
                    // conCount is 0 only until the first con of a game finishes, so the opening
                    // attacker is picked by the last game's loser or by lowest trump.
                    if (conCount == 0) {
                        defineFirstAttackPlayers();
                    } else {
                        defineAttackPlayer();
                    }
                    tryStartNewCon();
                }
            });
        }
    }

    /**
     * Player whose input is awaited; cardClicked forwards clicks to it.
     */
    private Player activePlayer;
    /**
     * winner and loser are not cleared by startNewGame; defineFirstAttackPlayers reads them and
     * then clears them.
     */
    private Player loser;
    private Player winner;

    private Player attackPlayer;
    private Player defencePlayer;
    /**
     * Player currently throwing in; at the start of each con it equals attackPlayer.
     */
    private Player throwPlayer;
    private Player firstPlayer;

    private GameField mGameField;

    private Pack pack;
    private Stock stock;

    private int aiLevel;
    private int rules;
    private int botCount;
    private int playerCount;

    private GameActivity mActivity;
    private InterfaceController interfaceController;
    /**
     * Number of cons finished in this game; 0 selects the opening-attacker rule in the refill
     * callback.
     */
    private int conCount = 0;
    private RefillThread refillThread;

    /**
     * Null before any Dealer is built and after destroy.
     */
    public static Dealer getInstance() {
        return self;
    }

    boolean canBeForward() {
        return canBeForward;
    }

    boolean isForwardChecked() {
        return interfaceController.isForwardChecked();
    }

    /**
     * Both getters return the live lists, so callers see, and can change, the dealer's own state.
     */
    public List<Player> getPlayers() {
        return playersList;
    }

    public List<Player> getCurrentPlayers() {
        return currentPlayers;
    }

    /**
     * Registers the new instance with the interface and animation controllers, and as an observer
     * of the game field and stock alongside them. Players are added later by setGameRules.
     */
    public Dealer(GameActivity activity, GameField gamefield, Pack pack, Stock stock, int aiLevel) {

        mGameField = gamefield;
        this.pack = pack;
        this.stock = stock;
        this.aiLevel = aiLevel;

        interfaceController = InterfaceController.getInstance();
        interfaceController.setDealer(this);

        AnimationController animationController = AnimationController.getInstance();
        animationController.setDealer(this);

        mActivity = activity;
        self = this;

        gamefield.registerObserver(animationController);
        gamefield.registerObserver(interfaceController);
        gamefield.registerObserver(this);

        stock.registerObserver(animationController);
        stock.registerObserver(interfaceController);
        stock.registerObserver(this);
    }

    /**
     * A click goes to whichever player is active at that moment. activePlayer is null from
     * startNewGame until the refill thread sets it.
     */
    public void cardClicked(Card card) {
        activePlayer.cardSelected(card);
    }

    public Player getWinner() {
        return winner;
    }

    public Player getActivePlayer() {
        return activePlayer;
    }

    Player getDefencePlayer() {
        return defencePlayer;
    }

    public Pack getPack() {
        return pack;
    }

    public int getRules() {
        return rules;
    }

    /**
     * Expects at least four entries, in the order bot count, player count, rules, AI level.
     */
    public void setGameRules(int[] params) {
        setGameRules(params[0], params[1], params[2], params[3]);
    }

    /**
     * The name comes from the "playerName" setting, defaulting to the player string followed by "
     * 1".
     */
    public void refreshFirstPlayerName() {
        if (firstPlayer != null)
            firstPlayer.setName(SettingsClass.getString("playerName", mActivity.getString(R.string.player) + " 1"));
    }

    /**
     * Counts local players only: more than one means a hot-seat game, exactly one means a game
     * against bots.
     */
    private boolean isMultiplayer() {
        return playerCount > 1;
    }

    private boolean isSinglePlayer() {
        return playerCount == 1;
    }

    /**
     * Rebuilds the table with bots first, then local players, so without shuffling the single
     * local player sits last in seat order. Only a game with several local players is shuffled.
     * currentPlayers is reset to the full seat list.
     */
    public void setGameRules(int botCount, int playerCount, int rules, int aiLevel) {
        playersList.clear();

        this.aiLevel = aiLevel;
        this.botCount = botCount;
        this.playerCount = playerCount;

        for (int i = 0; i < botCount; i++) {
            addBot();
        }

        for (int i = 0; i < playerCount; i++) {
            addLocalPlayer(new PlayerLocal(mGameField, mActivity.getString(R.string.player) + " " + (i + 1), R.drawable.ava_m_1));
        }

        // Taken before the shuffle, so firstPlayer is the first local player created, the one
        // named with 1.
        firstPlayer = getFirstLocalPlayer();
        refreshFirstPlayerName();

        if (isMultiplayer()) {
            Collections.shuffle(playersList);
        }

        this.rules = rules;

        currentPlayers.clear();
        currentPlayers.addAll(playersList);

        interfaceController.initializePlayers();
    }

    /**
     * nextInt(3) yields only 0, 1 or 2, so one of three avatars per gender is always chosen and
     * the default branches are never taken.
     */
    private int getAvatarId(boolean isMale, Random rnd) {
        int result = 0;
        if (isMale) {
            int index = rnd.nextInt(3);
            switch (index) {
                case 0:
                    result = R.drawable.ava_m_1;
                    break;
                case 1:
                    result = R.drawable.ava_m_2;
                    break;
                case 2:
                    result = R.drawable.ava_m_3;
                    break;
                default:
                    break;
            }
        } else {
            int index = rnd.nextInt(3);
            switch (index) {
                case 0:
                    result = R.drawable.ava_f_1;
                    break;
                case 1:
                    result = R.drawable.ava_f_2;
                    break;
                case 2:
                    result = R.drawable.ava_f_3;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    int getAiLevel() {
        return aiLevel;
    }

    /**
     * Each bot gets its own Random and its name is drawn independently, so two bots can share a
     * name.
     */
    private void addBot() {
        Random rnd = new Random();
        boolean isMale = rnd.nextBoolean();

        String[] names;
        if (isMale) {
            names = mActivity.getResources().getStringArray(R.array.male_names);
        } else {
            names = mActivity.getResources().getStringArray(R.array.female_names);
        }
        int i = rnd.nextInt(names.length);
        String name = names[i];

        playersList.add(new PlayerBot(mGameField, name, getAvatarId(isMale, rnd)));
    }

    public int getPlayersCount() {
        return currentPlayers.size();
    }

    private void addLocalPlayer(Player player) {
        playersList.add(player);
    }

    /**
     * The current defender becomes the thrower and the next seat in play defends; defencePlayer
     * must already be set.
     */
    void movePlayersForward() {
        throwPlayer = defencePlayer;
        defencePlayer = getNextPlayer(defencePlayer);
    }

    /**
     * checkWin shows the end dialogs itself, so the only job left here is starting the next con.
     */
    private void tryStartNewCon() {
        if (!checkWin()) {
            startNewCon();
        }
    }

    /**
     * Picks the next attacker after a con: the last defender, or the first seat after it that
     * still has cards. A defender who took cannot attack next, so the seat after it attacks.
     * Example: seats A, B, C, with B defending and taking: B is skipped, C attacks and A defends.
     * This runs after checkWinnerPlayers, so the old defender may already be out of
     * currentPlayers; getNextPlayer then walks seat order.
     */
    private void defineAttackPlayer() {
        Player nextAttackPlayer = defencePlayer;
        while (nextAttackPlayer.getCardsCount() == 0) {
            nextAttackPlayer = getNextPlayer(nextAttackPlayer);
        }
        attackPlayer = nextAttackPlayer;

        if (defencePlayer.isTake() && attackPlayer.equals(defencePlayer)) {
            attackPlayer = getNextPlayer(attackPlayer);
        }

        defencePlayer.setTake(false);

        throwPlayer = attackPlayer;
        defencePlayer = getNextPlayer(attackPlayer);
        defencePlayer.resetDefenceCardCount();
    }

    /**
     * Resets the table for another deal with the same players. winner and loser survive this reset
     * so that defineFirstAttackPlayers can choose the opening attack from them.
     */
    public void startNewGame() {
        // The game before stops first: its refill thread ends, and clearCards() and
        // resetGamefield() drop its delayed tasks
        mustStop = true;
        if (refillThread != null) {
            try {
                // The join waits for the old refill loop to notice mustStop. The flag may only be
                // cleared afterwards; otherwise the old loop would keep running.
                refillThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mustStop = false;

        stock.clearStock();

        for (Player player : playersList) {
            player.clearCards();
        }

        pack.newPack();

        defencePlayer = null;
        activePlayer = null;
        attackPlayer = null;
        throwPlayer = null;
        gameOver = false;

        currentPlayers.clear();
        currentPlayers.addAll(playersList);

        interfaceController.initializePlayerPositions(getFirstLocalPlayer(), false);
        // conCount of 0 makes the next refill pick the opening attacker with
        // defineFirstAttackPlayers.
        conCount = 0;

        mGameField.resetGamefield();
    }

    /**
     * canBeForward is restored for every con. Message 29 goes to the interface controller with no
     * player before the attack starts.
     */
    private void startNewCon() {
        Log.d("Player", "Start new con");
        canBeForward = true;
        interfaceController.update(null, 29);
        conAttack();
    }

    /**
     * After a game with a winner, the seat before the last loser opens, and both fields are then
     * cleared. A null loser makes getPrevPlayer fall back to the first local player.
     */
    private void defineFirstAttackPlayers() {
        if (winner != null) {
            attackPlayer = getPrevPlayer(loser);
            winner = null;
            loser = null;
        } else {
            attackPlayer = null;
            Card minCard = null;
            boolean isFirstTime = true;

            // The player with the lowest trump attacks; if nobody has a trump, everyone draws one more card
            do {
                attackPlayer = null;
                minCard = null;

                for (Player player : currentPlayers) {
                    // Every pass after the first gives each player one more card before checking
                    // again, so the loop runs until someone holds a trump.
                    if (!isFirstTime) {
                        player.takeMoreCards(1);
                    }
                    Card lowestTrump = player.getLowestTrump();
                    if (lowestTrump != null) {
                        // Lower weight wins; e.g. trumps weighing 8 and 5 give the attack to the
                        // holder of the 5. On a tie, the player earlier in currentPlayers keeps
                        // the attack.
                        if (minCard == null || minCard.getWeight() > lowestTrump.getWeight()) {
                            minCard = lowestTrump;
                            attackPlayer = player;
                        }
                    }
                }
                isFirstTime = false;
            } while (attackPlayer == null);
        }

        throwPlayer = attackPlayer;
        defencePlayer = getNextPlayer(attackPlayer);
        defencePlayer.resetDefenceCardCount();
    }

    /**
     * A player not found in currentPlayers (one who has left the table) is followed by the next
     * player still in it, in the seat order of playersList.
     */
    Player getNextPlayer(Player player) {

        int i = currentPlayers.indexOf(player);

        if (i == -1) {
            int seat = playersList.indexOf(player);
            // Example: seats A, B, C, D with B gone: the next player after B is C, and the next
            // after D wraps to A. If no other seat is still in play, i stays -1 and the code below
            // returns currentPlayers.get(0).
            for (int k = 1; k < playersList.size(); k++) {
                Player next = playersList.get((seat + k) % playersList.size());
                if (currentPlayers.contains(next)) return next;
            }
        }

        if (i == currentPlayers.size() - 1) {
            return currentPlayers.get(0);
        } else {
            return currentPlayers.get(i + 1);
        }
    }

    /**
     * Unlike getNextPlayer, a player who is out of play yields the first local player, not a seat
     * neighbour.
     */
    private Player getPrevPlayer(Player player) {

        int i = currentPlayers.indexOf(player);

        if (i == -1) return getFirstLocalPlayer();

        if (i == 0) {
            return currentPlayers.get(currentPlayers.size() - 1);
        } else {
            return currentPlayers.get(i - 1);
        }
    }

    /**
     * Ends the con by calling finishCon itself, so callers only need to return when it gives true.
     * The throw-in limit is 5 cards while the stock is empty and 6 once it holds cards.
     */
    private boolean checkFinishCon() {
        boolean finished = false;

        finished |= mGameField.getThrownCount() == 5 && Stock.getInstance().isEmpty();
        finished |= mGameField.getThrownCount() == 6 && !Stock.getInstance().isEmpty();

        Log.d("Dealer", "Attack cards = " + mGameField.getAttackCardsCount() + " defenceCards = " + defencePlayer.getDefenceCardCount());

        // While the defender takes, the con also ends once the attack cards reach the defender's
        // defence card count, e.g. 3 of 3.
        if (defencePlayer.isTake()) {
            finished |= !(mGameField.getAttackCardsCount() < defencePlayer.getDefenceCardCount());
        }

        if (finished) {
            finishCon();
        }

        return finished;
    }

    /**
     * Searches playersList, so seat order decides, and players already out of play are still
     * found.
     */
    private Player getFirstLocalPlayer() {

        for (Player player : playersList) {
            if (player instanceof PlayerLocal) return player;
        }

        return null;
    }

    private Player getFirstBotPlayer() {

        for (Player player : playersList) {
            if (player instanceof PlayerBot) return player;
        }

        return null;
    }

    /**
     * Returns true only when bots exist and no local player is left in play. It then shows the
     * try-again dialog and makes the first bot in seat order the loser; defineFirstAttackPlayers
     * uses that loser when a winner is also set.
     */
    private boolean checkForLocalsThrown() {
        boolean finish = false;
        boolean localExists = false;

        for (Player player : currentPlayers) {
            if (player instanceof PlayerLocal) {
                localExists = true;
            }
        }

        if (!localExists && botCount != 0) {
            if (isSinglePlayer()) {
                // In single player, a bot that emptied its hand first brings up the you_not_lose
                // message; otherwise the local player is recorded as winner.
                if (winner != null && !winner.equals(getFirstLocalPlayer())) {
                    interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.you_not_lose) + " " + mActivity.getString(R.string.try_again));
                } else {
                    winner = getFirstLocalPlayer();
                    interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.you_win) + " " + mActivity.getString(R.string.try_again));
                }
            } else {
                if (winner instanceof PlayerLocal) {
                    interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.winner) + ": " + winner.getName() + " " + mActivity.getString(R.string.try_again));
                } else {
                    interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.you_not_lose) + " " + mActivity.getString(R.string.try_again));
                }
            }
            loser = getFirstBotPlayer();

            finish = true;
        }

        return finish;
    }

    /**
     * Returns true when the game is over. That happens when no local player is left, or when the
     * pack is empty, at most two players remain, and the thrower or the defender has no cards or
     * only one player remains.
     */
    private boolean checkWin() {
        // When checkForLocalsThrown returns true it has already shown its own dialog, and flag
        // stays true.
        boolean flag = true;

        if (!checkForLocalsThrown()) { //game ends once no local player is left in play
            if (pack.isEmpty() && currentPlayers.size() <= 2) {

                if (throwPlayer.getCardsCount() == 0 || defencePlayer.getCardsCount() == 0
                        || currentPlayers.size() == 1) {

                    // Both hands empty is a draw. Otherwise the defender loses when the thrower is
                    // empty; in every other case the thrower loses.
                    if (throwPlayer.getCardsCount() == 0 && defencePlayer.getCardsCount() == 0) {
                        interfaceController.showWinDialog(STATE_DRAW);
                        winner = null;
                        loser = null;
                    } else {
                        if (throwPlayer.getCardsCount() == 0) {
                            loser = defencePlayer;
                        } else {
                            loser = throwPlayer;
                        }

                        // Single player sees a win or a loss, a hot-seat game names its winner.
                        if (isSinglePlayer()) {
                            if (loser instanceof PlayerLocal) {
                                interfaceController.showWinDialog(STATE_LOSE);
                            } else {
                                interfaceController.showWinDialog(STATE_WIN);
                            }
                        } else {
                            interfaceController.showTryAgainDialog(1, mActivity.getString(R.string.winner) + ": " + winner.getName() + " " + mActivity.getString(R.string.try_again));
                        }
                    }

                    // Clears the field into the stock after either ending.
                    mGameField.moveToStock();
                } else {
                    flag = false;
                }
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Hands the turn to throwPlayer. A player with nothing to throw is put in throw mode and
     * reports beaten at once, without waiting for input. Forwarding is disabled during throws.
     */
    private void conThrow() {
        if (checkFinishCon()) return;

        activePlayer = throwPlayer;
        interfaceController.disableForward();

        if (!activePlayer.canThrow()) {
            activePlayer.setThrowMode();
            activePlayer.beaten();

        } else {
            if (activePlayer instanceof PlayerBot) {
                throwPlayer.doThrow();
            } else {
                interfaceController.moveLocalPlayer(throwPlayer, null, Player.MODE_THROW, isMultiplayer());
            }
        }
    }

    /**
     * Bots attack right away, and the interface gets code 10 for the attacker; for a local player,
     * the interface is asked to let them choose a card.
     */
    private void conAttack() {
        interfaceController.disableForward();

        activePlayer = attackPlayer;
        if (activePlayer instanceof PlayerBot) {
            attackPlayer.doAttack();
            interfaceController.update(attackPlayer, 10);

        } else {
            interfaceController.moveLocalPlayer(attackPlayer, null, Player.MODE_ATTACK, isMultiplayer());
        }
    }

    /**
     * Runs only under forward rules. Once a card cannot be forwarded, canBeForward stays false
     * until startNewCon, even if later cards could be forwarded.
     */
    private void checkForwardCheckboxState(Card card) {
        if (getRules() == RULES_FORWARD) {
            if (activePlayer.canForward(card)) {
                interfaceController.enableForward();
            } else {
                interfaceController.disableForward();
                canBeForward = false;
            }
        }
    }

    /**
     * The previous active player waits while the defender answers the card. The forward check runs
     * first, so it updates the control even when the defender then has to take.
     */
    private void conDefence(Card card) {
        activePlayer.doWait();

        activePlayer = defencePlayer;

        checkForwardCheckboxState(card);

        // A defender who cannot beat the card takes it at once, without waiting for input.
        if (!defencePlayer.canDefend(card)) {
            defencePlayer.doDefenceTake(card);
            defencePlayer.take();

        } else {
            if (activePlayer instanceof PlayerBot) {
                defencePlayer.doDefence(card);
                interfaceController.update(activePlayer, 10);

            } else {
                interfaceController.moveLocalPlayer(activePlayer, card, Player.MODE_DEFENCE, isMultiplayer());
            }
        }
    }

    /**
     * Counts the finished con, then either gives the field to the taking defender or moves it to
     * the stock, and resets every player still in play.
     */
    private void finishCon() {
        Log.d("Player", "finishCon");
        conCount++;

        clearPassed();

        if (defencePlayer.isTake()) {
            activePlayer = defencePlayer;
            defencePlayer.doTakeCards();

        } else {
            mGameField.moveToStock();
        }
        for (Player player : currentPlayers) {
            player.doWait();
            player.resetCon();
        }
    }

    /**
     * Creates a new thread each time and keeps it in refillThread, so startNewGame can join it and
     * the UI callback can recognise a stale refill.
     */
    private void canStartRefillCards() {
        Log.i("Player", "canStartRefillCards");
        refillThread = new RefillThread();
        refillThread.setDaemon(true);
        refillThread.start();
    }

    /**
     * Removes players with empty hands from currentPlayers. They stay in playersList, so
     * getNextPlayer can still place them by seat. Removals are collected first because an
     * ArrayList cannot be changed while a for-each loop iterates it.
     */
    private void checkWinnerPlayers() {
        List<Player> needDelete = new ArrayList<Player>();

        for (Player player : currentPlayers) {
            if (player instanceof PlayerBot) player.resetCon();

            if (player.getCardsCount() == 0)
                needDelete.add(player);
        }

        currentPlayers.removeAll(needDelete);
    }

    /**
     * Passed flags mark who was already asked in the throw-in search of message 8; clearing them
     * lets everyone be asked again.
     */
    private void clearPassed() {
        for (Player player : currentPlayers) {
            player.setPassed(false);
        }
    }

    /**
     * Dispatches messages by number and ignores unknown numbers. Cases 0, 1, 2 and 8 first record
     * the sender as winner if it emptied its hand and no winner is set yet, so the first player to
     * finish is the one kept.
     */
    @Override
    public void update(IObservable object, int message) {
        switch (message) {
            case 0: {
                Player player = (Player) object;

                if ((player != null) & (winner == null)) {
                    if (player.getCardsCount() == 0) {
                        winner = player;
                    }
                }

                // Case 0: unless the con is over, the defender answers the card that is still
                // unbeaten.
                if (!checkFinishCon()) {
                    conDefence(mGameField.getNonBeatenCard());
                }

                clearPassed();

                break;
            }

            case 1: {

                Player player = (Player) object;

                if ((player != null) & (winner == null)) {
                    if (player.getCardsCount() == 0) {
                        winner = player;
                    }
                }

                // Case 1: while the defender takes, others keep throwing in; otherwise the
                // defender answers the new card.
                if (defencePlayer.isTake()) {
                    Log.i("Playerr", "MESSAGE_THROW_COMPLETE - conThrow");
                    if (!checkFinishCon()) {
                        conThrow();
                    }

                } else {
                    Log.i("Playerr", "MESSAGE_THROW_COMPLETE - conDefence");
                    conDefence(mGameField.getNonBeatenCard());
                }

                clearPassed();
                break;
            }


            case 2: {

                Player player = (Player) object;

                if ((player != null) & (winner == null)) {
                    if (player.getCardsCount() == 0) {
                        winner = player;
                    }
                }

                // Case 2 rules out forwarding for the rest of this con. An emptied defender ends
                // the con. With no attack cards on the field a throw-in follows; otherwise the
                // unbeaten card is defended.
                player.doWait();
                canBeForward = false;

                if (!checkWin()) {
                    if (defencePlayer.getCardsCount() == 0) {
                        finishCon();
                    } else {
                        if (mGameField.getAttackCardsCount() == 0) {
                            conThrow();
                        } else {
                            conDefence(mGameField.getNonBeatenCard());
                        }
                    }

                    clearPassed();
                }
                break;
            }

            case 8: {
                Player player = (Player) object;

                if ((player != null) & (winner == null)) {
                    if (player.getCardsCount() == 0) {
                        winner = player;
                    }
                }

                // Case 8 looks for the next thrower after the current one is done.
                if (checkFinishCon()) return;

                Player nextPlayer = throwPlayer;

                nextPlayer.doWait();

                // Look for the next player around the table who can still throw in
                int count = currentPlayers.size() + 1;
                boolean playerFound = false;
                while (count > 0) {
                    count--;
                    nextPlayer = getNextPlayer(nextPlayer);

                    if (nextPlayer.equals(defencePlayer) && defencePlayer.isTake()) {
                        nextPlayer.doWait();
                    }

                    playerFound = !nextPlayer.equals(defencePlayer)
                            && nextPlayer.getCardsCount() > 0
                            && !nextPlayer.hasPassed()
                            && nextPlayer.canThrow();

                    // Marked even when found, so that player is not asked twice before clearPassed
                    // runs.
                    nextPlayer.setPassed(true);

                    if (playerFound) break;
                }

                if (count == 0) {
                    Log.wtf("Playerr", "All players thrown, finishing con");
                    finishCon();
                } else {
                    throwPlayer = nextPlayer;
                    Log.wtf("Playerr", "Player " + throwPlayer.getName() + " found for throwing");
                    if (checkFinishCon()) return;
                    conThrow();
                }

                break;
            }

            // Case 23 starts the refill between cons unless the game has ended.
            case 23: {
                if (!checkWin()) {
                    canStartRefillCards();
                }
                break;
            }

            // Case 9: the defender waits while the throw-in goes on.
            case 9: {
                defencePlayer.doWait();
                if (!checkWin())
                    conThrow();
                break;
            }
        }
    }

    /**
     * mustStop ends the background waits and the pending UI callback; self is cleared, so
     * getInstance returns null afterwards.
     */
    public void destroy() {
        mustStop = true;
        self = null;
    }
}
