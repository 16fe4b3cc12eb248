/*
 * Lists the bookmark folders held by App.instance.dataLoader. Tapping a folder opens its verses in
 * SearchResultActivity, and a long press opens a rename and delete dialog. Backup and restore
 * start from the options menu: Google sign-in runs on the host activity, EventBus strings then
 * drive DriveBackupHelper uploads or downloads, and a FROM_FIREBASE event carries a cloud key.
 * storeCloudKey saves that key before syncFromCloud merges the cloud folders into the local list.
 * onResume must run first, because it sets the prefs, adapter and database reference that the sync
 * and menu code read.
 */
package com.peltenex.quran.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.activity.SearchResultActivity;
import com.peltenex.quran.data.AyahCollection;
import com.peltenex.quran.data.Bookmark;
import com.peltenex.quran.data.BookmarkFolder;
import com.peltenex.quran.data.BookmarkManager;
import com.peltenex.quran.data.DriveBackupHelper;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.prefs.PrefKeys;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.StorageNetworkUtils;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends ListFragment implements DriveBackupHelper.DriveDataResultCallback {

    /**
     * Static, so callbacks such as onRestore reach the adapter of the most recently resumed
     * instance. It is replaced on every onResume.
     */
    private static BookmarkAdapter folderAdapter;
    /**
     * Returning true consumes the long press, so the list does not also deliver a normal click for
     * the same touch.
     */
    private final AdapterView.OnItemLongClickListener folderLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long idInDb) {
            Object listItem = parent.getItemAtPosition(position);
            showFolderEditor((BookmarkFolder) listItem);
            return true;
        }
    };
    /**
     * Set in onPrepareOptionsMenu and null until the menu is first prepared, which is why every
     * toggle checks it first. It is hidden when the syncWithDriveKey preference is true and shown
     * otherwise.
     */
    MenuItem backupMenuItem;
    /**
     * onResume resets this to the "bookmark" node, and each syncFromCloud call moves it one child
     * down from wherever it currently points.
     */
    DatabaseReference bookmarkRef;
    SharedPreferences prefs;
    /**
     * Read in onActivityResult, so request code 1 only connects to Drive while this page is shown.
     */
    boolean isUserVisible = false;
    boolean isResumed = false;
    FirebaseDatabase database;
    String bookmarkKey;
    GoogleSignInClient signInClient;
    private DriveBackupHelper cloudSync;
    private int iconTintColor;
    /**
     * Theme numbers compared with ThemeStore.getTheme in getView to pick a row icon tint.
     */
    private int themeBlue = 1;
    private int themeRed = 2;
    private int themeGreen = 3;
    private int themeNight = 4;
    private int themeBlack = 5;

    public BookmarkFragment() {
    }

    /**
     * Reads the node under bookmarkRef named by bookmarkKey once and decodes each child as a
     * BookmarkFolder. If any arrive, cloud folders not already in the local list (checked with
     * contains, so by equals) are appended. The merged list is written back to the same node and,
     * on success, applied through onRestore. Example: local [A, B] and cloud [B, C] give [A, B, C]
     * in both places. With no children, only the backup item visibility is refreshed. A cancelled
     * read is ignored.
     */
    private void syncFromCloud() {

        bookmarkRef = bookmarkRef.child(bookmarkKey);
        bookmarkRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {

                    ArrayList<BookmarkFolder> gotFolders = new ArrayList<BookmarkFolder>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        BookmarkFolder bookmarkFolder = child.getValue(BookmarkFolder.class);
                        gotFolders.add(bookmarkFolder);
                        String folderNme = "FolderName: " + bookmarkFolder.name;

                    }
                    if (gotFolders.size() > 0) {
                        ArrayList<BookmarkFolder> folders = App.instance.dataLoader.getFolders();
                        for (BookmarkFolder folder : gotFolders) {
                            if (!folders.contains(folder)) {
                                folders.add(folder);
                            }
                        }
                        // Overwriting the cloud node with the merged list also uploads folders
                        // that existed only locally.
                        bookmarkRef.setValue(folders).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                // Passing the merged list through onRestore as JSON reuses the
                                // restore path: the JSON is stored, parsed back, installed and
                                // shown.
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                String json = gson.toJson(folders);
                                onRestore(json);

                            }

                        });

                    } else {
                        if (backupMenuItem != null) {
                            if (prefs.getBoolean(PrefKeys.syncWithDriveKey, false)) {
                                backupMenuItem.setVisible(false);
                            } else {
                                backupMenuItem.setVisible(true);
                            }
                        }
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * The helper gets this fragment both at construction and as its result callback, so its backup
     * and restore results come back through this fragment's DriveDataResultCallback methods.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cloudSync = new DriveBackupHelper(this);
        cloudSync.setDataResultCallback(this);
    }

    /**
     * Request code 2 is the return from SearchResultActivity, started in onListItemClick; it
     * refreshes folder counts that may have changed there. Request code 1 with RESULT_OK connects
     * the Drive API, but only while this page is visible.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK && isUserVisible) {
                    cloudSync.connectGoogleDriveApi();
                }
                break;
            }
            case 2: {
                if (folderAdapter != null) {
                    folderAdapter.notifyDataSetChanged();

                }
                break;
            }

        }
    }

    /**
     * Registered from attach to detach, so onEvent receives String events on the default bus even
     * while the page is off screen.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs once an upload finishes: it refreshes the backup item and shows the backed-up message.
     */
    public void onBackup() {
        if (backupMenuItem != null) {
            if (prefs.getBoolean(PrefKeys.syncWithDriveKey, false)) {
                backupMenuItem.setVisible(false);
            } else {
                backupMenuItem.setVisible(true);
            }
        }
        showMessage(getString(R.string.data_backedup));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_bookmark, menu);
    }

    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * FROM_BACK starts an upload and FROM_RESTORE a download. An event starting with FROM_FIREBASE
     * carries a key after an underscore, so FROM_FIREBASE + "_abc" yields "abc". replace strips
     * every occurrence of that text, not only the leading one. Any other string is ignored.
     */
    @Subscribe
    public void onEvent(String event) {

        if (event.equals(DriveBackupHelper.FROM_BACK)) {
            cloudSync.connectAndUpload();
        } else if (event.equals(DriveBackupHelper.FROM_RESTORE)) {
            cloudSync.connectAndDownload();
        } else if (event.startsWith(DriveBackupHelper.FROM_FIREBASE)) {

            String cloudKey = event.replace(DriveBackupHelper.FROM_FIREBASE + "_", "");

            storeCloudKey(cloudKey);

        }
    }

    /**
     * Home closes the host activity. Backup, and the first restore choice, set
     * DriveBackupHelper.REQ_CODE to 111 and start Google sign-in, requesting an ID token for the
     * server client id plus the email. The sign-in is started on the activity with request code
     * 190, so its result reaches the activity's onActivityResult, not this fragment's.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            case R.id.backup:
                DriveBackupHelper.REQ_CODE = 111;
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.server_client_id))
                        .requestEmail()
                        .build();
                signInClient = GoogleSignIn.getClient(getActivity(), gso);
                Intent signInIntent = signInClient.getSignInIntent();
                getActivity().startActivityForResult(signInIntent, 190);
                return true;
            case R.id.restore:
                // The click handler compares the chosen label against items[0] and items[1], so
                // the two labels must stay distinct.
                final String[] items = {"Restore from Google", "Restore from your device"};

                DialogInterface.OnClickListener onChapterSectionListener
                        = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (items[which].equals(items[0])) {

                            DriveBackupHelper.REQ_CODE = 111;
                            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestIdToken(getString(R.string.server_client_id))
                                    .requestEmail()
                                    .build();
                            signInClient = GoogleSignIn.getClient(getActivity(), gso);
                            Intent signInIntent = signInClient.getSignInIntent();
                            getActivity().startActivityForResult(signInIntent, 190);
                        }
                        else if(items[which].equals(items[1])&&StorageNetworkUtils.hasStoragePermission(getActivity())){

                            BookmarkManager.restoreFromStorage(getActivity(),null);

                        }


                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.setbookmark);
                builder.setItems(items, onChapterSectionListener);

                // Cancel only dismisses the dialog.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the search and jump-to items of the shared menu on this page and keeps a handle to the
     * backup item for later toggling. All three ids must exist in the inflated menu.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem findMenu = menu.findItem(R.id.action_search);
        MenuItem jumpTo = menu.findItem(R.id.jump_to);
        backupMenuItem = menu.findItem(R.id.backup);
        findMenu.setVisible(false);
        jumpTo.setVisible(false);
        if (prefs.getBoolean(PrefKeys.syncWithDriveKey, false)) {
            backupMenuItem.setVisible(false);
        } else {
            backupMenuItem.setVisible(true);
        }

    }

    /**
     * Stores the JSON under key "bookmark" in the private preferences file "bookmark", parses it
     * as a list of BookmarkFolder, and installs it in dataLoader before refreshing the list and
     * the backup item. commit writes synchronously, so the stored copy exists before the list is
     * replaced.
     */
    public void onRestore(String json) {

        Context context = App.getAppContext();
        // This local variable shadows the field, so the preferences file name and key are the
        // fixed text "bookmark", not the cloud key.
        String bookmarkKey = "bookmark";
        SharedPreferences folders = context.getSharedPreferences(bookmarkKey, Context.MODE_PRIVATE);
        folders.edit().putString(bookmarkKey, json).commit();

        Type listType = new com.google.gson.reflect.TypeToken<ArrayList<BookmarkFolder>>() {
        }.getType();
        ArrayList<BookmarkFolder> gotFolders = new com.google.gson.Gson().fromJson(json, listType);

        App.instance.dataLoader.setFolders(gotFolders);

        // Uses the static adapter, so onResume must have run at least once before a restore
        // arrives.
        folderAdapter.notifyDataSetChanged();

        if (backupMenuItem != null) {
            if (prefs.getBoolean(PrefKeys.syncWithDriveKey, false)) {
                backupMenuItem.setVisible(false);
            } else {
                backupMenuItem.setVisible(true);
            }
        }

        showMessage("Restore complete");

    }

    /**
     * On every resume, a new adapter is built and attached, the options menu is enabled, and the
     * database reference is reset to the "bookmark" node. bookmarkKey comes from the "bookmark"
     * preference, or a single space when none is stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        folderAdapter = new BookmarkAdapter(getActivity());
        setListAdapter(folderAdapter);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemLongClickListener(folderLongClickListener);
        getListView().setDivider(null);
        getListView().setDividerHeight(1);
        setHasOptionsMenu(true);
        isResumed = true;

        //BACKUP RESTORE SETUP
        database = FirebaseDatabase.getInstance();
        bookmarkRef = database.getReference("bookmark");
        bookmarkKey = prefs.getString("bookmark", " ");

    }

    /**
     * The flag becomes true only when the page turns visible from not visible. Any other call,
     * including a second visible call in a row, clears it.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isUserVisible) {
            isUserVisible = true;
        } else {
            isUserVisible = false;
        }


    }

    /**
     * Saves the key and sets syncWithDriveKey, so the backup item stays hidden from then on. The
     * field is assigned first, so syncFromCloud reads the new key without waiting for the commit
     * that follows.
     */
    private void storeCloudKey(String tempKey) {
        bookmarkKey = tempKey;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("bookmark", bookmarkKey);
        editor.putBoolean(PrefKeys.syncWithDriveKey, true);
        syncFromCloud();
        editor.commit();

    }

    private void showMessage(String message) {

        Toast.makeText(MainActivity.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * An empty folder only shows a toast. Otherwise each bookmark becomes a VerseId(sura, aya) in
     * folder order. The collection goes out as "subject", with search_on and from set to
     * "bookmark", under request code 2, which refreshes the list on return.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        BookmarkFolder folder = (BookmarkFolder) getListAdapter().getItem(position);

        if (folder.size() != 0) {
            AyahCollection collection = new AyahCollection();
            collection.setTitle(folder.getName());
            List<VerseId> list = new ArrayList<>();
            for (Bookmark bookmark : folder.getItems()) {
                list.add(new VerseId(bookmark.getSura(), bookmark.getAya()));
            }
            collection.setAyahList(list);
            Bundle bundle = new Bundle();
            bundle.putString("search_text", "");
            bundle.putParcelable("subject", collection);
            bundle.putString("search_on", "bookmark");
            bundle.putString("from", "bookmark");
            bundle.putString("dubTitle", collection.getTitle());
            Intent searchResultShowIntent = new Intent(getActivity(), SearchResultActivity.class);
            searchResultShowIntent.putExtras(bundle);
            startActivityForResult(searchResultShowIntent, 2);
        } else {
            Toast.makeText(getActivity(), "No ayat", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Save renames only when the text is non-empty, then persists through dataLoader.save and
     * refreshes the list. Delete never removes the folder named by the lastread string; if the
     * folder is the only one left, it shows a toast instead. Cancel has no listener and just
     * closes the dialog.
     */
    private void showFolderEditor(final BookmarkFolder folder) {
        View dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.bookmark_folder_editor, null);
        final TextView folderNameView = dialogView.findViewById(R.id.folder_name);
        folderNameView.setText(folder.getName());
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        if (folderNameView.getText().length() > 0) {
                            folder.setName(folderNameView.getText().toString());
                            App.instance.dataLoader.save(getActivity());
                            folderAdapter.notifyDataSetChanged();
                        }
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        if (!folder.getName().equals(getActivity().getString(R.string.lastread))) {

                            if (App.instance.dataLoader.getFolderCount() > 1) {
                                App.instance.dataLoader.removeFolder(folder);
                                App.instance.dataLoader.save(getActivity());
                                folderAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(App.getAppContext(), getContext().getResources().getString(R.string.this_is_last_item_dont_delete), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setCancelable(true);
        builder.setTitle(R.string.edit_folder_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.save, buttonListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.delete, buttonListener);
        builder.show();
    }

    /**
     * Every call reads folders straight from dataLoader, so notifyDataSetChanged is enough to show
     * renames, deletions and restores.
     */
    class BookmarkAdapter extends BaseAdapter {
        Context context;

        public BookmarkAdapter(Context context) {
            this.context = context;
        }


        /**
         * A NullPointerException while reaching dataLoader yields an empty list instead of a
         * crash.
         */
        public int getCount() {
            try {
                return App.instance.dataLoader.getFolderCount();
            } catch (NullPointerException e) {
                return 0;
            }
        }

        public Object getItem(int position) {
            return App.instance.dataLoader.getFolder(position);
        }

        /**
         * Ids are plain positions, so they shift when a folder is deleted.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Picks an icon tint from the theme number: up to 1 uses the default tint, 2 to 5 each use
         * their own tint, and higher values keep the previous tint. Each row shows the folder name
         * and the total ayah label with the count, its digits passed through
         * TextSpans.localizeDigits.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            Object listItem = getItem(position);

            if (ThemeStore.getTheme(context) <= themeBlue) {
                iconTintColor = ContextCompat.getColor(context, R.color.iconTintColor);

            } else if (ThemeStore.getTheme(context) == (themeRed)) {
                iconTintColor = ContextCompat.getColor(context, R.color.iconTintColor_g);

            } else if (ThemeStore.getTheme(context) == (themeGreen)) {
                iconTintColor = ContextCompat.getColor(context, R.color.iconTintColor_green);

            } else if (ThemeStore.getTheme(context) == (themeNight)) {
                iconTintColor = ContextCompat.getColor(context, R.color.iconTintColor_b);

            } else if (ThemeStore.getTheme(context) == (themeBlack)) {
                iconTintColor = ContextCompat.getColor(context, R.color.iconTintColor_black);
            }
            View rowView = convertView;
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered. Its holder is stored in the
            // tag, so later calls skip findViewById.
            if (rowView == null) {
                rowView = getActivity().getLayoutInflater().inflate(
                        R.layout.row_view_chapter, parent, false);
                holder = new ViewHolder();

                holder.titleView = rowView.findViewById(R.id.chapter_title);
                holder.rangeView = rowView.findViewById(R.id.chapter_hadith_range);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            BookmarkFolder folder = (BookmarkFolder) listItem;
            if (LocaleFontUtils.getLanguageName(context).equals("bn")) {
                holder.titleView.setText(folder.getName());

                holder.rangeView.setText(getActivity().getResources().getString(R.string.total_ayah) + ": " + TextSpans.localizeDigits(getActivity(), String.valueOf(folder.size())));

            } else {

                holder.titleView.setText(folder.getName());

                holder.rangeView.setText(getActivity().getResources().getString(R.string.total_ayah) + ": " + TextSpans.localizeDigits(getActivity(), String.valueOf(folder.size())));
            }

            return rowView;
        }
    }

    /**
     * Caches the title and count TextViews of one row.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView rangeView;

        private ViewHolder() {
        }
    }
}
