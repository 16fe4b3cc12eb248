/*
 * Full-screen dialog that lists a fixed set of reciters. Tapping a row stores that name as
 * "reader_name" in QuranPreferences and updates the label. Tapping a row's download control opens
 * ReciterDownloadDialog, and the list refreshes when that dialog closes. The separate reciter
 * SharedPreferences file is handed to ReciterAdapter, while the default reciter itself is read
 * from and written to QuranPreferences.
 */
package com.peltenex.quran.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.adapter.ReciterAdapter;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.prefs.SettingsDefaults;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class ReciterDialogFragment extends DialogFragment {
	/**
	 * Set in onCreateView; the click listeners use it, so they work only after the view has been
	 * created.
	 */
	Context context;
	ReciterAdapter reciterAdapter;
	List<String> reciterNames;
	SharedPreferences prefs;

	RecyclerView reciterList;
	ImageView bannerIcon;
	LinearLayout bottomBar;
	TextView defaultReciterLabel;
	/**
	 * Mirrors the "reader_name" preference and feeds the label text.
	 */
	String defaultReciter;

	public static ReciterDialogFragment newInstance() {
		ReciterDialogFragment fragment = new ReciterDialogFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the full-screen dialog style before any view is created.
		setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recitation_dialog_frag, container, false);


		reciterNames = new ArrayList<>();

		reciterList = view.findViewById(R.id.rvReciter);
		bannerIcon = view.findViewById(R.id.ivBannerIcon);
		bottomBar = view.findViewById(R.id.llBottom);
		context = getActivity();

		bannerIcon.setColorFilter(ThemeColors.create(getActivity()).getBannerIconTint());

		prefs = context.getSharedPreferences(SettingsDefaults.reciterPrefKey, Context.MODE_PRIVATE);
		defaultReciter = QuranPreferences.getInstance(getActivity()).getString("reader_name");
		defaultReciterLabel = view.findViewById(R.id.tvDefaultReciter);
		defaultReciterLabel.setTypeface(FontCache.getInstance(context).getDroidSansFont(), Typeface.BOLD);
		defaultReciterLabel.setText("Default Reciter: " + defaultReciter);


		// The order of these names fixes the row positions, which the click listeners turn back
		// into names through getItem(position).
		reciterNames.add(context.getString(R.string.al_afasi));
		reciterNames.add(context.getString(R.string.as_sudais));
		reciterNames.add(context.getString(R.string.abu_bakar_satri));
		reciterNames.add(context.getString(R.string.abdul_basit_mujayet));
		reciterNames.add(context.getString(R.string.abdul_basfar));
		reciterNames.add(context.getString(R.string.ayman_souaid));
		reciterNames.add(context.getString(R.string.javed_ahmad_ghamidi));
		reciterNames.add(context.getString(R.string.hani_ar_rifai));
		reciterNames.add(context.getString(R.string.al_huthaify));
		reciterNames.add(context.getString(R.string.al_hussary));
		reciterNames.add(context.getString(R.string.al_muaiqly));
		reciterNames.add(context.getString(R.string.el_minshawi));
		reciterNames.add(context.getString(R.string.al_tablaway));
		reciterNames.add(context.getString(R.string.md_ayyub));
		reciterNames.add(context.getString(R.string.md_jibreel));
		reciterNames.add(context.getString(R.string.al_shuraim));
		reciterNames.add(context.getString(R.string.yaser_salamah));
		reciterNames.add(context.getString(R.string.ad_dussary));
		reciterNames.add(context.getString(R.string.aldosary));


		reciterAdapter = new ReciterAdapter(reciterNames, context, prefs);

		// LinearLayoutManager to be used as LayoutManager
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

		reciterList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL));

		// set LayoutManager to RecyclerView
		reciterList.setLayoutManager(mLayoutManager);

		// use the default item animator.
		reciterList.setItemAnimator(new DefaultItemAnimator());

		// set Adapter to RecyclerView
		reciterList.setAdapter(reciterAdapter);

		// One listener handles the row's download control and the other handles taps on the row
		// itself.
		reciterAdapter.setDownloadListener(onReciterInfoClick);
		reciterAdapter.setRowClickListener(onReciterSelected);

		// Tapping the bottom bar only closes the dialog; the choice has already been saved when
		// the row was tapped.
		bottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return view;
	}


	/**
	 * Expects the tag to be the row's Integer position; the label, the field and the stored
	 * preference are all updated before the list is redrawn.
	 */
	private View.OnClickListener onReciterSelected = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (int) view.getTag();
			String name = reciterAdapter.getItem(position);
			defaultReciter = name;
			defaultReciterLabel.setText("Default Reciter: " + defaultReciter);
			QuranPreferences.getInstance(context).putString("reader_name", name);
			// Posting to the RecyclerView defers the full redraw until the current click has been
			// handled, rather than changing the adapter inside its own row's listener.
			reciterList.post(new Runnable() {
				@Override
				public void run() {
					reciterAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	/**
	 * A position with no name opens nothing. The dismiss callback redraws every row once the
	 * download dialog closes, and the reciter name doubles as the fragment tag.
	 */
	private View.OnClickListener onReciterInfoClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (int) view.getTag();
			String name = reciterAdapter.getItem(position);

			if (name == null)
				return;

			ReciterDownloadDialog dialog = ReciterDownloadDialog
					.newInstance(name, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							if (reciterAdapter != null) {
								reciterAdapter.notifyDataSetChanged();
							}
						}
					});

			dialog.show(getFragmentManager(), name);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
