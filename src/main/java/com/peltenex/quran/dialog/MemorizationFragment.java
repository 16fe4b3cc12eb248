/*
 * Shows the stored memorization plans in a list and lets the user open a plan, edit or delete it
 * from a popup menu, or create a new one through a dialog. Each onResume rebuilds the store and
 * the adapter and reloads the shared plans list, which the adapter, the click listeners and the
 * empty-state check all read. Creating a plan runs in this order: the dialog checks its inputs,
 * savePlan works out the dates and the ayah count, inserts the plan and reloads plans, and then
 * the adapter is notified.
 */
package com.peltenex.quran.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.PlanSurahListActivity;
import com.peltenex.quran.adapter.IconTitleAdapter;
import com.peltenex.quran.adapter.PlanAdapter;
import com.peltenex.quran.data.ReadingPlan;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.data.TitleCount;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.memorize.MemorizationDatabase;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeColors;
import com.peltenex.quran.util.ThemeStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MemorizationFragment extends Fragment {

	/**
	 * Kept after the first inflate so later onCreateView calls return the same view instead of
	 * inflating again.
	 */
	private View rootView;

	PlanAdapter planAdapter;
	MemorizationDatabase planStore;
	/**
	 * Refilled in place by reloadPlans, never replaced, so the list object handed to PlanAdapter
	 * stays the same one; row tags index into it.
	 */
	ArrayList<ReadingPlan> plans = new ArrayList<>();
	RecyclerView planList;

	TextView emptyView;

	/**
	 * Ayah counts of the surahs now chosen as start and end, written by the spinner listeners and
	 * read by the focus checks and by Done; they are fields, so they keep the values from the last
	 * dialog shown.
	 */
	long maxStartAyah = 1, maxEndAyah = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so rootView and the other fields survive
		// with it.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		if (rootView != null)
			return rootView;
		rootView = inflater.inflate(R.layout.activity_memorization, container, false);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// All of this setup runs again on every resume: a new store, a fresh reload and a new
		// adapter, so a return from PlanSurahListActivity shows current data.
		planList = rootView.findViewById(R.id.rvPlan);

		emptyView = rootView.findViewById(R.id.tvEmptyPlan);
		planStore = new MemorizationDatabase(getActivity());

		// Load stored plans into the in-memory list
		reloadPlans();

		FloatingActionButton fab = rootView.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreatePlanDialog(getActivity());
			}
		});

		planAdapter = new PlanAdapter(plans, getActivity());

		// LinearLayoutManager to be used as LayoutManager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

		// set LayoutManager to RecyclerView
		planList.setLayoutManager(mLayoutManager);

		planList.setNestedScrollingEnabled(false);

		planList.setHasFixedSize(false);

		// use the default item animator.
		planList.setItemAnimator(new DefaultItemAnimator());


		// set Adapter to RecyclerView
		planList.setAdapter(planAdapter);

		// Theme values of zero or below use the normal background; any higher value uses the clear
		// one.
		if (ThemeStore.getTheme(getActivity()) <= 0)
			planList.setBackgroundColor(ThemeColors.create(getActivity()).getBackgroundColor());
		else
			planList.setBackgroundColor(ThemeColors.create(getActivity()).getClearBackgroundColor());

		// The listeners must be set after the adapter exists, since it is created fresh above.
		planAdapter.setListeners(onPlanClick, onPlanOptionsClick);
		updateEmptyState();

		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreatePlanDialog(getActivity());
			}
		});

	}

	/**
	 * Shows the empty view only when plans has no entries; it is called after each resume and
	 * after Done clicks that finish their checks.
	 */
	final void updateEmptyState() {
		if (plans.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears before adding, so calling this twice does not duplicate plans.
	 */
	private void reloadPlans() {
		plans.clear();
		plans.addAll(planStore.getPlans());
	}

	private View.OnClickListener onPlanClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Expects the row's tag to be an Integer holding its index into plans.
			int i = (int) view.getTag();

			ReadingPlan plan = plans.get(i);

			Intent intent = new Intent(getActivity(), PlanSurahListActivity.class);
			// Passing the plan as an extra requires ReadingPlan to be Serializable or Parcelable.
			intent.putExtra("PLAN", plan);
			startActivityForResult(intent, 1);
		}
	};

	private View.OnClickListener onPlanOptionsClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Builds a popup with an edit entry and a delete entry; PlanMenuListener gets the
			// entry list, the row position and the dialog so it can act on the chosen plan and
			// close the popup.
			int position = (int) view.getTag();

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			final View popupView = inflater.inflate(R.layout.popup_layout, null);
			dialog.setContentView(popupView);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

			ArrayList<TitleCount> titleCount = new ArrayList<>();
			titleCount.add(new TitleCount(getResources().getString(R.string.get_edit), R.drawable.ic_create24));
			titleCount.add(new TitleCount(getResources().getString(R.string.delete), R.drawable.ic_delete_color24dp));

			final TextView title = popupView.findViewById(R.id.tvTitlePw);
			title.setTypeface(FontCache.getInstance(getActivity()).getLocaleFont(), Typeface.BOLD);
			title.setText(plans.get(position).getPlanName());

			final ListView lvPW = popupView.findViewById(R.id.lvPw);

			IconTitleAdapter menuAdapter = new IconTitleAdapter(getActivity(), titleCount);
			lvPW.setDivider(null);
			lvPW.setAdapter(menuAdapter);
			lvPW.setOnItemClickListener(new PlanMenuListener(MemorizationFragment.this, titleCount, position, dialog));

			dialog.show();


		}
	};

	/**
	 * Spinner position p is treated as surah number p + 1 everywhere below, so App.surahs must be
	 * in surah order; each label is the localized index, a dot and the transliterated name.
	 */
	private void showCreatePlanDialog(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List<String> listSuraName = new ArrayList<String>();
		List<Surah> listSurah = App.surahs;
		for (int i = 0; i < listSurah.size(); i++) {
			listSuraName.add(TextSpans.localizeDigits(getActivity(), listSurah.get(i).getIndex() + "") + ". " + listSurah.get(i).getNameTrans());
		}

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View popupView = inflater.inflate(R.layout.plan_create_pop, null);

		final EditText etPlanName = popupView.findViewById(R.id.etPlanName);
		final EditText etDay = popupView.findViewById(R.id.etDay);
		final TextView btnDone = popupView.findViewById(R.id.btnDone);
		final TextView btnCancel = popupView.findViewById(R.id.btnCancel);
		final Spinner spnrStartSurah = popupView.findViewById(R.id.spnrStartSurah);
		final EditText spnrStartAyah = popupView.findViewById(R.id.spnrStartAyah);
		final Spinner spnrEndSurah = popupView.findViewById(R.id.spnrEndSurah);
		final EditText spnrEndAyah = popupView.findViewById(R.id.spnrEndAyah);

		TextView title = popupView.findViewById(R.id.tvTitlePw);
		TextView startPlanLabel = popupView.findViewById(R.id.tvStartPlanLable);
		TextView endPlanLabel = popupView.findViewById(R.id.tvEndPlanLable);
		TextView enterPlanLabel = popupView.findViewById(R.id.tvEnterPlanLable);
		TextView tvDayLabel = popupView.findViewById(R.id.tvDayLabel);
		TextView tvStartAyahLabel = popupView.findViewById(R.id.tvStartAyahLabel);
		TextView tvEndAyahLabel = popupView.findViewById(R.id.tvEndAyahLabel);

		title.setTypeface(FontCache.getInstance(getActivity()).getLocaleFont(), Typeface.BOLD);
		btnDone.setTypeface(FontCache.getInstance(getActivity()).getLocaleFont(), Typeface.BOLD);
		btnCancel.setTypeface(FontCache.getInstance(getActivity()).getLocaleFont(), Typeface.BOLD);


		// While the field has text it uses the DroidSans font; when it is emptied it uses the
		// locale font again.
		etDay.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
				etDay.setTypeface(FontCache.getInstance(getActivity()).getDroidSansFont());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				if (s.length() > 0)
					etDay.setTypeface(FontCache.getInstance(getActivity()).getDroidSansFont());
				else
					etDay.setTypeface(FontCache.getInstance(getActivity()).getLocaleFont());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Only marks the field when focus leaves it; Done checks the name again, so a duplicate is
		// still rejected.
		etPlanName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					//##Check if the name already exist.
					if (planStore.hasPlanNamed(etPlanName.getText().toString())) {
						etPlanName.setError(getResources().getString(R.string.txt_this_name_already_used));
					}

				}
			}
		});

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner, listSuraName);
		adapter.setDropDownViewResource(R.layout.item_spinner);
		spnrStartSurah.setAdapter(adapter);
		spnrStartSurah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
			                           int index, long id) {
				// A selected position p reads the ayah count of surah p + 1. The start ayah is
				// reset to 1 and the hint shows the maximum. If the end spinner is before the new
				// start, it is moved up to match: choosing start 5 while the end is at 2 sets the
				// end to 5, which also fires the end listener.
				maxStartAyah = QuranDataProvider.getInstance(getActivity()).getAyahCount(index + 1);
				spnrStartAyah.setText("1");
				spnrStartAyah.setHint("Max. " + maxStartAyah);

				if (spnrEndSurah.getSelectedItemPosition() < index)
					spnrEndSurah.setSelection(index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spnrEndSurah.setAdapter(adapter);
		spnrEndSurah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
			                           int index, long id) {
				//Show max possible ayaa in the selected surah
				maxEndAyah = QuranDataProvider.getInstance(getActivity()).getAyahCount(index + 1);
				// The end ayah defaults to the last ayah of the end surah, so a new range covers
				// whole surahs by default. If the end is moved before the start, the start spinner
				// is moved back to it, which resets the start ayah to 1.
				spnrEndAyah.setText(maxEndAyah + "");
				spnrEndAyah.setHint("Max. " + maxEndAyah);

				if (spnrStartSurah.getSelectedItemPosition() > index)
					spnrStartSurah.setSelection(index);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Applies only when focus leaves the field. Unparseable text counts as 0 and is rewritten
		// as "1". A value above maxStartAyah is kept but marked with an error.
		View.OnFocusChangeListener textAyahOnFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					int val = 0;
					try {
						val = Integer.parseInt(spnrStartAyah.getText().toString());
					} catch (NumberFormatException npe) {

					}
					if (val < 1) {
						val = 1;
						spnrStartAyah.setText("" + val);
					}
					if (val > maxStartAyah)
						spnrStartAyah.setError("Max. " + maxStartAyah);

				}

			}
		};

		// Validates on every focus change, not only when focus is lost
		View.OnFocusChangeListener textEndAyahOnFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The start ayah falls back to 1 and the end to 0 when the text cannot be parsed,
				// so an empty end field is rewritten as "1".
				int sval = 1;
				int val = 0;
				try {
					sval = Integer.parseInt(spnrStartAyah.getText().toString());
				} catch (NumberFormatException npe) {

				}

				try {
					val = Integer.parseInt(spnrEndAyah.getText().toString());
				} catch (NumberFormatException npe) {

				}


				if (val < 1)
					spnrEndAyah.setText("" + (val = 1));

				// The ayah order is only checked inside one surah; for example, start 7 with end 3
				// in the same surah is marked, but across different surahs it is not.
				if ((spnrEndSurah.getSelectedItemPosition() == spnrStartSurah.getSelectedItemPosition()) && val < sval) {
					spnrEndAyah.setError("Range error!");
				}

			}
		};

		spnrStartAyah.setOnFocusChangeListener(textAyahOnFocusChangeListener);
		spnrEndAyah.setOnFocusChangeListener(textEndAyahOnFocusChangeListener);

		dialog.setContentView(popupView);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in this order: surah order, duplicate name, then ayah order within
				// one surah or the start and end bounds across surahs.
				if (spnrStartSurah.getSelectedItemPosition() > spnrEndSurah.getSelectedItemPosition()) {
					Toast.makeText(getActivity(), getResources().getString(R.string.ayah_range_warning_mdg), Toast.LENGTH_LONG).show();

				} else if (planStore.hasPlanNamed(etPlanName.getText().toString())) {
					Toast.makeText(getActivity(), getResources().getString(R.string.txt_this_name_already_used), Toast.LENGTH_LONG).show();
				} else if (spnrStartSurah.getSelectedItemPosition() == spnrEndSurah.getSelectedItemPosition()) {

					try {
						// For example, start "5" and end "3" gives 5 > 3 and shows the warning.
						// Text that cannot be parsed in either field reaches the outer catch,
						// which shows the same warning.
						if (Integer.parseInt(spnrStartAyah.getText().toString()) < 1 || Integer.parseInt(spnrStartAyah.getText().toString()) > Integer.parseInt(spnrEndAyah.getText().toString())) {
							Toast.makeText(getActivity(), getResources().getString(R.string.ayah_range_warning_mdg), Toast.LENGTH_LONG).show();
						} else {
							try {
								if (Integer.parseInt(etDay.getText().toString()) > 0) {
									// In this branch start ≤ end is already known and both counts
									// come from the same surah, so keeping the end within
									// maxEndAyah also keeps the start within range.
									if (Integer.parseInt(spnrEndAyah.getText().toString()) > maxEndAyah) {
										Toast.makeText(getActivity(), getResources().getString(R.string.ayah_range_warning_mdg), Toast.LENGTH_LONG).show();
										spnrEndAyah.setError("Range error!");
										return;
									}

									// savePlan reloads plans before the adapter is notified, so
									// the new row is present when the list redraws.
									savePlan(etPlanName.getText().toString(), spnrStartSurah.getSelectedItemPosition() + 1, Integer.parseInt(spnrStartAyah.getText().toString()), spnrEndSurah.getSelectedItemPosition() + 1, Integer.parseInt(spnrEndAyah.getText().toString()), Integer.parseInt(etDay.getText().toString()));

									dialog.dismiss();

									planAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getActivity(), getResources().getString(R.string.estimated_days_error), Toast.LENGTH_LONG).show();
								}
							} catch (NumberFormatException nfe) {
								Toast.makeText(getActivity(), getResources().getString(R.string.estimated_days_error), Toast.LENGTH_LONG).show();
							}
						}
					} catch (NumberFormatException nfe) {
						Toast.makeText(getActivity(), getResources().getString(R.string.ayah_range_warning_mdg), Toast.LENGTH_LONG).show();
					}
				} else {

					// Start and end lie in different surahs here, and start comes before end
					// because of the first check, so each ayah only has to fit its own surah.
					long startAyah, endAyah;
					try {
						startAyah = Integer.parseInt(spnrStartAyah.getText().toString());
						endAyah = Integer.parseInt(spnrEndAyah.getText().toString());
					} catch (NumberFormatException nfe) {
						Toast.makeText(getActivity(), getResources().getString(R.string.ayah_range_warning_mdg), Toast.LENGTH_LONG).show();
						return;
					}
					// The start ayah must exist in the selected start surah.
					if (startAyah < 1 || startAyah > maxStartAyah) {
						Toast.makeText(getActivity(), getResources().getString(R.string.ayah_range_warning_mdg), Toast.LENGTH_LONG).show();
						spnrStartAyah.setError("Max. " + maxStartAyah);
						return;
					}
					// The end ayah must exist in the selected end surah.
					if (endAyah < 1 || endAyah > maxEndAyah) {
						Toast.makeText(getActivity(), getResources().getString(R.string.ayah_range_warning_mdg), Toast.LENGTH_LONG).show();
						spnrEndAyah.setError("Range error!");
						return;
					}

					try {
						if (Integer.parseInt(etDay.getText().toString()) > 0) {
							savePlan(etPlanName.getText().toString(), spnrStartSurah.getSelectedItemPosition() + 1, Integer.parseInt(spnrStartAyah.getText().toString()), spnrEndSurah.getSelectedItemPosition() + 1, Integer.parseInt(spnrEndAyah.getText().toString()), Integer.parseInt(etDay.getText().toString()));

							dialog.dismiss();

							planAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.estimated_days_error), Toast.LENGTH_LONG).show();
						}
					} catch (NumberFormatException nfe) {
						Toast.makeText(getActivity(), getResources().getString(R.string.estimated_days_error), Toast.LENGTH_LONG).show();
					}
				}

				// Runs after every branch that does not return early; the returns after the range
				// errors skip it, which is harmless because nothing was saved.
				updateEmptyState();
			}

		});

		dialog.show();

	}

	/**
	 * Both dates use the dd-MM-yyyy format. The first is today, and the last is today plus
	 * estDays, so 10 days from the 25th of a 30-day month gives the 5th of the next month.
	 */
	private void savePlan(String name, int sSurah, int sAyah, int eSurah, int eAyah, int estDays) {

		Date currentDate = Calendar.getInstance().getTime();
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MM-yyyy");
		String firstDate = simpleDateformat.format(currentDate);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, estDays);
		String lastDate = simpleDateformat.format(cal.getTime());


		int reciteTime = countAyahs(sSurah, sAyah, eSurah, eAyah);


		// The ayah count is passed in two places, and (eSurah - sSurah) + 1 counts the surahs,
		// both ends included: surahs 2 to 4 give 3.
		ReadingPlan plan = new ReadingPlan(name, firstDate, lastDate, 0, sSurah, sAyah, eSurah, eAyah, estDays, reciteTime, (eSurah - sSurah) + 1, 0, reciteTime);
		planStore.insertPlan(plan);
		reloadPlans();
	}

	/**
	 * Counts ayahs by taking the size of the list that getAyahRange returns for the inclusive
	 * start and end positions.
	 */
	private int countAyahs(int sSurah, int sAyah, int eSurah, int eAyah) {
		int ayahs = 0;
		QuranDatabase qDataProvider = QuranDataProvider.getInstance(getActivity());
		ayahs = qDataProvider.getAyahRange(sSurah, sAyah, eSurah, eAyah, 0).size();

		return ayahs;
	}

}
