/*
 * Shows a full-screen dialog that splits the tafsir entries of the bundled trans_tafseer.json
 * catalog into files already in the download directory and files still to fetch, and lets the user
 * download or delete them. onCreateView reads the catalog, sorts each tafseer entry into one of
 * two lists, builds an adapter over each and wires their row clicks to downloadClickListener and
 * deleteClickListener. A download goes through confirmDownload and a FileDownloadTask whose
 * callback moves the item into the downloaded list. A delete removes the file and its stored
 * selection and moves the item back. Both paths end by refreshing the adapters, the header
 * visibility and the subtitle counts.
 */
package com.peltenex.quran.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.adapter.AvailableReciterAdapter;
import com.peltenex.quran.adapter.ReciterDownloadAdapter;
import com.peltenex.quran.data.DownloadItem;
import com.peltenex.quran.listener.Resettable;
import com.peltenex.quran.listener.SelectionListener;
import com.peltenex.quran.util.FileDownloadTask;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.QuranStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TafsirDialog extends DialogFragment {
    RecyclerView downloadedList, availableList;
    ReciterDownloadAdapter downloadedAdapter;
    AvailableReciterAdapter availableAdapter;
    /**
     * Each item starts in one of these two lists, and the same list objects back the two adapters,
     * so the handlers move items by adding and removing here and then calling
     * notifyDataSetChanged.
     */
    List<DownloadItem> downloaded, available;
    TextView okButton, titleView, subTitleView;
    TextView availableHeader, downloadedHeader;
    Context context;
    RelativeLayout banner, bottomBar;
    ImageView bannerIcon;
    /**
     * Key part of the last clicked row's tag; deleteFile and the delete confirmation use it to
     * choose which FileSelectionStore to read or change.
     */
    String selectedKey;
    /**
     * Static, so every instance shares it and it holds whatever the latest newInstance call passed
     * in. It is null in a dialog the system restores without newInstance, and OK then only closes.
     */
    static Resettable closeListener;
    /**
     * Row most recently clicked in either list; the confirmation dialogs act on it when the user
     * answers, so a click handler must set it before they open.
     */
    DownloadItem selectedItem;
    /**
     * Static, so it holds the latest task started by any instance of this dialog; here it is only
     * assigned and executed.
     */
    static FileDownloadTask downloadTask;
    /**
     * Set in onCreateView, and the delete path builds file paths from it, so the click handlers
     * rely on the view having been created.
     */
    String storageDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied here, before the dialog is built, so the full-screen style takes effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tafsir_dialog_frag, container, false);
        context = getActivity();
        // One TypedValue serves both lookups, so each color is copied out of data before the next
        // resolveAttribute overwrites it.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        @ColorInt int color = typedValue.data;
        theme.resolveAttribute(R.attr.bannerIconTint, typedValue, true);
        @ColorInt int bannerIconTint = typedValue.data;

        downloadedList = rootView.findViewById(R.id.rvTafsir);
        availableList = rootView.findViewById(R.id.rvTransTafsirAvailabel);
        availableHeader = rootView.findViewById(R.id.tvHeaderAvailable);
        downloadedHeader = rootView.findViewById(R.id.tvHeaderTafsir);
        titleView = rootView.findViewById(R.id.tvTitle);
        subTitleView = rootView.findViewById(R.id.tvSubTitle);

        okButton = rootView.findViewById(R.id.tvOk);
        banner = rootView.findViewById(R.id.rlBanner);
        bottomBar = rootView.findViewById(R.id.rlBottom);
        bannerIcon = rootView.findViewById(R.id.ivBannerIcon);

        titleView.setText("Choose Tafsir");

        banner.setBackgroundColor(color);
        bannerIcon.setColorFilter(bannerIconTint);
        bottomBar.setBackgroundColor(color);
        // Initialize the list of downloaded files

        storageDir = QuranStorage.getDownloadDirectory(context);

        available = new ArrayList<>();
        downloaded = new ArrayList<>();


        // Each catalog entry needs name, link, size, lang, type and file_name; a missing or
        // mistyped field throws JSONException, which ends the loop and leaves only the entries
        // read before it in the lists.
        try {
            // Parse JSON
            JSONObject jsonObject = new JSONObject(loadTafsirJson());
            JSONArray transTafseersArray = jsonObject.getJSONArray("trans_tafseers");

            // Iterate through JSON objects
            for (int i = 0; i < transTafseersArray.length(); i++) {
                JSONObject obj = transTafseersArray.getJSONObject(i);
                String name = obj.getString("name");
                String link = obj.getString("link");
                int size = obj.getInt("size");
                String lang = obj.getString("lang");
                String type = obj.getString("type");
                String fileName = obj.getString("file_name");

                // An entry counts as downloaded only when a file with its file_name exists in
                // storageDir, and entries whose type is not tafseer go into neither list.
                File f = new File(storageDir, fileName);
                if (f.exists()){
                    if (type.equals("tafseer")){
                        downloaded.add(new DownloadItem(fileName, name, link, lang, type, size, true));
                    }
                }
                else{
                    if (type.equals("tafseer")){
                        available.add(new DownloadItem(fileName, name, link, lang, type, size, false));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tafseer argument tells the downloaded-list adapter which kind of entry it shows.
        downloadedAdapter = new ReciterDownloadAdapter(downloaded, context,"tafseer");
        availableAdapter = new AvailableReciterAdapter(available, context);

        // Run once here with the freshly sorted lists, and again after every move between them.
        updateCounts();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        downloadedList.setLayoutManager(mLayoutManager);
        downloadedList.setNestedScrollingEnabled(false);
        downloadedList.setHasFixedSize(false);
        downloadedList.setItemAnimator(new DefaultItemAnimator());
        downloadedList.setAdapter(downloadedAdapter);

        RecyclerView.LayoutManager lmAddOns = new LinearLayoutManager(getActivity());
        availableList.setLayoutManager(lmAddOns);
        availableList.setNestedScrollingEnabled(false);
        availableList.setHasFixedSize(false);
        availableList.setItemAnimator(new DefaultItemAnimator());
        availableList.setAdapter(availableAdapter);


        // Available rows start a download and downloaded rows start a delete; both handlers read
        // the clicked view's tag.
        availableAdapter.setClickListener(downloadClickListener);
        downloadedAdapter.setClickListener(deleteClickListener);

        // An empty list hides both itself and its header, so no section shows a header over
        // nothing.
        if (available.size() < 1){
            availableHeader.setVisibility(View.GONE);
            availableList.setVisibility(View.GONE);
        }
        else{
            availableHeader.setVisibility(View.VISIBLE);
            availableList.setVisibility(View.VISIBLE);
        }

        if (downloaded.size() < 1){
            downloadedHeader.setVisibility(View.GONE);
            downloadedList.setVisibility(View.GONE);
        }
        else{
            downloadedHeader.setVisibility(View.VISIBLE);
            downloadedList.setVisibility(View.VISIBLE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener is reset before closing only when newInstance supplied
                // one.
                if (closeListener != null)
                    closeListener.reset();
                TafsirDialog.this.dismiss();
            }
        });
        return rootView;
    }

    /**
     * Puts the tag into the fragment arguments and the listener into the static closeListener, so
     * each call replaces the listener for every instance.
     */
    public static TafsirDialog newInstance(String tag, Resettable resettable){
        TafsirDialog frag = new TafsirDialog();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        frag.setArguments(args);
        closeListener = resettable;
        return frag;
    }


    /**
     * The stored selection for selectedKey is cleared only after the file is really deleted; on
     * failure nothing is cleared and false tells the caller to leave both lists unchanged.
     */
    private boolean deleteFile(String fileName){
        boolean isDeleted = false;

        File f = new File(storageDir, fileName);
        if(f.delete()){
            FileSelectionStore sStore = new FileSelectionStore(context, selectedKey);
            sStore.removeSelection(fileName);
            isDeleted = true;
        }
        return isDeleted;
    }

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is read as key and index joined by &: for example tafseer&3 sets selectedKey
            // to tafseer and takes item 3 from the available adapter; a null item opens no dialog.
            String[] data = v.getTag().toString().split("&");
            selectedKey = data[0];
            int index = Integer.parseInt(data[1]);

            selectedItem = availableAdapter.getReciter(index);
            if (selectedItem != null) {
                confirmDownload(context, selectedItem.getFileName(), selectedItem.getLink());
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same key&index tag format as for downloads, but the index is looked up in the
            // downloaded adapter.
            String[] data = v.getTag().toString().split("&");
            selectedKey = data[0];
            int index = Integer.parseInt(data[1]);
            // A delete is offered only while more than one file is downloaded, so at least one
            // always stays; with exactly one, the warning toast shows instead.
            if (downloaded.size() > 1) {
                selectedItem = downloadedAdapter.getReciter(index);
                if (selectedItem != null) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(getResources().getString(R.string.delete_alert_title))
                            .setMessage(getResources().getString(R.string.delete_alert_msg))
                            .setPositiveButton(getResources().getString(R.string.yes_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The current selection for selectedKey is checked as text; if
                                    // it contains this file name, the delete is refused with a
                                    // warning and the lists stay as they are.
                                    FileSelectionStore sStore = new FileSelectionStore(context, selectedKey);
                                    String selection = sStore.getSelection().toString();

                                    if (selection.contains(selectedItem.getFileName())){
                                        Toast.makeText(context, context.getResources().getString(R.string.delete_default_trans_warn), Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        // The item moves from downloaded back to available only
                                        // after deleteFile reports that the file is gone.
                                        if (deleteFile(selectedItem.getFileName())) {
                                            downloaded.remove(selectedItem);
                                            available.add(selectedItem);
                                            downloadedAdapter.notifyDataSetChanged();
                                            availableAdapter.notifyDataSetChanged();
                                            if (downloaded.size() < 1){
                                                downloadedHeader.setVisibility(View.GONE);
                                                downloadedList.setVisibility(View.GONE);
                                            }
                                            else{
                                                downloadedHeader.setVisibility(View.VISIBLE);
                                                downloadedList.setVisibility(View.VISIBLE);
                                            }
                                            // The available list has just gained this item, so its
                                            // header and list are shown without a size check.
                                            availableHeader.setVisibility(View.VISIBLE);
                                            availableList.setVisibility(View.VISIBLE);
                                            updateCounts();
                                        }
                                    }
                                }
                            });
                    alertDialog.setNegativeButton(getResources().getString(R.string.no_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.atleast_one_trans_warning), Toast.LENGTH_LONG).show();
            }
        }
    };

    // Method to load JSON from assets folder
    public String loadTafsirJson() {
        // Reads the whole asset with one read into a buffer sized by available() and decodes it as
        // UTF-8; an IOException is logged and gives null.
        String json = null;
        try {
            InputStream is = context.getAssets().open("trans_tafseer.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @SuppressLint("WrongConstant")
    private void confirmDownload( Context context, String fileName, String link){
        // With a network the user confirms the download first; without one, a second dialog offers
        // to open the system Settings screen.
        if (isNetworkAvailable(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Do you want to download?");
            // Not cancelable, so it closes only through Cancel or Download.
            builder.setCancelable(false);

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setPositiveButton("Download",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item is kept as it is when the download starts, so a tap on
                            // another row before it ends does not change which item gets moved.
                            final DownloadItem item = selectedItem;
                            // clearSelection is the callback in which the item moves from
                            // available to downloaded and the headers and counts refresh; select
                            // does nothing here. The file name and link come from the row clicked
                            // before this dialog opened.
                            downloadTask = new FileDownloadTask(context, true, fileName, new SelectionListener() {
                                @Override
                                public void clearSelection() {


                                    downloaded.add(item);
                                    available.remove(item);
                                    downloadedAdapter.notifyDataSetChanged();
                                    availableAdapter.notifyDataSetChanged();
                                    if (downloaded.size() < 1){
                                        downloadedHeader.setVisibility(View.GONE);
                                        downloadedList.setVisibility(View.GONE);
                                    }
                                    else{
                                        downloadedHeader.setVisibility(View.VISIBLE);
                                        downloadedList.setVisibility(View.VISIBLE);
                                    }
                                    updateCounts();
                                }

                                @Override
                                public void select() {

                                }
                            });
                            // The task was given the target file name above and receives the link
                            // here.
                            downloadTask.execute(link);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
            alertbox.setTitle("You have no internet connection!!!");
            alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertbox.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface arg0, final int arg1) {
                    final Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    // Opens the general system settings screen; the user has to return to this
                    // dialog on their own.
                    startActivity(settingsIntent);
                }
            });
            AlertDialog alert = alertbox.create();
            alert.show();
        }
    }
    /**
     * Counts the network as available whenever an active network exists, using the application
     * context to get the ConnectivityManager.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null;

    }

    /**
     * Writes both sizes into the subtitle: for example 2 present and 5 missing files give
     * Downloaded: 2, Available: 5.
     */
    private void updateCounts() {
        String d = "Downloaded: " + downloaded.size();
        String a = "Available: " + available.size();
        subTitleView.setText(d + ", " + a);
    }
}
