/*
 * Mirrors the game models on screen as an observer of players, cards, the pack and the stock:
 * update turns each message key into view changes, while callers use the public methods to start
 * levels, seat players, hand turns to local players and end games. Card views live in one map for
 * the whole game, made on first request and dropped only when a new pack arrives, and the
 * animation controller moves those same views. setDealer and setAnimationController must be called
 * before initializePlayers, and initializePlayers before any player message, since update looks
 * views up in mViewPlayers.
 */
package com.telvinia.fool5.controllers;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvinia.fool5.GameActivity;
import com.telvinia.fool5.MyDialog;
import com.telvinia.fool5.MyStaff;
import com.telvinia.fool5.R;
import com.telvinia.fool5.database.LevelsProvider;
import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;
import com.telvinia.fool5.models.Card;
import com.telvinia.fool5.models.Dealer;
import com.telvinia.fool5.models.Pack;
import com.telvinia.fool5.models.Player;
import com.telvinia.fool5.models.PlayerLocal;
import com.telvinia.fool5.models.Stock;
import com.telvinia.fool5.views.ViewCard;
import com.telvinia.fool5.views.ViewPlayer;
import com.telvinia.fool5.views.ViewStock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the game screen true to the models: players, hands, pack, field and stock, the forward
 * check box, the take and pass control, the hot-seat hand-over and the result dialogs.
 */
public class InterfaceController implements IObserver {
    /**
     * Short aliases of RelativeLayout rules, combined in SEAT_RULES below.
     */
    private static final int LEFT = RelativeLayout.ALIGN_PARENT_LEFT, RIGHT = RelativeLayout.ALIGN_PARENT_RIGHT,
            TOP = RelativeLayout.ALIGN_PARENT_TOP, MIDDLE = RelativeLayout.CENTER_VERTICAL,
            CENTER = RelativeLayout.CENTER_HORIZONTAL;
    /**
     * Rule pairs for the five seats another player can take, indexed 0 to 4 from left middle round
     * to right middle; SEATS holds these indices.
     */
    private static final int[][] SEAT_RULES = {{LEFT, MIDDLE}, {LEFT, TOP}, {CENTER, TOP}, {RIGHT, TOP},
            {RIGHT, MIDDLE}};
    // Seats of the other players, clockwise from the bottom, by how many they are
    private static final int[][] SEATS = {{2}, {1, 3}, {1, 2, 3}, {0, 1, 3, 4}, {0, 1, 2, 3, 4}};

    /**
     * The last controller built, handed out by getInstance; each new one replaces it.
     */
    private static InterfaceController self;
    private GameActivity mActivity;
    private Dealer mDealer;
    private AnimationController mAnimationController;
    private int mCurrentLevel;
    private RelativeLayout mTable;
    private CheckBox mChbForward;
    private Button mBtnAction;
    private Player mActionPlayer; //local player whose take or pass control shows
    /**
     * True while the action button means take, false while it means pass.
     */
    private boolean mActionTake;
    private Player mShownPlayer; //local player whose hand the device shows
    /**
     * One view per card for the whole game; see getViewCard.
     */
    private Map<Card, ViewCard> mViewCards = new HashMap<>();
    private Map<Player, ViewPlayer> mViewPlayers = new HashMap<>();
    /**
     * Cards on the field in the order they arrived; refreshField lays them out from this order.
     */
    private List<Card> mFieldCards = new ArrayList<>();
    private RelativeLayout mField;
    private RelativeLayout mPackLayout;
    private ImageView mIvPack;
    private TextView mTvPack;
    private ViewStock mViewStock;

