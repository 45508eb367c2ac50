/*
 * Lets the user toggle four caller-related boolean preferences, each shown as a row with a switch.
 * onCreate sets up the toolbar and reloads the shared contact and business caches when they look
 * stale. It then sets each switch from the SharedPreferences file "TrackerConfiq", defaulting to
 * true when a key is absent. Tapping a row flips its switch and saves the new state through
 * ApplicationLoader.editSharedBoolen. Flipping the switch itself saves through its checked-change
 * listener, so both paths store the same key.
 */
package com.pelderen.familylocator;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import utils.ApplicationLoader;
import utils.ConstantProvider;

public class CallerSettingActivity extends AppCompatActivity {

    private CallerSettingActivity callerSettingActivity = null;

    public CallerSettingActivity getInstance() {
        if (callerSettingActivity == null) {
            synchronized (CallerSettingActivity.class) {
                if (callerSettingActivity == null)
                    callerSettingActivity = new CallerSettingActivity();
            }
        }
        return callerSettingActivity;
    }


    /**
     * One switch per stored key: pref_AfterCallDetail, pref_CallIdPhonebook, pref_CallIdUnknown
     * and pref_outgoing.
     */
    private SwitchCompat scAfterCall, scPhoneContacts, scUnknownCaller, sc_outgoing;
    private SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        // Closes the screen directly through finish rather than through the default back handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_setting_notification);

        final Toolbar toolbarTransparent = (Toolbar) findViewById(R.id.toolbar_transparent);
        setSupportActionBar(toolbarTransparent);
        toolbarTransparent.setNavigationIcon(R.drawable.back_btn);
        toolbarTransparent.setTitle(getString(R.string.action_settings));

        // From Lollipop on, the layout extends under the status bar behind the transparent
        // toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        DBHelper mydb = DBHelper.getInstance(this);
        // The shared contact caches are reloaded when their sizes differ from the database row
        // counts, and the list data is reloaded when any of its maps is empty.
        if ((mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()) || (mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() ||
                ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() ||
                ConstantProvider.subCategoryMap.isEmpty()) ContactLoader.callDataForList();
        // Mode 0 is Context.MODE_PRIVATE. The file is opened through the application context, and
        // changes are written through ApplicationLoader.editSharedBoolen.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);

        RelativeLayout rlUnknownCallers = (RelativeLayout) findViewById(R.id.rl_unknown_callers);
        scUnknownCaller = (SwitchCompat) findViewById(R.id.sc_unknown_callers);

        RelativeLayout rlPhoneBookContacts = (RelativeLayout) findViewById(R.id.rl_phonebook_contacts);
        scPhoneContacts = (SwitchCompat) findViewById(R.id.sc_phonebook_contacts);

        RelativeLayout rlAfterCall = (RelativeLayout) findViewById(R.id.rl_aftercall_detail);

        RelativeLayout rlOutGoing = (RelativeLayout) findViewById(R.id.rl_outgoing);

        scAfterCall = (SwitchCompat) findViewById(R.id.sc_aftercall_detail);

        sc_outgoing = (SwitchCompat) findViewById(R.id.sc_outgoing);

        // Initial states are set before any listener is attached, so loading them does not write
        // back to preferences.
        scUnknownCaller.setChecked(preferences.getBoolean("pref_CallIdUnknown", true));
        scPhoneContacts.setChecked(preferences.getBoolean("pref_CallIdPhonebook", true));
        scAfterCall.setChecked(preferences.getBoolean("pref_AfterCallDetail", true));
        sc_outgoing.setChecked(preferences.getBoolean("pref_outgoing", true));

        // setChecked here also fires the switch's checked-change listener, so the key is saved
        // both by that listener and by the next line, with the same value each time.
        rlPhoneBookContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scPhoneContacts.setChecked(scPhoneContacts.isChecked() ? false : true);
                ApplicationLoader.editSharedBoolen("pref_CallIdPhonebook", scPhoneContacts.isChecked());
            }
        });

        scPhoneContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationLoader.editSharedBoolen("pref_CallIdPhonebook", isChecked);
            }
        });

        // Same row-toggle pattern as the phonebook row; the listener on scAfterCall saves the key
        // a second time with the same value.
        rlAfterCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scAfterCall.setChecked(scAfterCall.isChecked() ? false : true);
                ApplicationLoader.editSharedBoolen("pref_AfterCallDetail", scAfterCall.isChecked());
            }
        });

        // Row tap for outgoing calls, saving pref_outgoing after flipping the switch.
        rlOutGoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc_outgoing.setChecked(sc_outgoing.isChecked() ? false : true);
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

        // Row tap for unknown callers, saving pref_CallIdUnknown after flipping the switch.
        rlUnknownCallers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scUnknownCaller.setChecked(scUnknownCaller.isChecked() ? false : true);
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
        // Inflates menu_plane, and returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables under homeMain once the screen is destroyed, then clears the held
        // reference.
        ApplicationLoader.unbindDrawables(findViewById(R.id.homeMain));
        this.callerSettingActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar navigation icon arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
