package com.telvinia.fool5;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telvinia.fool5.controllers.InterfaceController;
import com.telvinia.fool5.models.Card;
import com.telvinia.fool5.models.Dealer;
import com.telvinia.fool5.models.Player;
import com.telvinia.fool5.models.PlayerLocal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class GameActivityTest extends GameTestBase {

    private Activity customGame() {
        StartActivity start = launch();
        click(start, R.id.ivMenuSingle);
        click(start, R.id.ivMenuCustomMode);
        return next(start);
    }

    /** The local player plays the first card it may, and takes or passes when it has none. */
    private void playLocal(Activity game) {
        Player player = Dealer.getInstance().getActivePlayer();
        if (player instanceof PlayerLocal) {
            for (Card card : new ArrayList<>(player.getCards())) {
                if (card.isClickable() && player.canSelectCard(card)) {
                    InterfaceController.getInstance().getViewCard(card).performClick();
                    return;
                }
            }
            View action = game.findViewById(R.id.btnGameAction);
            if (action.getVisibility() == View.VISIBLE) {
                action.performClick();
            }
        }
    }

    private String result() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.tvDlgMessage)).getText().toString() : null;
    }

    @Test
    public void playsGameAgainstBotToResult() {
        Activity custom = customGame();
        click(custom, R.id.ivCustomFwd);
        Activity game = next(custom);
        waitFor(() -> {
            playLocal(game);
            return result() != null;
        });
        System.out.println("Result: " + result());
        assertTrue(result().length() > 0);
    }
}
