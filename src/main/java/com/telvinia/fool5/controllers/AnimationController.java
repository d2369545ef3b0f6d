package com.telvinia.fool5.controllers;

import android.view.View;
import android.widget.RelativeLayout;

import com.telvinia.fool5.GameActivity;
import com.telvinia.fool5.R;
import com.telvinia.fool5.interfaces.IObservable;
import com.telvinia.fool5.interfaces.IObserver;
import com.telvinia.fool5.models.Card;
import com.telvinia.fool5.models.Dealer;
import com.telvinia.fool5.views.ViewCard;

/**
 * Moves the card views across the table in step with the models: each move ends within the
 * 370 ms after which the models put the card in its next place
 */
public class AnimationController implements IObserver {
    private static final int DURATION = 300;
    private static AnimationController self;
    private RelativeLayout mTable;
    private InterfaceController mInterfaceController;
    private Dealer mDealer;

    public AnimationController(GameActivity activity) {
        self = this;
        mTable = activity.findViewById(R.id.llGameMain);
    }

    public static AnimationController getInstance() {
        return self;
    }

    public void setInterfaceController(InterfaceController interfaceController) {
        mInterfaceController = interfaceController;
    }

    public void setDealer(Dealer dealer) {
        mDealer = dealer;
    }

    @Override
    public void update(IObservable object, int message) {
        switch (message) {
            case 18: //from the pack to the hand
            case 31: //from the field to the taker's hand
                moveCard((Card) object, mInterfaceController.getViewPlayer(mDealer.getActivePlayer()));
                break;
            case 12: //from the hand to the field
                moveCard((Card) object, mInterfaceController.getFieldView());
                break;
            case 22: //from the field to the stock
                moveCard((Card) object, mInterfaceController.getViewStock());
                break;
            case 34: //trump shown to forward
                mInterfaceController.getViewCard((Card) object).animate()
                        .translationY(-Card.CARD_HEIGHT / 2f).setDuration(DURATION);
                break;
            case 35: //trump put back
                mInterfaceController.getViewCard((Card) object).animate().translationY(0).setDuration(DURATION);
                break;
        }
    }

    /**
     * Lifts the card view onto the table where it stands now (a card not on show starts at the
     * pack) and slides it to the target
     */
    private void moveCard(Card card, View target) {
        ViewCard viewCard = mInterfaceController.getViewCard(card);
        int[] from = locate(viewCard.getParent() != null ? viewCard : mInterfaceController.getPackView());
        int[] to = locate(target);
        ViewCard.removeParent(viewCard);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Card.CARD_WIDTH, Card.CARD_HEIGHT);
        lp.setMargins(from[0], from[1], 0, 0);
        viewCard.setLayoutParams(lp);
        viewCard.setTranslationX(0);
        viewCard.setTranslationY(0);
        mTable.addView(viewCard);
        viewCard.animate().translationX(to[0] - from[0]).translationY(to[1] - from[1]).setDuration(DURATION);
    }

    private int[] locate(View view) {
        int[] location = new int[2];
        int[] table = new int[2];
        view.getLocationInWindow(location);
        mTable.getLocationInWindow(table);
        return new int[]{location[0] - table[0], location[1] - table[1]};
    }
}
