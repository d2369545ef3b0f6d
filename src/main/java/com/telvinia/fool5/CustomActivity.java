/*
 * Lets the player choose a custom game's local player count, bot count and rules, then starts the
 * game. Both count groups share one listener. It turns any pick into counts that total at most
 * six, re-checks both groups to match, and disables buttons that would conflict. The counts are
 * static, so they survive between visits in the same process. The rules index is saved through
 * SettingsClass and restored on creation.
 */
package com.telvinia.fool5;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvinia.fool5.controllers.SettingsClass;
import com.telvinia.fool5.controllers.SoundClass;

public class CustomActivity extends Activity {
    /**
     * True while the listener re-checks the groups itself, so the callbacks those check calls fire
     * are ignored.
     */
    private boolean needReturn = false;
    private RadioGroup rgMen, rgBots, rgRules;
    private static int localCount = 1;
    private static int botCount = 1;
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            SoundClass.getInstance().playSound(SoundClass.SOUND_CHECKBOX);
            if (!needReturn) {
                deselectAll();
                // In rgMen, index 0 means one local player; in rgBots, the index is the bot count
                // itself, starting at zero.
                int ind = group.indexOfChild(group.findViewById(checkedId));
                if (group.equals(rgMen)) {
                    localCount = ind + 1;
                    // Trim bots so the total stays at most six; for example, three bots and then
                    // picking five players gives min(1, 3) = 1 bot.
                    botCount = Math.min(6 - localCount, botCount);
                } else {
                    botCount = ind;
                    // Trim players the same way; for example, four bots with three players leaves
                    // min(2, 3) = 2. Zero bots with one player becomes two players.
                    localCount = Math.min(6 - botCount, localCount);
                    if (botCount == 0 && localCount == 1) {
                        localCount = 2;
                    }
                }
                needReturn = true;
                rgBots.check(rgBots.getChildAt(botCount).getId());
                rgMen.check(rgMen.getChildAt(localCount - 1).getId());
                needReturn = false;
                checkDisabled();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        SettingsClass.initialize(this);
        ((GlassPlate) findViewById(R.id.gpCustom)).setText(R.string.players);
        rgMen = findViewById(R.id.rgMen);
        rgBots = findViewById(R.id.rgBots);
        rgRules = findViewById(R.id.rgRules);
        rgRules.check(rgRules.getChildAt(SettingsClass.getInt("rules", 0)).getId());
        ImageView ivBack = findViewById(R.id.ivCustomFwd);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules index is saved first because the game is started with the value read
                // back from settings on the next line.
                SettingsClass.setInt("rules", rgRules.indexOfChild(findViewById(rgRules.getCheckedRadioButtonId())));
                MyStaff.startGameActivity(CustomActivity.this, 36, botCount, localCount, SettingsClass.getInt("rules", 0), SettingsClass.getInt("level", 1), 0);
            }
        });
        assignFontAndHeight((LinearLayout) findViewById(R.id.llCustomGeneral));
        rgMen.setOnCheckedChangeListener(mOnCheckedChangeListener);
        rgBots.setOnCheckedChangeListener(mOnCheckedChangeListener);
        MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llCustomGeneral), "backgrounds/rules_back.png");
    }

    private void deselectAll() {
        for (int i = 0; i < rgMen.getChildCount(); i++) {
            rgMen.getChildAt(i).setSelected(false);
        }
        for (int i = 0; i < rgBots.getChildCount(); i++) {
            rgBots.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Enables only the choices that fit the other count: player counts 1 to 6 - botCount, and bot
     * counts 0 to 6 - localCount. A single local player is allowed only when there are bots. Each
     * group needs enough buttons for those indices.
     */
    private void checkDisabled() {
        for (int i = 0; i < rgMen.getChildCount(); i++) {
            rgMen.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < rgBots.getChildCount(); i++) {
            rgBots.getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < 6 - botCount; i++) {
            rgMen.getChildAt(i).setEnabled(true);
        }
        for (int i = 0; i < 6 - localCount + 1; i++) {
            rgBots.getChildAt(i).setEnabled(true);
        }
        rgMen.getChildAt(0).setEnabled(botCount != 0);
    }

    /**
     * Recursively styles every TextView, including the radio buttons; labels longer than four
     * characters also get the bold italic typeface.
     */
    private void assignFontAndHeight(final ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View view = parentView.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = ((TextView) view);
                if (tv.getText().length() > 4) {
                    tv.setTypeface(MyStaff.getTypefaceBoldItalic());
                }
                // Pixel size scales with screen height: a 1080 px screen gives 49 px text and a
                // shadow radius and offset of 49 / 10 = 4.
                int fontHeight = MyStaff.getScreenHeight() / 22;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
                tv.setShadowLayer(fontHeight / 10, fontHeight / 10, fontHeight / 10, Color.BLACK);
            } else if (view instanceof ViewGroup) {
                assignFontAndHeight((ViewGroup) view);
            }
        }
    }
}
