/*
 * Runs the main menu. On creation it may show a daily interstitial ad, sets up the shared screen,
 * settings, font and sound state, starts building the card images in the background and shows one
 * menu panel. The static sMode remembers the last panel, so a recreated activity reopens it unless
 * the "mIsMainMenu" extra is true. All menu images share one click listener, which either switches
 * panels or opens another screen, and Back steps from a sub-panel to the main panel or asks to
 * quit. Menu music follows onResume and onPause, and the card task starts it again when loading
 * ends while this screen is in front.
 */
package com.telvinia.fool5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvinia.fool5.controllers.SettingsClass;
import com.telvinia.fool5.controllers.SoundClass;
import com.telvinia.fool5.models.Card;
import com.telvinia.fool5.models.CardDrawer;
import com.my.target.ads.InterstitialAd;

import java.util.Calendar;

public class StartActivity extends Activity {

	private static final int MODE_MAIN = 0;
	private static final int MODE_NEW_GAME = 1;
	private static final int MODE_SINGLE = 2;

	// Interstitial ad slot id at myTarget; set the app's own value here.
	private static final int INTERSTITIAL_SLOT_ID = 0;

	/**
	 * Static, so it outlives this activity instance for as long as the process lives.
	 */
	private static int sMode = MODE_MAIN;

	private CustomProgressbar mCustomProgressbar;
	private LinearLayout mLauncher;
	private SoundClass mSoundClass;
	boolean mIsMainMenu = false;
	private AdManager mAdManager = null;
	/**
	 * Set in onResume and cleared in onPause; the card task reads it when it finishes.
	 */
	private boolean mResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// The AdManager must exist before initAd, which reads and stores the day through it.
		mAdManager = new AdManager(this);
		initAd();

		// Must run before the card task and setMode. The CardDrawer is sized from the card
		// dimensions set here, and the font pass needs the screen height and typeface.
		MyStaff.initialize(this);
		SettingsClass.initialize(this);
		GlassPlate.initialize();
		mSoundClass = new SoundClass(this);

