/*
 * Drives the settings screen: onCreate restores each switch and the profile-visibility label from
 * the TrackerConfiq preferences, then wires every row to a local preference write, an external
 * link, or a server call. Three AsyncTask subclasses make those calls with synchronous OkHttp
 * requests on the thread pool: SetPrivate posts profile visibility, TrackingAPI posts the circle
 * flag, and DeleteAccount sends DELETE for both logout and account deletion. Each shows a blocking
 * progress dialog until it finishes and posts UI work back with runOnUiThread. A 401 goes to the
 * login screen, and a successful delete wipes local data and restarts at the splash screen.
 */
package com.pelderen.familylocator;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.accountkit.AccountKit;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import family.FamilyHomeScreen;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * Opened with an optional boolean extra comeFromUser. Preference reads go through the preferences
 * field, which points at the TrackerConfiq file, while writes go through ApplicationLoader's edit
 * helpers.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Only getInstance and onDestroy touch this field.
     */
    private SettingActivity settingActivity = null;

    // UI references

    private SharedPreferences preferences;
    /**
     * SetPrivate and DeleteAccount share pDialog, and TrackingAPI uses progressDialog. Each task
     * builds a new dialog into its field in onPreExecute and dismisses whatever that field holds
     * in onPostExecute.
     */
    private ProgressDialog pDialog, progressDialog;
    /**
     * Subtitle under the profile-visibility row. onCreate sets it, and showMessageWhoSee refreshes
     * it after a successful update.
     */
    private TextView subTvWhoSee;

    // variables

    private int value = 0;
    /**
     * Copied from the launching intent in onCreate. When true, a successful TrackingAPI call also
     * sets ConstantProvider.trackingApi.
     */
    private boolean comeFromUser = false;

    /**
     * Each switch mirrors one boolean preference that defaults to true when the key is absent.
     * sc_circleOn changes only after the server accepts the new state, while the others write
     * straight to preferences.
     */
    private SwitchCompat scAvalability, scUnknownCaller, scPhoneContacts,
            scAfterCall, sc_outgoing, sc_circleOn;

    //Functionality

    private void callWhoSeePopUp() {
        // Shows a single-choice dialog for profile visibility, where index 0 is public and index 1
        // is request only. The value field is seeded with the stored choice (default 1) and
        // updated on each tap, so pressing Done without tapping resends the current setting.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAppDialog);
            builder.setTitle(getString(R.string.whoCanSeeMyProfile));
            int checkedItem = preferences.getInt("pref_whoSeeProfile", 1);
            // The value field outlives the dialog, so it is reseeded here. Without this, a choice
            // tapped in an earlier, dismissed dialog would be sent instead of the stored one.
            value = checkedItem;
            builder.setSingleChoiceItems(new CharSequence[]
                            {getString(R.string.publics), getString(R.string.requestOnly)}, checkedItem,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            value = which;
                        }
                    });
            builder.setNeutralButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // Done does nothing when the stored uid is empty and shows the offline popup
                    // when there is no connection. The dialog closes in every case.
                    if (ConnectionDetector.isOnline()) {
                        if (!preferences.getString("uid", "").isEmpty()) {
                            // Only 0 and 1 start a request. Both post to the same endpoint and
                            // differ only in the constructor value, which postPrivate turns into
                            // isPrivate false or true.
                            if (value == 0)
                                new SetPrivate(0)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                new String[]{ApplicationLoader.getLink() + "user/update/private"});
                            else if (value == 1)
                                new SetPrivate(1)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                new String[]{ApplicationLoader.getLink() + "user/update/private"});
                        }
                    } else {
                        // This is the shared UtilsFunctions helper, not this class's own support
                        // popup with the send button.
                        UtilsFunctions.popup(SettingActivity.this, getResources().getString(R.string.no_internet));
                    }
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties every local table through the DBHelper singleton obtained with the application
     * context, so it needs no activity. Here it runs on the main thread after a successful logout
     * or deletion. An exception from any delete skips all the calls after it.
     */
    public static void functionToDeleteDatabase() {
        DBHelper dbHelper = DBHelper.getInstance(ApplicationLoader.getContext());
        dbHelper.deleteUserPhone();
        dbHelper.deleteuser_detailstable();
        dbHelper.deletephoto_detailstable();
        dbHelper.deletelogs_table();
        dbHelper.deleteCategoryTable();
        dbHelper.deleteUserSubCategoryTable();
        dbHelper.deleteBusinessTable();
        dbHelper.deleteBusinessLocations();
        dbHelper.deleteBusinessPhone();
        dbHelper.deleteBusinessWebsite();
        dbHelper.deleteBusinessFeatures();
        dbHelper.deleteBusinessHours();
        dbHelper.deleteBusinessPhotos();
        dbHelper.deletePhotoDownloadTable();
        dbHelper.deleteRequestTable();
        dbHelper.deletePendingTable();
        dbHelper.deleteCountry();
        dbHelper.deleteCity();
        dbHelper.deleteState();
        dbHelper.deleteFeatureTable();
        dbHelper.deleteSearch_table();
        dbHelper.deleteUserTable();
        dbHelper.deleteBlockTable();
        dbHelper.deleteSelectSubTable();
        dbHelper.deleteEnquiryTable();
        dbHelper.deleteLatestEnquiryTable();
        dbHelper.deleteJourneyData();
        dbHelper.deleteGroupTable();
        dbHelper.deletePlace();
        dbHelper.deleteMemberTable();
        dbHelper.deleteAdminTable();
        dbHelper.deleteAlertTable();
        dbHelper.deleteSettingTable();
        dbHelper.deleteReminderTable();
        dbHelper.deleteReminderMemberTable();
        dbHelper.deleteCheckInTable();
        dbHelper.deleteJMemberTable();
        dbHelper.deleteStepTable();
    }

    /**
     * Runs on the DeleteAccount background thread and blocks on a synchronous OkHttp call, so
     * every UI change is posted through runOnUiThread. Logout and account deletion both use this
     * method and differ only in URL. Both are sent as DELETE with the uid and appId headers read
     * from preferences.
     */
    private void makeRequestDeleteAccount(String url) {

        try {

            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            // Connect, write and read each time out after 120 seconds. A stalled server can
            // therefore keep the progress dialog up for that long per phase.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();


            Request request11 = null;
            request11 = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .delete()
                    .build();

            Response responses = client.newCall(request11).execute();
            // A 200 wipes local state and restarts the app. A 401 goes to the login screen. A 400
            // and every other code show the same retry toast. An IOException from execute skips
            // all of these and lands in the outer catch, which shows the same retry toast.
            if (responses != null && responses.code() == 200) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the in-memory contact and user maps so nothing from the old
                        // account stays in memory. onCreate reloads them from the database when
                        // their sizes no longer match the table counts.
                        ContactsLoaderDB.userDetailsMap.clear();
                        ContactsLoaderDB.phoneMap.clear();
                        ContactsLoaderDB.uidMap.clear();
                        ContactsLoaderDB.imageMap.clear();
                        ContactsLoaderDB.mapByPhone.clear();
                        // Read the token and otpVersion before the clear below wipes TrackerConfiq.
                        // The token is written back afterwards, so it is the one value kept through
                        // logout and account deletion.
                        String token = preferences.getString("token", "");
                        int otpVersion = preferences.getInt("otpVersion", 1);
                        SharedPreferences sp = ApplicationLoader.applicationContext.
                                getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.clear();
                        // apply writes to disk asynchronously, but the in-memory preferences see
                        // the cleared state at once, so the token write that follows is not lost.
                        ed.apply();
                        ApplicationLoader.editSharedString("token", token);

                        UtilsMethod.trimCache(SettingActivity.this);
                        functionToDeleteDatabase();

                        // The AccountKit session is ended only when the saved otpVersion was 2.
                        // Any other value, including the default 1, skips this step.
                        if (otpVersion == 2) {
                            AccountKit.logOut();
                        }
                        Intent iLigin = new Intent(SettingActivity.this, SplashActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops every activity in the current
                        // task, so Back from the splash screen cannot return to screens of the
                        // removed session. finish then closes this one.
                        iLigin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(iLigin);
                        finish();
                    }
                });

            } else if (responses != null && responses.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(SettingActivity.this);
                    }
                });
            } else if (responses != null && responses.code() == 400) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);

                    e.printStackTrace();

                }
            }

            if (responses != null) {
                responses.close();
            }


        } catch (Exception ex) {
            ApplicationLoader.trackException(ex);

            System.out.println("exception" + ex.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Raw AsyncTask that wraps makeRequestDeleteAccount in a blocking progress dialog. The URL
     * used comes from the constructor, and the String[] given to executeOnExecutor is not read.
     */
    private class DeleteAccount extends AsyncTask {

        String url;

        private DeleteAccount(String url) {
            this.url = url;
        }

        /**
         * Always returns null. Success and failure are handled inside makeRequestDeleteAccount, so
         * onPostExecute only has to dismiss the dialog.
         */
        protected String doInBackground(String... args) {

            makeRequestDeleteAccount(url);
            return null;
        }

        @TargetApi(9)
        protected void onPostExecute(String file_url) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Bridges the raw AsyncTask signature to the typed overload. The cast holds because the
         * only caller passes a String[]; an Object[] here would throw ClassCastException.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        /**
         * Routes the raw result to the typed overload. The result is always null, and casting null
         * to String succeeds.
         */
        @Override
        @TargetApi(9)
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        @Override
        protected void onPreExecute() {

            try {
                // The dialog is non-cancelable, so the user cannot back out while the request
                // runs. It stays up until onPostExecute dismisses it.
                pDialog = new ProgressDialog(SettingActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

    }

    /**
     * Support dialog: Send opens an email chooser with a fixed subject, and Cancel just closes it.
     * A null context returns without showing anything, and errors while building the dialog are
     * printed and dropped.
     */
    private void popup(Context context, String message) {
        if (null == context) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAppDialog);
            builder.setTitle(context.getString(R.string.app_name));
            builder.setMessage(message);
            builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.send),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            try {
                                // ACTION_SENDTO with a mailto URI targets apps that handle email
                                // addresses. Any exception from launching is ignored by the empty
                                // catch.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.fromParts("mailto", "support@example.com", null));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support query");
                                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                            } catch (Exception e) {
                            }

                        }
                    });
            builder.setNegativeButton(ApplicationLoader.getContext().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an isPrivate flag for the chosen visibility. On a 200 it saves the choice both in the
     * user table row for the stored uid and in pref_whoSeeProfile, then refreshes the label. Runs
     * on the SetPrivate background thread and returns an empty string whatever happens.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private String postPrivate(String url, int value) {

        try {

            JSONObject jsonObject = null;
            jsonObject = new JSONObject();


            // Example: value 0 (public) yields {"isPrivate":false}, while value 1 or any other
            // number yields {"isPrivate":true}.
            if (value == 0)
                jsonObject.put("isPrivate", false);
            else
                jsonObject.put("isPrivate", true);

            String resp = jsonObject.toString();

            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();


            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            RequestBody body = RequestBody.create(JSON, resp);

            Request request4 = null;
            request4 = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();

            Response responses = client.newCall(request4).execute();

            // The database row and the preference are updated on the background thread, and the
            // label refresh is then posted to the main thread. Any non-200 outcome leaves both
            // stores and the label as they were.
            if (responses != null && responses.code() == 200) {
                DBHelper.getInstance(ApplicationLoader.getContext())
                        .updateUserTablePrivate(preferences.getString("uid", ""), value);
                ApplicationLoader.editSharedInt("pref_whoSeeProfile", value);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessageWhoSee();
                    }
                });

            } else if (responses != null && responses.code() == 401) {
                // The 401, 400 and fallback branches match makeRequestDeleteAccount: 401 goes to
                // the login screen and the others show the retry toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(SettingActivity.this);
                    }
                });
            } else if (responses != null && responses.code() == 400) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);

                    e.printStackTrace();

                }
            }

            if (responses != null) {
                responses.close();
            }
        } catch (Exception ex) {
            // JSON errors and network errors, including an IOException from execute, end here with
            // the same retry toast.
            ApplicationLoader.trackException(ex);
            System.out.println("exception" + ex.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return "";
    }

    /**
     * Runs postPrivate for a visibility value fixed at construction. The first execution argument
     * must hold the endpoint URL.
     */
    private class SetPrivate extends AsyncTask {

        private final int value;

        SetPrivate(int value) {
            this.value = value;
        }

        /**
         * args[0] must exist. Executing with no arguments would throw
         * ArrayIndexOutOfBoundsException on the background thread.
         */
        @TargetApi(9)
        protected String doInBackground(String... args) {
            return postPrivate(args[0], value);
        }

        protected void onPostExecute(String file_url) {
            try {
                // On API 17 and up, returns early when the activity is already destroyed.
                // isDestroyed does not exist below that level, so on older versions only the
                // try/catch guards the dismissal.
                if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
                    return;
                }
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same bridge as in DeleteAccount. The String[] passed by callWhoSeePopUp makes the cast
         * valid.
         */
        @Override
        @TargetApi(9)
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        @Override
        protected void onPreExecute() {

            try {
                // Shares pDialog with DeleteAccount and overwrites whatever dialog the field held
                // before.
                pDialog = new ProgressDialog(SettingActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onPreExecute();
        }

    }

    /**
     * Maps the stored visibility to its label. 0 gives public, and 1 (also the default when the
     * key is missing) gives request only. Any other number sets an empty label.
     */
    private void showMessageWhoSee() {
        String msgWhoSee = "";
        switch (preferences.getInt("pref_whoSeeProfile", 1)) {
            case 0:
                msgWhoSee = getString(R.string.publics);
                break;
            case 1:
                msgWhoSee = getString(R.string.requestOnly);
                break;
        }
        subTvWhoSee.setText(msgWhoSee);
    }

    /**
     * Posts one boolean flag to user/tracker and flips the passed switch to the sent state only on
     * a 200. The switch therefore shows what the server accepted, and a failed call leaves it
     * where it was.
     */
    private class TrackingAPI extends AsyncTask {

        /**
         * Chooses the JSON key: true sends circleOn and false sends trackerOn. The one caller in
         * this class passes true.
         */
        final boolean useCircle;
        final SwitchCompat switchCompat;
        /**
         * This is the state to request, not the switch's current state. The caller passes the
         * opposite of isChecked.
         */
        final boolean enabled;
        final SharedPreferences prefs;

        private TrackingAPI(SwitchCompat switchCompat, boolean enabled, SharedPreferences prefs, boolean useCircle) {
            this.switchCompat = switchCompat;
            this.enabled = enabled;
            this.useCircle = useCircle;
            this.prefs = prefs;
        }

        protected String doInBackground(String... args) {
            JSONObject jsonObject = new JSONObject();
            // The catch only handles JSONObject's checked exception. If put failed, an empty
            // object {} would still be posted.
            try {
                if (useCircle) jsonObject.put("circleOn", enabled);
                else jsonObject.put("trackerOn", enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String resp = jsonObject.toString();

            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            RequestBody body = RequestBody.create(JSON, resp);

            String url = ApplicationLoader.getLink() + "user/tracker";


            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            Request request11 = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", prefs.getString("uid", ""))
                    .addHeader("appId", prefs.getString("appId", ""))
                    .post(body)
                    .build();


            Response responses = null;
            // An IOException, such as a 120-second timeout, leaves responses null. The code then
            // falls through to the final else and shows the retry toast, because doInBackground
            // has no outer catch.
            try {
                responses = client.newCall(request11).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: the switch is on and the row is tapped, so false is sent. A 200 then sets
            // the switch off, stores pref_circleOn false, and sets FamilyHomeScreen.apiCall to
            // true.
            if (responses != null && responses.code() == 200) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            switchCompat.setChecked(enabled);
                        }
                    });
                    if (useCircle) {
                        ApplicationLoader.editSharedBoolen("pref_circleOn", enabled);
                        FamilyHomeScreen.apiCall = true;
                    }

                    // trackingApi is raised only when this screen was opened with comeFromUser. It
                    // applies to both the circleOn and the trackerOn key.
                    if (comeFromUser)
                        ConstantProvider.trackingApi = true;
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else if (responses != null && responses.code() == 401) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(SettingActivity.this);
                    }
                });
            } else if (responses != null && responses.code() == 400) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();

                        }
                    });

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            } else {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SettingActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }

            // Closing releases the connection. It is skipped when execute failed and no response
            // exists.
            if (responses != null) {
                responses.close();
            }
            return null;
        }

        /**
         * Dismisses progressDialog, not pDialog, so a running visibility or delete task keeps its
         * own dialog.
         */
        @TargetApi(9)
        protected void onPostExecute(String file_url) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doInBackground((String[]) params);
        }

        @Override
        @TargetApi(9)
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        /**
         * Unlike the other two tasks, it calls super first and builds the dialog without the
         * MyAppDialog style.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(SettingActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.pleaseWait));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirmation dialog shared by logout and account deletion. It is non-cancelable, so only OK
     * or Cancel closes it. OK starts DeleteAccount with the given URL when online and a uid is
     * stored, and with an empty uid it does nothing.
     */
    private void showPopDeleteAccount(String title, String msg, String url) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.MyAppDialog);
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirmation closes before any check, so the progress dialog from
                    // onPreExecute takes its place.
                    dialog.cancel();
                    if (ConnectionDetector.isOnline()) {
                        if (!preferences.getString("uid", "").isEmpty()) {
                            // url goes both to the constructor, which the request uses, and to the
                            // executor arguments, which doInBackground ignores.
                            new DeleteAccount(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
                        }
                    } else {
                        UtilsFunctions.popup(SettingActivity.this, getResources().getString(R.string.no_internet));

                    }
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily fills settingActivity with double-checked locking on the class object. onDestroy
     * resets the field to null.
     */
    public SettingActivity getInstance() {
        if (settingActivity == null) {
            synchronized (SettingActivity.class) {
                if (settingActivity == null) {
                    settingActivity = new SettingActivity();
                }
            }
        }
        return settingActivity;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the screen in a fixed order: layout and toolbar, then cache refresh, then
     * preferences, then views and listeners. preferences must be assigned before the first switch
     * reads it and before any listener can fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.action_settings));
        // From Lollipop on, lays the content out behind the status bar while keeping the insets
        // stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // Reloads contact data from the database when the in-memory maps hold a different number
        // of entries than the user-details or phone tables, for example after a deletion cleared
        // the maps.
        DBHelper dbHelper = DBHelper.getInstance(SettingActivity.this);
        if (dbHelper.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() ||
                dbHelper.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(SettingActivity.this);
            ContactLoader.loadUserDataMap();
        }
        // If any of the five lookup collections is empty, the list data is requested again.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }
        preferences = ApplicationLoader.applicationContext.
                getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        // Defaults to false when the extra is absent.
        comeFromUser = getIntent().getBooleanExtra("comeFromUser", false);
        RelativeLayout rlAvalablity = (RelativeLayout) findViewById(R.id.rl_setting_avalablity);
        RelativeLayout rlWhoseeMyProfile = (RelativeLayout) findViewById(R.id.rl_who_see);
        RelativeLayout rlLicence = (RelativeLayout) findViewById(R.id.rl_licence);
        RelativeLayout rlLogout = (RelativeLayout) findViewById(R.id.rl_logout);

        scAvalability = (SwitchCompat) findViewById(R.id.sc_avalablity);
        subTvWhoSee = (TextView) findViewById(R.id.sub_tv_who_see);


        RelativeLayout rlMyAccount = (RelativeLayout) findViewById(R.id.rl_setting_myProfile);
        RelativeLayout rlFamilySettings = (RelativeLayout) findViewById(R.id.rl_blockSetting);

        RelativeLayout rlCallerUnknown = (RelativeLayout) findViewById(R.id.rl_unknown_callers);
        scUnknownCaller = (SwitchCompat) findViewById(R.id.sc_unknown_callers);

        RelativeLayout rlCallerPhoneBook = (RelativeLayout) findViewById(R.id.rl_phonebook_contacts);
        scPhoneContacts = (SwitchCompat) findViewById(R.id.sc_phonebook_contacts);

        RelativeLayout rlCallAfterCall = (RelativeLayout) findViewById(R.id.rl_aftercall_detail);
        RelativeLayout rlOutgoing = (RelativeLayout) findViewById(R.id.rl_outgoing);

        scAfterCall = (SwitchCompat) findViewById(R.id.sc_aftercall_detail);
        sc_outgoing = (SwitchCompat) findViewById(R.id.sc_outgoing);

        RelativeLayout rlTerms = (RelativeLayout) findViewById(R.id.rl_terms_privacy);
        RelativeLayout rlPrivacy = (RelativeLayout) findViewById(R.id.rl_privacy);
        RelativeLayout rlFaq = (RelativeLayout) findViewById(R.id.rl_faq);
        RelativeLayout rlDeactivate = (RelativeLayout) findViewById(R.id.rl_deactivate);

        RelativeLayout rlRateUs = (RelativeLayout) findViewById(R.id.rl_rate_us);
        RelativeLayout rlContactUs = (RelativeLayout) findViewById(R.id.rl_support);

        ImageView idData = (ImageView) findViewById(R.id.id_data);


        RelativeLayout rlFamily = (RelativeLayout) findViewById(R.id.rl_setting_familySetting);
        sc_circleOn = (SwitchCompat) findViewById(R.id.sc_family);

        // Shows on when pref_circleOn was never stored. After that it changes only through
        // TrackingAPI.
        sc_circleOn.setChecked(preferences.getBoolean("pref_circleOn", true));

        // Tapping the row requests the opposite of the current switch state without toggling the
        // switch here. Offline shows a popup, and an empty uid ignores the tap.
        rlFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ConnectionDetector.isOnline()) {
                    if (!preferences.getString("uid", "").isEmpty()) {
                        TrackingAPI task = null;
                        boolean enable = sc_circleOn.isChecked();
                        if (enable) {
                            task = new TrackingAPI(sc_circleOn, false, preferences, true);
                        } else {
                            task = new TrackingAPI(sc_circleOn, true, preferences, true);
                        }
                        // An empty String[] is passed because TrackingAPI's bridge casts params to
                        // String[] and its doInBackground reads no arguments.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                } else {
                    UtilsFunctions.popup(SettingActivity.this, getResources().getString(R.string.no_internet));
                }
            }
        });

        idData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        rlContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup(SettingActivity.this, getString(R.string.supportMsg));
            }
        });

        // Every missing key defaults to true, so a fresh install shows all five switches on. These
        // calls run before the change listeners are attached, so restoring the state writes
        // nothing back.
        scAvalability.setChecked(preferences.getBoolean("pref_showAvalabilty", true));
        scUnknownCaller.setChecked(preferences.getBoolean("pref_CallIdUnknown", true));
        scPhoneContacts.setChecked(preferences.getBoolean("pref_CallIdPhonebook", true));
        scAfterCall.setChecked(preferences.getBoolean("pref_AfterCallDetail", true));
        sc_outgoing.setChecked(preferences.getBoolean("pref_outgoing", true));


        // Logout reuses the delete flow with the user/logout endpoint. It is therefore also sent
        // as DELETE, and on a 200 it wipes local data exactly as account deletion does.
        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopDeleteAccount(getString(R.string.app_name), getString(R.string.logoutMsg), ApplicationLoader.getLink() + "user/logout");
            }
        });

        rlLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iLicence = new Intent(SettingActivity.this, LicenceActivity.class);
                startActivity(iLicence);
            }
        });

        rlMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iMyAccount = new Intent(SettingActivity.this, MyAccountActivity.class);
                startActivity(iMyAccount);
            }
        });

        rlFamilySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iMyAccount = new Intent(SettingActivity.this, BlockSettingActivity.class);
                startActivity(iMyAccount);
            }
        });
        // This local hides the value field. It sets the starting label the same way as
        // showMessageWhoSee, except that any value other than 0 shows request only.
        int value = preferences.getInt("pref_whoSeeProfile", 1);
        if (value == 0) {
            subTvWhoSee.setText(getString(R.string.publics));
        } else {
            subTvWhoSee.setText(getString(R.string.requestOnly));
        }


        // Terms, privacy and FAQ open URLs taken from string resources in a viewer app. A missing
        // handler or bad URI is dropped by the empty catch.
        rlTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri uri = Uri.parse(getString(R.string.termsCondition));
                    Intent termsCondition = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(termsCondition);
                } catch (Exception e) {
                }
            }
        });

        rlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri uri = Uri.parse(getString(R.string.privacyCondition));
                    Intent privacyCondition = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(privacyCondition);
                } catch (Exception e) {
                }
            }
        });

        rlFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Uri uri = Uri.parse(getString(R.string.faqLink));
                    Intent privacyCondition = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(privacyCondition);
                } catch (Exception e) {
                }
            }
        });
        // Account deletion calls the bare user endpoint with DELETE through the same confirmation
        // flow as logout.
        rlDeactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopDeleteAccount(getString(R.string.app_name), getString(R.string.deleteAccountMsg),
                        ApplicationLoader.getLink() + "user");

            }
        });

        rlRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final String appPackageName = getPackageName(); // package name of the app
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                    startActivity(intent);
                } catch (Exception exception) {

                    ApplicationLoader.trackException(exception);

                    System.out.println("exception" + exception.getMessage());
                }

            }


        });

        // Row taps flip the switch. setChecked fires the switch's change listener, which already
        // stores the value, so the write here stores the same value again.
        rlCallerPhoneBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scPhoneContacts.isChecked())
                    scPhoneContacts.setChecked(false);
                else
                    scPhoneContacts.setChecked(true);
                ApplicationLoader.editSharedBoolen("pref_CallIdPhonebook", scPhoneContacts.isChecked());
            }
        });

        // Catches taps on the switch itself, which do not pass through the row listener.
        scPhoneContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("pref_CallIdPhonebook", isChecked);
            }
        });

        // Same toggle-and-store pattern as the phonebook row, here for pref_AfterCallDetail.
        rlCallAfterCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scAfterCall.isChecked())
                    scAfterCall.setChecked(false);
                else
                    scAfterCall.setChecked(true);
                ApplicationLoader.editSharedBoolen("pref_AfterCallDetail", scAfterCall.isChecked());
            }
        });
        // Same toggle-and-store pattern, here for pref_outgoing.
        rlOutgoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sc_outgoing.isChecked())
                    sc_outgoing.setChecked(false);
                else
                    sc_outgoing.setChecked(true);
                ApplicationLoader.editSharedBoolen("pref_outgoing", sc_outgoing.isChecked());
            }
        });
        sc_outgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("pref_outgoing", isChecked);
            }
        });

        scAfterCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("pref_AfterCallDetail", isChecked);
            }
        });

        // Same toggle-and-store pattern, here for pref_showAvalabilty.
        rlAvalablity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scAvalability.isChecked())
                    scAvalability.setChecked(false);
                else
                    scAvalability.setChecked(true);
                ApplicationLoader.editSharedBoolen("pref_showAvalabilty", scAvalability.isChecked());
            }
        });

        scAvalability.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("pref_showAvalabilty", isChecked);

            }
        });


        // Opens the visibility chooser. The label changes only after the server accepts a choice.
        rlWhoseeMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callWhoSeePopUp();
            }
        });

        // Same toggle-and-store pattern for pref_CallIdUnknown, backed by the switch listener that
        // follows.
        rlCallerUnknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scUnknownCaller.isChecked())
                    scUnknownCaller.setChecked(false);
                else
                    scUnknownCaller.setChecked(true);
                ApplicationLoader.editSharedBoolen("pref_CallIdUnknown", scUnknownCaller.isChecked());
            }

        });


        scUnknownCaller.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("pref_CallIdUnknown", isChecked);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    /**
     * After the base teardown, releases drawables under the homeMain view and clears the reference
     * held for getInstance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationLoader.unbindDrawables(findViewById(R.id.homeMain));
        settingActivity = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
