/*
 * Carries out the user actions offered on a single verse: copying or sharing its text with or
 * without tafsir, bookmarking it into folders, removing its bookmarks, and opening the
 * word-by-word or tafsir screens. buildAyahText assembles the shared text, buildShareText extends
 * it with tafsir, and appendAppFooter adds the footer that ends both. Bookmark changes go through
 * App.instance.dataLoader on an AsyncTask. When such a task finishes, or when a bookmark dialog is
 * cancelled, the static listener set through setListener is told to dismiss.
 * showBookmarkFolderChooser leads either to addAyahToFolder or, through its last entry, to
 * createFolderDialog and then addAyahToFolder.
 */
package com.peltenex.quran.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.AyahWordActivity;
import com.peltenex.quran.activity.TafsirActivity;
import com.peltenex.quran.data.Bookmark;
import com.peltenex.quran.data.BookmarkFolder;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.data.VerseText;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.listener.Dismissable;

public class AyahActions {
    /**
     * Static, so one listener is shared by every instance and every static action; the constructor
     * clears it, setListener replaces it, and a null value just skips the dismiss calls.
     */
    private static Dismissable listener = null;

    public AyahActions() {
        listener = null;
    }

    /**
     * Package-visible entry into createFolderDialog, reached from the folder chooser's last entry.
     */
    static void showCreateFolderDialog(Activity activity, final VerseId verseId) {
        createFolderDialog(activity, verseId);
    }

    public static void copyAyah(Activity context, VerseId verseId) {
        // The clipboard service is fetched from the application object rather than the passed
        // activity; the copied text is the full verse block including the footer.
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copy", buildAyahText(context, verseId, true));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.ayah_copied_popup, Toast.LENGTH_SHORT).show();
    }

    private static String buildShareText(Activity context, VerseId verseId, VerseText verseText) {
        // The footer is left out of buildAyahText here and appended once after the tafsir, so it
        // ends the text; the tafsir goes through applyBold first, then applyEmphasis.
        String ayahText = buildAyahText(context, verseId, false);
        StringBuilder sb = new StringBuilder();
        sb.append(ayahText)
                .append("\n\n")
                .append(TextSpans.applyEmphasis(TextSpans.applyBold(verseText.getTafsirText())))
                .append("\n\n");
        appendAppFooter(context, sb);
        return sb.toString();
    }

