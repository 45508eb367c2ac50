/*
 * Shows the user's saved search history as two tabbed lists, people and businesses, taken from the
 * local database, and opens a detail screen when a row is tapped. On each resume a background task
 * runs loadSearchData. It reads the history rows, resolves uid entries through the
 * ContactsLoaderDB maps and rebuilds each business with getBusinessDataById. It then swaps the
 * results into webPhone and webBusiness on the UI thread, appends phone-id entries through
 * callDataForUserDetailMap, rebuilds both adapters and selects the tab with more rows.
 * Long-pressing a removable row opens popupForSearchBusiness, which deletes the history row and
 * drops the item from its adapter. clearData and refreshList implement ServiceCallBackFragment,
 * and loading and tapping also write static ConstantProvider collections and fields as a side
 * effect.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussFeatures;
import DataTypes.FetchDataBussPhone;
import DataTypes.FetchDataBussPhotos;
import DataTypes.FetchDataBussWebsite;
import DataTypes.FetchDataSubCategory;
import DataTypes.FetchDataWorkingHours;

import Interfaces.ServiceCallBackFragment;

import adapters.SearchBusinessAdapter;
import adapters.SearchPeopleAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;

import database.DBHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.ApplicationLoader;
import utils.ConstantProvider;

/**
 * All view fields, webPhone, webBusiness, mydb and preferences are assigned in onCreateView, and
 * onResume reads progressBarLoad, so the view must exist before any lifecycle callback or
 * interface method here runs.
 */
public class SearchFragment extends Fragment implements ServiceCallBackFragment {


    private AppCompatButton btn_people, btn_business;
    private ListView list_people, list_business;
    /**
     * Read by clearData to choose between reloading the history and leaving the lists alone;
     * loadSearchData resets it to false at the start of every load.
     */
    private boolean loadAgain;
    /**
     * Holds the dialog most recently built by popupForSearchBusiness, so that both of its button
     * handlers can dismiss it through this field.
     */
    private Dialog alertDialog1;
    /**
     * Its visibility also serves as a busy flag: onResume starts a new load only while it is GONE.
     */
    private ProgressBar progressBarLoad;
    /**
     * Assigned later in onCreateView than the tab listeners that read it. The listeners read it
     * only at click time, after onCreateView has returned, so it is set by then.
     */
    private TextView et_srch;
    private TextView noDataStrBusiness;
    private TextView noDataStrPeople;
    /**
     * Set to true in onCreateView when the "runningOffer" preference is true or "isSubscribe" is
     * false; otherwise it keeps its default of false.
     */
    private boolean isFlag;
    /**
     * Phone ids of the "phone"-type history rows, rebuilt by every loadSearchData and turned into
     * Phone entries by callDataForUserDetailMap. Because it is a set, a phone id stored in two
     * history rows produces one list entry.
     */
    private Set<Integer> setPhoneId;
    /**
     * Backing list for the people tab. Its contents are replaced in place and the list itself is
     * not reassigned after onCreateView, so click positions from list_people index straight into
     * it.
     */
    private List<Phone> webPhone;
    private boolean isShownAd = false;
    /**
     * Starts true from the constructor; the UI step of loadSearchData sets it to false when a load
     * produces no rows at all and back to true otherwise.
     */
    private boolean adData;
    private DBHelper mydb;
    /**
     * Backing list for the business tab, filled and indexed the same way as webPhone.
     */
    private List<FetchDataBusiness> webBusiness;

    private RelativeLayout rl_top;
    private RelativeLayout rl_nodata;
    private SearchPeopleAdapter peopleSearchAdapter;
    private SearchBusinessAdapter businessSearchAdapter;
    private SharedPreferences preferences;

    public SearchFragment() {
        adData = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_fragment, container, false);

        // One DBHelper instance obtained here serves every query in this class, including the
        // cursor reads in the click handlers and in getBusinessDataById.
        mydb = DBHelper.getInstance(getActivity());
        webPhone = new ArrayList<>();
        webBusiness = new ArrayList<>();
        // Mode 0 is Context.MODE_PRIVATE; the preferences are read only once, just below, to set
        // isFlag.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        list_people = (ListView) view.findViewById(R.id.list_people);
        list_business = (ListView) view.findViewById(R.id.list_business);
        list_people.requestLayout();
        list_business.requestLayout();

        btn_business = (AppCompatButton) view.findViewById(R.id.btn_business);
        btn_people = (AppCompatButton) view.findViewById(R.id.btn_people);
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        noDataStrBusiness = (TextView) view.findViewById(R.id.noDataStrBusi);
        noDataStrPeople = (TextView) view.findViewById(R.id.noDataStrPeople);
        // The screen opens on the people tab: business list hidden, people button white, business
        // button grey and the invite_tab background. loadSearchData may switch tabs once data
        // arrives.
        list_business.setVisibility(View.GONE);
        list_people.setVisibility(View.VISIBLE);
        progressBarLoad = (ProgressBar) view.findViewById(R.id.progressBarLoad);

        btn_business.setTextColor(Color.parseColor("#808080"));
        btn_people.setTextColor(Color.WHITE);
        rl_top.setBackgroundResource(R.drawable.invite_tab);

        if (preferences.getBoolean("runningOffer", false) || !preferences.getBoolean("isSubscribe", false)) {
            isFlag = true;
        }

        // Switches to the people tab. It shows either the people list or a no-results message,
        // depending on whether webPhone has any entries at that moment.
        btn_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                list_business.setVisibility(View.GONE);
                btn_business.setTextColor(Color.parseColor("#808080"));
                btn_people.setTextColor(Color.WHITE);
                rl_top.setBackgroundResource(R.drawable.invite_tab);
                // Trimmed so that a box holding only spaces counts as empty and gets the generic
                // message instead of a personalised one.
                String textEnter = et_srch.getText().toString().trim();

                // Example: with webPhone empty and "abc" in the box, noPeopleFoundMsg is shown
                // with its "#username#" placeholder replaced by "abc"; with an empty box,
                // noPeopleFoundTempMsg is shown unchanged.
                if (webPhone.size() == 0) {
                    String strNoResult = "";
                    if (textEnter != null && !textEnter.isEmpty()) {
                        strNoResult = getString(R.string.noPeopleFoundMsg).replace("#username#", textEnter);
                    } else {
                        strNoResult = getString(R.string.noPeopleFoundTempMsg);
                    }
                    noDataStrPeople.setText(strNoResult);
                    list_people.setVisibility(View.GONE);
                    noDataStrPeople.setVisibility(View.VISIBLE);

                } else {

                    list_people.setVisibility(View.VISIBLE);
                    noDataStrPeople.setVisibility(View.GONE);
                }

