/*
 * Shows the invoice screen, titled for editing when the intent carries a positive invoice_id and
 * for creating otherwise, and closes when the toolbar's navigation button is tapped.
 */
package com.dallezo.agentnotifier;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class InvoiceActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which picks the create title.
		final int id = getIntent().getIntExtra("invoice_id", 0);
		setContentView(R.layout.activity_invoice);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setTitle(id > 0 ? R.string.title_edit_invoice : R.string.create_invoice);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
