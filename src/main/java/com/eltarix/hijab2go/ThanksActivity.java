/*
 * The last screen of an order, with the header's filter and cart hidden. Its only action is the
 * logo, which starts MainActivity and finishes this screen so Back cannot return to it.
 */
package com.eltarix.hijab2go;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brasatix.hijab2go.R;
import com.eltarix.widget.HeaderBar;

/**
 * Shown once an order is confirmed. The logo returns to the main menu.
 */
public class ThanksActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thanks);

		HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
		headerBar.filterVisibility(false);
		headerBar.shoppingCartVisibility(false);

		findViewById(R.id.ivBranding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ThanksActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
