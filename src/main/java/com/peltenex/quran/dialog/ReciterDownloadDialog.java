/*
 * Full-screen dialog listing every surah for one reciter so its ayah audio can be downloaded, one
 * surah from a grid tile or all surahs from the download button. Both paths end in
 * DownloadManager.enqueue with a list of AudioTask. Progress returns through the DownloadCallback
 * methods, which drive a shared horizontal ProgressDialog. The reciter arrives in the arguments
 * bundle from newInstance and is read in onCreate, before onCreateView uses it. The reciter,
 * progress dialog, chosen surah and dismiss listener are static, so all instances share them.
 */
package com.peltenex.quran.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.adapter.SurahDownloadAdapter;
import com.peltenex.quran.audio.AudioPlayer;
import com.peltenex.quran.audio.AudioTask;
import com.peltenex.quran.audio.DownloadCallback;
import com.peltenex.quran.audio.DownloadManager;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.storage.json.SuraReader;
import com.peltenex.quran.listener.ResultsConsumer;
import com.peltenex.quran.util.DownloadPlanner;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class ReciterDownloadDialog extends DialogFragment implements  DownloadCallback{
    /**
     * Static: set in onCreate from the "reciter" argument and read by the tile handler, the
     * adapter and the planner, so a newer instance overwrites it for older ones.
     */
    private static String reciterName;
    private  DownloadManager downloader;
    static DialogInterface.OnDismissListener dismissListener;
    /**
     * Rebuilt in every onCreateView; the Cancel button, both download paths and every callback
     * reach it through this field.
     */
    static ProgressDialog downloadDialog;
    List<Surah> surahs;
    RecyclerView recycler;
    SurahDownloadAdapter adapter;
    Context context;
    TextView closeView;
    TextView downloadButton;
    TextView titleView;
    TextView reciterView;
    /**
     * Tile click handler. The clicked view's tag must be an Integer adapter position. prepareTasks
     * is asked for ayahs 1 through the surah's ayah count for this reciter, and an empty list is
     * treated as everything already downloaded. Nothing is queued unless ensurePermissions returns
     * true for external-storage writes.
     */
    private View.OnClickListener downloadClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position=(Integer) v.getTag();
            selectedSurah =adapter.getSurah(position);
            AudioPlayer player=AudioPlayer.getInstance( getActivity() );
            List<AudioTask> fileList=  player.prepareTasks(
                    selectedSurah.getIndex(),
                    1L,selectedSurah.getAyas(), reciterName);
            if( fileList.size()>0){

                if (PermissionHelper.getInstance().ensurePermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    // Shown before the fonts are set because the dialog's button and title views
                    // are only created once it is shown; before that getButton returns null.
                    downloadDialog.show();
                    downloader.enqueue(fileList);
                    Button b = downloadDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
                    TextView msgTxt = downloadDialog.findViewById(android.R.id.message);
                    // The system title has no public id constant, so it is looked up by name in
                    // the "android" package.
                    int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                    TextView titleTxt = downloadDialog.findViewById(titleId);
                    b.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    msgTxt.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    titleTxt.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                }
            }
            else{
                Toast.makeText(context,"All ayah are downloaded", Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // Needs the arguments set by newInstance; a fragment built any other way has none, and
        // getArguments() returns null here.
        reciterName = getArguments().getString("reciter");
    }

    static Surah selectedSurah;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.surah_list_dialog_frag, container, false);
        surahs= new ArrayList<>();
        recycler=view.findViewById(R.id.rvReciter);
        context=getActivity();
        SuraReader reader=new SuraReader(getActivity());
        surahs=reader.getAllSuras();
        closeView=view.findViewById(R.id.tvClose);
        downloadButton=view.findViewById(R.id.tvDownload);
        titleView=view.findViewById(R.id.tvTitle);
        reciterView=view.findViewById(R.id.tvReciter);
        closeView.setTypeface(FontCache.getInstance(context).getDroidSansFont());
        titleView.setTypeface(FontCache.getInstance(context).getDroidSansFont(),Typeface.BOLD);
        downloadButton.setTypeface(FontCache.getInstance(context).getDroidSansFont(),Typeface.BOLD);
        reciterView.setTypeface(FontCache.getInstance(context).getDroidSansFont(),Typeface.BOLD);
        reciterView.setText("Reciter: "+ reciterName);
        // Determinate bar with a 0–100 range; tapping outside does not close it, so it closes
        // through Cancel or the finish and error callbacks.
        downloadDialog =new ProgressDialog(getActivity());
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancelAll goes to the singleton returned by DownloadManager.getInstance, then
                // the progress dialog is closed.
                downloader.cancelAll();
                downloadDialog.dismiss();
            }
        });

        downloader= DownloadManager.getInstance(getActivity());
        // This fragment becomes the downloader's callback until its view is destroyed. Every
        // callback below posts to the UI thread through getActivity().
        downloader.setCallback(this);
        // onDownloadProgress values are read against this maximum, so they are treated as
        // percentages: 50 fills half the bar.
        downloadDialog.setMax(100);
        downloadDialog.setMessage("Loading...");
        downloadDialog.setTitle("Downloading...");

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first: only Yes starts downloadAllAyahs, and Cancel just
                // lets the alert close.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Download")
                        .setMessage("Do you want to download?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                downloadAllAyahs();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

                // Looked up after show() for the same reason as in the tile handler: the alert's
                // views exist only once it is shown.
                Button cancelButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button yesButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                TextView messageText = alert.findViewById(android.R.id.message);

                int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                TextView titleText = alert.findViewById(titleId);

                cancelButton.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                yesButton.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                messageText.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                titleText.setTypeface(FontCache.getInstance(context).getDroidSansFont());
            }
        });

        // Two-column grid. downloadClickListener relies on the adapter tagging each clicked view
        // with its position.
        adapter =new SurahDownloadAdapter(surahs, context, reciterName);
        GridLayoutManager layoutManager=new GridLayoutManager(getActivity(),2);
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(adapter);
        adapter.setClickListener(downloadClickListener);



        return view;
    }

    /**
     * Shows an indeterminate "Preparing..." state first, then enqueues whatever the planner
     * reports as still missing. An empty result closes the spinner and shows a toast.
     */
    private  void downloadAllAyahs(){

        // Switches the shared dialog to an indeterminate "Preparing..." state; showStatus turns
        // indeterminate off again once the downloader reports.
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                downloadDialog.show();
                downloadDialog.setMessage("Preparing...");
                downloadDialog.setIndeterminate(true);
                Button b = downloadDialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
                TextView msgTxt = downloadDialog.findViewById(android.R.id.message);
                int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
                TextView titleTxt = downloadDialog.findViewById(titleId);
                b.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                msgTxt.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                titleTxt.setTypeface(FontCache.getInstance(context).getDroidSansFont());
            }
        });

        DownloadPlanner planner=new DownloadPlanner();
        // The consumer receives what the planner still lists as missing for this reciter: a
        // non-empty list goes straight to enqueue, an empty one closes the spinner.
        planner.collectItemsToLoad(context, reciterName, new ResultsConsumer() {
            @Override
            public void setResults(List<AudioTask> results) {
                if(results.size()>0) {
                    downloader.enqueue(results);

                }
                else{
                    // This runs on the planner's thread; the spinner and the toast need the UI thread.
                    recycler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadDialog.dismiss();
                            Toast.makeText(context,"All ayah are downloaded", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Uses the static listener from the most recent newInstance call, so it fires for
        // whichever instance is dismissed.
        if( dismissListener!=null)
            dismissListener.onDismiss(dialog);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A download still running goes on without this dialog, which no longer has an activity.
        downloader.setCallback(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Stretches the window to full screen on each start; getDialog() returns null when the
        // fragment is not shown as a dialog, and the early return covers that.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * The reciter goes into the arguments bundle, which the framework restores when it recreates
     * the fragment; the listener goes into a static field instead.
     */
    public static ReciterDownloadDialog newInstance(String reciter,
                                                    DialogInterface.OnDismissListener listener) {
        ReciterDownloadDialog frag = new ReciterDownloadDialog();
        Bundle args = new Bundle();
        args.putString("reciter", reciter);
        frag.setArguments(args);
        dismissListener =listener;
        return frag;
    }

    public void onDialogButton(Dialog dialog, int which) {

    }

    @Override
    public void showStatus(final String status) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the indeterminate mode set by downloadAllAyahs, so the bar shows progress
                // again alongside the status text.
                downloadDialog.setIndeterminate(false);
                downloadDialog.setMessage(status);

            }
        });
    }

    @Override
    public void onFinished() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only while the dialog is showing, so after Cancel has already dismissed it
                // no toast appears. The adapter is notified so every tile is rebound.
                if( downloadDialog.isShowing() ) {
                    downloadDialog.dismiss();
                    if( adapter !=null )
                        adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(),"Download Complete",Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    @Override
    public void onDownloadProgress(final int progress) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress values are passed through unchanged and read against the maximum of 100
                // set in onCreateView.
                downloadDialog.setProgress(progress);
            }
        });
    }

    @Override
    public void showError(final String error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same guard as onFinished; the error text is not shown, only a fixed toast.
                if( downloadDialog.isShowing() ) {
                    downloadDialog.dismiss();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "Error!!!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
