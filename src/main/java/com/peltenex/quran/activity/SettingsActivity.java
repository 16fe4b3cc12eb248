/*
 * Settings screen: the activity adds a SettingsFragment on first creation and keeps itself in a
 * static context that the fragment's dialogs and TimeSetListener read. The fragment loads the
 * settings xml, keeps each list's summary equal to its chosen label, swaps the Arabic font list
 * between two families, and writes derived values such as wordByWord and the theme index. Saved
 * theme or language changes reach onSharedPreferenceChanged, which recreates the activity and
 * sends a local changeTheme broadcast. Back and the up button lead to the main screen on API 23
 * and lower, and otherwise to the screen named by the act extra.
 */
package com.peltenex.quran.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.PermissionHelper;
import com.peltenex.quran.util.ThemeStore;
import com.peltenex.quran.view.layout.IrdListPreference;

import java.util.Calendar;

public class SettingsActivity extends BaseActivity {
	/**
	 * Last created instance, assigned in onCreate and null before that; the fragment's dialogs and
	 * TimeSetListener read it instead of their own context.
	 */
	static Context settingsContext;
	public static Context getContext() {
		return settingsContext;
	}
	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the branches below may open another screen,
		// so where the user lands depends on the API level and the act extra.
		super.onBackPressed();
		// Older versions always return to the main screen
		if (Build.VERSION.SDK_INT  <= Build.VERSION_CODES.M) {
			Intent intent = new Intent(SettingsActivity.this,
					MainActivity.class);
			startActivity(intent);	
			finish();			
		}else {
			// The act extra names the calling screen: ayah reopens AyahWordActivity, plan reopens
			// PlanSingleAyahActivity, and a missing or other value just finishes.
			String actText = getIntent().getStringExtra("act");
			if (actText!=null && actText.equals("ayah")) {
				Intent ayahWordIntent = new Intent(SettingsActivity.this,
						AyahWordActivity.class);
				// All received extras, act included, are forwarded so the reopened screen gets
				// back what it sent; getExtras is non-null here because act was found.
				ayahWordIntent.putExtras(getIntent().getExtras());
				startActivity(ayahWordIntent);
				finish();
			}else if (actText!=null && actText.equals("plan")) {
				Intent planIntent = new Intent(SettingsActivity.this,
						PlanSingleAyahActivity.class);
				planIntent.putExtras(getIntent().getExtras());
				startActivity(planIntent);
				finish();
			}else {
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setSupportActionBar(findViewById(R.id.toolbar));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
		getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_settings));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		settingsContext = this;
		// Only on first creation; after recreate or a configuration change the fragment manager
		// restores the existing fragment itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.main_container, new SettingsFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		// Up follows the same routing as back but skips the default back handling, and returns
		// true so the press counts as handled.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			Intent intent = new Intent(SettingsActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		String actText = getIntent().getStringExtra("act");
		if (actText!=null && actText.equals("ayah")) {
			Intent ayahWordIntent = new Intent(SettingsActivity.this,
					AyahWordActivity.class);
			ayahWordIntent.putExtras(getIntent().getExtras());
			startActivity(ayahWordIntent);
			finish();
		}else if (actText!=null && actText.equals("plan")) {
			Intent planIntent = new Intent(SettingsActivity.this,
					PlanSingleAyahActivity.class);
			planIntent.putExtras(getIntent().getExtras());
			startActivity(planIntent);
			finish();
		}else {
			finish();
		}
		return true;
	}

	public static class SettingsFragment extends PreferenceFragment implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		
		/**
		 * Value of the arabic list, read once in onCreate; it picks the starting font family and
		 * is not updated when the style changes later.
		 */
		String arabicMode = "arabic";
        /**
         * Labels and stored values of the two font families, loaded in onCreate; each labels array
         * pairs by index with its values array.
         */
        String[] uthmaniNames = null;
        String[] uthmaniValues = null;
        String[] indoPakNames = null;
        String[] indoPakValues = null;		
		/**
		 * Built with the fragment object from the application context, before onCreate; the editor
		 * is shared by the directory dialog and the word-by-word listener, and each of them
		 * commits.
		 */
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(App.getAppContext());
		SharedPreferences.Editor editor = preferences.edit();
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			ListView lv = getView().findViewById(android.R.id.list);
			lv.setDivider(null);
		}
		
		/**
		 * Saves default_directory as 2 for the app-specific folder, which is also the value when
		 * nothing is stored, or as 1 for the top of shared storage, and updates the given
		 * preference's summary.
		 */
		private void showDirectoryDialog(Preference preference){
			LayoutInflater inflater = (LayoutInflater) SettingsActivity.settingsContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Dialog alertDialog = new Dialog(SettingsActivity.settingsContext);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.setCanceledOnTouchOutside(false);
			View view = inflater.inflate(R.layout.directory_info_pop,null);
			Button btnOk = view.findViewById(R.id.btnOk);
			TextView text = view.findViewById(R.id.tvText);
			TextView title = view.findViewById(R.id.tvTitle);
			final RadioGroup rgDirectory = view.findViewById(R.id.rgDirectory);
			final RadioButton rbDirectory1 = view.findViewById(R.id.rbDirectory1);
			final RadioButton rbDirectory2 = view.findViewById(R.id.rbDirectory2);
			LinearLayout llStorage1 = view.findViewById(R.id.llStorage1);
			LinearLayout llStorage2 = view.findViewById(R.id.llStorage2);
			title.setText(getResources().getString(R.string.database_directory));
			text.setText(getResources().getString(R.string.database_directory_text));
			int defaultDirectory = preferences.getInt("default_directory", 2);
			if(defaultDirectory == 1) {
				rbDirectory1.setChecked(true);
			}else {
				rbDirectory2.setChecked(true);
			}
			// Tapping either row flips its button and sets the other one to the opposite, so
			// exactly one stays checked; tapping row 1 while 2 is checked leaves 1 checked and 2
			// unchecked.
			llStorage1.setOnClickListener(v -> {
				rbDirectory1.setChecked(!rbDirectory1.isChecked());
				rbDirectory2.setChecked(!rbDirectory1.isChecked());
			});
			llStorage2.setOnClickListener(v -> {
				rbDirectory2.setChecked(!rbDirectory2.isChecked());
				rbDirectory1.setChecked(!rbDirectory2.isChecked());
			});
			alertDialog.setContentView(view);
			Window dialogWindow = alertDialog.getWindow();
			dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			btnOk.setOnClickListener(v ->{
				int checkedId = rgDirectory.getCheckedRadioButtonId();
				RadioButton selectedRadioButton = view.findViewById(checkedId);
				// Choice 2 is saved at once. Choice 1 is saved only when the permission helper
				// reports write-storage access; otherwise nothing is stored and the dialog stays
				// open for another OK.
				if(checkedId == R.id.rbDirectory2 ) {
					editor.putInt("default_directory",2);
					editor.commit();
					preference.setSummary(selectedRadioButton.getTag().toString());
					alertDialog.dismiss();
				}else if(PermissionHelper.getInstance().ensurePermissions(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					editor.putInt("default_directory",1);
					editor.commit();
					preference.setSummary(selectedRadioButton.getTag().toString());
					alertDialog.dismiss();
					// Only the switch to directory 1 clears the translation and tafseer file
					// selections; choosing 2 keeps them.
					FileSelectionStore trFile = new FileSelectionStore(settingsContext,"translation");
					trFile.clearSelection();
					FileSelectionStore tFile = new FileSelectionStore(settingsContext,"tafseer");
					tFile.clearSelection();
				}
			});
			alertDialog.show();
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);

			final ListPreference lpArabicFont = (ListPreference) findPreference("arabicFont");

			uthmaniNames = getResources().getStringArray(R.array.arabic_fontname_uthmani);
			uthmaniValues = getResources().getStringArray(R.array.arabic_font_uthmani);
			indoPakNames = getResources().getStringArray(R.array.arabic_fontname_indopak);
			indoPakValues = getResources().getStringArray(R.array.arabic_font_indopak);
			
			SharedPreferences sp = getPreferenceManager()
					.getDefaultSharedPreferences(getActivity());
			// Paired with the unregister in onDestroy; saves made by this fragment's own lists and
			// editor also reach onSharedPreferenceChanged.
			sp.registerOnSharedPreferenceChangeListener(this);

			final IrdListPreference lpArabic = (IrdListPreference) findPreference("arabic");
			lpArabic.setSummary(lpArabic.getEntry());
			arabicMode = lpArabic.getValue();
			// Changing the script style swaps the font list to the matching family and resets it
			// to that family's index 1 entry; any other value leaves the font list alone.
			// Returning true lets the list save the new value.
			lpArabic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					String stringVal = (String) newValue;
					if (preference.getKey().equals("arabic")) {
						ListPreference listPref = (ListPreference) preference;
						if (stringVal.equals("arabic")) {
				           setUthmaniFonts(lpArabicFont);
						} else if (stringVal.equals("arabic_indo_pak")) {
							setIndoPakFonts(lpArabicFont);
				        }
						// The summary becomes the label at the chosen value's index; the other
						// lists below update their summaries the same way.
						listPref.setSummary(listPref.getEntries()[listPref
								.findIndexOfValue(stringVal)]);

					}
					return true;
				}
			});
			
			final IrdListPreference lpSelectedWbw = (IrdListPreference) findPreference("selected_wbw");
			lpSelectedWbw.setSummary(lpSelectedWbw.getEntry());
			lpSelectedWbw.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					String stringVal = (String) newValue;
					if (preference.getKey().equals("selected_wbw")) {
						ListPreference listPref = (ListPreference) preference;	
						listPref.setSummary(listPref.getEntries()[listPref
								.findIndexOfValue(stringVal)]);
					}
					// Any value containing the text null turns wordByWord off and any other value
					// turns it on; this commit comes before the list saves selected_wbw itself,
					// which follows the true return.
					if (stringVal.contains("null")){
						editor.putBoolean("wordByWord", false);
					}else{
						editor.putBoolean("wordByWord", true);
					}
					editor.commit();
					return true;
				}
			});

			final ListPreference lpTheme = (ListPreference) findPreference("lpTheme");
			lpTheme.setSummary(lpTheme.getEntry());
			// The six theme values map to ThemeStore indexes 0 to 5 before the list saves; an
			// unmatched value changes only the summary. Saving lpTheme then reaches
			// onSharedPreferenceChanged, which recreates the screen.
			lpTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					String stringVal = (String) newValue;
					if (preference.getKey().equals("lpTheme")) {
						ListPreference listPref = (ListPreference) preference;
						if (stringVal.equals("themezero")) {
							ThemeStore.setTheme(SettingsActivity.getContext(), 0);

						} else if (stringVal.equals("themeone")) {
							ThemeStore.setTheme(SettingsActivity.getContext(), 1);
						} else if (stringVal.equals("themetwo")) {
							ThemeStore.setTheme(SettingsActivity.getContext(), 2);

						} else if (stringVal.equals("themethree")) {
							ThemeStore.setTheme(SettingsActivity.getContext(), 3);
						} else if (stringVal.equals("themefour")) {
							ThemeStore.setTheme(SettingsActivity.getContext(), 4);
						} else if (stringVal.equals("themefive")) {
							ThemeStore.setTheme(SettingsActivity.getContext(), 5);
						}
						listPref.setSummary(listPref.getEntries()[listPref
								.findIndexOfValue(stringVal)]);

					}
					return true;
				}
			});
				// The font list starts with the xml entries, which are replaced here to match
				// arabicMode while keeping the stored font. A font outside the family gives index
				// -1, setValueIndex throws, and the catch falls back to index 1; a mode matching
				// neither branch keeps the xml entries.
				lpArabicFont.setSummary(lpArabicFont.getEntry());
				String valueIndex = lpArabicFont.getValue();
				if(arabicMode.equals("arabic")) {
					try {
			         	applyUthmaniFont(lpArabicFont,valueIndex);					
					}catch(ArrayIndexOutOfBoundsException ex) {
						setUthmaniFonts(lpArabicFont);
					}	
				}else if(arabicMode.equals("arabic_indo_pak")) {
					try {
						applyIndoPakFont(lpArabicFont, valueIndex);					
					}catch(ArrayIndexOutOfBoundsException ex) {
						setIndoPakFonts(lpArabicFont);
					}
				}
				// Font changes only update the summary; the family itself is chosen by the arabic
				// list.
				lpArabicFont
						.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
							public boolean onPreferenceChange(
									Preference preference, Object newValue) {
								String stringVal = (String) newValue;
								if (preference.getKey().equals("arabicFont")) {
									ListPreference listPref = (ListPreference) preference;
									listPref.setSummary(listPref.getEntries()[listPref
											.findIndexOfValue(stringVal)]);

								}
								return true;
							}
						});

			// The summary shows the stored reminder time. A click opens a 12-hour picker set to
			// the current clock time, not the stored one, and TimeSetListener saves the result and
			// redraws this summary.
			final Preference nTimePref = findPreference("notificationtimepref");
			updateNotificationTimeSummary(nTimePref);
			nTimePref.setOnPreferenceClickListener(preference -> {
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimeSetListener(this,nTimePref),hour,minute, false);
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
				return true;
			});
			
			// Only the summary is handled here; the language switch itself happens in
			// onSharedPreferenceChanged once the value is saved.
			final ListPreference langNamePref = (ListPreference) findPreference("lang_name");
			langNamePref.setSummary(langNamePref.getEntry());
			langNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					String stringVal = (String) newValue;
					if (preference.getKey().equals("lang_name")) {
						ListPreference listPref = (ListPreference) preference;						
						listPref.setSummary(listPref.getEntries()[listPref
								.findIndexOfValue(stringVal)]);
					}
					return true;
				}
			});

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			getPreferenceManager().getDefaultSharedPreferences(getActivity())
					.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// For the theme, night mode is reapplied from the new values, the activity is
			// recreated and changeTheme is sent on the local broadcast manager. For the language,
			// calligraphy is reinitialised first, followed by the same recreate and broadcast.
			// Other keys are ignored.
			if(key.equalsIgnoreCase("lpTheme")){
				((App) getActivity().getApplication()).applyNightMode(sharedPreferences);	
				getActivity().recreate();
				LocalBroadcastManager.getInstance(getActivity())
				.sendBroadcast(new Intent("changeTheme"));
			}else if(key.equalsIgnoreCase("lang_name")){
				LocaleFontUtils.initCalligraphy(getActivity());
				getActivity().recreate();
				LocalBroadcastManager.getInstance(getActivity())
				.sendBroadcast(new Intent("changeTheme"));
			}
		
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// A stored value longer than four characters (the default is a single space) adds a
			// donationReminder checkbox, on by default; because it is added in code, it appears
			// only while that condition holds.
			String slot = preferences.getString("bkash_or_rocket_no", " ");
			if(slot.length() > 4) {
				CheckBoxPreference cbPref = new CheckBoxPreference(getActivity());
				cbPref.setKey("donationReminder");
				cbPref.setDefaultValue(true);
				cbPref.setTitle(getResources().getString(R.string.donation_reminder_on_off));				
				getPreferenceScreen().addPreference(cbPref);
			
			}	
            
			// Built in code and added at the end of the screen; its summary follows the stored
			// directory, with 2 or unset showing the app-specific folder and any other value the
			// top of shared storage.
			Preference prefDataDir = new Preference(getActivity());
			prefDataDir.setKey("default_directory");
			
			
			int default_directory =  preferences.getInt("default_directory", 2);
			if ( default_directory == 2){
				prefDataDir.setSummary("/storage/emulated/0/Android/data/com.peltenex.quran");
			}else {
				prefDataDir.setSummary("/storage/emulated/0/");
			}
			
			prefDataDir.setTitle(getResources().getString(R.string.data_directory));			
			getPreferenceScreen().addPreference(prefDataDir);
			
			prefDataDir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	              @Override
	              public boolean onPreferenceClick(Preference preference) {
	                showDirectoryDialog(preference);
	        		return true;
	              }
	              
			 });
			
		}
		
		
		/**
		 * Formats the stored time, 8:00 when unset, as 12-hour text: 13:05 gives 1:05 PM, 0:30
		 * gives 12:30 AM, 12:00 gives 12:00 PM and 8:00 gives 8:00 AM, and minutes below 10 get a
		 * leading zero.
		 */
		private void updateNotificationTimeSummary(Preference nTimePref) {

			// Get the chosen time
			int hourOfDay =  preferences.getInt("notificationtimeprefhr", 8);
			int minute =  preferences.getInt("notificationtimeprefmn", 0);

			// Format the time into a string so it can be displayed
			String amPm = "AM";
			if (hourOfDay > 12) {
				hourOfDay = hourOfDay -12;
				amPm = "PM";
			}
			else if (hourOfDay == 0) {
				hourOfDay += 12;
			}
			else if (hourOfDay == 12) {
				amPm = "PM";
			}
			String zero = (minute < 10) ? "0" : "";
			String time = hourOfDay + ":" + zero + minute + " " + amPm;

			// Update the value displayed in Preference summary
			nTimePref.setSummary(time);
		}
		
		/**
		 * Loads the Uthmani family and selects index 1 as its default; setValueIndex saves that
		 * value and the summary shows its label. The family needs at least two entries.
		 */
		public void setUthmaniFonts(ListPreference lp) {

			lp.setEntries(uthmaniNames);
	        lp.setEntryValues(uthmaniValues);
	        lp.setValueIndex(1);
	        lp.setSummary(lp.getEntries()[1]);
	    }
		
		public void setIndoPakFonts(ListPreference lp) {

			      lp.setEntries(indoPakNames);
		          lp.setEntryValues(indoPakValues);
		          lp.setValueIndex(1);
		          lp.setSummary(lp.getEntries()[1]);
		    }
		
		/**
		 * Loads the Indo-Pak family and reselects the given value; a value not in the family gives
		 * index -1, so setValueIndex throws ArrayIndexOutOfBoundsException, which onCreate
		 * catches.
		 */
		public void applyIndoPakFont(ListPreference lp,String value) {

			      lp.setEntries(indoPakNames);
		          lp.setEntryValues(indoPakValues);
		          lp.setValueIndex(lp.findIndexOfValue(value));
		          lp.setSummary(lp.getEntries()[lp.findIndexOfValue(value)]);
		    }
		
		public void applyUthmaniFont(ListPreference lp,String value) {

			lp.setEntries(uthmaniNames);
	        lp.setEntryValues(uthmaniValues);
	        lp.setValueIndex(lp.findIndexOfValue(value));
	        lp.setSummary(lp.getEntries()[lp.findIndexOfValue(value)]);
	    }
		
	}
}
