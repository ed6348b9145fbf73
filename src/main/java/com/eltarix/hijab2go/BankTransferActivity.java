/*
 * Shows the bank transfer screen under a header whose filter and cart are hidden. It has two
 * exits, and each starts a new activity and then finishes this one, so Back never returns here.
 * Continue leads to ThanksActivity; the logo leads to MainActivity.
 */
package com.eltarix.hijab2go;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brasatix.hijab2go.R;
import com.eltarix.widget.HeaderBar;

/**
 * Transfer instructions after a confirmed bank transfer order. Continue goes on to the thanks
 * screen. The logo returns to the main menu.
 */
public class BankTransferActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_transfer);

		HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
		headerBar.filterVisibility(false);
		headerBar.shoppingCartVisibility(false);

		findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BankTransferActivity.this, ThanksActivity.class));
				// Finishing after the start takes this screen off the back stack once the thanks
				// screen is showing.
				finish();
			}
		});

		findViewById(R.id.ivBranding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BankTransferActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