                // Hiding the business message here keeps at most one of the two no-results
                // messages on screen after switching tabs.
                noDataStrBusiness.setVisibility(View.GONE);
            }
        });
        // Mirror of the people tab handler. It uses member_tab as the background and the business
        // strings, and hides the people message in both branches.
        btn_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                list_people.setVisibility(View.GONE);
                rl_top.setBackgroundResource(R.drawable.member_tab);
                btn_business.setTextColor(Color.WHITE);
                btn_people.setTextColor(Color.parseColor("#808080"));
                String textEnter = et_srch.getText().toString().trim();

                // Same choice as the people tab: an empty webBusiness gives noBusinessFoundMsg
                // with "#username#" replaced by the typed text, or noBusinessFoundTempMsg when the
                // box is empty.
                if (webBusiness.size() == 0) {
                    String strNoResult = "";
                    if (textEnter != null && !textEnter.isEmpty()) {
                        strNoResult = getString(R.string.noBusinessFoundMsg).replace("#username#", textEnter);
                    } else {
                        strNoResult = getString(R.string.noBusinessFoundTempMsg);
                    }
                    noDataStrBusiness.setText(strNoResult);
                    list_business.setVisibility(View.GONE);
                    noDataStrPeople.setVisibility(View.GONE);
                    noDataStrBusiness.setVisibility(View.VISIBLE);
                } else {

                    list_business.setVisibility(View.VISIBLE);
                    noDataStrPeople.setVisibility(View.GONE);
                    noDataStrBusiness.setVisibility(View.GONE);
                }

            }
        });

        et_srch = (TextView) view.findViewById(R.id.et_search);
        if (getActivity() != null) {
            // Guarded because the fragment may be detached; SOFT_INPUT_ADJUST_PAN pans the window
            // to keep the focused field visible instead of resizing the layout.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        RelativeLayout searchBar = (RelativeLayout) view.findViewById(R.id.SearchBar);
        RelativeLayout topSearchData = (RelativeLayout) view.findViewById(R.id.search_top);

        // Both the search bar and the top search area open SearchFragActivity; the search itself
        // does not run inside this fragment.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentSearch = new Intent(getActivity(), SearchFragActivity.class);
                startActivity(intentSearch);
            }
        });

        topSearchData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentSearch = new Intent(getActivity(), SearchFragActivity.class);
                startActivity(intentSearch);
            }
        });
        // Replaces the calling thread's StrictMode policy with one that detects nothing, so the
        // database reads made on the main thread by the click handlers and by clearData do not
        // trigger StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Opens UserDetailsActivity for the tapped person, with a different set of extras
        // depending on whether the entry carries a user id.
        list_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is checked against webPhone rather than the adapter, so a tap on a
                // row with no backing entry does nothing.
                if (position < webPhone.size()) {
                    Phone searchPhoneData = webPhone.get(position);
                    if (searchPhoneData == null) return;
                    int searchUserId = searchPhoneData.getUserId();
                    // A user id of 0 sends the display name and raw number with getDetails set to
                    // true. A non-zero id sends the userId and phoneId instead, and the number
                    // goes under "numberSearch".
                    if (searchUserId == 0) {

                        // The tapped row index is stored in shared static state only for this
                        // branch; the other branch leaves ConstantProvider.positionTemp untouched.
                        ConstantProvider.positionTemp=position;
                            Intent userDetails = new Intent(getActivity(), UserDetailsActivity.class);
                            // The name is built by joining first and last name with a space; for
                            // uid-type entries, loadSearchData sets the first name from the user
                            // data map.
                            userDetails.putExtra("name", searchPhoneData.getFirstName() + " " + searchPhoneData.getLastName());
                            userDetails.putExtra("number", searchPhoneData.getPhone());
                            userDetails.putExtra("uid", searchPhoneData.getServerId());
                            userDetails.putExtra("getDetails", true);
                        userDetails.putExtra("isPrivate",searchPhoneData.isPrivate());
                            userDetails.putExtra("comeFrom", true);
                            userDetails.putExtra("area", searchPhoneData.getArea());
                            userDetails.putExtra("provider", searchPhoneData.getProvider());
                            startActivity(userDetails);

                    } else {

                            // Entries with a user id also pass the local phone row id, next to the
                            // server uid, isPrivate, area and provider extras that both branches
                            // share.
                            Intent userDetails = new Intent(getActivity(), UserDetailsActivity.class);
                            userDetails.putExtra("userId", searchUserId);
                            userDetails.putExtra("phoneId", searchPhoneData.getId());
                            userDetails.putExtra("uid", searchPhoneData.getServerId());
                        userDetails.putExtra("isPrivate",searchPhoneData.isPrivate());
                            userDetails.putExtra("comeFrom", true);
                            userDetails.putExtra("area", searchPhoneData.getArea());
                            userDetails.putExtra("provider", searchPhoneData.getProvider());
                            userDetails.putExtra("numberSearch",searchPhoneData.getPhone());
                            startActivity(userDetails);

                    }
                }
            }
        });

        // Offers removal only for entries flagged isToClear. loadSearchData and
        // callDataForUserDetailMap do not set that flag on uid-type entries, so a long press on
        // those does nothing.
        list_people.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                if (position < webPhone.size()) {

                    Phone searchPhoneData = webPhone.get(position);
                    // A null entry returns false, which leaves the long press unconsumed; all
                    // other paths return true, consuming it even when no dialog is shown.
                    if (searchPhoneData == null) return false;
                    if (searchPhoneData.isToClear()) {

                        popupForSearchBusiness(getActivity(), getString(R.string.clearParticularContact), false, searchPhoneData, null, position);
                    }

                }

                return true;
            }
        });

        // Business counterpart of the people long-press handler: it asks before deleting the
        // history row of a removable business entry.
        list_business.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                if (position < webBusiness.size()) {

                    final FetchDataBusiness fetchDatabusiness = webBusiness.get(position);
                    // Entries marked isGoogle are consumed without a dialog, so they can never be
                    // removed from this list by a long press.
                    if (fetchDatabusiness.isGoogle()) return true;
                    if (fetchDatabusiness == null) return false;
                    // getBusinessDataById always sets toClear to true, so every locally loaded
                    // business entry reaches the dialog.
                    if (fetchDatabusiness.isToClear()) {

                        popupForSearchBusiness(getActivity(), getString(R.string.clearParticularBusiness), true, null, fetchDatabusiness, position);
                    }
                }
                return true;
            }
        });

        // Chooses the destination for a tapped business. A business with more than one address
        // goes to a location list, one with exactly one address goes to the details screen, and
        // one with no address is ignored. Google entries go to details by place id.
        list_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position < webBusiness.size()) {
                    FetchDataBusiness fetchBusinessData = webBusiness.get(position);
                    if (fetchBusinessData == null) return;
                    Intent businessDetails = null;
                    if (!fetchBusinessData.isGoogle()) {
                        // The category lookup only decides whether ConstantProvider.cId gets the
                        // business's category id or 0; the cursor row itself is not read.
                        Cursor cursorCat = mydb.getBussCatNameByCatId(fetchBusinessData.getBussCat());
                        if (cursorCat != null && cursorCat.getCount() > 0) {
                            cursorCat.moveToFirst();
                            ConstantProvider.cId = fetchBusinessData.getBussCat();
                        } else {
                            ConstantProvider.cId = 0;
                        }
                        if (cursorCat != null)
                            cursorCat.close();

                        // When the sub-category exists locally, its id and its sc_name column are
                        // stored in ConstantProvider. Otherwise the name is emptied, the id set to
                        // 0 and scIdMap cleared as well.
                        Cursor cursorSubCat = mydb.getBussSubCatNameByCatId(fetchBusinessData.getBussSubCat());
                        if (cursorSubCat != null && cursorSubCat.getCount() > 0) {
                            cursorSubCat.moveToFirst();
                            ConstantProvider.scId = fetchBusinessData.getBussSubCat();
                            ConstantProvider.scName = cursorSubCat.getString(cursorSubCat.getColumnIndex("sc_name"));
                        } else {
                            ConstantProvider.scName = "";
                            ConstantProvider.scId = 0;
                            ConstantProvider.scIdMap.clear();
                        }
                        if (cursorSubCat != null)
                            cursorSubCat.close();

                        // A non-zero bussId means the entry carries a local row id;
                        // getBusinessDataById always fills it from the b_id column.
                        if (fetchBusinessData.getBussId() != 0) {

                            // Without any address there is nothing to show, so the tap is ignored.
                            if (fetchBusinessData.arrBussAddrs.size() > 0) {

                                // With several addresses, the whole object is passed through
                                // ConstantProvider.bussData, not through extras, and the list
                                // activity starts here and returns early.
                                if (fetchBusinessData.arrBussAddrs.size() > 1) {

                                    ConstantProvider.bussData = fetchBusinessData;
                                    businessDetails = new Intent(getActivity(), BusinessListLocationActivity.class);
                                    businessDetails.putExtra("editShow", false);
                                    businessDetails.putExtra("comeFrom", true);
                                    startActivity(businessDetails);
                                    return;

                                } else {

                                    // With exactly one address, the details screen gets the local
                                    // business id and that address's local id; the shared
                                    // startActivity below launches it.
                                    businessDetails = new Intent(getActivity(), BusinessDetailsActivity.class);
                                    businessDetails.putExtra("isBuss", true);
                                    businessDetails.putExtra("comeFrom", true);
                                    businessDetails.putExtra("business", fetchBusinessData.getBussId());
                                    businessDetails.putExtra("busLocationId", fetchBusinessData.arrBussAddrs.get(0).getLid());
                                }
                            } else {
                                return;
                            }

                        } else {

                            // Entries without a local id are handled by address count in the same
                            // way, but the list activity also gets isFlag set to true.
                            if (fetchBusinessData.arrBussAddrs.size() > 1) {

                                ConstantProvider.bussData = fetchBusinessData;
                                businessDetails = new Intent(getActivity(), BusinessListLocationActivity.class);
                                businessDetails.putExtra("isFlag", true);
                                businessDetails.putExtra("editShow", false);
                                businessDetails.putExtra("comeFrom", true);
                                startActivity(businessDetails);
                                return;

                            } else {

                                if (fetchBusinessData.arrBussAddrs.size() > 0) {

                                    businessDetails = new Intent(getActivity(), BusinessDetailsActivity.class);
                                    businessDetails.putExtra("position", 0);
                                    businessDetails.putExtra("comeFrom", true);

                                    // Looks up the single address by its server id. When it is not
                                    // stored locally, the details screen gets isFlag and the
                                    // object through ConstantProvider.bussData; when it is, local
                                    // ids are looked up and passed instead.
                                    if (!mydb.getBusinessesLocationByServer(fetchBusinessData.arrBussAddrs.get(0).getLocationServerid())) {

                                        businessDetails.putExtra("isFlag", true);
                                        ConstantProvider.bussData = fetchBusinessData;

                                    } else {

                                        // Both ids are resolved from server ids through the
                                        // database rather than read from the entry, because the
                                        // entry has no local id in this branch.
                                        businessDetails.putExtra("business", mydb.getBusinessesId(fetchBusinessData.getBussServerId()));
                                        businessDetails.putExtra("busLocationId", mydb.getBusinessesLocationLid(fetchBusinessData.arrBussAddrs.get(0).getLocationServerid()));
                                        businessDetails.putExtra("isBuss", true);
                                    }
                                } else {
                                    return;
                                }
                            }
                        }
                    } else {

                        // Google results carry no local rows, so the details screen gets the
                        // object through ConstantProvider.bussData and the place id as an extra.
                        ConstantProvider.bussData = fetchBusinessData;
                        businessDetails = new Intent(getActivity(), BusinessDetailsActivity.class);
                        businessDetails.putExtra("isGoogle", true);
                        businessDetails.putExtra("placeId", fetchBusinessData.getPlaceId());
                    }
                    // Branches that did not return earlier all reach here with businessDetails set
                    // to a non-null intent.
                    startActivity(businessDetails);
                }
            }
        });
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reloads the history every time the fragment resumes, so rows added from the search screen
     * appear when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        doBindService();
        // The bar is visible from LoadData.onPreExecute until the load finishes, so a resume
        // during a running load does not start a second one.
        if (progressBarLoad.getVisibility() == View.GONE) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            new LoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    private void doBindService() {

    }


    /**
     * Empties the search box when it holds text. With loadAgain set, it also clears the
     * ConstantProvider search sets and reloads the history at once. The return value reports
     * whether the box was already empty.
     */
    @Override
    public boolean clearData() {
        // A one-element array is used because the anonymous Runnable cannot assign a local
        // variable but can write into an array element. runOnUiThread runs the block at once only
        // when the caller is already on the UI thread.
        final boolean[] flg = {false};

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    String strSearch = et_srch.getText().toString().trim();
                    // An empty or blank box sets the flag to true and changes nothing else.
                    if (strSearch.length() == 0) {
                        flg[0] = true;
                        return;
                    } else {
                        et_srch.setText("");
                        flg[0] = false;
                        clearAll();
                        // The four shared search sets are cleared before reloading, so the reload
                        // refills them only from the history rows that still exist.
                        if (loadAgain) {
                            ConstantProvider.contactSearchSet.clear();
                            ConstantProvider.usersSearchSet.clear();
                            ConstantProvider.bidSearchSet.clear();
                            ConstantProvider.lidsSearchSet.clear();
                            // The no-data panel is shown and both messages hidden while the reload
                            // runs; the UI step of loadSearchData then picks the final layout from
                            // the new counts.
                            rl_nodata.setVisibility(View.VISIBLE);
                            noDataStrPeople.setVisibility(View.GONE);
                            noDataStrBusiness.setVisibility(View.GONE);
                            // Called on the UI thread here, so the database read happens on the
                            // main thread, and the runOnUiThread block inside loadSearchData runs
                            // immediately instead of being posted.
                            loadSearchData();

                        } else {
                            int countBus = webBusiness.size();
                            int countPhone = webPhone.size();
                        }
                    }
                }
            });
        }

        return flg[0];
    }

    private void clearAll() {

        try {

            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }

    }

    /**
     * Empties both lists in place and tells the adapters, switching to the no-data panel. It does
     * not touch the database or the search box.
     */
    @Override
    public void refreshList() {


        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_top.setVisibility(View.GONE);
                    rl_nodata.setVisibility(View.VISIBLE);
                    // The lists are cleared, not replaced, so adapters already built over them see
                    // the empty contents when notified.
                    webBusiness.clear();
                    webPhone.clear();

                    // Any exception from notifying the adapters is swallowed, leaving the cleared
                    // lists and the visibility changes that were already applied.
                    try {
                        if (businessSearchAdapter != null) {
                            businessSearchAdapter.notifyDataSetChanged();
                        }

                        if (peopleSearchAdapter != null) {
                            peopleSearchAdapter.notifyDataSetChanged();
                        }
                    }catch(Exception e){

                    }
                }
            });
        }
    }

    /**
     * Builds a new adapter over webBusiness with the item_log row layout on every load, replacing
     * the previous one. Nothing happens while the fragment is detached.
     */
    private void callListDataBusiness() {

        if (getActivity() != null) {

            businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
            list_business.setAdapter(businessSearchAdapter);
        }
    }

    /**
     * Same as callListDataBusiness, for webPhone and the people list; it is called after
     * callDataForUserDetailMap so the adapter starts over the complete list.
     */
    private void callListDataPeople() {


        if (getActivity() != null) {

            peopleSearchAdapter = new SearchPeopleAdapter(getActivity(), webPhone);
            list_people.setAdapter(peopleSearchAdapter);

        }
    }

    /**
     * Loads the saved search history in the background.
     */
    private class LoadData extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, marking a load as running for the check
            // in onResume.
            progressBarLoad.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String json = null;
            // The history is read here on a pool thread; the returned value is always null, and
            // all results reach the screen through the runOnUiThread block inside loadSearchData.
            loadSearchData();
            return json;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void hideProgress(String s) {
            // Hides the bar once the task ends, even if loadSearchData ended early on an exception
            // or the fragment was detached so its UI block never ran.
            progressBarLoad.setVisibility(View.GONE);

        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(String result) {
            hideProgress(result);
        }
    }

    /**
     * The lists are cleared and refilled in place on the UI thread, so adapters built over them see
     * the new contents after being rebuilt below. Any exception is reported and ends the load with
     * the lists left as they were.
     */
    private void loadSearchData() {
        try {
            // Cleared at the start of every load, so clearData skips its reload path unless
            // something sets loadAgain again after this load.
            loadAgain = false;
            // A new set per load, so phone ids from earlier loads and ids deleted since are not
            // carried over.
            setPhoneId = new HashSet<>();
            // Results are collected in local lists off the UI thread and copied into the
            // adapter-backed lists only inside the UI runnable, so an adapter never sees a
            // half-filled list.
            final List<Phone> phones = new ArrayList<>();
            final List<FetchDataBusiness> businesses = new ArrayList<>();
            Cursor searchCursor = mydb.getSearchData();
            // Stores the number of history rows, counting rows that are later skipped, such as
            // unknown uids or businesses with no local record.
            ApplicationLoader.editSharedInt("searchCount", searchCursor.getCount());
            while (searchCursor.moveToNext()) {

                String searchType = searchCursor.getString(searchCursor.getColumnIndex("search_type"));
                int searchPhoneId = searchCursor.getInt(searchCursor.getColumnIndex("search_phone_id"));
                int searchBusinessId = searchCursor.getInt(searchCursor.getColumnIndex("search_business_id"));
                String uid = searchCursor.getString(searchCursor.getColumnIndex("search_uid"));


                // Dispatches on search_type: "phone" rows are deferred as ids, "uid" rows are
                // resolved now, and every other value is treated as a business row.
                if (searchType.compareTo("phone") == 0) {
                    setPhoneId.add(searchPhoneId);
                } else if (searchType.compareTo("uid") == 0) {
                    if (uid != null && !uid.isEmpty()) {
                        Phone searchPhoneData;

                        // Resolves a uid through uidMap to a phone id and then through phoneMap to
                        // a Phone. If either lookup misses, a new empty Phone is used so the user
                        // name can still be shown.
                        if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                            UidDataClass uidData = ContactsLoaderDB.uidMap.get(uid);
                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidData.getPhoneId()))) {
                                searchPhoneData = ContactsLoaderDB.phoneMap.get(String.valueOf(uidData.getPhoneId()));
                            } else {
                                searchPhoneData = new Phone();
                            }
                        } else {
                            searchPhoneData = new Phone();
                        }

                        // Only uids present in userDataMap are listed; the first name is replaced
                        // with that entry's user name and the server id is set to the uid itself.
                        if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                            searchPhoneData.setFirstName(ContactsLoaderDB.userDataMap.get(uid).getUserName());
                            searchPhoneData.setServerId(uid);
                            phones.add(searchPhoneData);
                            ConstantProvider.usersSearchSet.add(uid);
                        }
                    }
                } else {

                    // Non-positive business ids, or ids whose business query returns no row, give
                    // null, and nothing is added.
                    FetchDataBusiness fetchDataBusiness = getBusinessDataById(searchBusinessId);
                    if (fetchDataBusiness != null) {
                        businesses.add(fetchDataBusiness);
                    }
                }
            }
            searchCursor.close();
            // Phone-type history rows are only collected into setPhoneId during the loop and
            // resolved afterwards on the UI thread. So in webPhone, every uid entry comes before
            // every phone entry, whatever the cursor order. Duplicate phone ids collapse in the set
            // and are added once.
            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Copying into the existing lists instead of reassigning keeps webPhone
                        // and webBusiness the same objects that the click handlers and refreshList
                        // use.
                        webPhone.clear();
                        webPhone.addAll(phones);
                        webBusiness.clear();
                        webBusiness.addAll(businesses);
                        // Must run after webPhone is refilled and before callListDataPeople, so
                        // the people adapter is built over the uid entries followed by the
                        // phone-id entries.
                        callDataForUserDetailMap();
                        callListDataPeople();
                        callListDataBusiness();
                        // Hidden here as well as in onPostExecute, since clearData calls this
                        // method without LoadData.
                        progressBarLoad.setVisibility(View.GONE);
                        int total = webBusiness.size() + webPhone.size();
                        // With no rows at all, the tab bar is hidden and the no-data panel shown;
                        // the list and message visibilities are left as they were.
                        if (total == 0) {
                            rl_top.setVisibility(View.GONE);
                            rl_nodata.setVisibility(View.VISIBLE);
                            adData = false;
                            return;
                        } else {
                            adData = true;
                            noDataStrBusiness.setVisibility(View.GONE);
                            noDataStrPeople.setVisibility(View.GONE);
                            rl_top.setVisibility(View.VISIBLE);
                            rl_nodata.setVisibility(View.GONE);
                            // Ties go to the business tab: 2 businesses and 2 people open the
                            // business list, while 1 business and 3 people open the people list.
                            if (webBusiness.size() >= webPhone.size()) {
                                list_people.setVisibility(View.GONE);
                                list_business.setVisibility(View.VISIBLE);
                                rl_top.setBackgroundResource(R.drawable.member_tab);
                                btn_business.setTextColor(Color.WHITE);
                                btn_people.setTextColor(Color.parseColor("#808080"));
                            } else {
                                list_business.setVisibility(View.GONE);
                                list_people.setVisibility(View.VISIBLE);
                                btn_business.setTextColor(Color.parseColor("#808080"));
                                btn_people.setTextColor(Color.WHITE);
                                rl_top.setBackgroundResource(R.drawable.invite_tab);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Rebuilds one business, with its sub-categories, addresses and every per-address detail, from
     * the local tables for a local business id. It returns null for ids that are not positive or
     * that match no row.
     */
    private FetchDataBusiness getBusinessDataById(int searchBusinessId) {

        Cursor cursorBusinesses = null, cursorAddresses = null, cursorPhone = null, cursorWebsites = null, cursorSpecialHours = null, cursorHours = null, cursorFeatures = null, cursorPhotos = null, cursorCat = null;

        FetchDataBusiness fetchDataBusiness = null;
        // The id must be positive; 0 or a negative id skips every query and returns null.
        if (searchBusinessId > 0) {

            cursorBusinesses = mydb.getBusinessesById(searchBusinessId);
            Set<Integer> idsBussLocations = new HashSet<>();
            // Keyed by local b_id so the sub-category and address rows below can be attached to
            // their business; a LinkedHashMap keeps cursor order.
            Map<Integer, FetchDataBusiness> mapNew = new LinkedHashMap<>();
            if (cursorBusinesses != null && cursorBusinesses.getCount() > 0) {

                while (cursorBusinesses.moveToNext()) {

                    int cursorBId = cursorBusinesses.getInt(cursorBusinesses.getColumnIndex("b_id"));
                    int cursorCId = cursorBusinesses.getInt(cursorBusinesses.getColumnIndex("c_id"));
                    int cursorPId = cursorBusinesses.getInt(cursorBusinesses.getColumnIndex("p_id"));
                    int cursorSId = cursorBusinesses.getInt(cursorBusinesses.getColumnIndex("s_id"));
                    String cursorBName = cursorBusinesses.getString(cursorBusinesses.getColumnIndex("b_name"));
                    String cursorBDescription = cursorBusinesses.getString(cursorBusinesses.getColumnIndex("b_description"));
                    int cursorBStatus = cursorBusinesses.getInt(cursorBusinesses.getColumnIndex("b_status"));
                    String cursorBRating = cursorBusinesses.getString(cursorBusinesses.getColumnIndex("b_rating"));
                    String cursorBColor = cursorBusinesses.getString(cursorBusinesses.getColumnIndex("b_color"));
                    String cursorBPath = cursorBusinesses.getString(cursorBusinesses.getColumnIndex("b_image_path"));
                    String cursorBServerId = cursorBusinesses.getString(cursorBusinesses.getColumnIndex("b_server_id"));
                    long cursorBUpdatedTime = cursorBusinesses.getLong(cursorBusinesses.getColumnIndex("b_updated_time"));
                    int cursorBIsDeleted = cursorBusinesses.getInt(cursorBusinesses.getColumnIndex("b_isDeleted"));

                    // A new object is built for every business row and the variable is
                    // overwritten, so the method returns the object from the last row the cursor
                    // yields.
                    fetchDataBusiness = new FetchDataBusiness();
                    fetchDataBusiness.setBussCat(cursorCId);
                    fetchDataBusiness.setOwn(cursorPId);
                    fetchDataBusiness.setBussPath(cursorBPath);
                    fetchDataBusiness.setBussSubCat(cursorSId);
                    fetchDataBusiness.setBussColor(cursorBColor);
                    fetchDataBusiness.setBussDesc(cursorBDescription);
                    fetchDataBusiness.setBussName(cursorBName);
                    fetchDataBusiness.setBussStatus(cursorBStatus);
                    fetchDataBusiness.setBussRating(cursorBRating);
                    fetchDataBusiness.setBussId(cursorBId);
                    fetchDataBusiness.setBussServerId(cursorBServerId);
                    fetchDataBusiness.setUpdatedTime(cursorBUpdatedTime);
                    // Marks the entry as removable, which is what lets the business long-press
                    // handler offer deletion from the history.
                    fetchDataBusiness.setToClear(true);
                    fetchDataBusiness.setIsDeleted(cursorBIsDeleted);

                    // The shared cache keeps the first object stored for a b_id; later loads of
                    // the same business do not replace it.
                    if (!ConstantProvider.bussinessMap.containsKey(cursorBId)) {
                        ConstantProvider.bussinessMap.put(cursorBId, fetchDataBusiness);
                    }

                    // Server ids collected here fill ConstantProvider.bidSearchSet, which
                    // clearData empties before each reload.
                    if (!ConstantProvider.bidSearchSet.contains(cursorBServerId)) {
                        ConstantProvider.bidSearchSet.add(cursorBServerId);
                    }

                    mapNew.put(cursorBId, fetchDataBusiness);
                    idsBussLocations.add(cursorBId);
                }
            }

            if (cursorBusinesses != null)
                cursorBusinesses.close();

            // Turns the id set into a comma-separated list for the queries below: a set of 3 and 7
            // prints as "[3, 7]", and cutting the first and last characters leaves "3, 7".
            String bids = idsBussLocations.toString();
            bids = bids.substring(1, bids.length() - 1);


            // Each row links a business to a sub-category. Only sub-category ids already present
            // in ConstantProvider.subCategoryMap are added to the business's scIdMap, using the
            // name from that map.
            cursorCat = mydb.getSelectSubCat(bids);

            if (cursorCat != null && cursorCat.getCount() > 0) {

                while (cursorCat.moveToNext()) {

                    int cursorBId = cursorCat.getInt(cursorCat.getColumnIndex("bidLocalId"));
                    int cursorSubCatId = cursorCat.getInt(cursorCat.getColumnIndex("catSubId"));
                    FetchDataBusiness fetchDataBusinessNew = null;
                    if (mapNew.containsKey(cursorBId)) {

                        fetchDataBusinessNew = mapNew.get(cursorBId);
                        if (ConstantProvider.subCategoryMap.containsKey(cursorSubCatId)) {
                            String subCatName = ConstantProvider.subCategoryMap.get(cursorSubCatId);
                            FetchDataSubCategory fds = new FetchDataSubCategory(cursorSubCatId, subCatName, 0, 0, 0);
                            fetchDataBusinessNew.getScIdMap().put(cursorSubCatId, fds);
                        }
                    }
                }
            }

            if (cursorCat != null)
                cursorCat.close();

            // Loads every address of the collected businesses and attaches each one to its
            // business through mapNew; an address whose b_id is not in mapNew is still cached
            // below but attached to nothing.
            cursorAddresses = mydb.getAddrssByBids(bids);
            Set<Integer> prIds = new HashSet<>();
            Map<Integer, FetchDataAddress> prMap = new LinkedHashMap<>();

            if (cursorAddresses != null && cursorAddresses.getCount() > 0) {

                while (cursorAddresses.moveToNext()) {

                    int cursorLid = cursorAddresses.getInt(cursorAddresses.getColumnIndex("bl_id"));
                    int cursorBId = cursorAddresses.getInt(cursorAddresses.getColumnIndex("b_id"));
                    String cursorAddrss = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_address"));
                    String cursorLatitude = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_latitude"));
                    String cursorLongitude = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_longitude"));
                    String cursorWebsite = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_website"));
                    int cursorRatingOwn = cursorAddresses.getInt(cursorAddresses.getColumnIndex("bl_rating_self"));
                    int cursorRatingCount = cursorAddresses.getInt(cursorAddresses.getColumnIndex("bl_rating_count"));
                    String cursorRating = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_rating"));
                    String cursorCity = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_city"));
                    String cursorCountry = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_country"));
                    String cursorState = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_state"));
                    int cursorLocFav = cursorAddresses.getInt(cursorAddresses.getColumnIndex("bl_fav_self"));
                    String cursorPincode = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_pincode"));
                    int cursorCompleteValue = cursorAddresses.getInt(cursorAddresses.getColumnIndex("bl_complete_value"));
                    String cursorLocationServerid = cursorAddresses.getString(cursorAddresses.getColumnIndex("bl_server_id"));
                    long cursorUpdatedTime = cursorAddresses.getLong(cursorAddresses.getColumnIndex("bl_updated_time"));
                    int cursorIsDeleted = cursorAddresses.getInt(cursorAddresses.getColumnIndex("bl_isDeleted"));


                    // Location server ids are recorded in the shared lids search set, which
                    // clearData clears before each reload.
                    if (!ConstantProvider.lidsSearchSet.contains(cursorLocationServerid)) {
                        ConstantProvider.lidsSearchSet.add(cursorLocationServerid);
                    }

                    FetchDataAddress fetchDataAddress = new FetchDataAddress();
                    fetchDataAddress.setLid(cursorLid);
                    fetchDataAddress.setBid(cursorBId);
                    fetchDataAddress.setBussAdd(cursorAddrss);
                    fetchDataAddress.setBussLat(cursorLatitude);
                    fetchDataAddress.setBussLong(cursorLongitude);
                    fetchDataAddress.setBussWebsite(cursorWebsite);
                    fetchDataAddress.setRatingOwn(cursorRatingOwn);
                    fetchDataAddress.setRating(cursorRating);
                    fetchDataAddress.setLocFav(cursorLocFav);
                    fetchDataAddress.setCity(cursorCity);
                    fetchDataAddress.setState(cursorState);
                    fetchDataAddress.setCountry(cursorCountry);
                    fetchDataAddress.setPincode(cursorPincode);
                    fetchDataAddress.setRatingCount(cursorRatingCount);
                    fetchDataAddress.setCompleteValue(cursorCompleteValue);
                    fetchDataAddress.setLocationServerid(cursorLocationServerid);
                    fetchDataAddress.setUpdatedTime(cursorUpdatedTime);
                    fetchDataAddress.setIsDeleted(cursorIsDeleted);

                    if (mapNew.containsKey(cursorBId)) {
                        mapNew.get(cursorBId).arrBussAddrs.add(fetchDataAddress);
                    }

                    // As with bussinessMap, the first address object stored for a location id
                    // stays in the shared cache.
                    if (!ConstantProvider.addressMap.containsKey(cursorLid)) {
                        ConstantProvider.addressMap.put(cursorLid, fetchDataAddress);
                    }

                    // prMap, keyed by local location id, is what the phone, website, feature,
                    // photo and hours rows below are matched against.
                    prMap.put(cursorLid, fetchDataAddress);
                    prIds.add(cursorLid);
                }
            }

            if (cursorAddresses != null)
                cursorAddresses.close();

            // Same list building as for bids, now over location ids; every per-location query
            // below takes this string.
            String pids = prIds.toString();
            pids = pids.substring(1, pids.length() - 1);

            // Each phone row is attached to its location's arrBussPhn; rows for locations not in
            // prMap are dropped.
            cursorPhone = mydb.getBussPhoneByLids(pids);
            if (cursorPhone != null && cursorPhone.getCount() > 0) {

                while (cursorPhone.moveToNext()) {

                    int cursorPhoneLid = cursorPhone.getInt(cursorPhone.getColumnIndex("bl_id"));
                    String cursorPhoneBussPhn = cursorPhone.getString(cursorPhone.getColumnIndex("bp_phone"));
                    String cursorPhoneBussCC = cursorPhone.getString(cursorPhone.getColumnIndex("bp_cc"));
                    String cursorPhoneNumType = cursorPhone.getString(cursorPhone.getColumnIndex("bp_type"));
                    int cursorBussNumId = cursorPhone.getInt(cursorPhone.getColumnIndex("bp_id"));
                    int cursorPhDataType = cursorPhone.getInt(cursorPhone.getColumnIndex("bp_verified"));


                    FetchDataBussPhone fetchDataBusinessPhone = new FetchDataBussPhone();

                    fetchDataBusinessPhone.setlId(cursorPhoneLid);
                    fetchDataBusinessPhone.setBussPhn(cursorPhoneBussPhn);
                    fetchDataBusinessPhone.setpId(cursorBussNumId);
                    fetchDataBusinessPhone.setBussCC(cursorPhoneBussCC);
                    fetchDataBusinessPhone.setBussPhnTyp(cursorPhoneNumType);
                    fetchDataBusinessPhone.setBussPhnVerified(cursorPhDataType);

                    if (prMap.containsKey(cursorPhoneLid)) {
                        prMap.get(cursorPhoneLid).arrBussPhn.add(fetchDataBusinessPhone);
                    }
                }
            }

            if (cursorPhone != null)
                cursorPhone.close();

            // Website rows are attached to their location's arrBussWeb, matched on bl_id in the
            // same way as the phone rows.
            cursorWebsites = mydb.getBussWebsitesByLids(pids);
            if (cursorWebsites != null && cursorWebsites.getCount() > 0) {

                while (cursorWebsites.moveToNext()) {

                    int cursorPhoneLid = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bl_id"));
                    String cursorPhoneBussPhn = cursorWebsites.getString(cursorWebsites.getColumnIndex("bw_website"));
                    String cursorPhoneNumType = cursorWebsites.getString(cursorWebsites.getColumnIndex("bw_type"));
                    int cursorBussNumId = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bw_id"));
                    int cursorPhDataType = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bw_verified"));

                    FetchDataBussWebsite fetchDataBusinessWebsite = new FetchDataBussWebsite();
                    fetchDataBusinessWebsite.setlId(cursorPhoneLid);
                    fetchDataBusinessWebsite.setBussWeb(cursorPhoneBussPhn);
                    fetchDataBusinessWebsite.setwId(cursorBussNumId);
                    fetchDataBusinessWebsite.setBussWebTyp(cursorPhoneNumType);
                    fetchDataBusinessWebsite.setBussWebVerified(cursorPhDataType);


                    if (prMap.containsKey(cursorPhoneLid)) {
                        prMap.get(cursorPhoneLid).arrBussWeb.add(fetchDataBusinessWebsite);
                    }
                }
            }

            if (cursorWebsites != null)
                cursorWebsites.close();

            // Feature rows, including the feature name from fea_name, are attached to their
            // location's arrBussFeatures.
            cursorFeatures = mydb.getBussFeaturesByLids(pids);
            if (cursorFeatures != null && cursorFeatures.getCount() > 0) {

                while (cursorFeatures.moveToNext()) {

                    int cursorPhoneLid = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bl_id"));
                    int cursorPhoneBusFeaId = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf_id"));
                    int cursorPhonebf = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf"));
                    int cursorBfstatus = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf_status"));
                    String cursorFeaName = cursorFeatures.getString(cursorFeatures.getColumnIndex("fea_name"));

                    FetchDataBussFeatures fetchDataBussFeatures = new FetchDataBussFeatures();
                    fetchDataBussFeatures.setlId(cursorPhoneLid);
                    fetchDataBussFeatures.setfId(cursorPhoneBusFeaId);
                    fetchDataBussFeatures.setFeaNum(cursorPhonebf);
                    fetchDataBussFeatures.setFeaStatus(cursorBfstatus);
                    fetchDataBussFeatures.setFeatureName(cursorFeaName);

                    if (prMap.containsKey(cursorPhoneLid)) {
                        prMap.get(cursorPhoneLid).arrBussFeatures.add(fetchDataBussFeatures);
                    }
                }
            }

            if (cursorFeatures != null)
                cursorFeatures.close();

            // Photo rows are attached to their location's arrBussPhotos, carrying the path, size,
            // extension, key, digest column, featured flag and both avatar fields.
            cursorPhotos = mydb.getBussPhotosByLids(pids);
            if (cursorPhotos != null && cursorPhotos.getCount() > 0) {

                while (cursorPhotos.moveToNext()) {

                    int cursorPuId = cursorPhotos.getInt(cursorPhotos.getColumnIndex("photo_uid"));
                    int cursorLid = cursorPhotos.getInt(cursorPhotos.getColumnIndex("bl_id"));
                    String cursorPath = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_path"));
                    String cursorTemPath = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_temp_path"));
                    String cursorPName = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_name"));
                    long cursorPSize = cursorPhotos.getLong(cursorPhotos.getColumnIndex("photo_size"));
                    String cursorPExt = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_extention"));
                    String cursorPkey = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_key"));
                    String cursorPmd5 = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_md"));
                    String cursorLowAvatar = cursorPhotos.getString(cursorPhotos.getColumnIndex("low_avatar"));
                    String cursorHighAvatar = cursorPhotos.getString(cursorPhotos.getColumnIndex("high_avatar"));


                    int phtTypeurl = cursorPhotos.getInt(cursorPhotos.getColumnIndex("photo_featured"));

                    FetchDataBussPhotos fetchDataBussPhotos = new FetchDataBussPhotos();
                    fetchDataBussPhotos.setPhotoId(cursorPuId);
                    fetchDataBussPhotos.setlId(cursorLid);
                    fetchDataBussPhotos.setPhoPath(cursorPath);
                    fetchDataBussPhotos.setPhoTmpPath(cursorTemPath);
                    fetchDataBussPhotos.setPhoName(cursorPName);
                    fetchDataBussPhotos.setPhoSize(cursorPSize);
                    fetchDataBussPhotos.setPhoExtension(cursorPExt);

                    fetchDataBussPhotos.setPhoKey(cursorPkey);
                    fetchDataBussPhotos.setPhoMd(cursorPmd5);

                    fetchDataBussPhotos.setPhoFeatured(phtTypeurl);
                    fetchDataBussPhotos.setLowAvatar(cursorLowAvatar);
                    fetchDataBussPhotos.setHighAvatar(cursorHighAvatar);

                    if (prMap.containsKey(cursorLid)) {
                        prMap.get(cursorLid).arrBussPhotos.add(fetchDataBussPhotos);
                    }

                }
            }

            if (cursorPhotos != null)
                cursorPhotos.close();

            // Regular hours are grouped first by location and then by day_type, so several rows
            // for one day become a single entry with parallel open and close time lists.
            cursorHours = mydb.getWorkingHoursByLids(pids);
            Map<Integer, Map<Integer, FetchDataWorkingHours>> tempMapWHrs = new LinkedHashMap<>();
            if (cursorHours != null && cursorHours.getCount() > 0) {

                while (cursorHours.moveToNext()) {

                    int lId = cursorHours.getInt(cursorHours.getColumnIndex("bl_id"));
                    int wId = cursorHours.getInt(cursorHours.getColumnIndex("bh_id"));
                    int dayType = cursorHours.getInt(cursorHours.getColumnIndex("day_type"));
                    int isOpen = cursorHours.getInt(cursorHours.getColumnIndex("is_open"));
                    long specDay = cursorHours.getLong(cursorHours.getColumnIndex("specialDay"));
                    long openTime = cursorHours.getLong(cursorHours.getColumnIndex("open_time"));
                    long clsTime = cursorHours.getLong(cursorHours.getColumnIndex("close_time"));

                    // Example: two rows for location 4 with day_type 2, times a to b and then c to
                    // d, give one object whose openTime is [a, c] and clsTime is [b, d]. Its wId,
                    // isOpen and specialDay come from the first row only.
                    if (tempMapWHrs.containsKey(lId)) {

                        Map<Integer, FetchDataWorkingHours> innerMap = tempMapWHrs.get(lId);
                        if (innerMap.containsKey(dayType)) {

                            FetchDataWorkingHours fetchDataWorkingHours = innerMap.get(dayType);
                            fetchDataWorkingHours.openTime.add(openTime);
                            fetchDataWorkingHours.clsTime.add(clsTime);

                        } else {
                            FetchDataWorkingHours fetchDataWorkingHours = new FetchDataWorkingHours();
                            fetchDataWorkingHours.openTime.add(openTime);
                            fetchDataWorkingHours.clsTime.add(clsTime);
                            fetchDataWorkingHours.setlId(lId);
                            fetchDataWorkingHours.setwId(wId);
                            fetchDataWorkingHours.setDayType(dayType);
                            fetchDataWorkingHours.setIsOpen(isOpen);
                            fetchDataWorkingHours.setSpecialDay(specDay);
                            innerMap.put(dayType, fetchDataWorkingHours);
                        }

                    } else {

                        FetchDataWorkingHours fetchDataWorkingHours = new FetchDataWorkingHours();
                        fetchDataWorkingHours.openTime.add(openTime);
                        fetchDataWorkingHours.clsTime.add(clsTime);
                        fetchDataWorkingHours.setlId(lId);
                        fetchDataWorkingHours.setwId(wId);
                        fetchDataWorkingHours.setDayType(dayType);
                        fetchDataWorkingHours.setIsOpen(isOpen);
                        fetchDataWorkingHours.setSpecialDay(specDay);
                        Map<Integer, FetchDataWorkingHours> innerMap = new LinkedHashMap<>();
                        innerMap.put(dayType, fetchDataWorkingHours);
                        tempMapWHrs.put(lId, innerMap);
                    }
                }
            }

            if (cursorHours != null)
                cursorHours.close();

            // Flattens the grouping into each location's arrBussHrs, in the order the locations
            // and days first appeared in the cursor.
            for (Map.Entry<Integer, Map<Integer, FetchDataWorkingHours>> entry : tempMapWHrs.entrySet()) {

                Map<Integer, FetchDataWorkingHours> innerMap = entry.getValue();
                int locId = entry.getKey();

                if (prMap.containsKey(locId)) {

                    FetchDataAddress fetchDataAddress = prMap.get(locId);

                    for (Map.Entry<Integer, FetchDataWorkingHours> innerEntry : innerMap.entrySet()) {

                        FetchDataWorkingHours fetchDataWorkingHours = innerEntry.getValue();
                        fetchDataAddress.arrBussHrs.add(fetchDataWorkingHours);
                    }
                }
            }

            // Special hours use the same grouping, but the inner key is the specialDay value
            // instead of day_type, so each distinct special day gets its own entry.
            cursorSpecialHours = mydb.getSpclHoursByLids(pids);
            Map<Integer, Map<Long, FetchDataWorkingHours>> tempMapSpHrs = new LinkedHashMap<>();
            if (cursorSpecialHours != null && cursorSpecialHours.getCount() > 0) {

                while (cursorSpecialHours.moveToNext()) {

                    int lId = cursorSpecialHours.getInt(cursorSpecialHours.getColumnIndex("bl_id"));
                    int wId = cursorSpecialHours.getInt(cursorSpecialHours.getColumnIndex("bh_id"));
                    int dayType = cursorSpecialHours.getInt(cursorSpecialHours.getColumnIndex("day_type"));
                    int isOpen = cursorSpecialHours.getInt(cursorSpecialHours.getColumnIndex("is_open"));
                    long specDay = cursorSpecialHours.getLong(cursorSpecialHours.getColumnIndex("specialDay"));
                    long openTime = cursorSpecialHours.getLong(cursorSpecialHours.getColumnIndex("open_time"));
                    long clsTime = cursorSpecialHours.getLong(cursorSpecialHours.getColumnIndex("close_time"));

                    if (tempMapSpHrs.containsKey(lId)) {

                        Map<Long, FetchDataWorkingHours> innerMap = tempMapSpHrs.get(lId);
                        if (innerMap.containsKey(specDay)) {

                            FetchDataWorkingHours fetchDataWorkingHours = innerMap.get(specDay);
                            fetchDataWorkingHours.openTime.add(openTime);
                            fetchDataWorkingHours.clsTime.add(clsTime);

                        } else {
                            FetchDataWorkingHours fetchDataWorkingHours = new FetchDataWorkingHours();
                            fetchDataWorkingHours.openTime.add(openTime);
                            fetchDataWorkingHours.clsTime.add(clsTime);
                            fetchDataWorkingHours.setlId(lId);
                            fetchDataWorkingHours.setwId(wId);
                            fetchDataWorkingHours.setDayType(dayType);
                            fetchDataWorkingHours.setIsOpen(isOpen);
                            fetchDataWorkingHours.setSpecialDay(specDay);
                            innerMap.put(specDay, fetchDataWorkingHours);
                        }

                    } else {

                        FetchDataWorkingHours fetchDataWorkingHours = new FetchDataWorkingHours();
                        fetchDataWorkingHours.openTime.add(openTime);
                        fetchDataWorkingHours.clsTime.add(clsTime);
                        fetchDataWorkingHours.setlId(lId);
                        fetchDataWorkingHours.setwId(wId);
                        fetchDataWorkingHours.setDayType(dayType);
                        fetchDataWorkingHours.setIsOpen(isOpen);
                        fetchDataWorkingHours.setSpecialDay(specDay);
                        Map<Long, FetchDataWorkingHours> innerMap = new LinkedHashMap<>();
                        innerMap.put(specDay, fetchDataWorkingHours);
                        tempMapSpHrs.put(lId, innerMap);
                    }
                }
            }

            if (cursorSpecialHours != null)
                cursorSpecialHours.close();

            // Adds each special-day entry to its location's arrBussSpclHrs, again in first-seen
            // order.
            for (Map.Entry<Integer, Map<Long, FetchDataWorkingHours>> entry : tempMapSpHrs.entrySet()) {

                Map<Long, FetchDataWorkingHours> innerSpMap = entry.getValue();
                int locId = entry.getKey();

                if (prMap.containsKey(locId)) {

                    FetchDataAddress fetchDataAddress = prMap.get(locId);

                    for (Map.Entry<Long, FetchDataWorkingHours> innerEntry : innerSpMap.entrySet()) {

                        FetchDataWorkingHours fetchDataWSpclHours = innerEntry.getValue();
                        fetchDataAddress.arrBussSpclHrs.add(fetchDataWSpclHours);
                    }
                }
            }


            return fetchDataBusiness;
        } else {

            return null;
        }
    }

    /**
     * Turns the ids in setPhoneId into Phone entries appended to webPhone. An id missing from
     * ContactsLoaderDB.phoneMap is skipped, so deleted contacts silently drop out of the history.
     */
    private void callDataForUserDetailMap() {

        try {

            // Iteration follows the HashSet's own order, not the order of the history rows.
            for (Integer phoneId : setPhoneId) {

                if (!ContactsLoaderDB.phoneMap.containsKey(String.valueOf(phoneId))) {
                    continue;
                }

                Phone searchPhoneData = ContactsLoaderDB.phoneMap.get(String.valueOf(phoneId));

                if (searchPhoneData != null) {
                    // Marks the entry as removable so the long-press handler offers deletion.
                    searchPhoneData.setToClear(true);
                    webPhone.add(searchPhoneData);
                    if (searchPhoneData.getServerId() != null && !searchPhoneData.getServerId().isEmpty()) {
                        // Server ids and phone numbers are added to the shared search sets only
                        // when present and non-empty.
                        ConstantProvider.usersSearchSet.add(searchPhoneData.getServerId());
                    }

                    if (searchPhoneData.getPhone() != null && !searchPhoneData.getPhone().isEmpty()) {
                        ConstantProvider.contactSearchSet.add(searchPhoneData.getPhone());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops adding the remaining ids, but the entries added before it stay
            // in webPhone.
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Confirmation dialog for removing one history entry. isBusiness selects which of phone or
     * business is used, and position is the row index in the matching adapter.
     */
    private void popupForSearchBusiness(final Context context, final String msg, final boolean isBusiness, final Phone phone, final FetchDataBusiness business, final int position) {

        // A detached fragment passes a null activity as context, and then nothing is shown.
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(context, R.style.MyAppDialog);
            adb.setMessage(msg);
            // Not cancelable, so back presses and outside taps do not close it; only Yes or No
            // does.
            adb.setCancelable(false);
            adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    alertDialog1.dismiss();
                    if (getActivity() != null) {
                        // Dialog button callbacks already run on the UI thread, so this block runs
                        // immediately.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                DBHelper mydb = DBHelper.getInstance(getContext());
                                if (isBusiness) {
                                    // Deletes the business's history row by its local id, then
                                    // removes the row at the given position from the adapter's
                                    // menuItems.
                                    mydb.deleteSearchTableBusinessId("business", business.getBussId());
                                    try {
                                        if (businessSearchAdapter != null) {
                                            // Any exception from removing the item, such as an
                                            // index out of range, is swallowed; the database row
                                            // is already deleted at that point.
                                            businessSearchAdapter.menuItems.remove(position);
                                            businessSearchAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {

                                    }

                                } else {
                                    // Deletes the phone-type history row by the Phone's id, and
                                    // removes that id from setPhoneId as well so the set matches
                                    // the database.
                                    mydb.deleteSearchTablePhoneId("phone", Integer.valueOf(phone.getId()));
                                    setPhoneId.remove(Integer.valueOf(phone.getId()));
                                    try {
                                        if (peopleSearchAdapter != null) {
                                            peopleSearchAdapter.menuItems.remove(position);
                                            peopleSearchAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                                // The empty state is switched on only when both webPhone and
                                // webBusiness are empty after the removal; otherwise the layout is
                                // left as it was.
                                int total = webPhone.size() + webBusiness.size();

                                if (total == 0) {
                                    rl_top.setVisibility(View.GONE);
                                    rl_nodata.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                }
            });
            adb.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            alertDialog1.dismiss();
                        }
                    });
            // The created dialog is stored in the field before being shown, so the button handlers
            // above can dismiss it.
            alertDialog1 = adb.create();
            alertDialog1.show();
        } catch (Exception e) {
            // Failures while building or showing the dialog are only printed; the history entry
            // stays in place.
            e.printStackTrace();
        }

    }
}
