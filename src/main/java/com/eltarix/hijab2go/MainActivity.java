/*
 * The main menu has two buttons, and both start TryOnHijabActivity. The launches differ only in
 * the string stored under INTENT_EXTRA, which is the only thing that tells them apart.
 */
package com.eltarix.hijab2go;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brasatix.hijab2go.R;

/**
 * Main menu: the two ways into TryOnHijabActivity, trying a scarf on a photo or shopping the
 * gallery.
 */
public class MainActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.ibTryItOn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTryOnHijab(TryOnHijabActivity.INTENT_TRY_HIJAB);
			}
		});

		findViewById(R.id.ibShopping).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTryOnHijab(TryOnHijabActivity.INTENT_SHOPPING);
			}
		});
	}

	/**
	 * This activity is not finished, so Back from TryOnHijabActivity returns to the menu.
	 */
	private void openTryOnHijab(String extra) {
		Intent intent = new Intent(this, TryOnHijabActivity.class);
		intent.putExtra(TryOnHijabActivity.INTENT_EXTRA, extra);
		startActivity(intent);
	}
}
