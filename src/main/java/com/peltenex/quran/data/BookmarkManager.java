/*
 * Keeps the in-memory list of bookmark folders and moves it between up to three stores: a JSON
 * string in the private "bookmark" SharedPreferences, a bookmark.json backup file under the
 * external storage directory, and, when the drive-sync preference is on, a Firebase Realtime
 * Database node. load fills the list from preferences and save writes it back. On a save with
 * storage permission before the BOOKMARK_MERGED flag is set, save first merges the backup file
 * through restoreFromStorage and then saves again. Lookups by name, index or contained bookmark
 * walk the folders in list order and stop at the first match.
 */
package com.peltenex.quran.data;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.dialog.BookmarkFragment;
import com.peltenex.quran.listener.RestoreCallback;
import com.peltenex.quran.prefs.PrefKeys;
import com.peltenex.quran.util.StorageNetworkUtils;
import com.peltenex.quran.util.TextSpanFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookmarkManager {
    public static final String BOOKMARK_NAME = "bookmark";
    public static final int RC_SIGN_IN = 190;
    public static final int TYPE_LASTTHREE = 0;
    public static final int TYPE_MULTIPLE = 1;
    public static final int TYPE_SINGLE = 2;
    /**
     * Flag key in the "bookmark" preferences file; when it reads true, save writes the backup file
     * instead of merging it in.
     */
    private static final String BOOKMARK_MERGED = "bookmark_merged";
    /**
     * Replaced wholesale by load and setFolders. After load the list is never empty.
     */
    private ArrayList<BookmarkFolder> folders = new ArrayList();

    /**
     * Writes nothing when storage permission is missing, and the caller gets no sign of it.
     */
    public static void bookmarkStoreLocally(Context mContext, String data) {

        if (StorageNetworkUtils.hasStoragePermission(mContext)) {

            writeLocalFile("bookmark.json", data);
        }
    }

    /**
     * Overwrites, not appends, the named file in the quranAppBookmark folder under external
     * storage, creating the folder first when needed. An empty string is stored as "{}", and a
     * null data throws at the equals call. IO failures are printed and swallowed.
     */
    public static void writeLocalFile(String fileName, String data) {
        if (data.equals("")) {
            data = "{}";
        }
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "quranAppBookmark");
            // The mkdirs result is ignored; if the folder cannot be made, the FileWriter below
            // throws and the catch handles it.
            if (!root.exists()) {
                root.mkdirs();
            }
            File file = new File(root, fileName);
            FileWriter writer = new FileWriter(file);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the work to the main looper, so it runs later even when called on the main thread, and
     * the callback fires there. With a listener, the file text goes to it, or null when the folder
     * or file is absent. Without one, the text is stored as the "bookmark" preference, the data
     * loader reloads, a new BookmarkFragment gets the text, or a toast reports nothing found.
     * Every path sets BOOKMARK_MERGED.
     */
    public static void restoreFromStorage(Context context, RestoreCallback onRestoreListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                SharedPreferences.Editor editor = context.getSharedPreferences(BookmarkManager.BOOKMARK_NAME, Context.MODE_PRIVATE).edit();

                StringBuilder text = new StringBuilder();


                // Same folder and file name that bookmarkStoreLocally writes, so this reads back
                // the last saved backup.
                File root = new File(Environment.getExternalStorageDirectory(), "quranAppBookmark");
                if (root.exists()) {
                    File file = new File(root, "bookmark.json");

                    if (file.exists()) {
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(file));
                            // Appends '\n' after each line, so non-empty text ends with a newline.
                            // A read error keeps what was read so far and carries on.
                            while (true) {
                                String line = br.readLine();
                                if (line == null) {
                                    break;
                                }
                                text.append(line);
                                text.append('\n');
                            }
                            br.close();
                        } catch (IOException e) {
                        }
                        // Set even when reading failed, so the same file is not merged again once
                        // this is committed.
                        editor.putBoolean(BookmarkManager.BOOKMARK_MERGED, true);

                        if (onRestoreListener != null) {
                            onRestoreListener.restoreFinishedListener(text.toString(), context);
                        } else {
                            // This commit also writes the merged flag put above, before the data
                            // loader is asked to reload.
                            editor.putString("bookmark", text.toString()).commit();
                            App.instance.dataLoader.load(context);

                            BookmarkFragment bookmarkFragment = new BookmarkFragment();
                            bookmarkFragment.onRestore(text.toString());
                        }
                        // On the listener path this is where the flag is committed, after the
                        // callback has already run.
                        editor.commit();


                    } else {
                        editor.putBoolean(BookmarkManager.BOOKMARK_MERGED, true);
                        editor.commit();

                        if (onRestoreListener != null) {
                            onRestoreListener.restoreFinishedListener(null, context);
                        } else {
                            Toast.makeText(context, "Not found!!!", Toast.LENGTH_LONG).show();
                        }
                    }

                } else {

                    editor.putBoolean(BookmarkManager.BOOKMARK_MERGED, true);
                    editor.commit();

                    if (onRestoreListener != null) {
                        onRestoreListener.restoreFinishedListener(null, context);
                    } else {
                        Toast.makeText(context, "Not found!!!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds a modal dialog from google_signin_pop with the sign-in title, button text and image.
     * Both buttons only dismiss it, and touching outside does not close it.
     */
    private void showNotice(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = inflater.inflate(R.layout.google_signin_pop, null);
        TextView btnOk = dialogView.findViewById(R.id.btnOk);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        ImageView ivTitl = dialogView.findViewById(R.id.ivTitlePw);
        TextView tvText = dialogView.findViewById(R.id.tvText);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        ivTitl.setImageResource(R.drawable.enter);
        btnOk.setText(context.getResources().getString(R.string.sign_in));
        tvTitle.setText(context.getResources().getString(R.string.google_signin_title));
        tvText.setText(TextSpanFactory.buildBoldNumberText("this is title", context), TextView.BufferType.SPANNABLE);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Appends without checking for an equal or same-named folder, unlike importBookmarks.
     */
    public void addFolder(BookmarkFolder folder) {
        this.folders.add(folder);
    }

    /**
     * Matches through contains, that is Bookmark.equals, and returns the first folder holding the
     * bookmark, or null.
     */
    public BookmarkFolder findContainingFolder(Bookmark bookmark) {
        Iterator<BookmarkFolder> it = this.folders.iterator();
        while (it.hasNext()) {
            BookmarkFolder bookmarkFolder = it.next();
            if (bookmarkFolder.getItems().contains(bookmark)) {
                return bookmarkFolder;
            }
        }
        return null;
    }

    /**
     * Adds each matching folder's type once, in folder order. The inner break keeps a folder that
     * lists the bookmark twice from adding its type twice. Returns an empty list when no folder
     * matches.
     */
    public List<Integer> getBookmarkColors(Bookmark bookmarkItem) {
        List<Integer> colorList = new ArrayList();
        Iterator<BookmarkFolder> it = this.folders.iterator();
        while (it.hasNext()) {
            BookmarkFolder folder = it.next();
            Iterator<Bookmark> it2 = folder.getItems().iterator();
            while (it2.hasNext()) {
                if (it2.next().equals(bookmarkItem)) {
                    colorList.add(folder.getType());
                    break;
                }
            }
        }
        return colorList;
    }

    /**
     * Joins the names of matching folders with ", " and then strips the trailing separator. For
     * example, matches in folders A and B give "A, B", and no match gives "".
     */
    public String getBookmarkTitles(Bookmark bookmarkItem) {
        StringBuilder builder = new StringBuilder();
        Iterator<BookmarkFolder> it = this.folders.iterator();
        while (it.hasNext()) {
            BookmarkFolder folder = it.next();
            Iterator<Bookmark> it2 = folder.getItems().iterator();
            while (it2.hasNext()) {
                if (it2.next().equals(bookmarkItem)) {
                    builder.append(folder.getName());
                    builder.append(", ");
                    break;
                }
            }
        }
        return builder.toString().replaceAll(", $", "");
    }

    /**
     * Exact, case-sensitive name match; the first match wins and null means none. A folder with a
     * null name throws here.
     */
    public BookmarkFolder getFolder(String name) {
        Iterator<BookmarkFolder> it = this.folders.iterator();
        while (it.hasNext()) {
            BookmarkFolder folder = it.next();
            if (folder.getName().equals(name)) {
                return folder;
            }
        }
        return null;
    }

    public int getFolderCount() {
        if (this.folders == null) {
            return 0;
        }
        return this.folders.size();
    }

    public ArrayList<BookmarkFolder> getFolders() {
        return this.folders;
    }

    /**
     * True only when folder 0 exists and holds at least one item; any other folder's contents do
     * not count.
     */
    public boolean hasLastRead() {
        return (getFolderCount() == 0 || getFolder(0).size() == 0) ? false : true;
    }

    /**
     * Skips any incoming folder equal, by BookmarkFolder.equals, to one already present, so its
     * items are not merged in. A later duplicate inside newFolders is also skipped once the first
     * copy has been added.
     */
    public void importBookmarks(ArrayList<BookmarkFolder> newFolders) {
        Iterator<BookmarkFolder> it = newFolders.iterator();
        while (it.hasNext()) {
            BookmarkFolder newFolder = it.next();
            if (!this.folders.contains(newFolder)) {
                this.folders.add(newFolder);
            }
        }
    }

    /**
     * Same result as findContainingFolder but walks items by index with get(i); returns the first
     * folder holding the item, or null.
     */
    public BookmarkFolder isBookmarked(Bookmark item) {
        Iterator<BookmarkFolder> it = this.folders.iterator();
        while (it.hasNext()) {
            BookmarkFolder folder = it.next();
            for (int i = 0; i < folder.size(); i++) {
                if (folder.get(i).equals(item)) {
                    return folder;
                }
            }
        }
        return null;
    }

    /**
     * Reads the JSON array from the private "bookmark" preferences, defaulting to "[]". A parse
     * failure is printed and leaves the previous list in place. A null result becomes an empty
     * list, and an empty list gets one folder named from bookmark_default, built with the argument
     * 1.
     */
    public void load(Context context) {
        String prefKey = "bookmark";
        SharedPreferences preferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        try {
            String jsonStr = preferences.getString(prefKey, "[]");
            this.folders = new Gson().fromJson(jsonStr, new TypeToken<ArrayList<BookmarkFolder>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.folders == null) {
            this.folders = new ArrayList();
        }
        if (this.folders.isEmpty()) {
            this.folders.add(new BookmarkFolder(context.getString(R.string.bookmark_default), 1));
        }
    }

    /**
     * Removes by position, unlike the object overload below; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public void removeFolder(int index) {
        this.folders.remove(index);
    }


    /**
     * Without storage permission the folders are saved to SharedPreferences only. Until
     * BOOKMARK_MERGED is set, the backup file is merged in first and save is called again from the
     * callback. The sync step below runs on every call with permission, including one that only
     * schedules the merge.
     */
    public void save(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(BOOKMARK_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        // Read once, before the permission branch; false until a restore pass has put and
        // committed it.
        boolean bookmarkMerged = pref.getBoolean(BOOKMARK_MERGED, false);
        if (StorageNetworkUtils.hasStoragePermission(context)) {

            if (!bookmarkMerged) {
                // Stored now too, so a load before the merge below runs keeps these folders.
                editor.putString(BOOKMARK_NAME, gson.toJson(this.folders)).apply();
                // Merge the backup file into the folders first, then save again
                restoreFromStorage(context, new RestoreCallback() {
                    @Override
                    public void restoreFinishedListener(String data, Context _context) {

                        if (data != null) {
                            Type titleType = new TypeToken<ArrayList<BookmarkFolder>>() {
                            }.getType();
                            // A file that is empty or not a JSON array of folders merges nothing.
                            try {
                                ArrayList<BookmarkFolder> folderTemp = gson.fromJson(data, titleType);

                                // Adds the file's folders that the in-memory folders lack.
                                if (folderTemp != null) importBookmarks(folderTemp);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Re-enters save with the merged folders; the merge is scheduled again
                        // each time save reads BOOKMARK_MERGED as false.
                        save(_context);

                    }
                });


            } else {

                // The same JSON string goes to preferences and to the backup file, so after this
                // pass the two match.
                String str = gson.toJson(this.folders);

                editor.putString(BOOKMARK_NAME, str);

                bookmarkStoreLocally(context, str);

                editor.apply();
            }

            // Writes the data loader's folders, not necessarily this instance's list, under
            // bookmark/<key>. The key is the "bookmark" string from the default preferences, or a
            // single space when unset.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PrefKeys.syncWithDriveKey, false)) {
                FirebaseDatabase.getInstance().getReference("bookmark").child(PreferenceManager.getDefaultSharedPreferences(context).getString("bookmark", " "))
                        .setValue(App.instance.dataLoader.getFolders());

            }
        } else {
            // Without permission, BOOKMARK_MERGED is left as it was and no Firebase write happens.
            editor.putString(BOOKMARK_NAME, gson.toJson(this.folders)).apply();
        }
    }



    /**
     * Folds each run of adjacent same-name folders into the last folder of the run. The earlier
     * folder's items are appended after the later one's, the earlier folder is removed, and i
     * steps back to recheck. For example, names [A, A, B] become [A, B], with the remaining A
     * holding both item lists. Non-adjacent duplicates stay apart, and the list passed in is
     * changed and kept, not copied.
     */
    public void setFolders(ArrayList<BookmarkFolder> folders) {
        for (int i = 1; i < folders.size(); i++)
            if (folders.get(i).getName().equals(folders.get(i - 1).getName())) {


                for (Bookmark bm : folders.get(i - 1).getItems()) {
                    folders.get(i).getItems().add(bm);
                }

                folders.remove(i - 1);
                i--;

            }

        this.folders = folders;

    }

    /**
     * Removes the first element equal to folder and does nothing if there is none.
     */
    public void removeFolder(BookmarkFolder folder) {
        this.folders.remove(folder);
    }

    public BookmarkFolder getFolder(int index) {
        return this.folders.get(index);
    }
}
