/*
 * Shows one title text for editing and saves it when the done action is pressed. onCreate reads
 * the NAME, USERNAME and KEY extras, then calls init to fill the action bar and the field. On
 * done, non-blank text updates the database row for that key, language and company, or inserts one
 * if none exists. The trimmed text is also copied into preferences under the key, and the activity
 * returns result code 1 with "updated" and "name". Blank text shows an alert and keeps the screen
 * open.
 */
package com.evdedor.Titles;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.evdedor.StatusBarActivity;
import com.evdedor.classes.AllFunction;
import com.evdedor.posandroid.R;

import constants.AppConstants;
import database.SettingsStore;

public class SubEditTitleActivity extends StatusBarActivity {

	ActionBar actionBar;
	String title = "", initialText = "";
	Bundle extras;

	SharedPreferences prefs;
	EditText titleEditText;
	String titleKey;
	AllFunction allFunction;

	/**
	 * Must run after setContentView and after onCreate has set title, initialText and extras,
	 * since it reads all three and finds the field in the inflated layout.
	 */
	public void init() {

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
		actionBar.setTitle(title);

		titleEditText = findViewById(R.id.titles_first_editText);
		titleEditText.setText(initialText);

		// Without intent extras, extras is the empty bundle made in onCreate, so titleKey is null
		// here.
		titleKey = extras.getString("KEY");

		int count = titleEditText.getText().length();
		// it will set cursor on last position of text
		titleEditText.setSelection(count);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On tablets the window floats over a half-dimmed background at two thirds of each screen
		// side, e.g. a 1200x1920 display gives 800x1280.
		if (AllFunction.isTablet(this)){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;
			int width = dm.widthPixels;

			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			params.dimAmount = 0.5f;


			params.height = height - (height / 3);
			params.width = width - (width / 3);
			this.getWindow().setAttributes(params);
			this.getWindow().setLayout(params.width, params.height);
		}
		setContentView(R.layout.activity_sub_edit_title);

		// Starts as an empty bundle so init can call getString even when the intent carried no
		// extras.
		extras = new Bundle();

		allFunction = new AllFunction(this);

		if (getIntent().getExtras() != null) {
			extras = getIntent().getExtras();
			title = extras.getString("NAME");
			initialText = extras.getString("USERNAME");
		}

		init();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_done).setVisible(true);
		// Relies on prefs set by init during onCreate; the light theme gets a black done icon and
		// a different back arrow.
		if (prefs.getString("themeSelectedColor", "").equals(AllFunction.lightThemeColor)) {
			ColorStateList csl = ContextCompat.getColorStateList(this, R.color.black);
			MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), csl);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_done:

			// Trimming first means whitespace-only input counts as blank and takes the alert
			// branch.
			if (!titleEditText.getText().toString().trim().equalsIgnoreCase("")) {

				SettingsStore settingsStore = new SettingsStore(this);
				settingsStore.open();
                // The row is looked up by key, selected language and company (default "1"); the
                // database receives the text untrimmed.
                if (settingsStore.hasTitle(titleKey, prefs.getString("selected_language", "en"), prefs.getString(AppConstants.SELECTED_COMPANY_KEY, "1")))
					settingsStore.updateTitle(title,titleEditText.getText().toString(),titleKey, prefs.getString(AppConstants.SELECTED_COMPANY_KEY, "1"));
				else
					settingsStore.insertTitle(titleKey, title, titleEditText.getText().toString(), prefs.getString("current_user_id", ""), prefs.getString("selected_language", "en"), "", "", false, AppConstants.RECORD_SOURCE, prefs.getString(AppConstants.SELECTED_COMPANY_KEY, "1"), 0, 0);
				settingsStore.close();

				// Unlike the database write, the preference copy is trimmed.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(titleKey, titleEditText.getText().toString().trim());
				editor.apply();

				Intent returnIntent = new Intent();
				returnIntent.putExtra("updated", "yes");
				returnIntent.putExtra("name", title);
				// Callers must test for result code 1, not RESULT_OK.
				setResult(1, returnIntent);
				finish();
			}else {
				// Alert strings come from preferences with English fallbacks; the OK button only
				// cancels the dialog.
				allFunction.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), prefs.getString("TitleNotBlankMsg", "Title cannot be blank."), prefs.getString("OkeyKey", "OK"), "no", false,
						false, "no", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}, null, null, false);
			}
			break;
		default:
			break;
		}
		// Both handled items still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}


}
