/*
 * Hosts a game round. It reads the player counts, card count, rules, AI level and level from the
 * launching intent, wires the interface and animation controllers to each other, builds the stock,
 * pack, field and dealer models, and starts the level. The pack reports to both controllers as
 * observers, so both must exist before the models are built. The menu and settings buttons share
 * one click listener, and pause and resume stop and start the game music.
 */
package com.telvinia.fool5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telvinia.fool5.controllers.AnimationController;
import com.telvinia.fool5.controllers.InterfaceController;
import com.telvinia.fool5.controllers.SettingsClass;
import com.telvinia.fool5.controllers.SoundClass;
import com.telvinia.fool5.models.Dealer;
import com.telvinia.fool5.models.GameField;
import com.telvinia.fool5.models.Pack;
import com.telvinia.fool5.models.Stock;

public class GameActivity extends Activity {

    private Dealer dealer;
    /**
     * The menu button asks in a two-button dialog: the left choice returns to the main menu and
     * the right one restarts through the dealer. The dialog is cancelable, so dismissing it does
     * neither. The settings button opens settings flagged as coming from a game.
     */
    View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivGameSettings:
                    Intent intent = new Intent(GameActivity.this, SettingsActivity.class);
                    intent.putExtra("fromGame", true);
                    GameActivity.this.startActivity(intent);
                    break;
                case R.id.ivGameToMenu:
                    GameActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyDialog.createDialog(GameActivity.this)
                                    .setTitle("")
                                    .setMessage("")
                                    .setRunnable(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         toMainMenuAction();
                                                     }
                                                 },
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    dealer.startNewGame();
                                                }
                                            })
                                    .setCancel(true)
                                    .showDialog(getString(R.string.to_menu), getString(R.string.try_again));
                        }
                    });
                    break;
            }
        }
    };

    private int mAiLevel;
    private int mCardsCount = 0;
    private AnimationController animationController;
    private InterfaceController interfaceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        MyStaff.initialize(GameActivity.this);
        SettingsClass.initialize(this);
        int botsCount, localPlayersCount, rules, level;
        try {
            assert getIntent().getExtras() != null;
            botsCount = getIntent().getExtras().getInt("botsCount");
            localPlayersCount = getIntent().getExtras().getInt("localPlayersCount");
            mCardsCount = getIntent().getExtras().getInt("cardsCount");
            rules = getIntent().getExtras().getInt("rules");
            mAiLevel = getIntent().getExtras().getInt("aiLevel");
            level = getIntent().getExtras().getInt("level");
        } catch (Exception e) {
            return;
        }
        MyStaff.setBackgroundFromAssets(GameActivity.this, findViewById(R.id.llGameMain), "backgrounds/table.png");
        MyStaff.showMemory("Game started");
        interfaceController = new InterfaceController(this);
        animationController = new AnimationController(this);
        // The controllers reference each other, and both must exist before initializeModels
        // registers them as pack observers and before the level starts.
        animationController.setInterfaceController(interfaceController);
        interfaceController.setAnimationController(animationController);
        interfaceController.setCurrentLevel(level);
        initializeModels();
        initializeElements();
        // Started last, after the models and buttons are ready.
        interfaceController.startNewLevel(level, botsCount, localPlayersCount, rules, mAiLevel);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Volume keys refresh the game music volume and are consumed; any other key returns false,
        // whatever the superclass returned.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            SoundClass.getInstance().refreshGameMusicVolume();
            return true;
        }
        return false;
    }

    private void initializeModels() {
        Stock stock = new Stock();
        Pack pack = new Pack(mCardsCount);
        pack.registerObserver(animationController);
        pack.registerObserver(interfaceController);
        GameField gameField = new GameField(stock, pack);
        // The dealer shares the same field, pack and stock objects and gets the AI level taken
        // from the intent.
        dealer = new Dealer(this, gameField, pack, stock, mAiLevel);
    }

    private void initializeElements() {
        ImageView ivMenu = findViewById(R.id.ivGameToMenu);
        ivMenu.setOnClickListener(mButtonClick);
        ImageView ivSettings = findViewById(R.id.ivGameSettings);
        ivSettings.setOnClickListener(mButtonClick);
        CheckBox chbForward = findViewById(R.id.chbForward);
        chbForward.setTypeface(MyStaff.getTypefaceBoldItalic());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundClass.getInstance().stopGameMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so music plays only while the game screen is in front.
        SoundClass.getInstance().startGameMusic();
        dealer.refreshFirstPlayerName();
    }

    @Override
    public void onBackPressed() {
        // Back skips the superclass, tears down the dealer itself and finishes. onDestroy then
        // calls destroy again, so destroy has to tolerate a second call.
        dealer.destroy();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dealer.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Opens the start screen with an extra asking for the main menu, then finishes so the game
     * screen leaves the back stack.
     */
    public void toMainMenuAction() {
        Intent intent = new Intent(GameActivity.this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mIsMainMenu", true);
        GameActivity.this.startActivity(intent);
        finish();
    }
}
