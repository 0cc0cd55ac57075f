/*
 * Hosts the imports screen: it reads the channel and collection ids from the launching intent's
 * extras, sets the layout and title, and on first creation puts an ImportsFragment built from
 * those ids into the fragment container. Its toolbar add action opens CreateImportActivity. That
 * intent carries the channel id stored under selectedChannelId in shared preferences, together
 * with this screen's collection id.
 */
package com.lorlerel.manager.sections.imports.imports;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lorlerel.manager.R;
import com.lorlerel.manager.base.BaseActivity;
import com.lorlerel.manager.sections.imports.createimport.CreateImportActivity;
import com.lorlerel.manager.tools.Tools;

public class ImportsActivity extends BaseActivity {

	private long channel_id;
	private long collection_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and replacing it here would drop it and its presenter for a new one.
		if (savedInstanceState == null) {
			addImportsFragment();
		}
	}

	@Override
	public void getDataFromIntent() {
		super.getDataFromIntent();

		// getLong yields 0 for a missing key, and 0 is the value ImportsPresenter treats as no
		// channel or no collection.
		channel_id = getIntent().getExtras().getLong("channel_id");
		collection_id = getIntent().getExtras().getLong("collection_id");
	}

	@Override
	public void setContentView() {
		super.setContentView();

		setContentView(R.layout.activity_imports);
	}

	@Override
	public void setupLayout() {
		super.setupLayout();

		title.setText(getString(R.string.imports));
	}

	private void addImportsFragment() {
		// The ids travel as fragment arguments, so the fragment can read them again after it is
		// recreated.
		ImportsFragment fragment = ImportsFragment.newInstance(channel_id, collection_id);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_imports_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add:


				Intent intent = new Intent(this, CreateImportActivity.class);
				intent.putExtra("channel_id", Tools.getSharedPreferences().getLong("selectedChannelId", 0));
				intent.putExtra("collection_id", collection_id);
				startActivity(intent);

				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