		mCustomProgressbar = findViewById(R.id.progressBar);
		mCustomProgressbar.initialize();
		// Without extras the lookup throws and mIsMainMenu stays false, so the last panel is kept.
		try {
			assert getIntent().getExtras() != null;
			mIsMainMenu = getIntent().getExtras().getBoolean("mIsMainMenu");
		} catch (Exception ignored) {}
		GlassPlate glassPlate = findViewById(R.id.gpLoading);
		glassPlate.setText(R.string.loading);
		mLauncher = findViewById(R.id.llLauncher);
		// The launcher overlay stays visible until this task finishes.
		new PrepareCardsTask().execute();
		if (mIsMainMenu) {
			sMode = MODE_MAIN;
		}
		setMode(sMode);
		initializeButtons();
		MyStaff.setBackgroundFromAssets(StartActivity.this, findViewById(R.id.rlGeneral),
                "backgrounds/zast.png");

	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		mSoundClass.stopMenuMusic();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode, event);
		// Volume keys refresh the menu music volume and are reported as handled. Every other key
		// returns false, whatever the superclass returned.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) ||
				(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ||
				(keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {
			SoundClass.getInstance().refreshMenuMusicVolume();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		mSoundClass.startMenuMusic();
	}

	View.OnClickListener button_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundClass.getInstance().playSound(SoundClass.SOUND_MENU);
			Intent intent;
			// The single and new-game images both open the single-play panel. The other buttons
			// start their screens on top of this one.
			switch (v.getId()) {
				case R.id.ivMenuSingle:
				case R.id.ivMenuNewGame:
					setMode(MODE_SINGLE);
					break;
				case R.id.ivMenuTournment:
					intent = new Intent(getApplicationContext(), LevelMapActivity.class);
					startActivity(intent);
					break;
				case R.id.ivMenuCustomMode:
					intent = new Intent(getApplicationContext(), CustomActivity.class);
					startActivity(intent);
					break;
				case R.id.ivSettings:
					startActivity(new Intent(StartActivity.this, SettingsActivity.class));
					break;
				case R.id.ivMenuRules:
					intent = new Intent(getApplicationContext(), RulesActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Walks the view tree recursively and gives every ImageView the shared listener, so any menu
	 * image reaches the switch above.
	 */
	private void assignClickListener(ViewGroup parentView) {
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View v = parentView.getChildAt(i);
			if (v instanceof ImageView) {
				v.setOnClickListener(button_click);
			} else if (v instanceof ViewGroup) {
				assignClickListener((ViewGroup) v);
			}
		}
	}

	private void assignFontAndHeight(ViewGroup parentView) {
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View v = parentView.getChildAt(i);
			// Unlike the settings screen, every TextView here gets the bold-italic face. With a
			// screen height of 720, the text is 32 px, the shadow radius 3 and the offsets 4.
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				int fontHeight = MyStaff.getScreenHeight() / 22;
				tv.setTypeface(MyStaff.getTypefaceBoldItalic());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
				tv.setShadowLayer(fontHeight / 9, fontHeight / 8, fontHeight / 8,
						Color.BLACK);
			} else if (v instanceof ViewGroup) {
				assignFontAndHeight((ViewGroup) v);
			}
		}
	}

	private void initializeButtons() {
		ImageView ivSettings = findViewById(R.id.ivSettings);
		ivSettings.setOnClickListener(button_click);
	}

	@Override
	public void onBackPressed() {
		SoundClass.getInstance().playSound(SoundClass.SOUND_MENU);
		// super is never called, so Back never closes this screen by itself. From the main panel,
		// only the dialog's yes action ends the process, and no does nothing.
		switch (sMode) {
			case MODE_MAIN: {
				MyDialog.createDialog(StartActivity.this)
						.setTitle("")
						.setMessage(getString(R.string.ask_quit))
						.setRunnable(new Runnable() {
										 @Override
										 public void run() {
											 System.exit(0);
										 }
									 },
								new Runnable() {
									@Override
									public void run() { }
								})
						.setCancel(true)
						.showDialog(getString(R.string.yes), getString(R.string.no));
			}
			break;
			case MODE_SINGLE:
				setMode(MODE_MAIN);
				break;
			case MODE_NEW_GAME:
				setMode(MODE_MAIN);
				break;
		}

	}

	@SuppressLint("SetTextI18n")
	public void setMode(int mode) {
		// Listeners and fonts are reapplied to the whole tree on each call. Then all four panels
		// are hidden and only those for the mode are shown; the main mode shows two.
		sMode = mode;
		LinearLayout llMain1 = findViewById(R.id.llMain1);
		LinearLayout llMain2 = findViewById(R.id.llMain2);
		LinearLayout llSingle = findViewById(R.id.llSingleMode);
		LinearLayout llNewGame = findViewById(R.id.llNewGame);
		assignClickListener(findViewById(R.id.rlGeneral));
		assignFontAndHeight(findViewById(R.id.rlGeneral));
		llMain1.setVisibility(View.INVISIBLE);
		llMain2.setVisibility(View.INVISIBLE);
		llSingle.setVisibility(View.INVISIBLE);
		llNewGame.setVisibility(View.INVISIBLE);
		switch (mode) {
			case MODE_MAIN:
				llMain1.setVisibility(View.VISIBLE);
				llMain2.setVisibility(View.VISIBLE);
				break;
			case MODE_NEW_GAME:
				llNewGame.setVisibility(View.VISIBLE);
				break;
			case MODE_SINGLE:
				llSingle.setVisibility(View.VISIBLE);
				break;
		}
		// The status line shows the screen size and height/25; a 1280x720 screen shows 1280, 720
		// and 28.
		final TextView tvStatus = findViewById(R.id.tvStatus);
		tvStatus.setText("screenWidth = " + MyStaff.getScreenWidth() + " screenHeight = "
				+ MyStaff.getScreenHeight() + " fontSize = " + MyStaff.getScreenHeight() / 25);
	}

	// Shows an interstitial ad at most once per day of month.
	private void initAd() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The day is stored before the ad loads, so if no ad arrives there is no new try until the
		// day of month changes. For example, stored 14 and today 15 stores 15 and loads.
		if (day != mAdManager.getDay()) {
			mAdManager.setDay(day);
			final InterstitialAd interstitialAd = new InterstitialAd(INTERSTITIAL_SLOT_ID, this);
			interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
				@Override
				public void onLoad(InterstitialAd interstitialAd) {
					// The ad is shown as soon as it loads, over whatever is on screen.
					interstitialAd.show();
				}

				@Override
				public void onNoAd(String reason, InterstitialAd interstitialAd) {
				}

				@Override
				public void onClick(InterstitialAd interstitialAd) {
				}

				@Override
				public void onDismiss(InterstitialAd interstitialAd) {
				}

				@Override
				public void onVideoCompleted(InterstitialAd interstitialAd) {
				}

				@Override
				public void onDisplay(InterstitialAd interstitialAd) {
				}
			});
			interstitialAd.load();
		}
	}

	@SuppressLint("StaticFieldLeak")
	class PrepareCardsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before the background work begins.
			mLauncher.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The CardDrawer gets the progress bar and the card size set by MyStaff.initialize.
			// Storing it in MyStaff makes it reachable from other screens.
			MyStaff.setCardDrawer(new CardDrawer(StartActivity.this, mCustomProgressbar,
					Card.CARD_WIDTH, Card.CARD_HEIGHT));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The launcher is hidden and the menu music started only once the cards are ready, and
			// only while this screen is in front; onResume may have started the music already.
			mLauncher.setVisibility(View.GONE);
			MyStaff.showMemory("after loading cards");
			if (mResumed) {
				mSoundClass.startMenuMusic();
			}
		}
	}
}
