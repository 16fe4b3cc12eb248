/*
 * Backs up and restores the bookmark folders as one JSON file in the app's Google Drive app folder
 * through the GoogleApiClient Drive API. connectGoogleDriveApi builds and connects the client with
 * this object as its listener; backupToDrive and restoreFromDrive each request a sync, look up the
 * file by title and MIME type, then overwrite it or read and merge it, and create it when no match
 * exists. Every Drive step runs inside a result callback, so the work continues after the public
 * methods return. Outcomes go out through DriveConnectionCallback for connection state and
 * DriveDataResultCallback for merged data and finished uploads.
 */
package com.peltenex.quran.data;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltenex.quran.App;
import com.peltenex.quran.prefs.PrefKeys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DriveBackupHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

    public static final String FROM_FRAG="from";
    public static final String FROM_EVENT="from_event";
    public static final int UPLOAD=0;
    public static final int DOWNLOAD=1;
    /**
     * Set only by connectAndUpload and connectAndDownload, and only passed on to onApiConnected,
     * so the listener can tell which of the two started the connection.
     */
    public int state;
	public static String FROM_BACK = "FROM_BACK";
	public static String FROM_AUTO_BACK = "FROM_AUTO_BACK";
	public static String FROM_FIREBASE = "FROM_FIREBASE";
	/**
	 * onConnected compares this reference with ==, so only assigning it the value of FROM_BACK,
	 * FROM_AUTO_BACK or FROM_RESTORE selects a follow-up action; its own initial value selects
	 * none.
	 */
	public static String FROM_BACK_OR_RESTORE = "FROM_BACK_OR_RESTORE";
	public static String FROM_RESTORE = "FROM_RESTORE";
	private final Fragment fragment;
	/**
	 * Request code for resolution intents, shared by all instances; onConnectionFailed passes the
	 * current value and then advances it by two.
	 */
	public static int REQ_CODE;
	private GoogleApiClient mGoogleApiClient;
	private final String filename;
	/**
	 * Text that backupToDrive and createNewData write; it starts as the folders' JSON at
	 * construction and is replaced from preferences on each backupToDrive.
	 */
	private String jsonData;
	private DriveDataResultCallback mGetDataResultCallback;
	private static final String FILE_MIME_TYPE = "application/json";
	private DriveConnectionCallback mDriveConnectionCallback;
	/**
	 * Set by backupAfterRestoringAndMergeToDrive for the next restoreFromDrive only, whose upload
	 * then waits until the files are read and merged, or creates the file when none matches.
	 */
	private boolean uploadAfterRestore;
	public interface DriveConnectionCallback {
		void onApiConnected(int state);

		void onDriveApiConnectionFailed();
	}

	/**
	 * onRestore receives the merged folders as JSON, once per matching file; onBackup fires once
	 * per committed file, whether or not the commit succeeded.
	 */
	public interface DriveDataResultCallback {
		void onRestore(String data);

		void onBackup();
	}

	public DriveBackupHelper(Fragment fragment) {
		this.fragment = fragment;
		filename = "bookmarkp.json";
		jsonData = new Gson().toJson(App.instance.dataLoader.getFolders());
	}

	/**
	 * Tells the listener, then tries to connect again; connectGoogleDriveApi builds the client
	 * first when it is null.
	 */
	private void connectionFailed() {
		if (mDriveConnectionCallback != null) {
			mDriveConnectionCallback.onDriveApiConnectionFailed();
		}
		connectGoogleDriveApi();
	}

	/**
	 * Sets the one-shot flag before restoreFromDrive, which reads and clears it on entry.
	 */
	public void backupAfterRestoringAndMergeToDrive() {
		uploadAfterRestore = true;
		restoreFromDrive();
	}

	/**
	 * Without a connected client this goes to connectionFailed and uploads nothing; the upload
	 * does not resume by itself once the connection comes up.
	 */
	public void backupToDrive() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            SharedPreferences preferences = App.getAppContext().getSharedPreferences("bookmark", Context.MODE_PRIVATE);
           // Uploads whatever the "bookmark" key of the "bookmark" preferences holds now, falling
           // back to the folders' JSON when the key is absent; createNewData below also writes
           // this value.
           jsonData = preferences.getString("bookmark",new Gson().toJson(App.instance.dataLoader.getFolders()));
			Drive.DriveApi.requestSync(
					mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							// The query runs on the app folder's children only, so a file of the
							// same name elsewhere in Drive is neither found nor overwritten.
							Query query = new Query.Builder()
									.addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE,
											FILE_MIME_TYPE),
											Filters.eq(SearchableField.TITLE,
													filename)))
									.build();
							Drive.DriveApi
									.getAppFolder(mGoogleApiClient).queryChildren(mGoogleApiClient,
									query).setResultCallback(
									new ResultCallback<DriveApi.MetadataBufferResult>() {
										@Override
										public void onResult(DriveApi.MetadataBufferResult result) {
											// A failed query ends the backup silently, and no
											// callback fires.
											if (!result.getStatus()
													.isSuccess())
												return;
											MetadataBuffer metadataBuffer = result.getMetadataBuffer();
											// Each match is opened with its own callback, so with
											// several matching files every one is overwritten with
											// the same jsonData.
											for (Metadata metadata : metadataBuffer) {
												// 536870912 opens the file write-only
												metadata.getDriveId().asDriveFile()
														.open(mGoogleApiClient,
																536870912, null).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
													@Override
													public void onResult(DriveApi.DriveContentsResult result)
													{
														if (!result.getStatus().isSuccess())
															return;

														DriveContents driveContents = result.getDriveContents();
														OutputStream stream = driveContents.getOutputStream();
														Writer writer = new OutputStreamWriter( stream);

														try {
															writer.write((jsonData));
															// close flushes the writer into the Drive stream; an
															// IOException is dropped and the commit still runs.
															writer.close();
														} catch (IOException e) {
														}
														// An empty change set leaves the title and MIME type
														// as they are.
														MetadataChangeSet changeSet = new MetadataChangeSet.Builder().build();

														driveContents.commit(mGoogleApiClient, changeSet).setResultCallback(new ResultCallback<Status>() {
															@Override
															public void onResult(Status status)
															{
																// Runs whether or not the commit succeeded, and only
																// when a data callback is set; it records that Drive
																// sync is on before calling onBackup.
																if (mGetDataResultCallback != null) {
																	PreferenceManager.getDefaultSharedPreferences( App.getAppContext()).edit().putBoolean(PrefKeys.syncWithDriveKey, true).commit();
																	mGetDataResultCallback.onBackup();
																}
															}
														});
													}
												});
											}

											// With zero matches, createNewData writes jsonData as
											// a new file and reports nothing to onBackup.
											if (0 == metadataBuffer.getCount())
												createNewData();
											// Each open above has already taken its DriveId, so
											// releasing the buffer here does not affect the
											// callbacks still pending.
											metadataBuffer.release();
											result.release();
										}
									});
						}
					});
		} else connectionFailed();
	}

	/**
	 * Sets state, starts connecting and asks for a restore at once; restoreFromDrive restores only
	 * if the client is already connected, otherwise it reports failure and reconnects.
	 */
	public void connectAndDownload() {
		state=DOWNLOAD;
		connectGoogleDriveApi();
		restoreFromDrive();
	}
	/**
	 * The same sequence for an upload, which first restores and merges through
	 * backupAfterRestoringAndMergeToDrive.
	 */
	public void connectAndUpload() {
		state=UPLOAD;
		connectGoogleDriveApi();
		backupAfterRestoringAndMergeToDrive();
	}

	/**
	 * Builds the client only once, with the Drive API, the app-folder scope and this object as
	 * both listeners; if the client is already connected, the listener hears onApiConnected right
	 * away instead of through onConnected.
	 */
	public void connectGoogleDriveApi() {
		if (mGoogleApiClient == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(App.getAppContext());
			builder.addApi( Drive.API);
			builder.addScope(Drive.SCOPE_APPFOLDER);
			builder.addConnectionCallbacks(DriveBackupHelper.this);
			builder.addOnConnectionFailedListener(DriveBackupHelper.this);
			mGoogleApiClient= builder.build();
		}
		if (!mGoogleApiClient.isConnected())
			mGoogleApiClient.connect();
		else if (mDriveConnectionCallback != null)
			mDriveConnectionCallback.onApiConnected(state);
	}

	/**
	 * The client is dropped only while connected, so one that is still connecting is kept; after a
	 * drop the next connectGoogleDriveApi builds a new client.
	 */
	public void disConnectGoogleDriveApi() {
		if (mGoogleApiClient!=null&&mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
			mGoogleApiClient=null;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (mDriveConnectionCallback != null)
			mDriveConnectionCallback.onApiConnected(state);
		// Picks the follow-up from the reference FROM_BACK_OR_RESTORE holds: FROM_BACK restores,
		// merges and uploads, FROM_AUTO_BACK uploads only, and FROM_RESTORE restores only.
		if (FROM_BACK_OR_RESTORE == FROM_BACK) {
			backupAfterRestoringAndMergeToDrive();
		}
		else if (FROM_BACK_OR_RESTORE == FROM_AUTO_BACK) { backupToDrive(); }
		else if (FROM_BACK_OR_RESTORE == FROM_RESTORE) { restoreFromDrive(); }
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mDriveConnectionCallback != null)
			mDriveConnectionCallback.onDriveApiConnectionFailed();
		if (fragment == null)
			return; // no ui to pass on so cannot resolve

		// An Activity context launches the resolution directly; otherwise the fragment launches
		// it, but only while it is added. REQ_CODE advances either way, even when nothing was
		// launched.
		if (result.hasResolution()) {
			try {
				if (fragment.getContext() instanceof Activity) {
					result.startResolutionForResult((Activity) fragment.getContext(), REQ_CODE);
				}
				else {
					if (fragment.isAdded()) fragment.startIntentSenderForResult(result.getResolution().getIntentSender(), REQ_CODE, null,
							0, 0, 0, null);
				}
				REQ_CODE += 2;
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			// Without a resolution, Play services shows its own error dialog for the error code,
			// using request code 0.
			GoogleApiAvailability.getInstance()
					.showErrorDialogFragment(fragment.getActivity(), result.getErrorCode(), 0);
		}
	}

	/**
	 * Reads each matching file, merges its folders into the local list and passes the merged JSON
	 * to onRestore. Nothing is saved here, unless backupAfterRestoringAndMergeToDrive asked for the
	 * upload that follows each file's merge. The file is created when none matches.
	 */
	public void restoreFromDrive() {
		// Reading and clearing the flag before the connection check makes it one-shot: it is used
		// up even when this call only reports a connection failure.
		final boolean upload = uploadAfterRestore;
		uploadAfterRestore = false;
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			Drive.DriveApi.requestSync(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							Query query = new Query.Builder()
									.addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE,
											FILE_MIME_TYPE),
											Filters.eq(SearchableField.TITLE,
													filename)))
									.build();

							Drive.DriveApi
									.getAppFolder(mGoogleApiClient).queryChildren(mGoogleApiClient,
									query).setResultCallback(
									new ResultCallback<DriveApi.MetadataBufferResult>() {
										@Override
										public void onResult(DriveApi.MetadataBufferResult result) {
											if (!result.getStatus()
													.isSuccess())
												return;
											MetadataBuffer metadataBuffer = result.getMetadataBuffer();
											for (Metadata metadata : metadataBuffer) {
												// 268435456 opens the file read-only
												metadata.getDriveId().asDriveFile()
														.open(mGoogleApiClient,
																268435456, null).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
													@Override
													public void onResult(DriveApi.DriveContentsResult result) {
														// A file that fails to open is skipped without
														// notice, while the other matches still proceed.
														if (!result
																.getStatus().isSuccess())
															return;
														DriveContents driveContents = result.getDriveContents();
														BufferedReader reader = new BufferedReader(new InputStreamReader((driveContents.getInputStream())));
														StringBuilder builder = new StringBuilder();
														String line;
														try {
															// readLine drops line breaks, so the lines are
															// joined into one string, and the JSON still parses
															// without them.
															while ((line = reader.readLine()) != null) {
																builder.append(line);
															}
														} catch (IOException e) {
															e.printStackTrace();
														}
														// Parsing and merging happen only when a data
														// callback is set; without one the file is read and
														// then discarded.
														if (mGetDataResultCallback != null) {
															PreferenceManager.getDefaultSharedPreferences( App.getAppContext()).edit().putBoolean(PrefKeys.syncWithDriveKey, true).commit();
															Type listType = new TypeToken<ArrayList<BookmarkFolder>>() {}.getType();
															ArrayList<BookmarkFolder> driveFolders = new Gson().fromJson(builder.toString(), listType);
															ArrayList<BookmarkFolder> localFolders = App.instance.dataLoader.getFolders();

															for (BookmarkFolder item:
																	driveFolders) {
																// Merges by BookmarkFolder.equals: a Drive folder
																// named "A" of type 1 with 3 items is skipped when a
																// local folder matches those three values even if
																// their bookmarks differ, while the same folder with
																// 4 items is appended as a second "A".
																if (!localFolders.contains(item)) localFolders.add(item);
															}
															String jsonString =  new Gson().toJson(localFolders);

															mGetDataResultCallback.onRestore(jsonString);
														}
														// The upload writes whatever the "bookmark"
														// preference holds when it runs, so the merge
														// reaches Drive only as far as it has been stored
														// there; if the key is absent, the folders' JSON at
														// that moment is written.
														if (upload)
															backupToDrive();
													}
												});
											}
											// A waiting upload creates the file itself, with the
											// current folders.
											if (0 == metadataBuffer.getCount()) {
												if (upload) backupToDrive();
												else createNewData();
											}

											metadataBuffer.release();
											result.release();
										}
									});
						}
					});
		else
			connectionFailed();
	}

	/**
	 * Writes jsonData into a new file named filename with FILE_MIME_TYPE in the app folder; it
	 * expects a connected client, and no callback learns the result of the create.
	 */
	private void createNewData() {
		Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(
				new ResultCallback<DriveApi.DriveContentsResult>() {
					@Override
					public void onResult(DriveApi.DriveContentsResult result) {
						if (!result.getStatus().isSuccess())
							return;
						OutputStream stream = result.getDriveContents().getOutputStream();
						Writer writer = new OutputStreamWriter(
								stream);

						try {
							writer.write((jsonData));
							writer.close();
						} catch (IOException e) {
						}

						MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
								.setTitle(filename)
								.setMimeType( FILE_MIME_TYPE)
								.build();

						Drive.DriveApi
								.getAppFolder(mGoogleApiClient).createFile(mGoogleApiClient,
								changeSet, result.getDriveContents())
								.setResultCallback(
										new ResultCallback<DriveFolder.DriveFileResult>() {
											@Override
											public void onResult(
													DriveFolder.DriveFileResult result) {
												if (!result
														.getStatus()
														.isSuccess()) {

													return;
												}
											}
										});
					}
				});
	}

	public void setConnectionCallback(final DriveConnectionCallback callback) {

		this.mDriveConnectionCallback = callback;
	}

	/**
	 * Without this listener a restore parses nothing and a backup reports nothing, although the
	 * Drive writes themselves still take place.
	 */
	public void setDataResultCallback(final DriveDataResultCallback callback) {

		this.mGetDataResultCallback = callback;
	}
	
}