    public static void shareAyah(Activity context, VerseId verseId) {
        String action = Intent.ACTION_SEND;
        Intent intent = new Intent(action);
        // The subject is the verse reference, e.g. surah 2, ayah 255 gives "2:255"; the body is
        // the same text copyAyah puts on the clipboard.
        intent.putExtra(Intent.EXTRA_SUBJECT, verseId.surahId + ":" + verseId.ayahId);
        intent.putExtra(Intent.EXTRA_TEXT, buildAyahText(context, verseId, true));
        intent.setType("text/*");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_dua)));
    }

    public static void showRemoveBookmarkDialog(Activity activity, VerseId verseId) {
        final Activity context = activity;
        final VerseId ayahId = verseId;
        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The folder scan, removal and saving run off the main thread; onPostExecute then
                // runs on the main thread, where the listener is dismissed.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        int count = App.instance.dataLoader.getFolderCount();
                        for (int i = 0; i < count; i++) {
                            BookmarkFolder folder = App.instance.dataLoader.getFolder(i);
                            for (int bookmark = 0; bookmark < folder.getItems().size(); bookmark++) {
                                // Every folder is checked, so a verse bookmarked in several
                                // folders is removed from each, and the data is saved after each
                                // match.
                                if (folder.getItems().get(bookmark).getSura() == ayahId.getSurahId() &&
                                        folder.getItems().get(bookmark).getAya() == ayahId.getAyahId()) {
                                    folder.remove(new Bookmark(ayahId));
                                    App.instance.dataLoader.save(context);
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (listener != null)
                            listener.dismiss();
                    }
                }.execute();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.remove_bookmark_alert_msg);
        builder.setPositiveButton(R.string.ok, cl);
        // The negative button only closes the dialog; the cancel listener below fires on back
        // press or an outside touch, so only those paths, not the Cancel button, notify the
        // listener.
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnCancelListener(cancelledDialog -> {
            if (listener != null)
                listener.dismiss();
        });
        dialog.show();
    }

    public static void showBookmarkFolderChooser(Activity activity, VerseId verseId) {
        // When the permission check returns false, nothing is shown and the listener is not
        // dismissed.
        if (StorageNetworkUtils.hasStoragePermission(activity)) {
            final Activity context = activity;
            final VerseId ayahId = verseId;
            DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Indexes below the folder count pick an existing folder, and the one extra
                    // index picks the create-new entry; with three folders, indexes 0 to 2 add to
                    // a folder and index 3 opens the create-folder dialog.
                    if (which < App.instance.dataLoader.getFolderCount()) {
                        BookmarkFolder folder = App.instance.dataLoader.getFolder(which);
                        AyahActions.addAyahToFolder(context, ayahId, folder);
                    } else {
                        AyahActions.showCreateFolderDialog(context, ayahId);
                    }
                }
            };
            // One slot more than the folder count, so the last slot holds the create-new label and
            // the item indexes line up with getFolder indexes.
            String[] names = new String[App.instance.dataLoader.getFolderCount() + 1];
            for (int i = 0; i < App.instance.dataLoader.getFolderCount(); i++) {
                names[i] = App.instance.dataLoader.getFolder(i).getName();
            }
            names[names.length - 1] = activity.getString(R.string.create_new);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.menu_bookmarks));
            builder.setItems(names, cl);
            builder.setOnCancelListener(cancelledDialog -> {
                if (listener != null)
                    listener.dismiss();
            });
            builder.show();
        }
    }

    /**
     * An instance method that writes the shared static field, so it changes what every static
     * action dismisses.
     */
    public void setListener(Dismissable listener) {
        AyahActions.listener = listener;
    }


    public static void openAyahWordActivity(Activity activity, Surah surah, int ayahNumber,QuranDivision quranDivision) {
        // The chosen ayah is stored on the surah before the surah is sent as the surah_model
        // extra, along with ayah_id and index_type.
        surah.setVerseID(ayahNumber);

        Intent intentWord = new Intent(activity, AyahWordActivity.class);
        intentWord.putExtra("surah_model", surah);
        intentWord.putExtra("ayah_id",ayahNumber);
        intentWord.putExtra("index_type",quranDivision);
        // From the word screen itself, a fresh one is started and the current one finished so they
        // don't stack; from the tafsir screen NEW_TASK and CLEAR_TOP are added; from anywhere else
        // it is a plain start.
        if (activity instanceof AyahWordActivity) {
            activity.startActivity(intentWord);
            activity.finish();
        } else if (activity instanceof TafsirActivity) {
            intentWord.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intentWord);
        } else {
            activity.startActivity(intentWord);
        }
    }

    public static void shareAyahWithTafsir(Activity context, VerseId verseId, VerseText verseText) {
        String action = Intent.ACTION_SEND;
        Intent intent = new Intent(action);
        intent.putExtra(Intent.EXTRA_SUBJECT, verseId.surahId + ":" + verseId.ayahId);
        // Unlike shareAyah, the body comes from buildShareText, so it carries the tafsir between
        // the verse and the footer.
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(context, verseId, verseText));
        intent.setType("text/*");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_dua)));
    }

    private static void createFolderDialog(Activity activity, final VerseId verseId) {
        // Inflated with no parent because the dialog supplies the container, hence the suppressed
        // lint warning.
        @SuppressLint("InflateParams") View content = activity.getLayoutInflater().inflate(R.layout.bookmark_folder_editor, null);
        final Activity context = activity;
        final TextView folderNameView = content.findViewById(R.id.folder_name);

        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An empty name closes the dialog without creating anything or dismissing the
                // listener; a non-empty name creates a folder of type 1, registers it, then adds
                // the verse, and type 1 makes addAyahToFolder show its toast.
                if (folderNameView.getText().length() > 0) {
                    BookmarkFolder folder = new BookmarkFolder(folderNameView.getText().toString(), 1);
                    App.instance.dataLoader.addFolder(folder);
                    addAyahToFolder(context, verseId, folder);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setCancelable(true);
        builder.setTitle(R.string.create_folder_title);
        builder.setView(content);
        builder.setPositiveButton(R.string.create_add, cl);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    public static void openTafsirActivity(Activity activity, Surah surah, int ayahID) {

        Intent intentTafsir = new Intent(activity, TafsirActivity.class);
        Bundle tafsirBundle = new Bundle();
        // Surah index and ayah are stored as longs, so the receiving screen has to read them as
        // longs.
        tafsirBundle.putLong("surah_id", surah.getIndex());
        tafsirBundle.putLong("ayah_id", ayahID);
        tafsirBundle.putString("surah_name", surah.getNameTrans());
        intentTafsir.putExtras(tafsirBundle);
        // From the tafsir screen the new one replaces the current one, which is finished.
        if (activity instanceof TafsirActivity) {
            activity.startActivity(intentTafsir);
            activity.finish();
        } else {
            activity.startActivity(intentTafsir);
        }
    }

    private static String buildAyahText(Activity activity,
                                        VerseId verseId,
                                        boolean shouldIncludeFooter) {
        StringBuilder builder = new StringBuilder();
        // The result is the reference, a blank line, the verse with translations, a blank line,
        // then the footer when requested, e.g. "2:255", blank line, verse, blank line, footer.
        builder.append(verseId.surahId + ":" + verseId.ayahId).append("\n\n");
        QuranDatabase db = QuranDataProvider.getInstance(activity);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The translation selection is read from the preference named arabic, falling back to the
        // string arabic, and handed straight to the database query.
        String translations = pref.getString("arabic", "arabic");

        builder.append(db.getVerseTextWithTranslations(
                verseId.surahId, verseId.ayahId, translations
        ));

        builder.append("\n\n");
        if (shouldIncludeFooter) {
            appendAppFooter(activity, builder);
        }

        return builder.toString();
    }

    private static void appendAppFooter(Activity activity, StringBuilder builder) {
        // The two footer strings are joined by a single space with no trailing newline.
        builder.append(activity.getString(R.string.getapp)).append(" ")
                .append(activity.getString(R.string.playstore_shorten));
    }

    public static void copyAyahWithTafsir(Activity context, VerseId verseId, VerseText verseText) {
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copy", buildShareText(context, verseId, verseText));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.ayah_copied_popup, Toast.LENGTH_SHORT).show();
    }


    public static void bookmarkAyahWithView(Activity context, VerseId verseId, View root) {
        // The verse reference, e.g. "2:255", is the task's only string argument, with root as the
        // view it is given.
        new ShareImageTask(context, root).execute(new String[]{verseId.surahId + ":" + verseId.ayahId});

        StorageNetworkUtils.hasStoragePermission(context);
    }

    public static void addAyahToFolder(Activity context, VerseId ayahId, BookmarkFolder targetFolder) {
        // The bookmark is added, saved and reloaded on a background thread, then the listener is
        // dismissed on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                targetFolder.add(new Bookmark(ayahId));
                App.instance.dataLoader.save(context);
                App.instance.dataLoader.load(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener != null)
                    listener.dismiss();
            }
        }.execute();

        // The toast is shown at once on the main thread, before the background save has finished;
        // folders of type 0 get no toast.
        if (targetFolder.getType() != 0) {
            Toast.makeText(context,
                    context.getString(R.string.bookmark_added_to,
                            ayahId.surahId + ":" + ayahId.ayahId, targetFolder.getName()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
