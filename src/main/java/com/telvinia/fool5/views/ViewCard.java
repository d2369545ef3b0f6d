/*
 * Draws one card as an image, showing its back when the card is face down or lies in the stock and
 * its face otherwise, and redraws whenever the card notifies it. A click reaches the dealer only
 * for a clickable card in the active player's hand that the player may select. setViewState clears
 * any animation offset and centres a stock card in its parent.
 */
package com.telvinia.fool5.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvinia.fool5.MyStaff;
import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;
import com.telvinia.fool5.models.Card;
import com.telvinia.fool5.models.Dealer;
import com.telvinia.fool5.models.Player;

/**
 * The view of one card: its face or its back, as the card says
 */
@SuppressLint("ViewConstructor")
public class ViewCard extends ImageView implements IObserver {
    public static final int STATE_HAND = 0;
    public static final int STATE_STOCK = 5;

    private Card mCard;
    private int mState = STATE_HAND;

    public ViewCard(Context context, final Card card) {
        super(context);
        mCard = card;
        setScaleType(ScaleType.FIT_XY);
        setLayoutParams(new RelativeLayout.LayoutParams(Card.CARD_WIDTH, Card.CARD_HEIGHT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Player player = Dealer.getInstance().getActivePlayer();
                // With no active player, or a card outside that player's hand, the click does
                // nothing.
                if (mCard.isClickable() && player != null && player.getCards().contains(mCard)
                        && player.canSelectCard(mCard)) {
                    Dealer.getInstance().cardClicked(mCard);
                }
            }
        });
        // Registering ties the view to the card, so a change between face and back redraws it;
        // refresh then sets the first image.
        card.registerObserver(this);
        refresh();
    }

    /**
     * @param state 0 in a hand, 5 in the stock, the card's move type on the field
     */
    public void setViewState(int state) {
        mState = state;
        // Wherever it is put, the card stands where its layout says, not where an animation left it
        animate().cancel();
        setTranslationX(0);
        setTranslationY(0);
        // Only the stock gets new layout params; other states keep the ones set before.
        if (state == STATE_STOCK) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Card.CARD_WIDTH, Card.CARD_HEIGHT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(lp);
        }
        refresh();
    }

    private void refresh() {
        boolean back = mCard.isShirt() || mState == STATE_STOCK;
        setImageBitmap(back ? MyStaff.getCardDrawer().getShirt() : MyStaff.getCardDrawer().getFace(mCard));
    }

    @Override
    public void update(IObservable object, int message) {
        refresh();
    }

    public static void removeParent(ViewCard viewCard) {
        // A view with no parent is left alone; removeView assumes the parent is a ViewGroup.
        if (viewCard.getParent() != null) {
            ((ViewGroup) viewCard.getParent()).removeView(viewCard);
        }
    }
}
