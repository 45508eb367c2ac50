/*
 * Shows the plan details screen: it applies the same stale-cache reload as the subscription screen
 * and, when the terms text is tapped, opens the terms URL from string resources in an outside
 * viewer. Back and the home button both close it.
 */
package family;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import utils.ApplicationLoader;
import utils.ConstantProvider;

public class PremuimViewDetailActivity extends AppCompatActivity
{

    private DBHelper mydb;

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_detail_premuim);
        if (Build.VERSION.SDK_INT >= 21)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        mydb = DBHelper.getInstance(this);
        // Reloads the contact maps when the database row counts differ from the cached map sizes.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())
        {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // Any empty list cache triggers a reload of all list data.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty())
        {
            ContactLoader.callDataForList();
        }
        TextView tv = ((TextView) findViewById(R.id.terms));
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // If no app can show the URI, or the string is not a valid address, the error is
                // reported through trackException and the screen stays open.
                try
                {
                    Uri uri = Uri.parse(getString(R.string.termsCondition));
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);

                }
                catch (Exception e)
                {
                    ApplicationLoader.trackException(e);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            // The action bar's home button closes the screen like back; other items go to the
            // default handling.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
