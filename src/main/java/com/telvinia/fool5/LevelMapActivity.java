/*
 * Shows the fifteen-level map. Each level view is found by its numbered id, enabled up to the
 * highest unlocked level, given its star count and made clickable. The map is rebuilt on every
 * resume, so progress from a finished game shows on return. Clicking an unlocked level starts a
 * game for it.
 */
package com.telvinia.fool5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telvinia.fool5.controllers.SettingsClass;
import com.telvinia.fool5.database.LevelsProvider;
import com.telvinia.fool5.views.LevelItem;

public class LevelMapActivity extends Activity {

    public final static int LEVELS_COUNT = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_map);
        ((GlassPlate) findViewById(R.id.gpLevelMap)).setText(R.string.levels);
        ImageView ivBack = findViewById(R.id.ivLevelsBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LevelMapActivity.this.finish();
            }
        });
        MyStaff.setBackgroundFromAssets(LevelMapActivity.this, findViewById(R.id.llRulesMain), "backgrounds/rules_back.png");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLevelMap();
    }

    /**
     * Clicks on locked levels are ignored. An unlocked level starts a game with 36 cards and only
     * the level set, with every other count argument zero.
     */
    View.OnClickListener item_click_listener = new View.OnClickListener() {
        public void onClick(View w) {
            LevelItem item = ((LevelItem) w);
            int maxLevel = SettingsClass.getInt("maxLevel", 1);
            int level = item.getLevel();
            if (level <= maxLevel) {
                MyStaff.startGameActivity(LevelMapActivity.this, 36, 0, 0, 0, 0, level);
            }
        }
    };


    private void refreshLevelMap() {
        SettingsClass.initialize(this);
        int maxLevel = SettingsClass.getInt("maxLevel", 1);
        for (int i = 1; i <= LEVELS_COUNT; i++) {
            // Resolves the ids levelItem1 to levelItem15 by name, so the layout must define each
            // one.
            int id = getResources().getIdentifier("levelItem" + i, "id", getPackageName());
            LevelItem level = findViewById(id);
            level.setLevelEnabled(i <= maxLevel);
            level.setLevel(i);
            level.setOnClickListener(item_click_listener);
            level.setStarsCount(LevelsProvider.getInstance().getStarsForLevel(this, i));
        }
    }
}
