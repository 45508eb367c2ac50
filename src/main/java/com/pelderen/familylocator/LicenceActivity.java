/*
 * Shows the third-party libraries and their licences in a RecyclerView backed by LicenseAdapter.
 * The list is fixed in code, and the up arrow closes the screen.
 */
package com.pelderen.familylocator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.licenseadapter.Library;
import net.yslibrary.licenseadapter.LicenseAdapter;
import net.yslibrary.licenseadapter.Licenses;

/**
 * The open-source libraries the app uses, with their licences (opened from SettingActivity). A
 * GitHub entry loads its licence text when it is expanded.
 */
public class LicenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
        // The up arrow is enabled only when the theme provides an action bar; its tap arrives as
        // android.R.id.home.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first entry carries no fetched text, only its licence reference. Each of the others
        // names a repository and its licence kind, BSD, Apache 2.0 or MIT.
        List<Library> libraries = new ArrayList<>();
        libraries.add(Licenses.noContent("Android Support Library", "The Android Open Source Project", "https://www.apache.org/licenses/LICENSE-2.0"));
        libraries.add(Licenses.fromGitHubBSD("bumptech/glide"));
        libraries.add(Licenses.fromGitHubApacheV2("square/okhttp"));
        libraries.add(Licenses.fromGitHubApacheV2("google/libphonenumber"));
        libraries.add(Licenses.fromGitHubApacheV2("JodaOrg/joda-time"));
        libraries.add(Licenses.fromGitHubApacheV2("apache/commons-lang"));
        libraries.add(Licenses.fromGitHubApacheV2("hdodenhof/CircleImageView"));
        libraries.add(Licenses.fromGitHubApacheV2("akexorcist/Android-RoundCornerProgressBar"));
        libraries.add(Licenses.fromGitHubMIT("daimajia/AndroidViewAnimations"));
        libraries.add(Licenses.fromGitHubApacheV2("emilsjolander/StickyListHeaders"));
        libraries.add(Licenses.fromGitHubApacheV2("yshrsmz/LicenseAdapter"));

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new LicenseAdapter(libraries));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, returning to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
