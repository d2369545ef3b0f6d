/*
 * Opens the settings screen from the start screen and turns sound off, picks hard difficulty and
 * types a name. It then leaves through the back icon and checks that a newly opened settings
 * screen shows the same choices.
 */
package com.telvinia.fool5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.telvinia.fool5.controllers.SettingsClass;

import org.junit.Test;

public class SettingsActivityTest extends GameTestBase {

    @Test
    public void keepsChosenSettings() {
        StartActivity start = launch();
        click(start, R.id.ivSettings);
        Activity settings = next(start);
        click(settings, R.id.rbSoundOff);
        click(settings, R.id.rbHard);
        ((EditText) settings.findViewById(R.id.edtName)).setText("Ann");
        click(settings, R.id.ivSettingsBack);
        assertTrue(settings.isFinishing());
        // Hard difficulty is expected to be stored as "level" 2; the 1 passed in is only the
        // default for a missing value.
        assertEquals(2, SettingsClass.getInt("level", 1));

        click(start, R.id.ivSettings);
        // A fresh settings activity is opened, so the checks below pass only if it reads the
        // stored values back.
        settings = next(start);
        assertTrue(((RadioButton) settings.findViewById(R.id.rbSoundOff)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.rbHard)).isChecked());
        assertEquals("Ann", ((EditText) settings.findViewById(R.id.edtName)).getText().toString());
    }
}
