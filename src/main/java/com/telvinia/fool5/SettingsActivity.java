/*
 * Lets the player edit their name, turn sound on or off and pick a level. Starting values are read
 * from SettingsClass, and changes are written back only when the back image is tapped. When opened
 * with a true "fromGame" extra, the level choice is shown but locked and is not saved. Radio
 * choices are stored as child indexes, so the order of the buttons in the layout fixes what each
 * stored value means.
 */
package com.telvinia.fool5;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvinia.fool5.controllers.SettingsClass;
import com.telvinia.fool5.controllers.SoundClass;

public class SettingsActivity extends Activity {

	private RadioGroup mRgSound;
	private RadioGroup mRgLevel;
	private EditText mEtName;
	/**
	 * True when opened from a game. It locks the level buttons and makes saveSettings skip the
	 * level.
	 */
	private boolean mReadOnlyLevel = false;
	RadioGroup.OnCheckedChangeListener sound_click = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            SoundClass.getInstance().playSound(SoundClass.SOUND_CHECKBOX);
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		GlassPlate glassPlate = findViewById(R.id.gpSettings);
		glassPlate.setText(R.string.settings);

		SettingsClass.initialize(this);
        mRgSound = findViewById(R.id.rgSound);
        mRgLevel = findViewById(R.id.rgLevel);
        mEtName = findViewById(R.id.edtName);
        mEtName.setText("");
        try {
            // Without extras the lookup throws, the exception is swallowed and the level stays
            // editable.
            assert getIntent().getExtras() != null;
            mReadOnlyLevel = getIntent().getExtras().getBoolean("fromGame");
            mRgLevel.setEnabled(!mReadOnlyLevel);
		} catch (Exception ignored) {}
		
		// Child 0 means sound on and child 1 means off, which matches the index test in
		// saveSettings.
		mRgSound.check(mRgSound.getChildAt(!SettingsClass.isSound() ? 1 : 0).getId());
		// The stored level is a child index that defaults to 1, the second button.
		mRgLevel.check(mRgLevel.getChildAt(SettingsClass.getInt("level",1)).getId());
		// Disabling a RadioGroup does not disable its buttons, so each child is disabled one by
		// one.
		if (mReadOnlyLevel)
			for (int i = 0; i < mRgLevel.getChildCount(); i++)
				mRgLevel.getChildAt(i).setEnabled(false);
		mEtName.setText(SettingsClass.getString("playerName",
                getString(R.string.player) + " 1"));

		ImageView ivBack = findViewById(R.id.ivSettingsBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
				finish();
			}
		});
		assignFontAndHeight((LinearLayout) findViewById(R.id.llSettingsMain));
		MyStaff.setBackgroundFromAssets(SettingsActivity.this, findViewById(R.id.llSettingsMain),
                "backgrounds/rules_back.png");
		// The listeners are attached after the check calls above, so restoring the saved choices
		// plays no click sound.
		mRgSound.setOnCheckedChangeListener(sound_click);
		mRgLevel.setOnCheckedChangeListener(sound_click);
	}
	
	private void saveSettings() {
        SettingsClass.setString("playerName", mEtName.getText().toString());
		// In read-only mode the stored level is left as it was.
		if (!mReadOnlyLevel)
			SettingsClass.setInt("level", mRgLevel.indexOfChild(findViewById(mRgLevel
					.getCheckedRadioButtonId())));
		boolean sound = (mRgSound.indexOfChild(findViewById(mRgSound
				.getCheckedRadioButtonId())) == 0);
		SoundClass.getInstance().setSound(sound);

	}
	private void assignFontAndHeight(ViewGroup parentView) {
		for (int i = 0; i < parentView.getChildCount(); i++) {
			View v = parentView.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				// Only TextViews that carry a tag in the layout get the bold-italic face. The size
				// and shadow below apply to every TextView.
				if (tv.getTag() != null) {
					tv.setTypeface(MyStaff.getTypefaceBoldItalic());
				}
				// With a screen height of 720, the text is 32 px, and integer division gives a
				// shadow radius and offsets of 3 px each.
				int fontHeight = MyStaff.getScreenHeight() / 22;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
				tv.setShadowLayer(fontHeight / 10, fontHeight / 10, fontHeight / 10,
						Color.BLACK);
			} else if (v instanceof ViewGroup) {
				assignFontAndHeight((ViewGroup) v);
			}
		}
	}
}
