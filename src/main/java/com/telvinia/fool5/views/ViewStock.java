/*
 * A square container, twice the card height on each side, vertically centred with a quarter-card
 * left margin, that holds the ViewCards making up the stock.
 */
package com.telvinia.fool5.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.telvinia.fool5.models.Card;

public class ViewStock extends RelativeLayout {


    public ViewStock(Context context) {
        super(context);
        LayoutParams lp = new LayoutParams(Card.CARD_HEIGHT *2, Card.CARD_HEIGHT*2);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(Card.CARD_WIDTH/4,0,0,0);
        this.setLayoutParams(lp);

    }

    /**
     * Marks the card as a stock card and detaches it from any earlier container before adding it,
     * since a view can have only one parent.
     */
    public void addCardToStock(ViewCard vCard) {
        vCard.setViewState(ViewCard.STATE_STOCK);
        ViewCard.removeParent(vCard);
        addView(vCard);
    }

    public void clearCards() {
        removeAllViews();
    }
}
