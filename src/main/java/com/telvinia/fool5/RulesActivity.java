/*
 * Shows the rules text on a glass panel over a background loaded from assets. The back image only
 * calls finish, which returns to whichever screen opened this one.
 */
package com.telvinia.fool5;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class RulesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);

		GlassPlate glassPlate = findViewById(R.id.gpRules);
		glassPlate.setText(R.string.rules);

        ImageView ivBack = findViewById(R.id.ivRulesBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		finish();
            }
        });

		// Uses the same background file as the settings screen.
		MyStaff.setBackgroundFromAssets(RulesActivity.this, findViewById(R.id.llRulesMain),
                "backgrounds/rules_back.png");
	}
}
