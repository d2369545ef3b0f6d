package com.telvinia.fool5;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

public class StartActivityTest extends GameTestBase {

    @Test
    public void opensMainMenu() {
        StartActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMain1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMain2).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llSingleMode).getVisibility());
        System.out.println("Main menu shows: " + shownButtons(activity.findViewById(R.id.rlGeneral)));
    }

    private static String shownButtons(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof ImageView && view.getContentDescription() != null) {
            return "[" + view.getContentDescription() + "] ";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(shownButtons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }
}