    /**
     * Builds the fixed table views once: the stock view, the centred field and, at the right edge,
     * the pack layout holding the back image with the count over it.
     */
    public InterfaceController(GameActivity activity) {
        self = this;
        mActivity = activity;
        mTable = activity.findViewById(R.id.llGameMain);
        mChbForward = activity.findViewById(R.id.chbForward);
        mBtnAction = activity.findViewById(R.id.btnGameAction);
        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is read before hideAction, which sets mActionPlayer to null.
                Player player = mActionPlayer;
                hideAction();
                if (mActionTake) {
                    player.take();
                } else {
                    player.beaten();
                }
            }
        });

        mViewStock = new ViewStock(activity);
        mTable.addView(mViewStock);

        mField = new RelativeLayout(activity);
        // Room for six attack slots a step apart plus the third of a card that a covering card is
        // shifted right; with CARD_WIDTH 80 the step is 100 and the width 626. The height leaves
        // room for a covering card shifted down a third.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fieldStep() * 6 + Card.CARD_WIDTH / 3,
                Card.CARD_HEIGHT * 4 / 3);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTable.addView(mField, lp);

        mPackLayout = new RelativeLayout(activity);
        // Twice a card wide: the back image sits in the right half, and the card placed at 0, 0 on
        // a new pack lies in the left half beside it.
        lp = new RelativeLayout.LayoutParams(Card.CARD_WIDTH * 2, Card.CARD_HEIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 0, Card.CARD_WIDTH / 4, 0);
        mTable.addView(mPackLayout, lp);
        mIvPack = new ImageView(activity);
        mIvPack.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new RelativeLayout.LayoutParams(Card.CARD_WIDTH, Card.CARD_HEIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mPackLayout.addView(mIvPack, lp);
        mTvPack = new TextView(activity);
        mTvPack.setTextColor(Color.WHITE);
        mTvPack.setTypeface(MyStaff.getTypefaceBold());
        mTvPack.setGravity(Gravity.CENTER);
        // A copy of the image's params, so the count is laid over the back image at the same size.
        mPackLayout.addView(mTvPack, new RelativeLayout.LayoutParams(lp));
    }

    public static InterfaceController getInstance() {
        return self;
    }

    public void setAnimationController(AnimationController animationController) {
        mAnimationController = animationController;
    }

    public void setDealer(Dealer dealer) {
        mDealer = dealer;
    }

    public void setCurrentLevel(int level) {
        mCurrentLevel = level;
    }

    /**
     * A level above 0 takes its bots, AI level and rules from its number: every five levels one
     * more bot, and within them the AI grows and the last two play the forward rules
     */
    public void startNewLevel(int level, int botsCount, int localPlayersCount, int rules, int aiLevel) {
        // Level 8 gives step 2, two bots, AI level 2 * 3 / 5 = 1 and normal rules; level 10 gives
        // step 4, two bots, AI level 2 and forward rules. Levels 0 and below keep the passed
        // values.
        if (level > 0) {
            int step = (level - 1) % 5;
            botsCount = 1 + (level - 1) / 5;
            localPlayersCount = 1;
            aiLevel = step * 3 / 5;
            rules = step > 2 ? Dealer.RULES_FORWARD : Dealer.RULES_NORMAL;
        }
        mDealer.setGameRules(botsCount, localPlayersCount, rules, aiLevel);
        mDealer.startNewGame();
    }

    /**
     * One view a player; both controllers and then the dealer hear every player
     */
    public void initializePlayers() {
        // Views from an earlier game are taken off the table before new ones are made.
        for (ViewPlayer viewPlayer : mViewPlayers.values()) {
            mTable.removeView(viewPlayer);
        }
        mViewPlayers.clear();
        for (Player player : mDealer.getPlayers()) {
            ViewPlayer viewPlayer = new ViewPlayer(mActivity);
            viewPlayer.initialize(this, player);
            mTable.addView(viewPlayer, viewPlayer.getBaseLayoutParams());
            mViewPlayers.put(player, viewPlayer);
            // Both controllers must have been set by now, since each is registered as an observer
            // here.
            player.registerObserver(mAnimationController);
            player.registerObserver(this);
            player.registerObserver(mDealer);
        }
    }

    /**
     * Seats the local player at the bottom, its cards face up unless hidden, and the others
     * around the table in turn order with their cards face down
     */
    public void initializePlayerPositions(Player player, boolean hidden) {
        mShownPlayer = player;
        List<Player> players = mDealer.getPlayers();
        int self = players.indexOf(player);
        int others = players.size() - 1;
        // With four players others is 3, so SEATS[2] = {1, 2, 3}: the next player in turn sits
        // left top, the one after centre top, the last right top.
        for (int i = 1; i <= others; i++) {
            ViewPlayer viewPlayer = mViewPlayers.get(players.get((self + i) % players.size()));
            RelativeLayout.LayoutParams lp = viewPlayer.getBaseLayoutParams();
            for (int rule : SEAT_RULES[SEATS[others - 1][i - 1]]) {
                lp.addRule(rule);
            }
            viewPlayer.setLayoutParams(lp);
            viewPlayer.setSelfMode(false);
        }
        ViewPlayer viewPlayer = mViewPlayers.get(player);
        RelativeLayout.LayoutParams lp = viewPlayer.getBaseLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewPlayer.setLayoutParams(lp);
        // hidden keeps even this hand face down, as while the device passes to the next hot-seat
        // player.
        viewPlayer.setSelfMode(!hidden);
    }

    /**
     * A local player's turn: in a hot-seat game the device goes to that player first
     *
     * @param mode 1 attack, 2 throw-in, 3 defence
     */
    public void moveLocalPlayer(final Player player, final Card card, final int mode, boolean isMultiplayer) {
        // Only a hot-seat game with another local player due changes the seat; otherwise the turn
        // starts at once.
        if (isMultiplayer && player != mShownPlayer) {
            // The new player's hand stays face down until that player confirms the dialog; then it
            // turns up and the turn begins.
            initializePlayerPositions(player, true);
            MyDialog.createDialog(mActivity)
                    .setTitle("")
                    .setMessage("")
                    .setRunnable(new Runnable() {
                        @Override
                        public void run() {
                            initializePlayerPositions(player, false);
                            startTurn(player, card, mode);
                        }
                    })
                    .showDialog(player.getName());
        } else {
            startTurn(player, card, mode);
        }
    }

    private void startTurn(Player player, Card card, int mode) {
        // mode picks the player method; defence also gets the card to beat.
        switch (mode) {
            case Player.MODE_ATTACK:
                player.doAttack();
                break;
            case Player.MODE_THROW:
                player.doThrow();
                break;
            case Player.MODE_DEFENCE:
                player.doDefence(card);
                break;
        }
    }

    public boolean isForwardChecked() {
        return mChbForward.isChecked();
    }

    /**
     * The forward box is offered only when the active player is local; for a bot it is unchecked
     * and disabled.
     */
    public void enableForward() {
        if (mDealer.getActivePlayer().isBot()) {
            disableForward();
        } else {
            mChbForward.setEnabled(true);
        }
    }

    public void disableForward() {
        // Unchecked first, so a forward chosen earlier is not read by isForwardChecked once the
        // box is locked.
        mChbForward.setChecked(false);
        mChbForward.setEnabled(false);
    }

    public void showWinDialog(int state) {
        // Any state other than win or draw shows the loss text.
        int text = state == Dealer.STATE_WIN ? R.string.you_win
                : state == Dealer.STATE_DRAW ? R.string.draw : R.string.you_lose;
        showTryAgainDialog(state, mActivity.getString(text));
    }

    /**
     * Ends the game: a result that is no loss counts for the level, then the dialog offers the
     * menu or a new game
     */
    public void showTryAgainDialog(int state, String text) {
        // The game is marked over and the action button hidden before the dialog, so no take or
        // pass follows the result.
        mDealer.setGameOver();
        hideAction();
        // Level games only: a draw gives 1 star, a local winner 3, any other non-loss 2. Levels
        // unlock one ahead: winning level 4 with maxLevel 4 stores 5, while replaying level 2
        // leaves it.
        if (mCurrentLevel > 0 && state != Dealer.STATE_LOSE) {
            int stars = state == Dealer.STATE_DRAW ? 1 : mDealer.getWinner() instanceof PlayerLocal ? 3 : 2;
            LevelsProvider.getInstance().setStarsForLevel(mActivity, mCurrentLevel, stars);
            if (SettingsClass.getInt("maxLevel", 1) <= mCurrentLevel) {
                SettingsClass.setInt("maxLevel", mCurrentLevel + 1);
            }
        }
        // The first runnable goes with the menu button and the second with try again, in the order
        // of the labels.
        MyDialog.createDialog(mActivity)
                .setTitle("")
                .setMessage(text)
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.toMainMenuAction();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        mDealer.startNewGame();
                    }
                })
                .showDialog(mActivity.getString(R.string.to_menu), mActivity.getString(R.string.try_again));
    }

    /**
     * @return the one view of the card, kept for the game
     */
    public ViewCard getViewCard(Card card) {
        // Made on first request and kept until a new pack clears the map, so every caller moves
        // the same view.
        ViewCard viewCard = mViewCards.get(card);
        if (viewCard == null) {
            viewCard = new ViewCard(mActivity, card);
            mViewCards.put(card, viewCard);
        }
        return viewCard;
    }

    ViewPlayer getViewPlayer(Player player) {
        return mViewPlayers.get(player);
    }

    View getFieldView() {
        return mField;
    }

    View getPackView() {
        return mIvPack;
    }

    ViewStock getViewStock() {
        return mViewStock;
    }

    /**
     * Horizontal distance between attack slots: a card and a quarter.
     */
    private int fieldStep() {
        return Card.CARD_WIDTH * 5 / 4;
    }

    private void hideAction() {
        mActionPlayer = null;
        // Clearing the player makes later checks against mActionPlayer in update fail until the
        // button is shown again.
        mBtnAction.setVisibility(View.GONE);
    }

    private void showAction(Player player, boolean take) {
        // Bots get no button; for them mActionPlayer stays as it was.
        if (!player.isBot()) {
            mActionPlayer = player;
            mActionTake = take;
            mBtnAction.setText(take ? R.string.take : R.string.pass);
            mBtnAction.setVisibility(View.VISIBLE);
        }
    }

    private void place(ViewCard viewCard, RelativeLayout parent, int left, int top, int state) {
        // A view can have only one parent, so it is detached from wherever it lies before it joins
        // parent.
        ViewCard.removeParent(viewCard);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Card.CARD_WIDTH, Card.CARD_HEIGHT);
        lp.setMargins(left, top, 0, 0);
        viewCard.setLayoutParams(lp);
        // state is the card's move type, or STATE_HAND for the pack card.
        viewCard.setViewState(state);
        parent.addView(viewCard);
    }

    /**
     * Attack cards side by side, each beating card over the latest attack card still unbeaten
     */
    private void refreshField() {
        // Worked: attack A, beat B, attack C, throw D, beat E. A opens slot 0 and B covers it; C
        // opens slot 1 and D slot 2; E takes lastIndexOf(false) = 2 and covers D, leaving C
        // unbeaten. A beating card with no open slot gets a slot of its own.
        List<Boolean> beaten = new ArrayList<>();
        for (Card card : mFieldCards) {
            int slot = beaten.lastIndexOf(false);
            boolean beat = card.getMoveType() == 3 && slot >= 0;
            if (beat) {
                beaten.set(slot, true);
            } else {
                slot = beaten.size();
                beaten.add(false);
            }
            // A covering card sits a third of a card right and down from the card it beats.
            place(getViewCard(card), mField, slot * fieldStep() + (beat ? Card.CARD_WIDTH / 3 : 0),
                    beat ? Card.CARD_HEIGHT / 3 : 0, card.getMoveType());
        }
    }

    private void refreshPack(Pack pack) {
        int count = pack.getCardsCount();
        // The count is blank at zero, and the back image shows only while more than one card
        // remains.
        mTvPack.setText(count > 0 ? String.valueOf(count) : "");
        mIvPack.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void refreshPlayers() {
        for (ViewPlayer viewPlayer : mViewPlayers.values()) {
            viewPlayer.refreshCardsLayout();
        }
    }

    @Override
    public void update(IObservable object, int message) {
        // Null unless a player sent the message; the cases that use viewPlayer expect a player.
        ViewPlayer viewPlayer = object instanceof Player ? mViewPlayers.get(object) : null;
        switch (message) {
            case 5: //hand or name changed
            case 20: //refill finished
                viewPlayer.refreshName();
                viewPlayer.refreshCardsLayout();
                break;
            case 8: //thrower passes
                viewPlayer.hideStatus();
                break;
            case 9: //defender takes
                hideAction();
                viewPlayer.setTakeMode();
                break;
            case 11: //card drawn from the pack
                refreshPack(mDealer.getPack());
                break;
            case 12: //card leaves the hand for the field
                ((Card) object).setShirt(false);
                break;
            case 13:
                // Defence: a local defender gets the take button.
                viewPlayer.setDefenceMode();
                showAction((Player) object, true);
                break;
            case 14:
                viewPlayer.setAttackMode();
                break;
            case 15:
                viewPlayer.setWaitMode();
                // Hides the button only when it belongs to this player, so another local player's
                // button stays.
                if (object == mActionPlayer) {
                    hideAction();
                }
                break;
            case 16:
                // Throw-in: a local thrower gets the pass button.
                viewPlayer.setThrowMode();
                showAction((Player) object, false);
                break;
            case 17: //new pack: a new game
                // New game: every card view leaves the table and the map is emptied, so later
                // requests build fresh views for the new cards.
                for (ViewCard viewCard : mViewCards.values()) {
                    ViewCard.removeParent(viewCard);
                }
                mViewCards.clear();
                mFieldCards.clear();
                mViewStock.clearCards();
                hideAction();
                Pack pack = (Pack) object;
                mIvPack.setImageBitmap(MyStaff.getCardDrawer().getShirt());
                // The pack's card at index 0 is placed in the left half of the pack layout.
                place(getViewCard(pack.getCard(0)), mPackLayout, 0, 0, ViewCard.STATE_HAND);
                // Keeps the count last in drawing order, above the card view added just before.
                mTvPack.bringToFront();
                refreshPack(pack);
                break;
            case 21: //card lies on the field
                // The card joins the list before the field is laid out by arrival order, and the
                // hands are redrawn without it.
                mFieldCards.add((Card) object);
                refreshField();
                refreshPlayers();
                break;
            case 23: //field cleared
                // Only the list is emptied; the views themselves are left in place.
                mFieldCards.clear();
                break;
            case 28: //defender forwards
                viewPlayer.setForwardMode();
                break;
            case 29: //new con
                mFieldCards.clear();
                // A new con clears every player's status.
                for (ViewPlayer view : mViewPlayers.values()) {
                    view.hideStatus();
                }
                break;
            case 34: //trump shown to forward
                ((Card) object).setShirt(false);
                // The active player's view shows the trump being passed.
                mViewPlayers.get(mDealer.getActivePlayer()).setPassingTrump();
                break;
            case 35: //trump put back
                refreshPlayers();
                break;
            case 36: //card being sent
                // The sending player's button goes only if it was showing for that player.
                if (object == mActionPlayer) {
                    hideAction();
                }
                break;
            case Stock.MESSAGE_ADDED:
                // The stock takes the card's kept view.
                mViewStock.addCardToStock(getViewCard((Card) object));
                break;
        }
    }
}
