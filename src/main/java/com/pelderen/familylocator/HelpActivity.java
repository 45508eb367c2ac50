/*
 * Shows a fixed list of six help topics; tapping one opens the matching help web page in whatever
 * installed app handles web links. A static reference is kept for getInstance and cleared when the
 * activity is destroyed. When the screen is created, the soft keyboard is hidden if a view already
 * has focus.
 */
package com.pelderen.familylocator;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {

    /**
     * Read and filled by getInstance and reset to null in onDestroy.
     */
    private static HelpActivity helpActivity = null;

    /**
     * The instance is created lazily under a class lock. The second null check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static HelpActivity getInstance() {

        if (helpActivity == null) {
            synchronized (HelpActivity.class) {
                if (helpActivity == null) {

                    helpActivity = new HelpActivity();
                }
            }
        }
        return helpActivity;
    }


    @Override
    public void onBackPressed() {

        // Back closes this screen directly instead of using the default back handling.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        // The title and icon are set only when the layout contains the toolbar, but
        // setSupportActionBar is still called with whatever findViewById returned.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back_btn);
            toolbar.setTitle(getString(R.string.help));
        }

        setSupportActionBar(toolbar);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        // Hides the keyboard only if some view holds focus; when getCurrentFocus returns null
        // nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }


        ListView listView = (ListView) findViewById(R.id.rlList);

        // The order of these entries must match the switch cases below, because the tapped row's
        // position picks the page. For example, the third entry, block, is position 2.
        List<String> helpName = new ArrayList<>();
        helpName.add(getString(R.string.addBusiness));
        helpName.add(getString(R.string.search));
        helpName.add(getString(R.string.block));
        helpName.add(getString(R.string.callerIdSettings));
        helpName.add(getString(R.string.lastSeenLocation));
        helpName.add(getString(R.string.makeProfilePrivate));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, helpName);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The address stays empty for any position without a case, and the check below
                // then skips opening anything.
                String url = "";

                switch (position) {
                    case 0:
                        url = "https://www.locator-help.example/add_business.html";
                        break;
                    case 1:
                        url = "https://www.locator-help.example/search.html";
                        break;
                    case 2:
                        url = "https://www.locator-help.example/block.html";
                        break;
                    case 3:
                        url = "https://www.locator-help.example/caller_id.html";
                        break;
                    case 4:
                        url = "https://www.locator-help.example/last_seen.html";
                        break;
                    case 5:
                        url = "https://www.locator-help.example/private_profile.html";
                        break;
                    default:
                        break;
                }

                // An empty or null address means no intent is sent, so an unknown position is
                // ignored silently.
                if (url != null && !url.isEmpty()) {
                    Uri uri = Uri.parse(url);
                    Intent intent;
                    // Throws ActivityNotFoundException when no installed app can view the link.
                    // The error is logged and the user is shown a short message.
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(HelpActivity.this, "No app found to open this page", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The static reference is dropped so getInstance does not keep returning this destroyed
        // screen.
        helpActivity = null;
    }

}
