/*
 * Shows a three-row block-settings list and changes stored preferences when a row is tapped.
 * Before building the list, onCreate reloads the contact caches when the database row counts
 * differ from the in-memory map sizes, and fills the ConstantProvider collections when any of them
 * is empty. Rows 0 and 2 flip the booleans boolBlockSpam and boolBlockNotification, which default
 * to true, and mirror the new value on the row's checkbox through its ViewHolder tag. Row 1 opens
 * a single-choice dialog that writes callBlockType and updates the row's text.
 */
package com.pelderen.familylocator;

import adapters.BlockSettingAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.util.ArrayList;

import utils.ApplicationLoader;
import utils.ConstantProvider;

public class BlockSettingActivity extends AppCompatActivity {
    /**
     * Filled in onCreate; its positions 0 to 2 follow the order of the strings added there, which
     * the click switch relies on.
     */
    private ListView list_blk_setting;
/**
 * Opened on TrackerConfiq and used only for reads here; writes go through the ApplicationLoader
 * helpers.
 */
private SharedPreferences preferences;

    /**
     * The view must be the tapped row whose tag is a BlockSettingAdapter.ViewHolder, because the
     * listener casts the tag to update the row's text.
     */
    private  void PopUpForBlkType(final View view){
        if (view == null)
            return;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(BlockSettingActivity.this, R.style.MyAppDialog);
            builder.setTitle(BlockSettingActivity.this.getString(R.string.blockedCallsRejectMethod));
            final CharSequence[] options = {BlockSettingActivity.this.getString(R.string.rejectAutomatically), BlockSettingActivity.this.getString(R.string.vibrateOnly)};
            // The stored index selects the option, with 0 (reject automatically) when unset, so
            // the option order must match the indexes handled below.
            int checkedAt = preferences.getInt("callBlockType", 0);
            builder.setSingleChoiceItems(options,checkedAt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String type = "";
                    // Each tap writes the index at once under the same key read above; the dialog
                    // stays open until Cancel.
                    ApplicationLoader.editSharedInt("callBlockType",i);
                    BlockSettingAdapter.ViewHolder viewHolder = ( BlockSettingAdapter.ViewHolder) view.getTag();
                    // Index 0 maps to the reject label and 1 to the vibrate label, which is shown
                    // on the row so it reflects the choice without reloading the list.
                    if(i == 0) {
                        type = BlockSettingActivity.this.getString(R.string.rejectAutomatically);
                    }else if(i == 1){
                        type = BlockSettingActivity.this.getString(R.string.vibrateOnly);
                    }
                    viewHolder.getCon_num().setText(type);
                }
            });
            // Only closes the dialog; any choice was already written when it was tapped.
            builder.setNeutralButton(BlockSettingActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                }
            });
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Creates a new adapter over the given labels each time it is called, replacing the list's
     * contents.
     */
    private void calllistshow_method(ArrayList<String> us){
        BlockSettingAdapter callListAdapter = new BlockSettingAdapter(BlockSettingActivity.this,us);
        list_blk_setting.setAdapter(callListAdapter);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_settings);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        list_blk_setting = (ListView)findViewById(R.id.lv_blk_setting);
        DBHelper dbHelper = DBHelper.getInstance((BlockSettingActivity.this));
        // A count mismatch means the in-memory maps are stale, so both loaders run, first
        // loadFrmDB and then loadUserDataMap.
        if ((dbHelper.getUserDetailsCount()!=ContactsLoaderDB.userDetailsMap.size()) || (dbHelper.getUserPhoneCount()!=ContactsLoaderDB.phoneMap.size())){
            ContactLoader.loadFrmDB(BlockSettingActivity.this);
            ContactLoader.loadUserDataMap();
        }
        // One empty collection is enough to trigger a reload of all list data.
        if(ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty()
                || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty()
                || ConstantProvider.subCategoryMap.isEmpty()){
            ContactLoader.callDataForList();
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.blockSettings));
        setSupportActionBar(toolbar);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(getString(R.string.blockSpamCalls));
        arrayList.add(getString(R.string.blockType));
        arrayList.add(getString(R.string.blockedCallNotification));
        calllistshow_method(arrayList);
        list_blk_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position){
                    case 0 :
                        // With no stored value the default is true, so the first tap stores false
                        // and unchecks the box; the next tap stores true again.
                        if(preferences.getBoolean("boolBlockSpam",true)){
                            ApplicationLoader.editSharedBoolen("boolBlockSpam", false);
                            BlockSettingAdapter.ViewHolder viewHolder = (BlockSettingAdapter.ViewHolder) view.getTag();
                            viewHolder.getCheckBox().setChecked(false);
                        } else{
                            ApplicationLoader.editSharedBoolen("boolBlockSpam", true);
                            BlockSettingAdapter.ViewHolder viewHolder = (BlockSettingAdapter.ViewHolder) view.getTag();
                            viewHolder.getCheckBox().setChecked(true);
                        }
                        break;
                    case 1 :
                        PopUpForBlkType(view);
                        break;
                    case 2 :
                        // Same toggle as row 0, for the notification flag.
                        if(preferences.getBoolean("boolBlockNotification", true)){
                            ApplicationLoader.editSharedBoolen("boolBlockNotification", false);
                            BlockSettingAdapter.ViewHolder viewHolder = (BlockSettingAdapter.ViewHolder) view.getTag();
                            viewHolder.getCheckBox().setChecked(false);
                        } else{
                            ApplicationLoader.editSharedBoolen("boolBlockNotification",true);
                            BlockSettingAdapter.ViewHolder viewHolder = (BlockSettingAdapter.ViewHolder) view.getTag();
                            viewHolder.getCheckBox().setChecked(true);
                        }
                        break;
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no return here, so after finish the item still goes to the superclass
                // handler.
                finish();
        }
        return super.onOptionsItemSelected(item);


    }
}
