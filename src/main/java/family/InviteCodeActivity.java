/*
 * Shows the invite code of the group whose gid is stored under groupGid in preferences, and lets
 * the user share it as plain text. onCreate first refreshes the static contact and list caches
 * under the same conditions InvitationCircleActivity uses. It then reads the code from the local
 * database and puts it in a label. The share button builds its message from that label's text, so
 * whatever the label shows is what gets sent.
 */
package family;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import utils.ApplicationLoader;
import utils.ConstantProvider;

public class InviteCodeActivity extends AppCompatActivity {
    private TextView tv_invitecode;
    private TextView tv_sendCode;
    private SharedPreferences preferences;
    private DBHelper mydb;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_invite_code);

        Toolbar toolbar_transparent = findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= 21) {//draw the layout behind the status bar
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        mydb = DBHelper.getInstance(this);
        // The caches are reloaded when either database row count no longer matches the size of its
        // static map.
        if ((mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()) || (mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();

        }

        // Any one of these five static collections being empty triggers callDataForList.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }

        // The code is looked up by the gid saved under groupGid; when no gid is stored, the lookup
        // is made with an empty string.
        String code = mydb.getGroupCode(preferences.getString("groupGid", ""));
        TextView textView = toolbar_transparent.findViewById(R.id.done);
        textView.setVisibility(View.GONE);

        toolbar_transparent.setNavigationIcon(R.drawable.back_btn);
        toolbar_transparent.setTitle(getString(R.string.inviteCode));
        setSupportActionBar(toolbar_transparent);

        tv_invitecode = findViewById(R.id.tv_invitecode);
        tv_invitecode.setText(code);

        tv_sendCode = findViewById(R.id.tv_sendCode);
        tv_sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(InviteCodeActivity.this, getString(R.string.openSharePopup), Toast.LENGTH_SHORT).show();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The "#code#" placeholder in the share text is replaced with the displayed
                    // code. The same code is then added, on a new line, as the code query
                    // parameter of an invite address.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.inviteCodeShareSendMsg).replace("#code#", tv_invitecode.getText().toString()) + "\n" + "https://invite.example/circle?code=" + tv_invitecode.getText().toString());
                    // The chooser lets the user pick the app that receives the text, and it is
                    // started with request code 500.
                    startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.shareCodeUsing)), 500);

                } catch (Exception e) {
                    // A share failure is reported to exception tracking and logged, and the screen
                    // stays open.
                    ApplicationLoader.trackException(e);
                    Log.i("exception29", e.getMessage());
                }
            }
        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's home arrow is handled here; it closes the screen like the back key,
        // and every other item goes to the superclass.
        switch (id) {
            case android.R.id.home:

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }
}
