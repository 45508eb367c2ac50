package com.pelderen.familylocator;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsMethod;
import DataTypes.BlockData;
import DataTypes.FetchUserData;
import adapters.SearchPeopleAdapter;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UidDataClass;
import database.DBHelper;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.json.JSONArray;
import DataTypes.FetchDataBusiness;
import DataTypes.PhotoPlaces;
import Interfaces.ServiceCallBackSearchFragment;
import adapters.SearchBusinessAdapter;
import android.annotation.TargetApi;
import velveVik.UserDetails;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import utils.RateUsClass;
import utils.SearchNumber;
import utils.UtilsFunctions;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBussFeatures;
import DataTypes.FetchDataBussPhone;
import DataTypes.FetchDataBussPhotos;
import DataTypes.FetchDataBussWebsite;
import DataTypes.FetchDataSubCategory;
import DataTypes.FetchDataWorkingHours;
import android.database.Cursor;
import java.util.LinkedHashMap;
import java.io.InputStream;
import java.util.HashMap;
import okhttp3.Call;

/**
 * Acts as its own GoogleApiClient connection callback, failure listener and fused
 * LocationListener. Client events land in onConnected, onConnectionSuspended and
 * onConnectionFailed, and each location update lands in onLocationChanged. Several fields below,
 * such as counter, buttonClick and mLastLocation, are touched both on the UI thread and on the
 * pool threads that run a lookup. The nested fragments reach this activity through the static
 * searchFragActivity field.
 */
public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Created once by createLocationRequest with a 3 s interval, and that interval also sets how
	 * long displayLocation waits between attempts. It stays null until GETLOCATION finds Play
	 * services usable, and startLocationUpdates requests nothing while it is null.
	 */
	private LocationRequest mLocationRequest;
	/**
	 * Latest fix. onLocationChanged writes it on the main thread and displayLocation writes it
	 * from getLastLocation on a pool thread; displayLocation geocodes whatever it holds.
	 */
	private Location mLastLocation;
	/**
	 * Built once by buildGoogleApiClient and null before that; each location step checks it for
	 * null and for isConnected before using it.
	 */
	private GoogleApiClient googleApiClient;
	private final boolean mRequestingLocationUpdates = false;
	/**
	 * Request code that both popups pass to requestPermissions; onRequestPermissionsResult ignores
	 * results that carry any other code.
	 */
	private final int REQUEST_CODE_ASK_LOCATION = 1005;
	/**
	 * getLocationTask runs GETLOCATION and getDisplayTask runs MyAsyncTask; cancelAllTask cancels
	 * and clears both.
	 */
	private AsyncTask<Void, Void, Void> getLocationTask, getDisplayTask;
	
	/**
	 * Static so the nested fragment classes can assign these fields, and so cancelAllTask, run by
	 * the cancel button and by onDestroy, can stop a search that either tab started. Starting a
	 * new search replaces the reference without cancelling the task it held.
	 */
	private static AsyncTask<String, Void, String> getBusinessTask;
	/**
	 * Holds the people search started by PeopleFragment.apiCallForPeople.
	 */
	private static AsyncTask<String, Void, String> getPeopleTask;
	/**
	 * Shared by the paging tasks of both tabs, so it refers only to the most recent next-page
	 * request from either one.
	 */
	private static AsyncTask<String, Void, String> apiAgainTask;
	
	/**
	 * Hidden until searchBottom accepts a query, and hidden again by closePeople and
	 * closeBusiness.
	 */
	private TabLayout tabLayout;
	
	/**
	 * Spinner shown together with search_bottom while a location lookup runs, and hidden when the
	 * lookup ends.
	 */
	private ProgressBar locationPro;
	/**
	 * Map icon that opens popupForLocationFirstTime; it is hidden during a lookup and shown again
	 * when the lookup ends.
	 */
	private ImageView imageMap;
	/**
	 * statusToolbar also serves as a flag: clickSearchButton treats the selectLocation text in it
	 * as "no search location chosen yet".
	 */
	private TextView nameToolbar, statusToolbar, codeCountryCode;
	/**
	 * iv_locationImg is rotated to -90 while a lookup runs and back to 90 afterwards; cancel
	 * clears the query and both result lists.
	 */
	private ImageView iv_locationImg,cancel;
	
	/**
	 * Row shown with the spinner during a lookup; showSearch and the end of a lookup hide it.
	 */
	private RelativeLayout search_bottom;
	/**
	 * The query box. The fragments read its text again when the user scrolls to the end of a list,
	 * to request the next page.
	 */
	private EditText et_srch;
	/**
	 * Empty-state view. The fragments show it when their views are created or closed and hide it
	 * when a search starts.
	 */
	private RelativeLayout rl_nodata;
	
	/**
	 * Request code for the Play services error dialog; a RESULT_OK for it makes onActivityResult
	 * run GETLOCATION again.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	/**
	 * Counts displayLocation attempts in the current lookup; it is reset to 0 on success and
	 * whenever the lookup gives up.
	 */
	private int counter = 0;
	/**
	 * When true, the end of a lookup runs searchBottom with the current text. The popups' positive
	 * buttons and a granted permission set it, and the first place that consumes it clears it, so
	 * one lookup leads to at most one search.
	 */
	private boolean isSearch = false;
	
	/**
	 * A search runs only when the trimmed query differs from this value; clickSearchButton, the
	 * popup's negative button and both end-of-lookup runnables compare against it.
	 */
	private String searchValue = "";
	
	/**
	 * The "TrackerConfiq" preferences, read for the stored search location in onResume and for the
	 * country values shown after geocoding.
	 */
	private SharedPreferences pref;
	
	/**
	 * True while a user-requested lookup is in progress. displayLocation geocodes and stores a fix
	 * only while it is set. Each path that ends a lookup, successful or not, clears it on the UI
	 * thread.
	 */
	private boolean buttonClick = false;
	private boolean isNotification;
	private boolean isShownAd;

	/**
	 * Adapter for the view pager. Provides the fragment and title for each of the
     * sections. We use a {@link FragmentPagerAdapter} derivative, which will keep every loaded fragment in memory.
     */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * mFragmentList and mFragmentTitleList grow together in addFrag, so index i in both
		 * describes the same page.
		 */
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();


		/**
		 * Private, but the enclosing activity can still call it because both belong to the same
		 * top-level class.
		 */
		private ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}


		/**
		 * The order of the calls fixes the tab order and the positions that getItem and
		 * getPageTitle answer for.
		 */
		private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		/**
		 * Returns the instance given to addFrag. FragmentPagerAdapter calls getItem only when its
		 * FragmentManager holds no fragment for that position yet.
		 */
		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		/**
		 * Supplies the tab labels that tabLayout.setupWithViewPager reads.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	/**
	 * Looks up the views, builds the two tabs, attaches the listeners and finally starts
	 * GETLOCATION. The listeners need the views found first, and the lookup starts last so the
	 * client callbacks find every view already set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_frag);
		// The fragments' onCreateView reads this field to reach rl_nodata and tabLayout, so it
		// must be set before the pager creates their views.
		searchFragActivity = this;
		// Same preferences file that the fragments open by name through
		// ApplicationLoader.applicationContext.
		pref = getSharedPreferences("TrackerConfiq", MODE_PRIVATE);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		locationPro = (ProgressBar) findViewById(R.id.locationPro);
		imageMap = (ImageView) findViewById(R.id.imageMap);
		nameToolbar = (TextView) findViewById(R.id.nameToolbar);
		statusToolbar = (TextView) findViewById(R.id.statusToolbar);
		codeCountryCode = (TextView) findViewById(R.id.codeCountryCode);
		iv_locationImg = (ImageView) findViewById(R.id.iv_locationImg);
		cancel = (ImageView) findViewById(R.id.cancel);
		search_bottom = (RelativeLayout) findViewById(R.id.search_bottom);
		et_srch = (EditText) findViewById(R.id.et_srch);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

		// Business ends up at position 0 and People at position 1.
		setupViewPager(viewPager);
		// The tabs take their labels from the adapter's getPageTitle.
		tabLayout.setupWithViewPager(viewPager);

		// The keyboard's search key searches; with no location set, the user is asked first.
		et_srch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for any other editor action leaves that action to the default
				// handling.
				if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
				clickSearchButton();
				return true;
			}
		});
		// Clears the text, stops the lookups and empties both tabs.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text first means a later scroll to the end of a list finds an empty
				// query and starts no paging request.
				et_srch.setText("");
				// Stops the running lookup and search tasks before the lists are emptied below.
				cancelAllTask();
				// A fragment is reached only if its view was created, since its static field is
				// set in onCreateView.
				if (PeopleFragment.peopleFragment != null) PeopleFragment.peopleFragment.closePeople();
				if (BusinessFragment.businessFragment != null) BusinessFragment.businessFragment.closeBusiness(true);
			}
		});
		// Offers to search around the current location.
		imageMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message carries a <b> tag, which popupForLocationFirstTime renders through
				// Html.fromHtml.
				popupForLocationFirstTime(SearchFragActivity.this, "Search around your <b>current location</b>?");
			}
		});
		// The country picker stores the search country ("frgSearch") and clears the coordinates.
		codeCountryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchFragActivity.this, SelectNumberActivity.class);
				intent.putExtra("previousAct", "frgSearch");
				startActivity(intent);
			}
		});

		// Builds and connects the GoogleApiClient off the UI thread.
		getLocationTask = new GETLOCATION().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Runs each time the screen comes back, including after the country picker, so the toolbar
	 * reflects whatever search location is stored at that moment.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the stored search location, from a location fix or from the country picker.
		String city = pref.getString("searchCity", "");
		// With no stored city the toolbar keeps whatever text it already has, so clickSearchButton
		// can still see the selectLocation prompt.
		if (city == null || city.isEmpty()) return;
		String locality = pref.getString("searchLocality", "");
		String countryCode = pref.getString("searchCountryCode", "");
		String shortCountryName = pref.getString("searchShortCountryName", "");
		nameToolbar.setText(getString(R.string.currentlySerachIn).toUpperCase());
		// Worked example: locality "L", city "C", dial code "+12" and short name "AB" give "L, C
		// (+12 AB)"; with no locality the text becomes "C (+12 AB)".
		statusToolbar.setText((locality == null || locality.isEmpty() ? "" : locality + ", ") + city + " (" + countryCode + " " + shortCountryName + ")");
		// The same values give "AB (+12)" on the country button.
		codeCountryCode.setText(shortCountryName + " (" + countryCode + ")");
	}

	/**
	 * Builds the menu in code, without a menu resource; item id 1 is the one onOptionsItemSelected
	 * acts on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, 0, getString(R.string.businessSearchType));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The picker keeps its picks in ConstantProvider.scIdMap, which the next business search sends.
		if (item.getItemId() != 1) return super.onOptionsItemSelected(item);
		startActivity(new Intent(this, ShowSubCategoryActivity.class).putExtra("search", true));
		return true;
	}

	/**
	 * Cancels the static fragment tasks as well, since they were started from this screen; the
	 * client is disconnected only when it was built.
	 */
	@Override
	protected void onDestroy() {
		cancelAllTask();
		if (googleApiClient != null) googleApiClient.disconnect();
		super.onDestroy();
	}

	/**
	 * Two request codes are handled: 1300 from the location-settings dialog started in
	 * askForLocation, and PLAY_SERVICES_RESOLUTION_REQUEST from the Play services error dialog;
	 * any other result is ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1300) {
			// askForLocation's settings dialog: once location is on, the lookup goes on.
			if (resultCode == RESULT_OK) locate();
			else buttonClick = false;
		} else if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST && resultCode == RESULT_OK) {
			// Play services were made usable, so the client that GETLOCATION skipped is built now.
			getLocationTask = new GETLOCATION().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Receives the answer to the requestPermissions calls made by the popups' positive buttons.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the location permission request is handled here.
		if (requestCode != REQUEST_CODE_ASK_LOCATION) return;
		// Only one permission is requested, so grantResults[0] is its result. An empty array,
		// which the platform sends when the request is interrupted, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// The popups' positive button, now that the permission is there.
			buttonClick = true;
			isSearch = true;
			if (!UtilsMethod.isLocationServicesAvailable(this)) askForLocation();
			else locate();
		} else {
			Toast.makeText(this, getString(R.string.errorWhenLocationPermissionNotGiven), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the lookup as running and starts it. checkPlayServices runs it once the client is
	 * connected; otherwise onConnected does.
	 */
	private void locate() {
		locationPro.setVisibility(View.VISIBLE);
		search_bottom.setVisibility(View.VISIBLE);
		iv_locationImg.setRotation(-90);
		imageMap.setVisibility(View.GONE);
		// Shows the same running state that checkPlayServices shows on its own when it starts the
		// lookup.
		checkPlayServices();
	}

	/**
	 * Returns the static instance, or null when none is set.
	 */
	public static SearchFragActivity getInstance() {
		return searchFragActivity;
	}
	
	/**
	 * Starts a search in both tabs for the trimmed query, but only from two characters up: "a"
	 * does nothing, while "ab" shows the tabs and queries both fragments. A fragment whose view
	 * has not been created yet is skipped, because its static instance field is still null.
	 */
	private void searchBottom() {
		String searchText = et_srch.getText().toString().trim();
		
		if (searchText.length() >= 2) {
			tabLayout.setVisibility(View.VISIBLE);
			// searchFirst is stored through ApplicationLoader once a search of valid length
			// starts.
			ApplicationLoader.editSharedBoolen("searchFirst", true);
			if (PeopleFragment.peopleFragment != null) {
				PeopleFragment.peopleFragment.apiCallForPeople(searchText);
				
			}
			if (BusinessFragment.businessFragment != null) {
				
				BusinessFragment.businessFragment.apiCallForBusiness(searchText);
				
			}
		}
	}

	/**
	 * Handles the keyboard's search key: it either asks for a location first or hands the text to
	 * searchBottom.
	 */
	private void clickSearchButton() {
		// The prompt text in the toolbar means no location has been chosen yet, so the user is
		// offered a lookup first; the popup's buttons decide whether the search runs afterwards.
		if (statusToolbar.getText().toString().equals(getString(R.string.selectLocation))) {
			popupForLocation(this, getString(R.string.doYouWantToSearch));
			return;
		}
		String searchText = et_srch.getText().toString().trim();
		// For example, with the text "  ab " the trimmed "ab" is compared; only a value that
		// differs from searchValue leads to searchBottom.
		if (searchValue.compareTo(searchText) != 0) searchBottom();
	}
	
	/**
	 * Creates both tab fragments and hands them to the pager.
	 */
	private void setupViewPager(ViewPager viewPager) {
		// The fragments are created here with new, not through their getInstance methods; each one
		// registers itself in its static field when its view is created.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFrag(new BusinessFragment(), getString(R.string.business));
		adapter.addFrag(new PeopleFragment(), getString(R.string.people));
		viewPager.setAdapter(adapter);
		// Keeps both pages created, so both fragments have views and static instances ready for a
		// query typed while either tab is showing.
		viewPager.setOffscreenPageLimit(2);
	}
	
	/**
	 * Called from the fragments' item clicks. It hides the lookup row and turns the icon back, but
	 * leaves the spinner, imageMap and buttonClick untouched.
	 */
	private void showSearch() {
		search_bottom.setVisibility(View.GONE);
		iv_locationImg.setRotation(90);
	}
	
    /**
     * BusinessFragment reaches et_srch, rl_nodata and showSearch through this field and checks it
     * for null before each use.
     */
	// A static reference to the activity, which the nested fragment reads to check isShownAd.
	private static SearchFragActivity searchFragActivity;
	
	/**
	 * cancel(true) interrupts a task's thread if it is running. A cancelled AsyncTask gets
	 * onCancelled instead of onPostExecute, so its footer and rate-dialog steps do not run. Each
	 * field is set to null afterwards, so a second call finds nothing left to cancel.
	 */
	private void cancelAllTask() {
		if (apiAgainTask != null) {
			apiAgainTask.cancel(true);
			apiAgainTask = null;
		}
		if (getLocationTask != null) {
			getLocationTask.cancel(true);
			getLocationTask = null;
		}
		if (getDisplayTask != null) {
			getDisplayTask.cancel(true);
			getDisplayTask = null;
		}
		if (getBusinessTask != null) {
			getBusinessTask.cancel(true);
			getBusinessTask = null;
		}
		if (getPeopleTask != null) {
			getPeopleTask.cancel(true);
			getPeopleTask = null;
		}
	}
	
	/**
	 * Runs one lookup on a pool thread. It asks for updates first so that a fix can arrive while
	 * displayLocation checks the last known one; displayLocation then keeps retrying on this
	 * thread until it gets a fix or gives up.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			startLocationUpdates();
			displayLocation();
			return null;
		}

		@Override
		protected void onPostExecute(Void params){
			super.onPostExecute(params);
		}
	}
	
	/**
	 * Asks the user to switch on the location settings when they are off
	 * */
	private void askForLocation() {
		if (googleApiClient != null) {
			// connect() is asynchronous and does nothing when the client is already connected or
			// connecting.
			googleApiClient.connect();
			LocationRequest locationRequest = LocationRequest.create();
			// Balanced accuracy with a 30 s interval and a 5 s fastest interval; this request only
			// tells the settings check what location settings are needed.
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			locationRequest.setInterval(30 * 1000);
			locationRequest.setFastestInterval(5 * 1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
			// Shows the settings dialog without a "never" option.
			builder.setAlwaysShow(true);
			
			// The check runs only if the client is connected at this moment. Since connect() above
			// returns before the connection is made, a client that was not connected yet gets no
			// settings dialog from this call.
			if (googleApiClient != null && googleApiClient.isConnected()) {
				LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
						.setResultCallback(new ResultCallback<LocationSettingsResult>() {
					@Override
					public void onResult(@NonNull LocationSettingsResult result) {
						final Status status = result.getStatus();
						// RESOLUTION_REQUIRED opens the system dialog, whose answer arrives in
						// onActivityResult under request code 1300. SUCCESS and any other status
						// start nothing here.
						switch (status.getStatusCode()) {
							case LocationSettingsStatusCodes.SUCCESS:
								break;
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								try {
									status.startResolutionForResult(SearchFragActivity.this, 1300);
								} catch (IntentSender.SendIntentException e) {
									System.out.println("exception" + e.getMessage());
								}
								break;
							default:
						}
					}
				});
			}
		}
	}

	/**
	 * Method to verify google play services on the device
	 * */
	private boolean checkPlayServices() {
		// Called on the UI thread (locate, the popups, onConnected) and on GETLOCATION's pool
		// thread, so each view change goes through runOnUiThread, which runs at once on the UI
		// thread and posts otherwise. It returns false only when Play services are unusable; true
		// does not mean a lookup started.
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		// A user-recoverable error shows the Play services dialog, whose result comes back as
		// PLAY_SERVICES_RESOLUTION_REQUEST; other errors show nothing.
		if (resultCode != ConnectionResult.SUCCESS) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
						GooglePlayServicesUtil.getErrorDialog(resultCode, SearchFragActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
					}
				}
			});
			return false;
		}
		// A lookup starts only when all three conditions hold: location services are on, the
		// client is connected, and buttonClick marks a user request. Called before the client
		// connects, it returns true having done nothing, and onConnected calls it again later.
		if (UtilsMethod.isLocationServicesAvailable(this) && (googleApiClient != null && googleApiClient.isConnected()) && buttonClick) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					locationPro.setVisibility(View.VISIBLE);
					search_bottom.setVisibility(View.VISIBLE);
					iv_locationImg.setRotation(-90);
					imageMap.setVisibility(View.GONE);
				}
			});

			// Without a network connection the running state is shown but no lookup task starts.
			if (ConnectionDetector.isOnline()) {
                // getDisplayTask keeps a reference to the task so cancelAllTask can interrupt its
                // retry loop.
                getDisplayTask = new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		}
		
		return true;
	}

	/**
	 * Creating google api client object
	 * */
	private synchronized void buildGoogleApiClient() {
		// The null check keeps the first client on repeated calls. The client registers this
		// activity for connection callbacks and uses only the LocationServices API.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}
	
	/**
	 * Creating location request object
	 * */
	private void createLocationRequest() {
		// Built once; later calls keep the first request.
		if (mLocationRequest == null) {
			mLocationRequest = new LocationRequest();
			// 3000 ms interval, 1000 ms fastest interval, balanced accuracy and a 10 m minimum
			// displacement, so later updates arrive only after the device has moved at least 10 m.
			mLocationRequest.setInterval(3000);
			mLocationRequest.setFastestInterval(1000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			mLocationRequest.setSmallestDisplacement(10); // 10 meters
		}
	}
	
	/**
	 * Method to display the location on UI
	 * */
	private void displayLocation() {
		// Runs only on pool threads (from MyAsyncTask, from onLocationChanged and from its own
		// retry) and handles one attempt of a lookup. Trace of the limit: counter starts at 0, and
		// each attempt without a fix raises it by one before waiting 3 s and calling this method
		// again. The eleventh call finds counter at 10 and ends the lookup with a toast, about 30
		// s after the first call.
		if (counter >= 10) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_locationImg.setRotation(90);
					search_bottom.setVisibility(View.GONE);
					locationPro.setVisibility(View.GONE);
					imageMap.setVisibility(View.VISIBLE);
					buttonClick = false;
					counter = 0;
					Toast.makeText(SearchFragActivity.this, "Failed to get current location", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		// Without a client no fix can arrive, so the lookup ends the same way and counter returns
		// to 0.
		if (googleApiClient == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_locationImg.setRotation(90);
					search_bottom.setVisibility(View.GONE);
					locationPro.setVisibility(View.GONE);
					imageMap.setVisibility(View.VISIBLE);
					buttonClick = false;
					counter = 0;
					Toast.makeText(SearchFragActivity.this, "Failed to get current location", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// Without the fine-location permission the lookup ends the same way.
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
				(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_locationImg.setRotation(90);
					search_bottom.setVisibility(View.GONE);
					locationPro.setVisibility(View.GONE);
					imageMap.setVisibility(View.VISIBLE);
					buttonClick = false;
					counter = 0;
					Toast.makeText(SearchFragActivity.this, "Failed to get current location", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		
		// getLastLocation may return null. When the client is not connected, mLastLocation keeps
		// the last fix from onLocationChanged or from an earlier read.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		}

		// With no active user request the fix is only cached: nothing is geocoded, stored or
		// counted, which is what happens to any update that arrives while no lookup is active.
		if (!buttonClick) return;
		
		// Counts this attempt toward the ten-attempt limit checked above.
		counter++;

		if (mLastLocation != null) {
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
			Geocoder geocoder = null;
			String completeAddress = "";
			String countryCode = "";
			String shortCountryName = "";
			
			// The default locale makes the place names come back in the device's language.
			geocoder = new Geocoder(this, Locale.getDefault());
			if (geocoder != null) {
				try {
					// Geocoder lookup blocks on the network, so it must stay off the UI thread. After
					// an IOException the coordinates are still stored, the counter is reset and
					// updates are stopped.
					List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
					// Only the first of at most one address is used. A null or empty result leaves
					// the stored city and country untouched, but the coordinates are still stored
					// below.
					if (addresses != null && addresses.size() > 0) {
						// subLocality, locality, adminArea and featureName feed the city fallback
						// below; getCountryCode gives the two-letter ISO country code.
						final String localityName = addresses.get(0).getSubLocality();
						String cityName = addresses.get(0).getLocality();
						String city = addresses.get(0).getAdminArea();
						String knownName = addresses.get(0).getFeatureName();
						shortCountryName = addresses.get(0).getCountryCode();
						String country = addresses.get(0).getCountryName();
						
						// The dial prefix comes from ConstantProvider.countryMapCode, keyed by the
						// ISO code: an entry whose getcode() returns 12 gives "+12". An unknown
						// country leaves countryCode empty, and it is stored empty.
						if (ConstantProvider.countryMapCode.containsKey(shortCountryName)) {
							countryCode = "+" + ConstantProvider.countryMapCode.get(shortCountryName).getcode();
						}
						
						// Fallback when locality or subLocality is missing: adminArea becomes the
						// city, or featureName if adminArea is empty, unless featureName is empty,
						// in which case the country name is used. Trace: subLocality null,
						// locality "T", adminArea "S", featureName "F" give cityName "S"; the same
						// input with an empty featureName gives the country name, even though a
						// locality was present.
						if (cityName == null || cityName.isEmpty() || localityName == null || localityName.isEmpty()) {
							if (city == null || city.isEmpty()) {
								city = knownName;
							}
							if (knownName != null && !knownName.isEmpty()) {
								cityName = city;
							} else {
								cityName = country;
							}
						}
						
						// completeAddress is "subLocality, city" when both exist, otherwise the
						// city alone; it stays empty when neither is known.
						if (localityName != null && !localityName.isEmpty() && cityName != null && !cityName.isEmpty()) {
							completeAddress = localityName + ", " + cityName;
						} else if (cityName != null && !cityName.isEmpty()) {
							completeAddress = cityName;
						}
						
						// latestLocation is overwritten only with a non-empty address, while the
						// four search values are written every time, so each geocoded fix replaces
						// the previous city and country.
						if (completeAddress != null && !completeAddress.isEmpty()) ApplicationLoader.editSharedString("latestLocation", completeAddress);
						ApplicationLoader.editSharedString("searchCountryCode", countryCode);
						ApplicationLoader.editSharedString("searchShortCountryName", shortCountryName);
						ApplicationLoader.editSharedString("searchCity", cityName);
						ApplicationLoader.editSharedString("searchLocality", localityName);
						
						final String finalPlacesCity = cityName;
						// The country values shown are read from pref at this point, not taken
						// from the locals above.
						final String finalShortCountryName = pref.getString("searchShortCountryName", "");
						final String finalCountryCode = pref.getString("searchCountryCode", "");
						
						// View changes must run on the UI thread, and this method runs on a pool
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Uses the same formats as onResume: "sub, city (+code short)" or
								// "city (+code short)"; codeCountryCode is updated in both cases.
								if (localityName != null && !localityName.isEmpty() && finalPlacesCity != null && !finalPlacesCity.isEmpty()) {
									nameToolbar.setText(getString(R.string.currentlySerachIn).toUpperCase());
									statusToolbar.setText(localityName + ", " + finalPlacesCity + " (" + finalCountryCode + " " + finalShortCountryName + ")");
								} else if (finalPlacesCity != null && !finalPlacesCity.isEmpty()) {
									nameToolbar.setText(getString(R.string.currentlySerachIn).toUpperCase());
									statusToolbar.setText(finalPlacesCity + " (" + finalCountryCode + " " + finalShortCountryName + ")");
								}
								codeCountryCode.setText(finalShortCountryName + " (" + finalCountryCode + ")");
								
								// This runnable is posted before the one further down, so when
								// both exist it runs first, clears isSearch and starts the search,
								// and the later one finds the flag cleared. When geocoding
								// produced nothing, only the later runnable exists and it starts
								// the search.
								if (isSearch) {
									isSearch = false;
									String searchText = et_srch.getText().toString().trim();
									if (searchValue.compareTo(searchText) != 0) searchBottom();
								}
							}
						});
					}
				} catch (IOException e) {
					// A failed geocode, for instance with no network, is only printed; execution
					// continues to the coordinate storage below.
					e.printStackTrace();
				}
			}
			
			// Reached whenever a fix exists, geocoded or not. The counter is reset and latitude
			// and longitude are stored as decimal strings such as "12.5" and "-3.25", which the
			// fragments parse back with Double.valueOf; updates are then stopped.
			counter = 0;
			ApplicationLoader.editSharedString("searchLatitude", String.valueOf(latitude));
			ApplicationLoader.editSharedString("searchLongitude", String.valueOf(longitude));
			stopLocationUpdates();
			// Ends the lookup on the UI thread: the map icon comes back and buttonClick is
			// cleared.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_locationImg.setRotation(90);
					search_bottom.setVisibility(View.GONE);
					locationPro.setVisibility(View.GONE);
					imageMap.setVisibility(View.VISIBLE);
					buttonClick = false;
					if (isSearch) {
						isSearch = false;
						String searchText = et_srch.getText().toString().trim();
						if (searchValue.compareTo(searchText) != 0) searchBottom();
					}
				}
			});
		} else {
			// No fix yet: updates are requested again, the thread sleeps one request interval
			// (3000 ms) and the method calls itself. buttonClick is checked again first because
			// the UI thread may have ended the lookup in the meantime.
			if (buttonClick) {
				startLocationUpdates();
				try {
					Thread.sleep(mLocationRequest.getInterval());
				} catch (InterruptedException e) {
					// The interrupt flag is restored, as happens when cancelAllTask cancels the
					// task; the retry call below still runs.
					Thread.currentThread().interrupt();
				}
				displayLocation();
			}
		}
	}
	
	/**
	 * The dialog currently shown by either popup. Its buttons dismiss it through this field, so
	 * only the most recently created dialog is reachable.
	 */
	private Dialog alertDialog1;
	
	/**
	 * Shown by clickSearchButton when no location is set. "Yes" starts a lookup that is followed
	 * by the search; "No" runs the search at once without a location. The dialog cannot be closed
	 * with Back or by tapping outside, so one of the two buttons must be chosen.
	 */
	private void popupForLocation(final Context context, String msg) {
		if (context == null) return;
		
		try {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAppDialog);
			
			alertDialog.setMessage(msg);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog1.dismiss();

					// Runtime permissions exist from Android 6.0 (API 23); below that the
					// permission is granted at install time, so the lookup starts directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(SearchFragActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
								!= PackageManager.PERMISSION_GRANTED) {
							// The answer arrives in onRequestPermissionsResult, which performs the
							// steps of the else branch on a grant and only shows a toast on a
							// denial.
							requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION);
						} else {
							// buttonClick authorises the lookup, and isSearch queues the search
							// for when the lookup ends.
							buttonClick = true;
							isSearch = true;
							// With location services off, askForLocation offers the settings
							// dialog, and its RESULT_OK leads to locate.
							if (!UtilsMethod.isLocationServicesAvailable(SearchFragActivity.this))
								askForLocation();
							else {
								// Same steps as locate: the running state is shown, then
								// checkPlayServices starts the lookup if the client is connected.
								locationPro.setVisibility(View.VISIBLE);
								search_bottom.setVisibility(View.VISIBLE);
								iv_locationImg.setRotation(-90);
								imageMap.setVisibility(View.GONE);
								checkPlayServices();
							}
						}
					} else {
						// Same flags as in the branch above, set before the lookup starts so that
						// its end sees them.
						isSearch = true;
						buttonClick = true;
						
						if (!UtilsMethod.isLocationServicesAvailable(SearchFragActivity.this))
							askForLocation();
						else {
							locationPro.setVisibility(View.VISIBLE);
							search_bottom.setVisibility(View.VISIBLE);
							iv_locationImg.setRotation(-90);
							imageMap.setVisibility(View.GONE);
							checkPlayServices();
						}
					}
				}
			});
			
			alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog1.dismiss();
					// Declining runs the search with whatever location is stored, which may be
					// none.
					isSearch = false;
					String searchText = et_srch.getText().toString().trim();
					if (searchValue.compareTo(searchText) != 0) searchBottom();
				}
			});
			
			alertDialog1 = alertDialog.create();
			alertDialog1.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opened from the map icon. Its positive button follows the same path as popupForLocation's,
	 * so the lookup is followed by a search of the current text; "No thanks" only closes the
	 * dialog.
	 */
	private void popupForLocationFirstTime(Context context, String msg) {
		if (context == null) return;
		
		try {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAppDialog);

			// Html.fromHtml renders the markup in the message, such as the <b> in the map icon's
			// text.
			alertDialog.setMessage(Html.fromHtml(msg));
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(getString(R.string.switchLocation), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog1.dismiss();
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(SearchFragActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
								!= PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION);
						} else {
							buttonClick = true;
							isSearch = true;
							if (!UtilsMethod.isLocationServicesAvailable(SearchFragActivity.this))
								askForLocation();
							else {
								locationPro.setVisibility(View.VISIBLE);
								search_bottom.setVisibility(View.VISIBLE);
								iv_locationImg.setRotation(-90);
								imageMap.setVisibility(View.GONE);
								checkPlayServices();
							}
						}
					} else {
						isSearch = true;
						buttonClick = true;
						
						if (!UtilsMethod.isLocationServicesAvailable(SearchFragActivity.this))
							askForLocation();
						else {
							locationPro.setVisibility(View.VISIBLE);
							search_bottom.setVisibility(View.VISIBLE);
							iv_locationImg.setRotation(-90);
							imageMap.setVisibility(View.GONE);
							checkPlayServices();
						}
					}
				}
			});
			
			alertDialog.setNegativeButton(getString(R.string.noThanks), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog1.dismiss();
				}
			});
			
			alertDialog1 = alertDialog.create();
			alertDialog1.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to start location updates by requesting location services
	 * to the fused location provider api
	 * */
	private void startLocationUpdates() {
		// Without the permission no updates are requested.
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
				(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		if (googleApiClient == null) return;
		
		boolean isConnected = googleApiClient.isConnected();
		// requestLocationUpdates needs a connected client.
		if (!isConnected) return;
		
		// Pool threads have no Looper and never loop, so updates are delivered on the main
		// looper instead. Looper.prepare throws if called twice on the same thread, hence the
		// check.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		// mLocationRequest is null when GETLOCATION never built it, and then no updates are
		// requested; requested updates reach this activity's onLocationChanged.
		if (googleApiClient != null && googleApiClient.isConnected() && mLocationRequest != null) {
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this, Looper.getMainLooper());
		}
	}
	
	/**
	 * Stopping location updates
	 */
	private void stopLocationUpdates() {
		// Does nothing unless the client exists and is connected.
		if (googleApiClient == null) return;
		
		boolean isConnected = googleApiClient.isConnected();
		if (!isConnected) return;
		
		if (googleApiClient != null && googleApiClient.isConnected()) {
			// Removes the updates registered for this listener; displayLocation calls this after
			// it stores a fix.
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// A lookup asked for before the client was connected starts now.
		checkPlayServices();
	}

	/**
	 * Reconnects at once after a suspension; onConnected then runs checkPlayServices again.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		googleApiClient.connect();
	}

	/**
	 * Only logs the error code. No resolution is attempted, so location stays unavailable until
	 * something calls connect again, as GETLOCATION and askForLocation do.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.i("SearchFragActivity", "Connection failed: " + connectionResult.getErrorCode());
	}

	/**
	 * Fused location updates arrive on the main looper (startLocationUpdates), so displayLocation
	 * runs on a pool thread. It geocodes the fix and stores searchLatitude,
	 * searchLongitude, searchCountryCode and the rest, which the searches read.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Stored before the hand-off so the pool thread's displayLocation sees it, unless
		// getLastLocation there replaces it first.
		mLastLocation = location;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				displayLocation();
			}
		});
	}
	

    /**
     * Shows people matches in a ListView backed by webPhone. A search resets the paging state and
     * starts GetPeople. Name searches load further pages through ApiAgain when the list is
     * scrolled to its end, until a page of fewer than 50 users sets dataCompletePhone. As a static
     * nested class it reads the activity's static fields and task slots directly.
     */
    public static class PeopleFragment extends Fragment {

        /**
         * Local database helper; spam counts and avatars received from the server are written
         * through it.
         */
        private DBHelper mydb;
        /**
         * Highest server id received in this search, sent as lastId so the next page starts after
         * it; reset to 0 for each new search.
         */
        private long lastId = 0;
        private ListView list;
        private TextView noDataStrUser;
        /**
         * Created on the first result over webPhone and set to null by each reset, so the next
         * result builds a new adapter.
         */
        private SearchPeopleAdapter searchPeopleAdapter;
        /**
         * runningSearchApi blocks a second page request while one is running. dataCompletePhone
         * means no further page exists; it is also set at the start of each number lookup, since
         * number searches never page.
         */
        private boolean runningSearchApi, dataCompletePhone;
        /**
         * Server ids received in this search, sent as userIdSet when coordinates are known.
         */
        private Set<Long> peopleLastIdSet = new HashSet<>();
        /**
         * Set in onCreateView only after the views and webPhone exist, so any caller that finds it
         * non-null can use them.
         */
        private static PeopleFragment peopleFragment;
        /**
         * Backing list of the adapter; entries are added to it only inside runOnUiThread
         * runnables.
         */
        private List<Phone> webPhone;

        /**
         * Returns the tab to its empty state. The keyboard is hidden, the results, paging state
         * and shared user and contact sets are cleared, and the activity's empty-state view is
         * shown with the tabs hidden. The adapter is notified while webPhone is empty and then
         * dropped, so the next search builds a new one.
         */
        private void closePeople() {
            if (getActivity() != null) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }

            webPhone.clear();
            peopleLastIdSet.clear();
            lastId = 0;
            runningSearchApi = false;
            dataCompletePhone = false;
            // Clearing these shared sets lets the next search list people that this search already
            // showed.
            ConstantProvider.usersSearchSet.clear();
            ConstantProvider.contactSearchSet.clear();
            if (searchFragActivity != null) {
                searchFragActivity.rl_nodata.setVisibility(View.VISIBLE);
                searchFragActivity.tabLayout.setVisibility(View.GONE);
            }
            noDataStrUser.setVisibility(View.GONE);
            if (searchPeopleAdapter != null) searchPeopleAdapter.notifyDataSetChanged();
            searchPeopleAdapter = null;
        }

        /**
         * Double-checked lazy creation; onCreateView later replaces the field with whichever
         * instance actually gets a view.
         */
        public static PeopleFragment getInstance() {
            if (peopleFragment == null) {
                synchronized (PeopleFragment.class) {
                    if (peopleFragment == null) {
                        peopleFragment = new PeopleFragment();
                    }
                }
            }
            return peopleFragment;
        }

        /**
         * Starts a fresh people search: hides the keyboard, then clears the results, the paging
         * state and both shared dedupe sets. Without a stored non-empty uid no search starts. A
         * number goes to contact/search/phone/data, a name to contact/search/name (GetPeople).
         */
        private void apiCallForPeople(String peopleVar) {
            if (getActivity() != null) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            String currentId = pref.getString("uid", "");
            if (currentId != null && !currentId.isEmpty()) {
                // The progress footer is added only if it is missing; showResults removes it and
                // adds it back only while more pages may follow.
                if (list.getFooterViewsCount() == 0) {
                    list.addFooterView(footer);
                }
                webPhone.clear();
                peopleLastIdSet.clear();
                ConstantProvider.usersSearchSet.clear();
                ConstantProvider.contactSearchSet.clear();
                noDataStrUser.setVisibility(View.GONE);
                if (searchFragActivity != null) {
                    searchFragActivity.rl_nodata.setVisibility(View.GONE);
                }
                // The list still shows the old adapter over webPhone, which is now empty.
                if (searchPeopleAdapter != null) searchPeopleAdapter.notifyDataSetChanged();
                // Dropping the adapter makes the first result of this search create a new one over
                // webPhone.
                searchPeopleAdapter = null;
                runningSearchApi = false;
                lastId = 0;
                dataCompletePhone = false;
                // The stored search dial code is passed as the region, and "search" is stored as
                // the task's source.
                getPeopleTask = new GetPeople(peopleVar, pref.getString("searchCountryCode", ""), "search").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Looks up one phone number on the server and lists the answer; it runs on GetPeople's
         * pool thread and blocks for the request. A known user is cached into ContactsLoaderDB's
         * maps and the database and listed once per uid; otherwise the bare number is listed once
         * with its area and provider. contactPhoneStr is the normalised number, code the search
         * dial code, and countryCode the area code from SearchNumber.
         */
        private void httpSrchNumber(String contactPhoneStr, String code, SharedPreferences sp, String countryCode) {
            // A number search returns a single result set, so paging is switched off for this
            // search.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataCompletePhone = true;
                    }
                });
            }
            int codePhone = 0;
            // Worked example: an area code "7" is sent as code=7, while an empty string or "0"
            // leaves the parameter out. A value that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException.
            if (countryCode != null && !countryCode.isEmpty()) {
                codePhone = Integer.valueOf(countryCode);
            }
            String searchUrl;
            if (codePhone != 0) {
                searchUrl = ApplicationLoader.getLink() + "contact/search/phone/data?p=" + contactPhoneStr + "&c=" + code + "&code=" + codePhone;
            } else {
                searchUrl = ApplicationLoader.getLink() + "contact/search/phone/data?p=" + contactPhoneStr + "&c=" + code;
            }

            // Encodes each '+' so that a dial code such as "+12" in the c parameter reaches the
            // server as "%2B12" instead of being read as a space.
            searchUrl = searchUrl.replace("+", "%2B");
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read timeouts of 120 s each; the call can block this pool thread
            // that long at each stage.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // The uid and appId headers come from the preferences passed in. Because
            // Accept-Encoding is set by hand, OkHttp does not unzip the body itself, so the
            // Content-Encoding check below does it.
            Request request = new Request.Builder()
                    .url(searchUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", sp.getString("uid", ""))
                    .addHeader("appId", sp.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .get()
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, and the method then does nothing further.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.code() == 200) {
                try {
                    String contentEncoding = response.header("Content-Encoding");
                    String json;
                    if (contentEncoding != null && contentEncoding.equals("gzip"))
                        json = UtilsFunctions.convertInputStreamToString(new GZIPInputStream(response.body().byteStream()));
                    else
                        json = response.body().string();
                    String uid = null;
                    String firstName = "";
                    String lastName = "";
                    int isPrivate = 0;
                    int spamCount = 0;
                    String ph = "";
                    // Expected shape: an optional "user" object, plus top-level "area" and
                    // "provider" strings.
                    JSONObject object = new JSONObject(json);
                    // set only when the result was added as a new user entry
                    boolean userDataFound = false;
                    if (!object.isNull("user")) {
                        JSONObject jsonObject = object.getJSONObject("user");
                        // An empty user object is treated like a missing one.
                        if (jsonObject.length() != 0) {
                            firstName = jsonObject.optString("firstName");
                            lastName = jsonObject.optString("lastName");
                            uid = jsonObject.optString("uid");
                            // isPrivate is kept as 1 or 0; a missing flag reads as false.
                            if (jsonObject.optBoolean("isPrivate")) {
                                isPrivate = 1;
                            } else {
                                isPrivate = 0;
                            }
                            spamCount = jsonObject.optInt("spamCount");
                            ph = jsonObject.optString("phone");
                            // A non-zero spam count is cached in ContactsLoaderDB.blockMap,
                            // creating the entry when needed, and saved through
                            // insertAndUpdateSpamCount.
                            if (spamCount != 0 && ph != null && !ph.isEmpty()) {
                                if (ContactsLoaderDB.blockMap.containsKey(ph)) {
                                    ContactsLoaderDB.blockMap.get(ph).setSpamCount(spamCount);
                                } else {
                                    BlockData blockData = new BlockData();
                                    blockData.setSpamCount(spamCount);
                                    blockData.setPhone(ph);
                                    ContactsLoaderDB.blockMap.put(ph, blockData);
                                }
                                mydb.insertAndUpdateSpamCount(ph, spamCount);
                            }
                            int gender = jsonObject.optInt("gender");
                            String country = jsonObject.optString("country");
                            String state = jsonObject.optString("state");
                            String city = jsonObject.optString("city");
                            // An avatar updates or inserts the user's photo row and the in-memory
                            // imageMap entry for the uid.
                            if (!jsonObject.isNull("avatar")) {
                                String userPic = jsonObject.optString("avatar");
                                boolean imageExist = mydb.IsUserPhotoExist(uid);
                                if (imageExist) {
                                    mydb.updateUserPhoto(uid, userPic);
                                } else {
                                    mydb.insertPhotoDetails(uid, userPic, "");
                                }
                                if (ContactsLoaderDB.imageMap.containsKey(uid)) {
                                    ContactsLoaderDB.imageMap.get(uid).setAvatar(userPic);
                                } else {
                                    Photo photo = new Photo();
                                    photo.setAvatar(userPic);
                                    ContactsLoaderDB.imageMap.put(uid, photo);
                                }
                            }
                            FetchUserData userData;
                            // Location, privacy and gender from the response overwrite the cached
                            // user data, or create it when it is missing.
                            if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                                userData = ContactsLoaderDB.userDataMap.get(uid);
                                userData.setUserCountry(country);
                                userData.setUserState(state);
                                userData.setUserCity(city);
                                userData.setUserPrivate(isPrivate);
                                userData.setUserGender(gender);
                            } else {
                                userData = new FetchUserData();
                                userData.setUserCountry(country);
                                userData.setUserState(state);
                                userData.setUserCity(city);
                                userData.setUserPrivate(isPrivate);
                                userData.setUserGender(gender);
                                ContactsLoaderDB.userDataMap.put(uid, userData);
                            }

                            Phone phone;
                            // Reuses the Phone object already cached for this uid's phone id when
                            // there is one, so the listed entry and the cache share that object;
                            // otherwise a new Phone is filled.
                            if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                                UidDataClass udc = ContactsLoaderDB.uidMap.get(uid);
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(udc.getPhoneId()))) {
                                    phone = ContactsLoaderDB.phoneMap.get(String.valueOf(udc.getPhoneId()));
                                } else {
                                    phone = new Phone();
                                }
                            } else {
                                phone = new Phone();
                            }

                            // An empty phone field keeps the number that a cached Phone already
                            // has.
                            if (ph != null && !ph.isEmpty()) {
                                phone.setPhone(ph);
                            }
                            phone.setFirstName(firstName);
                            phone.setLastName(lastName);
                            phone.setServerId(uid);
                            phone.setPrivate(isPrivate != 0);
                            // area and provider also go onto the first listed entry when its
                            // number equals the searched one, which is how a local contact listed
                            // earlier by GetPeople receives them. Any exception here, for example
                            // from an entry without a number, is ignored.
                            if (!object.isNull("area")) {
                                String area = object.optString("area");
                                String provider = object.optString("provider");
                                phone.setArea(area);
                                phone.setProvider(provider);
                                try {
                                    if (webPhone.size() > 0) {
                                        Phone phone1 = webPhone.get(0);
                                        if (phone1.getPhone().compareTo(contactPhoneStr) == 0) {
                                            phone1.setArea(area);
                                            phone1.setProvider(provider);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            if (phone != null) {
                                boolean uidAlreadyExist = false;
                                // A new, non-empty uid lists the entry and marks the uid as seen.
                                // uidAlreadyExist then holds true, so the phone branch below does
                                // not list the same entry a second time, and userDataFound
                                // suppresses the bare-number entry at the end.
                                if (uid != null && !uid.isEmpty() && !ConstantProvider.usersSearchSet.contains(uid)) {
                                    if (getActivity() != null) {
                                        final Phone tempPhone = phone;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    webPhone.add(tempPhone);
                                                    ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        });
                                    }
                                    uidAlreadyExist = true;
                                    userDataFound = true;
                                    ConstantProvider.usersSearchSet.add(uid);
                                }
                                // Without a new uid the entry is listed by its phone number, once
                                // per number. A missing uid comes back from optString as an empty
                                // string and takes this path.
                                if (ph != null && !ph.isEmpty() && !ConstantProvider.contactSearchSet.contains(ph) && !uidAlreadyExist) {
                                    ConstantProvider.contactSearchSet.add(ph);
                                    if (getActivity() != null) {
                                        final Phone tempPhone = phone;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    webPhone.add(tempPhone);
                                                    ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                } catch (Exception ignore) {
                                                }
                                            }
                                        });
                                    }
                                }

                                // Creates the adapter on the first result or refreshes it; it is
                                // posted after the adds, so it runs after them on the UI thread.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (searchPeopleAdapter != null) {
                                                    searchPeopleAdapter.notifyDataSetChanged();
                                                } else {
                                                    searchPeopleAdapter = new SearchPeopleAdapter(getActivity(), webPhone);
                                                    list.setAdapter(searchPeopleAdapter);
                                                }
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    });

                                }
                            }

                        }
                    }
                    // Trace: when GetPeople already listed a local contact whose number equals the
                    // query, that number is in contactSearchSet, so nothing new is added and the
                    // listed entry only gains area and provider. When the number is unseen and no
                    // user entry was added, it is marked seen here.
                    if (contactPhoneStr != null && !contactPhoneStr.isEmpty() && !ConstantProvider.contactSearchSet.contains(contactPhoneStr) && !userDataFound) {
                        ConstantProvider.contactSearchSet.add(contactPhoneStr);
                        final Phone phone = new Phone();
                        if (contactPhoneStr != null && !contactPhoneStr.isEmpty()) {
                            phone.setPhone(contactPhoneStr);
                        }
                        // The bare entry is listed only when the response has an area; otherwise
                        // the number stays marked as seen with no entry.
                        if (!object.isNull("area")) {
                            String area = object.optString("area");
                            String provider = object.optString("provider");
                            phone.setArea(area);
                            phone.setProvider(provider);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (phone != null) {
                                            try {
                                                webPhone.add(phone);
                                                if (webPhone.size() > 0) {
                                                    Phone phone1 = webPhone.get(0);
                                                    if (phone1.getPhone().compareTo(contactPhoneStr) == 0) {
                                                        phone1.setArea(area);
                                                        phone1.setProvider(provider);
                                                    }
                                                }
                                                ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (searchPeopleAdapter != null) {
                                                                searchPeopleAdapter.notifyDataSetChanged();
                                                            } else {
                                                                searchPeopleAdapter = new SearchPeopleAdapter(getActivity(), webPhone);
                                                                list.setAdapter(searchPeopleAdapter);
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    }
                                });
                            }

                        }
                    }

                    if (response != null) {
                        response.close();
                    }
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                    Log.i("result exception", e.getMessage());
                }
            }
            // Closes the response on every path where one was received, including non-200 answers.
            if (response != null) response.close();
        }
        private SharedPreferences pref;
        private View footer;
        /**
         * Inflates the list and creates webPhone, the footer and the preferences before publishing
         * this instance through peopleFragment, so callers that check that field find a usable
         * fragment. Without an attached activity the bare layout is returned and nothing else is
         * set.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View holder = inflater.inflate(R.layout.search_user_list_view, container, false);
            FragmentActivity localFragmentActivity = getActivity();
            if (localFragmentActivity == null) {
                return holder;
            }
            // The inflater is taken from the activity so the footer view can be inflated without a
            // parent.
            LayoutInflater layoutinflater=(LayoutInflater)localFragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutinflater==null)return holder;

            list = (ListView)holder.findViewById(R.id.list);
            list.requestLayout();
            noDataStrUser = (TextView)holder.findViewById(R.id.noDataStrUser);
            footer = layoutinflater.inflate(R.layout.progress_bar_view, null, false);
            webPhone = new ArrayList<>();
            mydb = DBHelper.getInstance(getActivity());
            pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            if (searchFragActivity != null) {
                // The empty-state view stays visible until a search starts.
                searchFragActivity.rl_nodata.setVisibility(View.VISIBLE);
            }
            peopleFragment=this;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> pp, final View lt, final int positionTemp, final long arg3) {
                    try {
                        if (searchFragActivity != null) {
                            searchFragActivity.showSearch();
                        }
                        // Clicks on the footer give a position past the list and are ignored.
                        if (positionTemp < webPhone.size()) {
                            Phone phone = webPhone.get(positionTemp);
                            if (phone == null) return;
                            int id = phone.getUserId();
                            // A non-zero getUserId() opens the details screen by userId and
                            // phoneId. Otherwise the details are fetched by name, number and uid
                            // with getDetails set, and the clicked position is kept in
                            // ConstantProvider.positionTemp.
                            if (id != 0) {
                                Intent i = new Intent(getActivity(), UserDetailsActivity.class);
                                i.putExtra("userId", id);
                                i.putExtra("phoneId", phone.getId());
                                i.putExtra("uid", phone.getServerId());
                                i.putExtra("isPrivate", phone.isPrivate());
                                i.putExtra("comeFrom", true);
                                i.putExtra("area", phone.getArea());
                                i.putExtra("provider", phone.getProvider());
                                i.putExtra("numberSearch", phone.getPhone());
                                startActivity(i);
                            } else {
                                ConstantProvider.positionTemp = positionTemp;
                                Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                                intent.putExtra("name", phone.getFirstName() + " " + phone.getLastName());
                                intent.putExtra("number", phone.getPhone());
                                intent.putExtra("uid", phone.getServerId());
                                intent.putExtra("getDetails", true);
                                intent.putExtra("isPrivate", phone.isPrivate());
                                intent.putExtra("comeFrom", true);
                                intent.putExtra("area", phone.getArea());
                                intent.putExtra("provider", phone.getProvider());
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScroll(final AbsListView view, final int firstVisibleItem,
                                     final int visibleItemCount, final int totalItemCount) {
                }
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    try {
                        if (searchPeopleAdapter != null) {
                            // 1 is SCROLL_STATE_TOUCH_SCROLL: focus is cleared as soon as the user
                            // starts dragging the list.
                            if (1 == scrollState) {
                                if (getActivity() != null) {
                                    View vh = getActivity().getCurrentFocus();
                                    if (vh != null) vh.clearFocus();
                                }
                            }
                            // Load the next page once the list is scrolled to its end
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                // Worked example: with 50 entries and the footer attached,
                                // getLastVisiblePosition returns 50 when the footer is on screen.
                                // 50 − 0 − 1 = 49 equals getCount() − 1 = 49, so the next page is
                                // requested.
                                int pos = list.getLastVisiblePosition() - list.getHeaderViewsCount()
                                        - list.getFooterViewsCount();
                                int count = searchPeopleAdapter.getCount() - 1;
                                if (pos >= count && !runningSearchApi && searchFragActivity != null) {
                                    String name = searchFragActivity.et_srch.getText().toString().trim();
                                    // Paging applies to name searches only; a digits-only query, a
                                    // request already running or a finished result set stops it.
                                    if (name != null && !name.isEmpty() && !name.matches("[0-9]+") && !dataCompletePhone) {

                                        String uid = pref.getString("uid", "");
                                        // Without a stored uid no page is requested.
                                        if (uid == null || uid.isEmpty()) return;
                                        apiAgainTask = new ApiAgain(name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return holder;
        }
        /**
         * Requests one page of a name search and lists the users and contacts in it; it runs on a
         * pool thread (GetPeople or ApiAgain) and blocks. Users update ContactsLoaderDB's caches
         * and the paging state. Users and contacts are listed once per uid or number through the
         * shared sets. The last runnable refreshes the adapter, shows the no-result text and
         * clears runningSearchApi.
         */
        private void httpSrchPeople(final double latitude, final double longitude, final String name,
                                    String countryCode, final SharedPreferences pref) {
            // Posted rather than set directly, so it takes effect only once the UI thread runs it.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        runningSearchApi = true;
                    }
                });
            String httpUrl = ApplicationLoader.getLink() + "contact/search/name";
            String json = "";
            JSONObject jsonObject = new JSONObject();
            try {
                // A coordinate of exactly 0 counts as no location. The location and userIdSet are
                // then left out of the body.
                if (latitude != 0 && longitude != 0) {
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    if (peopleLastIdSet.size()!=0){
                        jsonObject.put("userIdSet", new JSONArray(peopleLastIdSet));
                    }
                }
                // isUser true selects people; the business tab posts to the same endpoint with
                // false.
                jsonObject.put("isUser", true);
                jsonObject.put("name", name);
                // lastId is 0 for the first page, then the highest id received so far.
                jsonObject.put("lastId", lastId);
                jsonObject.put("countryCode", countryCode);
                json = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient okClient = okHttpClientBuilder
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(httpUrl)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", pref.getString("uid", ""))
                    .addHeader("appId", pref.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip").post(body).build();
            Response response = null;
            try {
                response = okClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed request or a non-200 status ends paging: dataCompletePhone stops further
            // requests from scrolling.
            if (response == null || response.code() != 200) {
                runningSearchApi = false;
                dataCompletePhone = true;
                if (response != null) response.close();
                return;
            }
            try {
                String contentEncoding = response.header("Content-Encoding");
                String jsonResponse;
                if (contentEncoding != null && contentEncoding.equals("gzip"))
                    jsonResponse = UtilsFunctions.convertInputStreamToString(new GZIPInputStream(response.body().byteStream()));
                else
                    jsonResponse = response.body().string();
                JSONObject jsonObj = new JSONObject(jsonResponse);
                if (!jsonObj.isNull("users")) {
                    JSONArray userArray = jsonObj.getJSONArray("users");
                    // A page smaller than 50 means there is nothing more to load
                    if (userArray.length() < 50) dataCompletePhone = true;
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject userObject = userArray.getJSONObject(i);
                        String firstName = userObject.optString("firstName");
                        String lastName = userObject.optString("lastName");
                        String uid = userObject.optString("uid");
                        String phoneCountryCode = userObject.optString("countryCode");
                        // Skip the current user
                        if (uid.compareTo(pref.getString("uid", "")) == 0) {
                            continue;
                        }
                        int spamCount = userObject.optInt("spamCount");
                        // Trace: ids 5, 12 and 9 on one page add all three to peopleLastIdSet and
                        // leave lastId at 12, which the next request sends. The current user,
                        // skipped above, adds nothing to either.
                        long userServerId = userObject.optLong("id");
                        peopleLastIdSet.add(userServerId);
                        if (userServerId > lastId) lastId = userServerId;

                        // Stored as 1 or 0 in the cached user data; a missing flag counts as not
                        // private.
                        int isPrivate = userObject.optBoolean("isPrivate") ? 1 : 0;
                        int gender = userObject.optInt("gender");
                        String phone = userObject.optString("phone");
                        // Same spam-count caching as in httpSrchNumber.
                        if (spamCount != 0 && phone != null && !phone.isEmpty()) {
                            if (ContactsLoaderDB.blockMap.containsKey(phone)) {
                                ContactsLoaderDB.blockMap.get(phone).setSpamCount(spamCount);
                            } else {
                                BlockData blockData = new BlockData();
                                blockData.setSpamCount(spamCount);
                                blockData.setPhone(phone);
                                ContactsLoaderDB.blockMap.put(phone, blockData);
                            }
                            mydb.insertAndUpdateSpamCount(phone, spamCount);
                        }
                        String address = "";
                        // Without a region only the country, looked up in countryCodeMap by the
                        // user's phone country code, is cached. The listed entry gets an empty
                        // address and gender 0, set after the cache received the real gender.
                        if (userObject.isNull("region")) {
                            if (ConstantProvider.countryCodeMap.containsKey(phoneCountryCode)) {
                                String country = ConstantProvider.countryCodeMap.get(phoneCountryCode).getcountryname();
                                if(uid != null && !uid.isEmpty()){
                                    if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                                        FetchUserData fetchUserData = ContactsLoaderDB.userDataMap.get(uid);
                                        fetchUserData.setUserPrivate(isPrivate);
                                        fetchUserData.setUserGender(gender);
                                        fetchUserData.setUserCountry(country);
                                    } else {
                                        FetchUserData fetchUserData = new FetchUserData();
                                        fetchUserData.setUserPrivate(isPrivate);
                                        fetchUserData.setUserGender(gender);
                                        fetchUserData.setUserCountry(country);
                                        ContactsLoaderDB.userDataMap.put(uid, fetchUserData);
                                    }
                                }
                            }
                            gender = 0;
                        } else {
                            JSONObject addressObj = userObject.getJSONObject("region");
                            String country = addressObj.optString("country");
                            String state = addressObj.optString("state");
                            String city = addressObj.optString("city");
                            if ((country == null || country.isEmpty()) && ConstantProvider.countryCodeMap.containsKey(phoneCountryCode)) {
                                country = ConstantProvider.countryCodeMap.get(phoneCountryCode).getcountryname();
                            }
                            // Address rule: "city, state" when city, state and country are all
                            // known, otherwise the state when state and country are known,
                            // otherwise the country. Without a country the address stays empty.
                            if (city != null && !city.isEmpty() && state != null && !state.isEmpty() &&
                                    country != null && !country.isEmpty()) {
                                address = city + ", " + state;
                            } else if (state != null && !state.isEmpty() && country != null && !country.isEmpty()) {
                                address = state;
                            } else if (country != null && !country.isEmpty()) {
                                address = country;
                            }
                            if (ContactsLoaderDB.userDataMap.containsKey(uid)) {
                                FetchUserData fetchUserData = ContactsLoaderDB.userDataMap.get(uid);
                                fetchUserData.setUserCountry(country);
                                fetchUserData.setUserState(state);
                                fetchUserData.setUserCity(city);
                                fetchUserData.setUserPrivate(isPrivate);
                                fetchUserData.setUserGender(gender);
                            } else {
                                FetchUserData fetchUserData = new FetchUserData();
                                fetchUserData.setUserCountry(country);
                                fetchUserData.setUserState(state);
                                fetchUserData.setUserCity(city);
                                fetchUserData.setUserPrivate(isPrivate);
                                fetchUserData.setUserGender(gender);
                                ContactsLoaderDB.userDataMap.put(uid, fetchUserData);
                            }
                        }
                        // Users without a uid, or already listed in this search, may have been
                        // cached above but are not listed again.
                        if (uid == null || uid.isEmpty() || ConstantProvider.usersSearchSet.contains(uid)) continue;
                        Phone phone1;
                        // Reuses the cached Phone for this uid when there is one, as
                        // httpSrchNumber does.
                        if (ContactsLoaderDB.uidMap.containsKey(uid)) {
                            UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(uid);
                            if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                                phone1 = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                            } else {
                                phone1 = new Phone();
                            }
                        } else {
                            phone1 = new Phone();
                        }
                        if (phone != null && !phone.isEmpty()) phone1.setPhone(phone);
                        phone1.setFirstName(firstName);
                        phone1.setLastName(lastName);
                        phone1.setServerId(uid);
                        phone1.setFullAddress(address);
                        phone1.setGender(gender);
                        if (phone1 != null && getActivity() != null) {
                            final Phone phone2 = phone1;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        webPhone.add(phone2);
                                        ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            // The uid is marked seen right away on this thread, so a later user on
                            // the same page with the same uid is skipped even before the add has
                            // run.
                            ConstantProvider.usersSearchSet.add(uid);
                        }
                    }
                }else {
                    // A response without "users" ends paging.
                    dataCompletePhone = true;
                }
                // Contacts carry a phone number but no uid, so they are deduplicated by number.
                if (!jsonObj.isNull("contacts")) {
                    JSONArray contactsArray = jsonObj.getJSONArray("contacts");
                    for (int i = 0; i < contactsArray.length(); i++) {
                        JSONObject contactObject = contactsArray.getJSONObject(i);
                        String firstName = contactObject.optString("firstName");
                        String lastName = contactObject.optString("lastName");
                        String phone = contactObject.optString("phone");
                        int spamCount = contactObject.optInt("spamCount");
                        contactObject.optLong("id");
                        if (spamCount != 0 && phone != null && !phone.isEmpty()) {
                            if (ContactsLoaderDB.blockMap.containsKey(phone)) {
                                ContactsLoaderDB.blockMap.get(phone).setSpamCount(spamCount);
                            } else {
                                BlockData blockData = new BlockData();
                                blockData.setSpamCount(spamCount);
                                blockData.setPhone(phone);
                                ContactsLoaderDB.blockMap.put(phone, blockData);
                            }
                            mydb.insertAndUpdateSpamCount(phone, spamCount);
                        }

                        // Contacts without a number are dropped.
                        if (phone == null || phone.isEmpty()) continue;
                        Phone phone2 = new Phone();
                        phone2.setPhone(phone);
                        phone2.setFirstName(firstName);
                        phone2.setLastName(lastName);
                        if(phone == null || phone.isEmpty() || ConstantProvider.contactSearchSet.contains(phone)) continue;
                        if (phone2 != null && getActivity() != null) {
                            final Phone phone3 = phone2;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        webPhone.add(phone3);
                                        ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }

                        // The number is marked seen on this thread after its add has been posted.
                        ConstantProvider.contactSearchSet.add(phone);
                    }
                }
                // Final UI step: clears runningSearchApi so scrolling can request the next page,
                // and shows the no-result text with #username# replaced by the query when webPhone
                // is empty.
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            runningSearchApi = false;
                            try {
                                if (searchPeopleAdapter != null)
                                    searchPeopleAdapter.notifyDataSetChanged();
                                else {
                                    searchPeopleAdapter = new SearchPeopleAdapter(getActivity(), webPhone);
                                    list.setAdapter(searchPeopleAdapter);
                                }
                            } catch (Exception e) {
                            }
                            if (webPhone.size() == 0) {
                                String userName = getString(R.string.noPeopleFoundMsg);
                                final String uname = userName.replace("#username#", name);
                                noDataStrUser.setText(uname);
                                noDataStrUser.setVisibility(View.VISIBLE);
                            } else {
                                noDataStrUser.setVisibility(View.GONE);
                                if (searchFragActivity != null && searchFragActivity.isShownAd) {
                                }
                            }
                            // Hands over to MainActivity.downloadPhotoUser after each page is
                            // shown.
                            MainActivity.downloadPhotoUser(false);
                        }
                    });
                }
            } catch (Exception e) {
                // A parse error is reported through ApplicationLoader.trackException and ends
                // paging for this search.
                ApplicationLoader.trackException(e);
                e.printStackTrace();
                dataCompletePhone = true;
                runningSearchApi = false;
            }

            if (response != null) {
                response.close();
            }
        }

        /**
         * Redraws the list from webPhone when the fragment resumes, for instance after returning
         * from a details screen.
         */
        @Override
        public void onResume() {
            super.onResume();
            try {
                if (searchPeopleAdapter != null) searchPeopleAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
        // Numeric queries are searched as phone numbers, anything else by contact name.
        private class GetPeople extends AsyncTask<String, Void, String> {
           /**
            * For number searches the query may be rewritten by validationcodeSearch, so the
            * no-result text shows the normalised form.
            */
           String query;
           /**
            * region is the stored search dial code, sent as the c parameter on number lookups.
            */
           private GetPeople(String query, String region, String source) {
                this.query = query;
               this.region = region;
               this.source = source;
           }

           final String region;
           final String source;

            @Override
            protected String doInBackground(String... params) {
                return searchPeople(params);
            }
            /**
             * Runs on the pool thread. A digits-only query is normalised, matched against the
             * local phone map and then looked up on the server. Any other query is matched against
             * local contacts by name and then searched on the server with the stored coordinates.
             * It returns null in both cases.
             */
            protected String searchPeople(String[] parameters) {
                // Cleared at the start of a search; each listed server result sets it back to
                // true, and showResults reads it to decide on the rate dialog.
                ApplicationLoader.editSharedBoolen("searchDataFound", false);
                if (query.matches("[0-9]+")) {
                    String firstChar = query.charAt(0) + "";
                    if (firstChar.compareTo("+") != 0)
                        query = ApplicationLoader.validationcodeSearch(query);

                    // Computed from the normalised number and passed to httpSrchNumber as its area
                    // code.
                    String areaCode = SearchNumber.getAreaCode(query);
                    // The local hit is listed first, so the server answer can later add area and
                    // provider to it.
                    if (ContactsLoaderDB.mapByPhone.containsKey(query)) {
                        int userID = ContactsLoaderDB.mapByPhone.get(query).getUserId();
                        String phoneId = ContactsLoaderDB.mapByPhone.get(query).getId();

                        // Deleted local entries are skipped, and an entry also needs either a
                        // local contact id on its user or a first name on its phone.
                        if (ContactsLoaderDB.phoneMap.get(phoneId).getIsDeleted() == 0) {
                            if (!ContactsLoaderDB.userDetailsMap.get(userID).getLocalContactId().isEmpty() || !ContactsLoaderDB.phoneMap.get(phoneId).getFirstName().isEmpty()) {
                                final Phone phone = ContactsLoaderDB.phoneMap.get(phoneId);
                                if (phone != null) {
                                    if (phone.getServerId() != null && phone.getServerId() != null && !ConstantProvider.usersSearchSet.contains(phone.getServerId())) {
                                        ConstantProvider.usersSearchSet.add(phone.getServerId());
                                    }
                                    if (phone.getPhone() != null && !phone.getPhone().isEmpty() && !ConstantProvider.contactSearchSet.contains(phone.getPhone())) {
                                        ConstantProvider.contactSearchSet.add(phone.getPhone());
                                    }
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    webPhone.add(phone);
                                                }catch (Exception ex){

                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    // Runs after the local lookup on the same thread, so the server's entries
                    // follow the local one in the list.
                    httpSrchNumber(query, region, pref, areaCode);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This check runs after httpSrchNumber has returned, and the
                                // server's adds were posted earlier, so it sees them.
                                if (webPhone.size() == 0) {
                                    String noUserFound = getString(R.string.noPeopleFoundMsg);
                                    noUserFound = noUserFound.replaceAll("#username#", query);
                                    noDataStrUser.setText(noUserFound);
                                    noDataStrUser.setVisibility(View.VISIBLE);
                                } else {
                                    noDataStrUser.setVisibility(View.GONE);
                                    if (SearchFragActivity.searchFragActivity != null) {
                                        boolean isShownAd = SearchFragActivity.searchFragActivity.isShownAd;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Name matching is case-insensitive. Worked example for "an": an entry with no
                    // local contact id and no display name matches a phone named "Joan Mills",
                    // because "an" occurs inside it, and lists only that first matching phone. An
                    // entry with display name "Anna" matches because the name starts with "an" and
                    // lists all its phones, while "Diana" would not match that way.
                    for (Map.Entry<Integer, UserDetails> entry : ContactsLoaderDB.userDetailsMap.entrySet()) {
                        UserDetails details = entry.getValue();
                        if (details.getLocalContactId().isEmpty() && details.getDisplayName().isEmpty()) {
                            if (details.phones.size() > 0) {
                                for (int i = 0; i < details.phones.size(); i++) {
                                    String name = (ContactsLoaderDB.phoneMap.get(details.phones.get(i)).getFirstName() + " " + ContactsLoaderDB.phoneMap.get(details.phones.get(i)).getLastName()).trim();
                                    if (name != null && !name.isEmpty() && name.toLowerCase().contains(query.toLowerCase())) {
                                        final Phone phone = ContactsLoaderDB.phoneMap.get(details.phones.get(i));
                                        if (phone != null) {
                                            if (phone.getServerId() != null && !phone.getServerId().isEmpty()) {
                                                ConstantProvider.usersSearchSet.add(phone.getServerId());
                                            }
                                            if (phone.getPhone() != null && !phone.getPhone().isEmpty()) {
                                                ConstantProvider.contactSearchSet.add(phone.getPhone());
                                            }
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try{
                                                            webPhone.add(phone);
                                                        }catch (Exception ex){

                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // break stops at the first matching phone of this entry.
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (details.getDisplayName().toLowerCase().startsWith(query.toLowerCase())) {
                                for (int i = 0; i < details.phones.size(); i++) {
                                    final Phone phone = ContactsLoaderDB.phoneMap.get(details.phones.get(i));
                                    if (phone != null) {
                                        if (phone.getServerId() != null && !phone.getServerId().isEmpty()) {
                                            ConstantProvider.usersSearchSet.add(phone.getServerId());
                                        }
                                        if (phone.getPhone() != null && !phone.getPhone().isEmpty()) {
                                            ConstantProvider.contactSearchSet.add(phone.getPhone());
                                        }
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try{
                                                        webPhone.add(phone);
                                                    }catch (Exception ex){

                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (searchPeopleAdapter != null) {
                                        searchPeopleAdapter.notifyDataSetChanged();
                                    } else {
                                        searchPeopleAdapter = new SearchPeopleAdapter(getActivity(), webPhone);
                                        list.setAdapter(searchPeopleAdapter);
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                    // Missing coordinates read as "0", which httpSrchPeople treats as no location.
                    String lat = pref.getString("searchLatitude", "0");
                    String lon = pref.getString("searchLongitude", "0");
                    String countryCode = pref.getString("searchCountryCode", "");
                    if (lat.isEmpty()) {
                        lat = "0";
                    }
                    if (lon.isEmpty()) {
                        lon = "0";
                    }
                    // The query is trimmed again before it is sent.
                    httpSrchPeople(Double.valueOf(lat), Double.valueOf(lon), query.trim(), countryCode, pref);
                }
                return null;
            }

            /**
             * Runs on the UI thread through onPostExecute, where runOnUiThread executes at once.
             * The footer is removed and added back only while more pages may follow. The rate
             * dialog is then offered if searchDataFound is set and allDismiss is not.
             */
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void showResults(String returned) {
                if (getActivity() != null) {
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    list.removeFooterView(footer);
                                    if (!dataCompletePhone) {
                                        if (list.getFooterViewsCount() == 0) {
                                            list.addFooterView(footer);
                                        }
                                    }
                                    if (pref.getBoolean("searchDataFound", true) && !pref.getBoolean("allDismiss", false)) {
                                        RateUsClass.showRateDialog(getActivity(), getString(R.string.rate_message_search));
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                }
                MainActivity.downloadPhotoUser(false);
            }

            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(String result) {
                showResults(result);
            }
        }
        /**
         * Requests the next page of a name search on a pool thread; the scroll listener starts it
         * with the trimmed query.
         */
        private class ApiAgain extends AsyncTask<String, Void, String> {
            final String query;

            private ApiAgain(String query) {
                this.query = query;
            }

            @Override
            protected String doInBackground(String... params) {
                return retryPeopleSearch(params);
            }

            /**
             * Reads the stored coordinates and dial code the same way GetPeople does.
             */
            protected String retryPeopleSearch(String[] parameters) {
                String lat = pref.getString("searchLatitude", "0");
                String lon = pref.getString("searchLongitude", "0");
                String countryCode = pref.getString("searchCountryCode", "");
                if (lat.isEmpty())
                    lat = "0";
                if (lon.isEmpty())
                    lon = "0";
                // Checked again here because the flag may have changed since the scroll listener
                // looked at it.
                if (!dataCompletePhone) {
                    httpSrchPeople(Double.valueOf(lat), Double.valueOf(lon), query.trim(), countryCode, pref);
                }
                return null;
            }

            /**
             * Same footer handling as showResults, without the rate dialog.
             */
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            protected void updateFooter(String returned) {
                if (getActivity() != null) {
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    list.removeFooterView(footer);
                                    if (!dataCompletePhone) {
                                        if (list.getFooterViewsCount() == 0) {
                                            list.addFooterView(footer);
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                }
            }
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            protected void onPostExecute(String result) {
                updateFooter(result);
            }
        }
    }


/**
 * Fetches nearby places for a search term, one result page at a time, and shows them in a
 * ListView.
 */
	// Static nested, so the framework can recreate the fragment without an enclosing activity
	// instance.
    public static class BusinessFragment extends Fragment implements ServiceCallBackSearchFragment {
        /**
         * Same "TrackerConfiq" preferences, opened in onCreateView with mode 0, which is
         * MODE_PRIVATE.
         */
        private SharedPreferences pref;
        /**
         * Created on the first result over webBusiness and dropped by each reset.
         */
        private SearchBusinessAdapter businessSearchAdapter;
        private ListView list;
        /**
         * webBusiness backs the adapter; webBusinessTemp holds the first Google Places page until
         * the server results are complete.
         */
        private List<FetchDataBusiness> webBusiness, webBusinessTemp;
        private TextView noDataStrBusiness;
        private RelativeLayout googlePoweredImg;
        /**
         * dataCompleteBusiness means no more server pages; googleDtaPresent means the first Google
         * page had results; googlelastApi means Google sent no next-page token; runningSearchApi
         * means a server page request is in flight.
         */
        private boolean dataCompleteBusiness, googleDtaPresent, googlelastApi, runningSearchApi;
        /**
         * Highest server business id received in this search, sent as businessLastId.
         */
        private long lastBusinessId = 0;
        private View footer;
        /**
         * Set in onCreateView after the views and lists exist.
         */
        private static BusinessFragment businessFragment;
        /**
         * Server business ids received in this search, sent as businessIdSet when coordinates are
         * known.
         */
        private Set<Long> busineLastIdSet = new HashSet<>();
        /**
         * Google's next-page token, empty when there is none; with an empty token and complete
         * server results the footer stays off.
         */
        private String next_page_token;
        /**
         * Local database that getBusinessData and searchBusinessByPhone query.
         */
        private DBHelper mydb;

        // Loads the next page of Google Places nearby results into the business list.
        private void apiAgain() {
            // Uses the token from the previous Google response; ApplicationLoader.getGoogleLink
            // supplies the base address.
            String GoogleAutocompleteURL = ApplicationLoader.getGoogleLink() + "maps/api/place/nearbysearch/json?pagetoken=" + next_page_token + "&key=YOUR_PLACES_API_KEY";
            // Cleared before the request, so a failed call leaves no token and the next scroll
            // does not ask Google again.
            next_page_token = "";
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(GoogleAutocompleteURL).addHeader("Content-Type", "application/json").addHeader("Accept-Encoding", " compress, gzip").get().build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                // A non-200 answer is dropped without touching the list.
                if (response != null && response.code() == 200) {
                    String responseFromString;
                    GZIPInputStream inputStream = null;
                    String contentencoding = response.header("Content-Encoding");
                    // Only a gzip Content-Encoding is unwrapped here, because the hand-set
                    // Accept-Encoding header stops OkHttp from doing it.
                    if (contentencoding != null && contentencoding.equals("gzip")) {
                        inputStream = new GZIPInputStream(response.body().byteStream());
                        responseFromString = UtilsFunctions.convertInputStreamToString(inputStream);
                    } else {
                        responseFromString = UtilsFunctions.convertInputStreamToString(response.body().byteStream());
                    }
                    try {
                        FetchDataBusiness data;
                        JSONObject jsonObj;
                        JSONObject jsonObjResult;
                        JSONObject jsonObjgeometry;
                        JSONObject jsonObjLocation;
                        String id, name, placeId, reference, vicinity;
                        double rating, lat, lng;
                        JSONObject finalResult = new JSONObject(responseFromString);
                        // A token means Google has another page; googlelastApi records that it has
                        // none.
                        if (!finalResult.isNull("next_page_token")) {
                            next_page_token = finalResult.optString("next_page_token");
                            googlelastApi = false;
                        } else {
                            next_page_token = "";
                            googlelastApi = true;
                        }
                        JSONArray jobject = finalResult.getJSONArray("results");
                        for (int i = 0; i < jobject.length(); i++) {
                            jsonObjResult = jobject.getJSONObject(i);
                            data = new FetchDataBusiness();
                            id = jsonObjResult.optString("id");
                            name = jsonObjResult.optString("name");
                            placeId = jsonObjResult.optString("place_id");
                            // optDouble gives NaN for a place without a rating, and that value is
                            // stored as is.
                            rating = jsonObjResult.optDouble("rating");
                            reference = jsonObjResult.optString("reference");
                            vicinity = jsonObjResult.optString("vicinity");
                            jsonObj = jsonObjResult.optJSONObject("opening_hours");
                            jsonObjgeometry = jsonObjResult.optJSONObject("geometry");
                            jsonObjLocation = jsonObjgeometry.optJSONObject("location");
                            lat = jsonObjLocation.optDouble("lat");
                            lng = jsonObjLocation.optDouble("lng");
                            // open_now is set only when opening_hours carries it.
                            if (jsonObj != null && !jsonObj.isNull("open_now")) {
                                boolean openNow = jsonObj.getBoolean("open_now");
                                data.setOpen(openNow);
                            }
                            data.setId(id);
                            // setGoogle(true) makes an item click open the Google place details by
                            // placeId.
                            data.setGoogle(true);
                            data.setName(name);
                            data.setLat(lat);
                            data.setLng(lng);
                            data.setPlaceId(placeId);
                            data.setRating(rating);
                            data.setReference(reference);
                            data.setVicinity(vicinity);
                            // types and photos are optional; each photo keeps its size, its
                            // reference and its non-empty HTML attributions.
                            if (!jsonObjResult.isNull("types")) {
                                JSONArray typearray = jsonObjResult.getJSONArray("types");
                                List<String> typeList = new ArrayList<>();
                                for (int k = 0; k < typearray.length(); k++) {
                                    String type = typearray.getString(k);
                                    typeList.add(type);
                                }
                                data.setTypes(typeList);
                            }
                            if (!jsonObjResult.isNull("photos")) {
                                JSONArray photosArray = jsonObjResult.getJSONArray("photos");
                                List<PhotoPlaces> photolist = new ArrayList<>();
                                for (int p = 0; p < photosArray.length(); p++) {
                                    PhotoPlaces photoPlaces = new PhotoPlaces();
                                    int width = ((JSONObject) photosArray.get(p)).getInt("width");
                                    int height = ((JSONObject) photosArray.get(p)).getInt("height");
                                    String photo_reference = ((JSONObject) photosArray.get(p)).getString("photo_reference");
                                    photoPlaces.setmWidth(width);
                                    photoPlaces.setmHeight(height);
                                    photoPlaces.setmPhotoReference(photo_reference);
                                    JSONArray attributionArray = ((JSONObject) photosArray.get(p)).getJSONArray("html_attributions");
                                    List<String> attributionList = new ArrayList<>();
                                    for (int k = 0; k < attributionArray.length(); k++) {
                                        String htmlattr = attributionArray.getString(k);
                                        if (htmlattr != null && !htmlattr.isEmpty())
                                            attributionList.add(htmlattr);
                                    }
                                    photoPlaces.setmHtmlAttribution(attributionList);
                                    photolist.add(photoPlaces);

                                }
                                data.setPhotolist(photolist);
                            }
                            if (data != null) {
                                final FetchDataBusiness dataBiz = data;
                                // Each place is appended on the UI thread; the adapter refresh
                                // below is posted after these adds.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                webBusiness.add(dataBiz);
                                            } catch (Exception e) {

                                            }
                                        }

                                    });
                                }
                            }
                        }
                        // The footer is added here only when Google has no further page;
                        // onNextPageFinished removes it and adds it back afterwards.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (next_page_token != null && !next_page_token.isEmpty()) {

                                        } else {
                                            list.addFooterView(footer);
                                        }
                                        if (businessSearchAdapter != null)
                                            businessSearchAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (response != null) response.close();
            }
        }
        /**
         * Starts a fresh business search. The keyboard is hidden; the lists, paging state, Google
         * state and the shared business and location sets are cleared; then GetBusiness starts
         * with the stored search dial code. Nothing happens without a stored uid.
         */
        private void apiCallForBusiness(String businessvar) {
            if (getActivity() != null) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            String currentId = pref.getString("uid", "");
            if (currentId != null && !currentId.isEmpty()) {
                String businessCountryCode = pref.getString("searchCountryCode", "");
                // The progress footer is added only if it is missing; onSearchFinished decides
                // whether it stays.
                if (list.getFooterViewsCount() == 0) {
                    list.addFooterView(footer);
                }
                googleDtaPresent = false;
                googlelastApi = false;
                webBusiness.clear();
                webBusinessTemp.clear();
                busineLastIdSet.clear();
                // bidSearchSet holds the server business ids already listed and lidsSearchSet the
                // server location ids already listed.
                ConstantProvider.bidSearchSet.clear();
                ConstantProvider.lidsSearchSet.clear();
                googlePoweredImg.setVisibility(View.GONE);
                noDataStrBusiness.setVisibility(View.GONE);
                if (searchFragActivity != null) {
                    searchFragActivity.rl_nodata.setVisibility(View.GONE);
                }
                // Dropped without a notify, unlike in closeBusiness; the next result builds a new
                // adapter.
                businessSearchAdapter = null;
                runningSearchApi = false;
                lastBusinessId = 0;
                dataCompleteBusiness = false;
                // The dial code becomes GetBusiness's second argument: it is the c parameter on
                // number lookups and is passed to getBusinessData.
                getBusinessTask = new GetBusiness(businessvar, businessCountryCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }

        private void doBindService(){

        }

        /**
         * Performs the same reset as apiCallForBusiness, but shows the empty-state view, hides the
         * tabs and starts nothing.
         */
        private void closeBusiness(boolean delete) {
            if (getActivity() != null) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
            googleDtaPresent = false;
            googlelastApi = false;
            this.webBusiness.clear();
            this.webBusinessTemp.clear();
            busineLastIdSet.clear();
            ConstantProvider.bidSearchSet.clear();
            ConstantProvider.lidsSearchSet.clear();
            if (searchFragActivity != null) {
                searchFragActivity.rl_nodata.setVisibility(View.VISIBLE);
                searchFragActivity.tabLayout.setVisibility(View.GONE);
            }
            googlePoweredImg.setVisibility(View.GONE);
            noDataStrBusiness.setVisibility(View.GONE);
            if (businessSearchAdapter != null) businessSearchAdapter.notifyDataSetChanged();
            businessSearchAdapter = null;
            runningSearchApi = false;
            lastBusinessId = 0;
            dataCompleteBusiness = false;
        }

        /**
         * Loads businesses saved in the local database whose names match the filter, and builds
         * each one with its subcategories and locations, and each location with its phones,
         * websites, features, photos, weekly hours and special hours. It runs on GetBusiness's
         * thread. As side effects it marks each business and location server id as listed and
         * caches objects in ConstantProvider maps. GetBusiness passes its dial code as the sorting
         * argument.
         */
        private List<FetchDataBusiness> getBusinessData(String fillter, String sorting) {
            Cursor cur1 = null;
            // A null or empty cursor from getAllSelfBusinessesByName yields an empty list.
            cur1 = mydb.getAllSelfBusinessesByName(fillter, sorting);
            List<FetchDataBusiness> fetchDataBusinessesList = new ArrayList<>();
            Set<Integer> businesIds = new HashSet<>();
            Map<Integer,FetchDataBusiness> fetchDataBusinessesMap = new LinkedHashMap<>();
            if (cur1 != null && cur1.getCount() > 0) {
                while (cur1.moveToNext()) {
                    int bId = cur1.getInt(cur1.getColumnIndex("b_id"));
                    int cCategory = cur1.getInt(cur1.getColumnIndex("c_id"));
                    int pId = cur1.getInt(cur1.getColumnIndex("p_id"));
                    int subCatId = cur1.getInt(cur1.getColumnIndex("s_id"));
                    String bName = cur1.getString(cur1.getColumnIndex("b_name"));
                    String bDesc = cur1.getString(cur1.getColumnIndex("b_description"));
                    int bStatus = cur1.getInt(cur1.getColumnIndex("b_status"));
                    String bRating = cur1.getString(cur1.getColumnIndex("b_rating"));
                    String bColor = cur1.getString(cur1.getColumnIndex("b_color"));
                    String bImagePath = cur1.getString(cur1.getColumnIndex("b_image_path"));
                    String bserverId = cur1.getString(cur1.getColumnIndex("b_server_id"));
                    long updatedTime = cur1.getLong(cur1.getColumnIndex("b_updated_time"));
                    int isDeleted = cur1.getInt(cur1.getColumnIndex("b_isDeleted"));

                    FetchDataBusiness businessFetchData = new FetchDataBusiness();
                    businessFetchData.setBussCat(cCategory);
                    businessFetchData.setOwn(pId);
                    businessFetchData.setBussPath(bImagePath);
                    businessFetchData.setBussSubCat(subCatId);
                    businessFetchData.setBussColor(bColor);
                    businessFetchData.setBussDesc(bDesc);
                    businessFetchData.setBussName(bName);
                    businessFetchData.setBussStatus(bStatus);
                    businessFetchData.setBussRating(bRating);
                    businessFetchData.setBussId(bId);
                    businessFetchData.setBussServerId(bserverId);
                    businessFetchData.setUpdatedTime(updatedTime);
                    businessFetchData.setIsDeleted(isDeleted);
                    // Only the first object seen for a local id is cached in bussinessMap, which
                    // searchBusinessByPhone reads; the list returned here always holds newly built
                    // objects.
                    if (!ConstantProvider.bussinessMap.containsKey(bId)) ConstantProvider.bussinessMap.put(bId, businessFetchData);
                    // Marks the business as listed, so the server's copy of it is not added again.
                    if(!ConstantProvider.bidSearchSet.contains(bserverId))
                        ConstantProvider.bidSearchSet.add(bserverId);
                    fetchDataBusinessesList.add(businessFetchData);
                    // The map finds a business by local id when subcategories and addresses are
                    // attached; LinkedHashMap keeps cursor order.
                    fetchDataBusinessesMap.put(bId, businessFetchData);
                    businesIds.add(bId);
                }
            }
            if (cur1 != null) {
                cur1.close();
            }

            //Attaching subcategories; the brackets are stripped to get a comma-separated id list
            String dr = businesIds.toString();
            // Worked example: a set holding 3, 7 and 12 prints like "[3, 7, 12]" and becomes "3,
            // 7, 12"; an empty set gives an empty string. HashSet iteration order is unspecified.
            dr = dr.substring(1, dr.length() - 1);
            // Rows link a local business id to a subcategory id. Names come from
            // ConstantProvider.subCategoryMap, and unknown ids are skipped.
            Cursor cursor = mydb.getSelectSubCat(dr);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    int cate_id = cursor.getInt(cursor.getColumnIndex("bidLocalId"));
                    int subCatId = cursor.getInt(cursor.getColumnIndex("catSubId"));

                    if (fetchDataBusinessesMap.containsKey(cate_id)) {
                        FetchDataBusiness dt = fetchDataBusinessesMap.get(cate_id);
                        if (ConstantProvider.subCategoryMap.containsKey(subCatId)) {
                            String subCatName = ConstantProvider.subCategoryMap.get(subCatId);
                            FetchDataSubCategory categoryObj = new FetchDataSubCategory(subCatId, subCatName, 0, 0, 0);
                            dt.getScIdMap().put(subCatId, categoryObj);
                        }
                    }
                }
            }
            if (cursor != null) cursor.close();
            // Addresses of the found businesses. Each address is attached to its business, cached
            // in addressMap if absent, and indexed by local location id for the lookups below.
            Cursor cursorAddress = mydb.getAddrssByBids(dr);
            Set<Integer> addrId = new HashSet<>();
            Map<Integer,FetchDataAddress> fetchDataAdd = new LinkedHashMap<>();
            if(cursorAddress!= null && cursorAddress.getCount()>0) {
                while (cursorAddress.moveToNext()) {
                    int lId = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_id"));
                    int bId = cursorAddress.getInt(cursorAddress.getColumnIndex("b_id"));
                    String bLocation = cursorAddress.getString(cursorAddress.getColumnIndex("bl_address"));
                    String bLat = cursorAddress.getString(cursorAddress.getColumnIndex("bl_latitude"));
                    String bLong = cursorAddress.getString(cursorAddress.getColumnIndex("bl_longitude"));
                    String bWebsite = cursorAddress.getString(cursorAddress.getColumnIndex("bl_website"));
                    int ratingSelf = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_rating_self"));
                    int ratingCount = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_rating_count"));
                    String locRating = cursorAddress.getString(cursorAddress.getColumnIndex("bl_rating"));
                    String locCity = cursorAddress.getString(cursorAddress.getColumnIndex("bl_city"));
                    String locCountry = cursorAddress.getString(cursorAddress.getColumnIndex("bl_country"));
                    String locState = cursorAddress.getString(cursorAddress.getColumnIndex("bl_state"));
                    int locFavSelf = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_fav_self"));
                    String locPinCode = cursorAddress.getString(cursorAddress.getColumnIndex("bl_pincode"));
                    int completeValue = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_complete_value"));
                    String locationServer_id = cursorAddress.getString(cursorAddress.getColumnIndex("bl_server_id"));
                    long updatedTime = cursorAddress.getLong(cursorAddress.getColumnIndex("bl_updated_time"));
                    int isDeleted = cursorAddress.getInt(cursorAddress.getColumnIndex("bl_isDeleted"));
                    // Marks the location as listed, so the server's copy of it is not added to a
                    // business again.
                    if(!ConstantProvider.lidsSearchSet.contains(locationServer_id))
                        ConstantProvider.lidsSearchSet.add(locationServer_id);
                    FetchDataAddress fetchAddress = new FetchDataAddress();
                    fetchAddress.setLid(lId);
                    fetchAddress.setBid(bId);
                    fetchAddress.setBussAdd(bLocation);
                    fetchAddress.setBussLat(bLat);
                    fetchAddress.setBussLong(bLong);
                    fetchAddress.setBussWebsite(bWebsite);
                    fetchAddress.setRatingOwn(ratingSelf);
                    fetchAddress.setRating(locRating);
                    fetchAddress.setLocFav(locFavSelf);
                    fetchAddress.setCity(locCity);
                    fetchAddress.setState(locState);
                    fetchAddress.setCountry(locCountry);
                    fetchAddress.setPincode(locPinCode);
                    fetchAddress.setRatingCount(ratingCount);
                    fetchAddress.setCompleteValue(completeValue);
                    fetchAddress.setLocationServerid(locationServer_id);
                    fetchAddress.setUpdatedTime(updatedTime);
                    fetchAddress.setIsDeleted(isDeleted);
                    if (fetchDataBusinessesMap.containsKey(bId)) {
                        FetchDataBusiness fbs = fetchDataBusinessesMap.get(bId);
                        fbs.arrBussAddrs.add(fetchAddress);
                    }
                    if(!ConstantProvider.addressMap.containsKey(lId)) ConstantProvider.addressMap.put(lId,fetchAddress);
                    fetchDataAdd.put(lId,fetchAddress);
                    addrId.add(lId);
                }
            }
            if (cursorAddress != null) cursorAddress.close();

            // Same bracket stripping as above, for local location ids.
            String lds = addrId.toString();
            lds = lds.substring(1, lds.length() - 1);
            // Phones, websites, features and photos below all attach to their address through
            // fetchDataAdd by location id; rows for unknown ids are ignored.
            Cursor cursorPhone = mydb.getBussPhoneByLids(lds);
            if(cursorPhone!= null && cursorPhone.getCount()>0) {
                while (cursorPhone.moveToNext()) {
                    int lId = cursorPhone.getInt(cursorPhone.getColumnIndex("bl_id"));
                    String bPhone = cursorPhone.getString(cursorPhone.getColumnIndex("bp_phone"));
                    String bCC = cursorPhone.getString(cursorPhone.getColumnIndex("bp_cc"));
                    String bType = cursorPhone.getString(cursorPhone.getColumnIndex("bp_type"));
                    int bpId = cursorPhone.getInt(cursorPhone.getColumnIndex("bp_id"));
                    int bpVerified = cursorPhone.getInt(cursorPhone.getColumnIndex("bp_verified"));
                    FetchDataBussPhone fetchDataBusinessPhn = new FetchDataBussPhone();
                    fetchDataBusinessPhn.setlId(lId);
                    fetchDataBusinessPhn.setBussPhn(bPhone);
                    fetchDataBusinessPhn.setpId(bpId);
                    fetchDataBusinessPhn.setBussCC(bCC);
                    fetchDataBusinessPhn.setBussPhnTyp(bType);
                    fetchDataBusinessPhn.setBussPhnVerified(bpVerified);

                    if (fetchDataAdd.containsKey(lId)) {
                        FetchDataAddress fbs = fetchDataAdd.get(lId);
                        fbs.arrBussPhn.add(fetchDataBusinessPhn);
                    }
                }
            }
            if (cursorPhone != null) cursorPhone.close();

            //Attaching BussWebsites
            Cursor cursorWebsites = mydb.getBussWebsitesByLids(lds);
            if(cursorWebsites!= null && cursorWebsites.getCount()>0) {
                while (cursorWebsites.moveToNext()) {
                    int lId = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bl_id"));
                    String bWeb = cursorWebsites.getString(cursorWebsites.getColumnIndex("bw_website"));
                    String bType = cursorWebsites.getString(cursorWebsites.getColumnIndex("bw_type"));
                    int bwId = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bw_id"));
                    int bwVerified = cursorWebsites.getInt(cursorWebsites.getColumnIndex("bw_verified"));
                    FetchDataBussWebsite fetchDataBusinessWeb = new FetchDataBussWebsite();
                    fetchDataBusinessWeb.setlId(lId);
                    fetchDataBusinessWeb.setBussWeb(bWeb);
                    fetchDataBusinessWeb.setwId(bwId);
                    fetchDataBusinessWeb.setBussWebTyp(bType);
                    fetchDataBusinessWeb.setBussWebVerified(bwVerified);

                    if (fetchDataAdd.containsKey(lId)) {
                        FetchDataAddress fbs = fetchDataAdd.get(lId);
                        fbs.arrBussWeb.add(fetchDataBusinessWeb);
                    }
                }
            }
            if (cursorWebsites != null) cursorWebsites.close();

            //Attaching BussFeatures
            Cursor cursorFeatures = mydb.getBussFeaturesByLids(lds);
            if(cursorFeatures!= null && cursorFeatures.getCount()>0) {
                while (cursorFeatures.moveToNext()) {

                    int lId = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bl_id"));
                    int fId = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf_id"));
                    int feafor = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf"));
                    int feaStatus = cursorFeatures.getInt(cursorFeatures.getColumnIndex("bf_status"));
                    String feaName = cursorFeatures.getString(cursorFeatures.getColumnIndex("fea_name"));
                    FetchDataBussFeatures fetchDataBussFeatures = new FetchDataBussFeatures();
                    fetchDataBussFeatures.setlId(lId);
                    fetchDataBussFeatures.setfId(fId);
                    fetchDataBussFeatures.setFeaNum(feafor);
                    fetchDataBussFeatures.setFeaStatus(feaStatus);
                    fetchDataBussFeatures.setFeatureName(feaName);

                    if (fetchDataAdd.containsKey(lId)) {
                        FetchDataAddress fbs = fetchDataAdd.get(lId);
                        fbs.arrBussFeatures.add(fetchDataBussFeatures);
                    }
                }
            }
            if (cursorFeatures != null) cursorFeatures.close();

            //Attaching BussPhotos
            Cursor cursorPhotos = mydb.getBussPhotosByLids(lds);
            if(cursorPhotos!= null && cursorPhotos.getCount()>0) {
                while (cursorPhotos.moveToNext()) {
                    int photoId = cursorPhotos.getInt(cursorPhotos.getColumnIndex("photo_uid"));
                    int lId = cursorPhotos.getInt(cursorPhotos.getColumnIndex("bl_id"));
                    String photoPath = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_path"));
                    String photoTempPath = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_temp_path"));
                    String photoName = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_name"));
                    long photoSize = cursorPhotos.getLong(cursorPhotos.getColumnIndex("photo_size"));
                    String photoExtension = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_extention"));
                    String photoKey = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_key"));
                    String photoMd = cursorPhotos.getString(cursorPhotos.getColumnIndex("photo_md"));
                    String lowAvatar = cursorPhotos.getString(cursorPhotos.getColumnIndex("low_avatar"));
                    String highAvatar = cursorPhotos.getString(cursorPhotos.getColumnIndex("high_avatar"));
                    int photoFeatured = cursorPhotos.getInt(cursorPhotos.getColumnIndex("photo_featured"));


                    FetchDataBussPhotos fetchDataBussPhotos = new FetchDataBussPhotos();
                    fetchDataBussPhotos.setPhotoId(photoId);
                    fetchDataBussPhotos.setlId(lId);
                    fetchDataBussPhotos.setPhoPath(photoPath);
                    fetchDataBussPhotos.setPhoTmpPath(photoTempPath);
                    fetchDataBussPhotos.setPhoName(photoName);
                    fetchDataBussPhotos.setPhoSize(photoSize);
                    fetchDataBussPhotos.setPhoExtension(photoExtension);
                    fetchDataBussPhotos.setPhoKey(photoKey);
                    fetchDataBussPhotos.setPhoMd(photoMd);
                    fetchDataBussPhotos.setPhoFeatured(photoFeatured);
                    fetchDataBussPhotos.setLowAvatar(lowAvatar);
                    fetchDataBussPhotos.setHighAvatar(highAvatar);

                    if (fetchDataAdd.containsKey(lId)) {
                        FetchDataAddress fbs = fetchDataAdd.get(lId);
                        fbs.arrBussPhotos.add(fetchDataBussPhotos);
                    }
                }
            }

            if (cursorPhotos != null) cursorPhotos.close();

            // Weekly hours are grouped per location and day type. Trace: two rows for location 4,
            // day type 1, with open/close values 9/13 and 14/18 give one entry whose openTime list
            // is [9, 14] and clsTime list is [13, 18]; its id, open flag and special day come from
            // the first row.
            Cursor cursorWorkingHrsHandle = mydb.getWorkingHoursByLids(lds);
            Map<Integer,Map<Integer,FetchDataWorkingHours>> workHoursHandleData = new LinkedHashMap<>();
            if(cursorWorkingHrsHandle!= null && cursorWorkingHrsHandle.getCount()>0) {
                while (cursorWorkingHrsHandle.moveToNext()) {
                    int lId = cursorWorkingHrsHandle.getInt(cursorWorkingHrsHandle.getColumnIndex("bl_id"));
                    int bhId = cursorWorkingHrsHandle.getInt(cursorWorkingHrsHandle.getColumnIndex("bh_id"));
                    int dayType = cursorWorkingHrsHandle.getInt(cursorWorkingHrsHandle.getColumnIndex("day_type"));
                    int isOpen = cursorWorkingHrsHandle.getInt(cursorWorkingHrsHandle.getColumnIndex("is_open"));
                    long specialDay = cursorWorkingHrsHandle.getLong(cursorWorkingHrsHandle.getColumnIndex("specialDay"));
                    long openTime = cursorWorkingHrsHandle.getLong(cursorWorkingHrsHandle.getColumnIndex("open_time"));
                    long closeTime = cursorWorkingHrsHandle.getLong(cursorWorkingHrsHandle.getColumnIndex("close_time"));
                    if (workHoursHandleData.containsKey(lId)) {
                        Map<Integer,FetchDataWorkingHours> tempDay = workHoursHandleData.get(lId);
                        if (tempDay.containsKey(dayType)) {
                            FetchDataWorkingHours workingHourhs = tempDay.get(dayType);
                            workingHourhs.openTime.add(openTime);
                            workingHourhs.clsTime.add(closeTime);
                        } else {
                            FetchDataWorkingHours workingHourhs = new FetchDataWorkingHours();
                            workingHourhs.openTime.add(openTime);
                            workingHourhs.clsTime.add(closeTime);
                            workingHourhs.setlId(lId);
                            workingHourhs.setwId(bhId);
                            workingHourhs.setDayType(dayType);
                            workingHourhs.setIsOpen(isOpen);
                            workingHourhs.setSpecialDay(specialDay);
                            tempDay.put(dayType, workingHourhs);
                        }
                    } else {
                        FetchDataWorkingHours workingHourhs = new FetchDataWorkingHours();
                        workingHourhs.openTime.add(openTime);
                        workingHourhs.clsTime.add(closeTime);
                        workingHourhs.setlId(lId);
                        workingHourhs.setwId(bhId);
                        workingHourhs.setDayType(dayType);
                        workingHourhs.setIsOpen(isOpen);
                        workingHourhs.setSpecialDay(specialDay);
                        Map<Integer,FetchDataWorkingHours> tempDay = new LinkedHashMap<>();
                        tempDay.put(dayType, workingHourhs);
                        workHoursHandleData.put(lId, tempDay);
                    }
                }
            }
            if (cursorWorkingHrsHandle != null) cursorWorkingHrsHandle.close();

            // Attaches each location's day entries in the order the day types first appeared.
            for(Map.Entry<Integer,Map<Integer, FetchDataWorkingHours>> entr : workHoursHandleData.entrySet()){
                Map<Integer, FetchDataWorkingHours> mp = entr.getValue();
                int lId = entr.getKey();
                if(fetchDataAdd.containsKey(lId)) {
                    FetchDataAddress addr = fetchDataAdd.get(lId);
                    for(Map.Entry<Integer, FetchDataWorkingHours> entry : mp.entrySet()){
                        FetchDataWorkingHours dayVal = entry.getValue();
                        addr.arrBussHrs.add(dayVal);
                    }
                }
            }

            // Special hours are grouped the same way, but by location and special day.
            Cursor cursorSpclHoursHandle = mydb.getSpclHoursByLids(lds);
            Map<Integer,Map<Long,FetchDataWorkingHours>> globalHShandle = new LinkedHashMap<>();
            if(cursorSpclHoursHandle!= null && cursorSpclHoursHandle.getCount()>0) {
                while (cursorSpclHoursHandle.moveToNext()) {
                    int lId = cursorSpclHoursHandle.getInt(cursorSpclHoursHandle.getColumnIndex("bl_id"));
                    int bhId = cursorSpclHoursHandle.getInt(cursorSpclHoursHandle.getColumnIndex("bh_id"));
                    int dayType = cursorSpclHoursHandle.getInt(cursorSpclHoursHandle.getColumnIndex("day_type"));
                    int isOpen = cursorSpclHoursHandle.getInt(cursorSpclHoursHandle.getColumnIndex("is_open"));
                    long specialDay = cursorSpclHoursHandle.getLong(cursorSpclHoursHandle.getColumnIndex("specialDay"));
                    long openTime = cursorSpclHoursHandle.getLong(cursorSpclHoursHandle.getColumnIndex("open_time"));
                    long closeTime = cursorSpclHoursHandle.getLong(cursorSpclHoursHandle.getColumnIndex("close_time"));
                    if (globalHShandle.containsKey(lId)) {
                        Map<Long,FetchDataWorkingHours> tempDay = globalHShandle.get(lId);
                        if (tempDay.containsKey(specialDay)) {
                            FetchDataWorkingHours workingHourhs = tempDay.get(specialDay);
                            workingHourhs.openTime.add(openTime);
                            workingHourhs.clsTime.add(closeTime);
                        } else {
                            FetchDataWorkingHours workingHourhs = new FetchDataWorkingHours();
                            workingHourhs.openTime.add(openTime);
                            workingHourhs.clsTime.add(closeTime);
                            workingHourhs.setlId(lId);
                            workingHourhs.setwId(bhId);
                            workingHourhs.setDayType(dayType);
                            workingHourhs.setIsOpen(isOpen);
                            workingHourhs.setSpecialDay(specialDay);
                            tempDay.put(specialDay, workingHourhs);
                        }
                    } else {
                        FetchDataWorkingHours workingHourhs = new FetchDataWorkingHours();
                        workingHourhs.openTime.add(openTime);
                        workingHourhs.clsTime.add(closeTime);
                        workingHourhs.setlId(lId);
                        workingHourhs.setwId(bhId);
                        workingHourhs.setDayType(dayType);
                        workingHourhs.setIsOpen(isOpen);
                        workingHourhs.setSpecialDay(specialDay);
                        Map<Long,FetchDataWorkingHours> tempDay = new LinkedHashMap<>();
                        tempDay.put(specialDay, workingHourhs);
                        globalHShandle.put(lId, tempDay);
                    }
                }
            }
            if (cursorSpclHoursHandle != null) cursorSpclHoursHandle.close();

            for(Map.Entry<Integer,Map<Long, FetchDataWorkingHours>> entr : globalHShandle.entrySet()){
                Map<Long, FetchDataWorkingHours> mp = entr.getValue();
                int lId = entr.getKey();
                if(fetchDataAdd.containsKey(lId)) {
                    FetchDataAddress addr = fetchDataAdd.get(lId);
                    for(Map.Entry<Long, FetchDataWorkingHours> entry : mp.entrySet()){
                        FetchDataWorkingHours dayVal = entry.getValue();
                        addr.arrBussSpclHrs.add(dayVal);
                    }
                }
            }
            // Returned in cursor order.
            return fetchDataBusinessesList;
        }


    /**
     * Double-checked lazy creation; onCreateView replaces the field with the instance that
     * actually gets a view.
     */
    public static BusinessFragment getInstance() {
        if (businessFragment == null) {
            synchronized (BusinessFragment.class) {
                if (businessFragment == null) {
                    businessFragment = new BusinessFragment();
                }
            }
        }
        return businessFragment;
    }

    /**
     * Fetches the first page of Google Places nearby results around the search point for the
     * query, on GetBusiness's thread. The places are staged in webBusinessTemp and are moved into
     * webBusiness here only when dataCompleteBusiness is already set. The next-page token and the
     * flags that decide the footer and googlePoweredImg are updated.
     */
    private void getDataFromGoogle(double latditude, double longditude, String searchdata) {
        webBusinessTemp.clear();
        // Searches a 5000 m radius around the point; Uri.encode makes the query safe in the URL,
        // so "a&b" is sent as "a%26b".
        String url = ApplicationLoader.getGoogleLink() + "maps/api/place/nearbysearch/json?location=" + latditude + "," + longditude + "&radius=5000&type=&keyword=" + "" + Uri.encode(searchdata) + "&key=YOUR_GOOGLE_PLACES_API_KEY";

        new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept-Encoding", " compress, gzip")
                .get()
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response != null) {
                // A non-200 answer returns at once, and the finally block still closes the
                // response.
                if (response.code() == 200) {


                    String encoding = response.header("Content-Encoding");

                    InputStream inputStream = null;
                    if (encoding != null && encoding.equals("gzip")) {
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    } else {
                        inputStream = response.body().byteStream();
                    }

                    String responseString = UtilsFunctions.convertInputStreamToString(inputStream);


                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (!jsonObject.isNull("next_page_token")) {
                            next_page_token = jsonObject.optString("next_page_token");
                            googlelastApi = false;
                        } else {
                            next_page_token = "";
                            googlelastApi = true;
                        }

                        JSONArray resultArray = jsonObject.getJSONArray("results");

                        for (int index = 0; index < resultArray.length(); index++) {
                            // Set for each result, so it ends true whenever the page was
                            // non-empty.
                            googleDtaPresent = true;
                            JSONObject object1 = resultArray.getJSONObject(index);
                            final FetchDataBusiness business = new FetchDataBusiness();
                            String id = object1.optString("id");
                            String name = object1.optString("name");
                            String placeId = object1.optString("place_id");
                            double rating = object1.optDouble("rating");
                            String reference = object1.optString("reference");
                            String vicinity = object1.optString("vicinity");
                            JSONObject object2 = object1.optJSONObject("opening_hours");

                            JSONObject geometryObject = object1.optJSONObject("geometry");
                            JSONObject locationObject = geometryObject.optJSONObject("location");
                            double lat = locationObject.optDouble("lat");
                            double lng = locationObject.optDouble("lng");

                            if (object2 != null) {

                                if (!object2.isNull("open_now")) {
                                    boolean openNow = object2.getBoolean("open_now");
                                    business.setOpen(openNow);
                                }
                            }


                            business.setId(id);
                            business.setName(name);
                            business.setGoogle(true);
                            business.setLat(lat);
                            business.setLng(lng);
                            business.setPlaceId(placeId);
                            business.setRating(rating);
                            business.setReference(reference);
                            business.setVicinity(vicinity);

                            if (!object1.isNull("types")) {

                                List<String> types = new ArrayList<>();
                                JSONArray typesArray = object1.getJSONArray("types");

                                for (int j = 0; j < typesArray.length(); j++) {
                                    types.add(typesArray.getString(j));
                                }
                                business.setTypes(types);
                            }


                            if (!object1.isNull("photos")) {

                                JSONArray objArray = object1.getJSONArray("photos");
                                List<PhotoPlaces> photoPlacesList = new ArrayList<>();
                                for (int j = 0; j < objArray.length(); j++) {

                                    PhotoPlaces photoPlaces = new PhotoPlaces();

                                    int mHeight, mWidth;
                                    String mPhotoReference;

                                    mWidth = ((JSONObject) objArray.get(j)).getInt("width");
                                    mHeight = ((JSONObject) objArray.get(j)).getInt("height");
                                    mPhotoReference = ((JSONObject) objArray.get(j)).getString("photo_reference");

                                    photoPlaces.setmWidth(mWidth);
                                    photoPlaces.setmHeight(mHeight);
                                    photoPlaces.setmPhotoReference(mPhotoReference);

                                    JSONArray attriArray = ((JSONObject) objArray.get(j)).getJSONArray("html_attributions");

                                    List<String> htmlArray = new ArrayList<>();

                                    for (int k = 0; k < attriArray.length(); k++) {
                                        String attri = attriArray.getString(k);
                                        if (attri != null && !attri.isEmpty()) {
                                            htmlArray.add(attri);
                                        }
                                    }
                                    photoPlaces.setmHtmlAttribution(htmlArray);
                                    photoPlacesList.add(photoPlaces);


                                }
                                business.setPhotolist(photoPlacesList);

                            }

                            // Staged on the UI thread; the merge below is posted after these adds.
                            if (business != null) {
                                if (getActivity() != null) {
                                    // The list backs the adapter, so it is only changed on the UI thread
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                webBusinessTemp.add(business);
                                            } catch (Exception ignored) {

                                            }
                                        }
                                    });
                                }
                            }

                        }

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Google places are appended after the server results only
                                        // once the server has no more pages; until then they stay
                                        // in webBusinessTemp.
                                        if (dataCompleteBusiness) {
                                            if (webBusinessTemp != null) {
                                                webBusiness.addAll(webBusinessTemp);

                                            }


                                        }

                                        if (businessSearchAdapter != null) {
                                            businessSearchAdapter.notifyDataSetChanged();
                                        } else {
                                            businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
                                            list.setAdapter(businessSearchAdapter);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }


        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (response != null) response.close();
        }
    }


        /**
         * Requests one page of the business name search from the server on a pool thread
         * (GetBusiness or ApiAgain) and merges it into webBusiness. A page of fewer than 50
         * businesses, an error or a missing bInfo array sets dataCompleteBusiness, which ends
         * server paging and lets Google results follow.
         */
        private void httpSrchBusiness(final double lat, final double lng, String name, String countryCode,SharedPreferences sharedPreferences) {
                if (this.getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runningSearchApi = true;
                        }
                    });
                final String loginurl = ApplicationLoader.getLink()+"contact/search/name";
                String rd = "";
                JSONObject jsonParam = new JSONObject();
                try {
                    // Coordinates and the ids already received go out only when both are non-zero.
                    if (lat != 0.0 && lng != 0.0) {
                        jsonParam.put("latitude",lat);
                        jsonParam.put("longitude",lng);
                        if (busineLastIdSet.size() != 0) {
                            JSONArray bidArray = new JSONArray(busineLastIdSet);
                            jsonParam.put("businessIdSet", bidArray);
                        }
                    }
                    // The subcategories picked through the options menu narrow the search; with no
                    // picks no filter is sent.
                    if (ConstantProvider.scIdMap.size() != 0) {
                        JSONArray subIdArray = new JSONArray(ConstantProvider.scIdMap.keySet());
                        jsonParam.put("subCategoryIds",subIdArray);
                    }
                    // false selects businesses on the endpoint that the people tab calls with
                    // true.
                    boolean isUser = false;
                    jsonParam.put("isUser",isUser);
                    jsonParam.put("name",name);
                    // 0 for the first page, then the highest id received so far.
                    jsonParam.put("businessLastId",lastBusinessId);
                    jsonParam.put("countryCode",countryCode);
                    rd = jsonParam.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(mediaType, rd);
                new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS);
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .build();
                Request request = new Request.Builder().url(loginurl).addHeader("Content-Type", "application/json")
                        .addHeader("uid", sharedPreferences.getString("uid", "")).addHeader("appId", sharedPreferences.getString("appId", "")).addHeader("Accept-Encoding", " compress, gzip").post(body).build();
                Call call = client.newCall(request);
                Response response = null;

                try {
                    response = call.execute();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (response != null && response.code() == 200) {
                try {
                    String contentEncoding = response.header("Content-Encoding");
                    String status;
                    if (contentEncoding != null && contentEncoding.equals("gzip"))
                        status = UtilsFunctions.convertInputStreamToString(new GZIPInputStream(response.body().byteStream()));
                    else
                        status = response.body().string();
                    JSONObject obj1 = new JSONObject(status);
                    int businessDataLen = 0;
                    if (!obj1.isNull("bInfo")) {
                        JSONArray bInfo = obj1.getJSONArray("bInfo");
                        businessDataLen = bInfo.length();
                        if (businessDataLen < 50) {
                            dataCompleteBusiness = true;
                        }
                        for (int k = 0; k < businessDataLen; k++) {
                            long bSubCategory;
                            JSONObject firstObj = bInfo.getJSONObject(k);
                            String bid = (firstObj.optString("bid"));
                            if (bid != null && !bid.isEmpty()) {
                                mydb.insertPhotoDownload(bid, 1);
                            }
                            String bName = (firstObj.optString("name"));
                            long bId = firstObj.optLong("id");
                            // Trace: ids 40, 75 and 61 leave lastBusinessId at 75 and all three in
                            // busineLastIdSet.
                            busineLastIdSet.add( bId);
                            if (lastBusinessId < bId) {
                                lastBusinessId = bId;
                            }
                            int bCategory = -1;
                            bCategory = firstObj.optInt("category");
                            bSubCategory = firstObj.optInt("subCategory");
                            JSONArray subCatIds = firstObj.optJSONArray("subCategoryIds");
                            final FetchDataBusiness business = new FetchDataBusiness();
                            business.setBussName(bName);
                            business.setBussCat(bCategory);
                            business.setBussSubCat((int) bSubCategory);
                            business.setBussServerId(bid);
                            // Only subcategory ids known to ConstantProvider.subCategoryMap are
                            // attached, with their names.
                            for (int j = 0; j < subCatIds.length(); j++) {
                                int subCategoryId = subCatIds.getInt(j);
                                if (ConstantProvider.subCategoryMap.containsKey(subCategoryId)) {
                                    String subCategoryName = ConstantProvider.subCategoryMap.get(subCategoryId);
                                    FetchDataSubCategory fetchDataSubCategory = new FetchDataSubCategory(subCategoryId, subCategoryName, 0,0,0);
                                    business.getScIdMap().put(subCategoryId, fetchDataSubCategory);
                                }
                            }
                            // lInfo is required: getJSONArray throws JSONException when it is
                            // missing, and parsing of the whole page ends in the catch below.
                            JSONArray records = firstObj.getJSONArray("lInfo");

                            // A new business is appended to the list. One already listed, from the
                            // local database or an earlier page, is replaced only when the server
                            // sends it with more than one location.
                            if (!ConstantProvider.bidSearchSet.contains(bid)) {
                                if (business != null) {
                                    ConstantProvider.bidSearchSet.add(bid);
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    webBusiness.add(business);
                                                    ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                } catch (Exception wew) {
                                                }
                                            }
                                        });
                                }
                            } else {
                                // Trace: business B is listed with location L1, and this page
                                // sends B with L1 and L2. The old entry's location ids are freed
                                // from lidsSearchSet, the old entry is removed and this new object
                                // appended, and the loop below then attaches both L1 and L2 to it.
                                if (records.length() > 1) {
                                    List<String> list = new ArrayList<String>(ConstantProvider.bidSearchSet);
                                    int index = list.indexOf(bid);
                                    // The position of bid in a list copy of bidSearchSet is used
                                    // as its position in webBusiness; a position past the end of
                                    // the list skips the swap.
                                    if (webBusiness.size() > 0 && index <= (webBusiness.size() - 1)) {
                                        final FetchDataBusiness obj = webBusiness.get(index);

                                        if (obj != null) {
                                            for (int lCnt = 0; lCnt < obj.getArrBussAddrs().size(); lCnt++) {
                                                FetchDataAddress mLData = obj.getArrBussAddrs().get(lCnt);
                                                ConstantProvider.lidsSearchSet.remove(mLData.getLocationServerid());
                                            }
                                        }
                                        {
                                            final int finalIndex = index;
                                            // Posted before the add below, so on the UI thread the
                                            // removal happens first and the index still refers to
                                            // the old entry.
                                            if (index < webBusiness.size())
                                                if (getActivity() != null)
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                webBusiness.remove(finalIndex);
                                                            } catch (Exception wew) {
                                                            }
                                                        }
                                                    });

                                        }
                                        // bid is removed and immediately added back, so the
                                        // condition holds, the new object is appended, and bid
                                        // stays marked as listed.
                                        ConstantProvider.bidSearchSet.remove(bid);
                                        if (!ConstantProvider.bidSearchSet.contains(bid)) {
                                            ConstantProvider.bidSearchSet.add(bid);
                                            if (getActivity() != null)
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            webBusiness.add(business);
                                                        } catch (Exception wew) {
                                                        }
                                                    }
                                                });
                                            ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                        }
                                    }
                                }
                            }

                            // Each location becomes an address of this business, unless its lid is
                            // already listed.
                            for (int i = 0; i < records.length(); i++) {
                                JSONObject obj = records.getJSONObject(i);
                                String bCity = obj.optString("city");
                                final String bCountry = obj.optString("country");
                                String bBussAdd = obj.optString("address");
                                String bState = obj.optString("state");
                                String bWeb = obj.optString("web");
                                String pincode = obj.optString("pincodeStr");
                                String lid = obj.optString("lid");

                                // rating is required: getDouble throws JSONException when it is
                                // missing or not numeric, which ends this page in the catch below.
                                double rating = obj.getDouble("rating");

                                // Missing coordinates stay 0 and are stored as "0.0".
                                double bLat = 0, bLong = 0;
                                if (!obj.isNull("latitude")) {
                                    bLat = obj.optDouble("latitude");
                                }
                                if (!obj.isNull("longitude")) {
                                    bLong = obj.optDouble("longitude");
                                }

                                FetchDataAddress data = new FetchDataAddress();
                                data.setBussLat(String.valueOf(bLat));
                                data.setBussLong(String.valueOf(bLong));
                                data.setCity(bCity);
                                data.setState(bState);
                                data.setBussAdd(bBussAdd);
                                data.setRating(String.valueOf(rating));
                                data.setPincode(pincode);
                                data.setBussWebsite(bWeb);
                                data.setCountry(bCountry);
                                data.setLocationServerid(lid);
                                if (!ConstantProvider.lidsSearchSet.contains(lid)) {
                                    ConstantProvider.lidsSearchSet.add(lid);
                                    business.arrBussAddrs.add(data);
                                }
                                // phoneInfo and emails are optional here; emails are kept in
                                // arrBussWeb together with their verified flag.
                                if (!obj.isNull("phoneInfo")) {
                                    JSONArray bPhones = obj.getJSONArray("phoneInfo");
                                    for (int t = 0; t < bPhones.length(); t++) {
                                        JSONObject pObj = bPhones.getJSONObject(t);
                                        String bphn = pObj.optString("phone");
                                        int b_eml_vrfy = pObj.optBoolean("phoneVerified") ? 1 : 0;
                                        FetchDataBussPhone phones = new FetchDataBussPhone();
                                        phones.setBussPhn(bphn);
                                        phones.setBussPhnVerified(b_eml_vrfy);
                                        data.arrBussPhn.add(phones);
                                    }
                                }
                                if (!obj.isNull("emails")) {
                                    JSONArray bemails = obj.getJSONArray("emails");
                                    for (int i2 = 0; i2 < bemails.length(); i2++) {
                                        JSONObject objw = bemails.getJSONObject(i2);
                                        String weba_eml = objw.optString("email");
                                        int b_eml_vrfy = objw.optBoolean("emailVerified") ? 1 : 0;
                                        FetchDataBussWebsite webs = new FetchDataBussWebsite();
                                        webs.setBussWeb(weba_eml);
                                        webs.setBussWebVerified(b_eml_vrfy);
                                        data.arrBussWeb.add(webs);
                                    }
                                }
                                // Hours with a non-zero specialDay go to special hours keyed by
                                // date and the rest to weekly hours keyed by day type; rows with
                                // the same key add another open/close pair to one entry, as in
                                // getBusinessData.
                                if (!obj.isNull("timeInfo")) {
                                    JSONArray timeinfo = obj.getJSONArray("timeInfo");

                                    Map<Integer, FetchDataWorkingHours> dataScheduelsWeekly = new HashMap<Integer, FetchDataWorkingHours>();
                                    Map<Long, FetchDataWorkingHours> dataScheduelsDefinedDates = new HashMap<Long, FetchDataWorkingHours>();

                                    for (int i2 = 0; i2 < timeinfo.length(); i2++) {
                                        JSONObject datas = timeinfo.getJSONObject(i2);
                                        int dayType = datas.optInt("dayType");
                                        long specialDay = datas.optLong("specialDay");
                                        long openTime = datas.getLong("openTime");
                                        long clsTime = datas.getLong("closeTime");
                                        int isOpen = datas.getInt("isOpen");
                                        FetchDataWorkingHours timesheduels;
                                        if (specialDay != 0) {
                                            if (!dataScheduelsDefinedDates.containsKey(specialDay)) {
                                                timesheduels = new FetchDataWorkingHours();
                                                timesheduels.setSpecialDay(specialDay);
                                                timesheduels.setIsOpen(isOpen);
                                                timesheduels.setDayType(dayType);
                                                timesheduels.openTime.add(openTime);
                                                timesheduels.clsTime.add(clsTime);
                                                data.arrBussSpclHrs.add(timesheduels);
                                                dataScheduelsDefinedDates.put(specialDay, timesheduels);
                                            } else {
                                                timesheduels = dataScheduelsDefinedDates.get(specialDay);
                                                timesheduels.openTime.add(openTime);

                                                timesheduels.clsTime.add(clsTime);
                                            }
                                        } else {
                                            if (!dataScheduelsWeekly.containsKey(dayType)) {
                                                timesheduels = new FetchDataWorkingHours();
                                                timesheduels.setSpecialDay(specialDay);
                                                timesheduels.setIsOpen(isOpen);
                                                timesheduels.setDayType(dayType);
                                                timesheduels.openTime.add(openTime);

                                                timesheduels.clsTime.add(clsTime);

                                                data.arrBussHrs.add(timesheduels);
                                                dataScheduelsWeekly.put(dayType, timesheduels);
                                            } else {
                                                timesheduels = dataScheduelsWeekly.get(dayType);
                                                timesheduels.openTime.add(openTime);

                                                timesheduels.clsTime.add(clsTime);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // No bInfo array means no further pages.
                        dataCompleteBusiness = true;
                    }
                    // Clears runningSearchApi on the UI thread after the posted adds, and
                    // refreshes or creates the adapter.
                    if (this.getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    runningSearchApi = false;
                                    if (businessSearchAdapter != null) {
                                        businessSearchAdapter.notifyDataSetChanged();
                                    } else {
                                        businessSearchAdapter = new SearchBusinessAdapter(getActivity(),R.layout.item_log, webBusiness);
                                        list.setAdapter(businessSearchAdapter);
                                    }
                                } catch (Exception wew) {
                                }
                            }
                        });
                } catch (Exception sdf) {
                    // A parse error is reported, ends server paging and clears the running flag.
                    ApplicationLoader.trackException(sdf);
                    sdf.printStackTrace();
                    dataCompleteBusiness = true;
                    runningSearchApi = false;
                }
                } else {
                    // A failed request or a non-200 status has the same effect: paging ends and
                    // the running flag is cleared.
                    runningSearchApi = false;
                    dataCompleteBusiness = true;
                }
                if (response != null)
                    response.close();

        }


        /**
         * Looks up one phone number on the server, on GetBusiness's thread, and lists the
         * businesses it belongs to. Businesses not yet listed are appended; for a business already
         * listed and sent with more than one location, its unlisted locations are added to the
         * listed entry. countrycode is the search dial code and numberLength the area code from
         * SearchNumber.
         */
        private void httpSrchNumberForBusiness(final String phoneNumber, String countrycode, SharedPreferences pref, String numberLength) {
            // A number search has no pages, so server paging is switched off at once.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataCompleteBusiness = true;
                    }
                });
            }

            // Same area-code rule as in httpSrchNumber: only a non-zero value is sent as the code
            // parameter.
            int codeLength = 0;
            if (numberLength != null && !numberLength.isEmpty())
                codeLength = Integer.valueOf(numberLength);
            String urlSearch = ApplicationLoader.getLink() + "contact/search/phone/data?p=" + phoneNumber + "&c=" + countrycode;
            if (codeLength != 0)
                urlSearch += "&code=" + codeLength;

            // Encodes '+' as "%2B" so a dial code survives the query string.
            urlSearch = urlSearch.replace("+", "%2B");
            OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(urlSearch)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", pref.getString("uid", ""))
                    .addHeader("appId", pref.getString("appId", ""))
                    .addHeader("Accept-Encoding", " compress, gzip")
                    .get()
                    .build();

            Response httpResponse = null;
            try {
                httpResponse = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpResponse != null) {
                if (httpResponse.code() == 200) {
                    try {
                        String contentEncoding = httpResponse.header("Content-Encoding");
                        String result;
                        if (contentEncoding != null && contentEncoding.equals("gzip"))
                            result = UtilsFunctions.convertInputStreamToString(new GZIPInputStream(httpResponse.body().byteStream()));
                        else
                            result = httpResponse.body().string();
                        JSONObject responseObj = new JSONObject(result);
                        FetchDataBusiness dataBusiness = null;
                        if (!responseObj.isNull("bInfo")) {
                            JSONArray jsonArray = responseObj.getJSONArray("bInfo");

                            for (int p = 0; p < jsonArray.length(); p++) {
                                // A one-element array, one per business, lets the UI-thread
                                // Runnables below swap in the already-listed entry and then add
                                // its new locations to it, in posting order. It starts as an
                                // empty FetchDataBusiness, which a new business never shows.
                                final FetchDataBusiness[] preExcap = {new FetchDataBusiness()};
                                JSONObject obj = jsonArray.getJSONObject(p);
                                String bServerId = obj.optString("bid");
                                if (bServerId != null && !bServerId.isEmpty()) {
                                    mydb.insertPhotoDownload(bServerId, 1);
                                }
                                String bName = obj.optString("name");
                                int category = obj.optInt("category");
                                int subCategory = obj.optInt("subCategory");

                                // Subcategory ids are mapped to names as in httpSrchBusiness.
                                JSONArray subCatIdsArray = obj.optJSONArray("subCategoryIds");

                                dataBusiness = new FetchDataBusiness();
                                dataBusiness.setBussCat(category);
                                dataBusiness.setBussSubCat(subCategory);
                                dataBusiness.setBussName(bName);
                                dataBusiness.setBussServerId(bServerId);
                                for (int subCat = 0; subCat < subCatIdsArray.length(); subCat++) {
                                    int scId = subCatIdsArray.getInt(subCat);
                                    if (ConstantProvider.subCategoryMap.containsKey(scId)) {
                                        String scName = ConstantProvider.subCategoryMap.get(scId);
                                        FetchDataSubCategory dataSubCategory =
                                                new FetchDataSubCategory(scId, scName, 0, 0, 0);
                                        dataBusiness.getScIdMap().put(scId, dataSubCategory);
                                    }
                                }

                                // lInfo is required; a missing array throws and ends parsing in
                                // the catch below.
                                JSONArray locArray = obj.getJSONArray("lInfo");

                                // A new business is marked as listed on this thread and appended
                                // on the UI thread.
                                if (!ConstantProvider.bidSearchSet.contains(bServerId)) {
                                    if (dataBusiness != null) {
                                        if (dataBusiness != null) {
                                            ConstantProvider.bidSearchSet.add(bServerId);
                                            if (getActivity() != null) {
                                                final FetchDataBusiness finalBusiness = dataBusiness;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ApplicationLoader.editSharedBoolen("searchDataFound", true);
                                                        try {
                                                            webBusiness.add(finalBusiness);
                                                        } catch (Exception ignored) {
                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    }
                                } else {
                                    // For a business that is already listed and has several
                                    // locations, the UI thread looks up the listed entry by its
                                    // position in a copy of bidSearchSet and puts it in
                                    // preExcap[0], before the address adds posted below run.
                                    if (locArray.length() > 1) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        ArrayList<String> arrayList = new ArrayList<String>(ConstantProvider.bidSearchSet);

                                                        int pos = arrayList.indexOf(bServerId);
                                                        if (webBusiness.size() > 0 && pos <= webBusiness.size() - 1) {
                                                            preExcap[0] = webBusiness.get(pos);
                                                        }
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                                // Each location is added to dataBusiness, but only locations not
                                // yet listed are also posted for the listed entry.
                                for (int loc = 0; loc < locArray.length(); loc++) {
                                    JSONObject locObj = locArray.getJSONObject(loc);
                                    String locServerId = locObj.optString("lid");
                                    String city = locObj.optString("city");
                                    String country = locObj.optString("country");
                                    String bAdd = locObj.optString("address");
                                    String state = locObj.optString("state");
                                    String web = locObj.optString("web");
                                    String pincode = locObj.optString("pincodeStr");
                                    // rating is required, as in httpSrchBusiness.
                                    double rating = locObj.getDouble("rating");

                                    double lat = 0.0, longi = 0.0;
                                    if (!locObj.isNull("latitude")) {
                                        lat = locObj.optDouble("latitude");
                                    }
                                    if (!locObj.isNull("longitude")) {
                                        longi = locObj.optDouble("longitude");
                                    }
                                    FetchDataAddress addressObj = new FetchDataAddress();
                                    addressObj.setBussLat(String.valueOf(lat));
                                    addressObj.setBussLong(String.valueOf(longi));
                                    addressObj.setCity(city);
                                    addressObj.setState(state);
                                    addressObj.setBussAdd(bAdd);
                                    addressObj.setRating(String.valueOf(rating));
                                    addressObj.setPincode(pincode);
                                    addressObj.setBussWebsite(web);
                                    addressObj.setCountry(country);
                                    addressObj.setLocationServerid(locServerId);


                                    if (!ConstantProvider.lidsSearchSet.contains(locServerId)) {
                                        ConstantProvider.lidsSearchSet.add(locServerId);
                                        final FetchDataAddress newAddress = addressObj;
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    preExcap[0].arrBussAddrs.add(newAddress);
                                                }
                                            });
                                        }
                                    }

                                    dataBusiness.arrBussAddrs.add(addressObj);

                                    // Here phoneInfo and emailInfo are required, unlike in
                                    // httpSrchBusiness: a missing array throws JSONException and
                                    // the rest of the answer is dropped in the catch. Phone
                                    // entries here also keep their country code.
                                    JSONArray phoneArray = locObj.getJSONArray("phoneInfo");
                                    for (int phn = 0; phn < phoneArray.length(); phn++) {
                                        JSONObject phObj = phoneArray.getJSONObject(phn);

                                        String phone = phObj.optString("phone");
                                        String countryCode = phObj.optString("countryCode");
                                        boolean phoneVerified = phObj.optBoolean("phoneVerified");
                                        int isPhoneVerified = 0;
                                        if (phoneVerified)
                                            isPhoneVerified = 1;

                                        FetchDataBussPhone fetchDataBussPhone = new FetchDataBussPhone();
                                        fetchDataBussPhone.setBussPhn(phone);
                                        fetchDataBussPhone.setBussPhnVerified(isPhoneVerified);
                                        fetchDataBussPhone.setBussCC(countryCode);
                                        addressObj.arrBussPhn.add(fetchDataBussPhone);

                                    }
                                    JSONArray emailArray = locObj.getJSONArray("emailInfo");
                                    for (int emils = 0; emils < emailArray.length(); emils++) {
                                        JSONObject emailObj = emailArray.getJSONObject(emils);
                                        String email = emailObj.optString("email");
                                        boolean emailVerified = emailObj.optBoolean("emailVerified");
                                        int isEmailVerified = 0;
                                        if (emailVerified)
                                            isEmailVerified = 1;

                                        FetchDataBussWebsite fetchDataBussWebsite = new FetchDataBussWebsite();
                                        fetchDataBussWebsite.setBussWeb(email);
                                        fetchDataBussWebsite.setBussWebVerified(isEmailVerified);
                                        addressObj.arrBussWeb.add(fetchDataBussWebsite);
                                    }
                                    // Hours are grouped as in httpSrchBusiness.
                                    if (!locObj.isNull("timeInfo")) {
                                        Map<Integer, FetchDataWorkingHours> workingHoursMap = new HashMap<>();
                                        Map<Long, FetchDataWorkingHours> specialHoursMap = new HashMap<>();

                                        JSONArray timeArray = locObj.getJSONArray("timeInfo");
                                        for (int times = 0; times < timeArray.length(); times++) {
                                            JSONObject timeObj = timeArray.getJSONObject(times);
                                            int dayType = timeObj.optInt("dayType");
                                            long specialDay = timeObj.optLong("specialDay");
                                            long openTime = timeObj.getLong("openTime");
                                            long closeTime = timeObj.getLong("closeTime");
                                            int isOpen = timeObj.getInt("isOpen");

                                            if (specialDay != 0) {
                                                if (!specialHoursMap.containsKey(specialDay)) {
                                                    FetchDataWorkingHours dataWorkingHours = new FetchDataWorkingHours();
                                                    dataWorkingHours.setSpecialDay(specialDay);
                                                    dataWorkingHours.setIsOpen(isOpen);
                                                    dataWorkingHours.setDayType(dayType);
                                                    dataWorkingHours.openTime.add(openTime);
                                                    dataWorkingHours.clsTime.add(closeTime);
                                                    addressObj.arrBussSpclHrs.add(dataWorkingHours);
                                                    specialHoursMap.put(specialDay, dataWorkingHours);
                                                } else {
                                                    FetchDataWorkingHours dataWorkingHours = specialHoursMap.get(specialDay);
                                                    dataWorkingHours.openTime.add(openTime);
                                                    dataWorkingHours.clsTime.add(closeTime);
                                                }

                                            } else {
                                                if (!workingHoursMap.containsKey(dayType)) {
                                                    FetchDataWorkingHours dataWorkingHours = new FetchDataWorkingHours();
                                                    dataWorkingHours.setSpecialDay(specialDay);
                                                    dataWorkingHours.setIsOpen(isOpen);
                                                    dataWorkingHours.setDayType(dayType);
                                                    dataWorkingHours.openTime.add(openTime);
                                                    dataWorkingHours.clsTime.add(closeTime);
                                                    addressObj.arrBussHrs.add(dataWorkingHours);
                                                    workingHoursMap.put(dayType, dataWorkingHours);
                                                } else {
                                                    FetchDataWorkingHours dataWorkingHours = workingHoursMap.get(dayType);
                                                    dataWorkingHours.openTime.add(openTime);
                                                    dataWorkingHours.clsTime.add(closeTime);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Refreshes or creates the adapter after all the posted adds.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (businessSearchAdapter != null)
                                            businessSearchAdapter.notifyDataSetChanged();
                                        else {
                                            businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
                                            list.setAdapter(businessSearchAdapter);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                        if (httpResponse != null)
                            httpResponse.close();

                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                        Log.i("result exception", e.getMessage());
                    }
                }
                // Closes any received response, including non-200 answers.
                httpResponse.close();

            }
        }

        /**
         * Finds locally saved businesses with the given phone number and lists each one once,
         * using the objects that getBusinessData cached in ConstantProvider.bussinessMap; ids that
         * were never cached there are skipped. The location ids of each found business are marked
         * as listed, so the server answer does not add them again.
         */
        private void searchBusinessByPhone(String enterNo, DBHelper mydb) {
            Cursor b_ID = mydb.getBussIdByphone(enterNo);
            while (b_ID.moveToNext()) {
                int _id = b_ID.getInt(b_ID.getColumnIndex("b_id"));
                if (ConstantProvider.bussinessMap.containsKey(_id)) {
                    // ConstantProvider.bussData ends up pointing at the last business found in
                    // bussinessMap.
                    ConstantProvider.bussData = ConstantProvider.bussinessMap.get(_id);
                    if (ConstantProvider.bussData != null) {
                        if (!ConstantProvider.bidSearchSet.contains(ConstantProvider.bussData.getBussServerId())) {
                            ConstantProvider.bidSearchSet.add(ConstantProvider.bussData.getBussServerId());
                            if (getActivity() != null) {
                                final FetchDataBusiness matched = ConstantProvider.bussData;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webBusiness.add(matched);
                                    }
                                });
                            }
                        }
                    }
                    // The business's locations are marked as listed even when the business itself
                    // was already listed.
                    for (int p = 0; p < ConstantProvider.bussData.arrBussAddrs.size(); p++) {
                        if (!ConstantProvider.lidsSearchSet.contains(ConstantProvider.bussData.arrBussAddrs.get(p).getLocationServerid()))
                            ConstantProvider.lidsSearchSet.add(ConstantProvider.bussData.arrBussAddrs.get(p).getLocationServerid());
                    }
                }
            }
            b_ID.close();
        }

        /**
         * Same set-up as the people tab: the list, footer, lists, database and preferences are
         * ready before businessFragment is published, so callers that find the field non-null can
         * use them. Without an attached activity the bare layout is returned.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.search_list_view, container, false);
            if (getActivity() == null) {
                return view;
            }
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater1 == null) {
                return view;
            }
            list = (ListView) view.findViewById(R.id.list);
            list.requestLayout();
            noDataStrBusiness = (TextView) view.findViewById(R.id.noDataStrBusi);
            footer = inflater1.inflate(R.layout.progress_bar_view, null, false);

            googlePoweredImg = (RelativeLayout) view.findViewById(R.id.googlePoweredImg);
            webBusiness = new ArrayList<>();
            webBusinessTemp = new ArrayList<>();
            businessFragment = this;
            mydb = DBHelper.getInstance(getActivity());
            pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);


            if (searchFragActivity != null) {
                searchFragActivity.rl_nodata.setVisibility(View.VISIBLE);
            }
            // Clicks on the footer give positions past the list and are ignored.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    if (searchFragActivity != null) {
                        searchFragActivity.showSearch();
                    }
                    try {
                        Intent in;
                        Cursor cursor;

                        if (position < webBusiness.size()) {
                            FetchDataBusiness data = webBusiness.get(position);

                            if (data == null) return;
                            // Local and server businesses set the category context in
                            // ConstantProvider before the details open; Google places skip this
                            // step.
                            if (!data.isGoogle()) {
                                // The category id is kept only when the local database knows it;
                                // otherwise 0 is stored.
                                cursor = mydb.getBussCatNameByCatId(data.getBussCat());
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    ConstantProvider.cId = data.getBussCat();
                                } else {
                                    ConstantProvider.cId = 0;
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                                // The subcategory id and name are handled the same way. An unknown
                                // subcategory also clears ConstantProvider.scIdMap, which drops
                                // the subcategory filter that httpSrchBusiness sends.
                                cursor = mydb.getBussSubCatNameByCatId(data.getBussSubCat());
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    ConstantProvider.scId = data.getBussSubCat();
                                    ConstantProvider.scName = cursor.getString(cursor.getColumnIndex("sc_name"));
                                } else {
                                    ConstantProvider.scName = "";
                                    ConstantProvider.scId = 0;
                                    ConstantProvider.scIdMap.clear();
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }


                                // A non-zero local id: several locations open the location list
                                // with the business in ConstantProvider.bussData, and a single
                                // location opens its details by local ids.
                                if (data.getBussId() != 0) {
                                    if (data.arrBussAddrs.size() > 1) {
                                        ConstantProvider.bussData = data;
                                        in = new Intent(getActivity(), BusinessListLocationActivity.class);
                                        in.putExtra("editShow", false);
                                        in.putExtra("comeFrom", true);
                                        startActivity(in);
                                    } else {
                                        in = new Intent(getActivity(), BusinessDetailsActivity.class);
                                        in.putExtra("isBuss", true);
                                        in.putExtra("comeFrom", true);
                                        in.putExtra("business", data.getBussId());
                                        in.putExtra("busLocationId", data.arrBussAddrs.get(0).getLid());
                                        startActivity(in);
                                    }
                                } else {
                                    // A server result without a local id: several locations open
                                    // the location list with isFlag. A single location opens its
                                    // details by local ids when the database has that location,
                                    // otherwise with isFlag and the object in bussData. A result
                                    // without locations opens nothing.
                                    if (data.arrBussAddrs.size() > 1) {
                                        ConstantProvider.bussData = data;
                                        in = new Intent(getActivity(), BusinessListLocationActivity.class);
                                        in.putExtra("isFlag", true);
                                        in.putExtra("editShow", false);
                                        in.putExtra("comeFrom", true);
                                        startActivity(in);
                                    } else if (data != null && data.arrBussAddrs != null && data.arrBussAddrs.size() == 1) {
                                        in = new Intent(getActivity(), BusinessDetailsActivity.class);
                                        in.putExtra("position", 0);
                                        in.putExtra("comeFrom", true);
                                        if (!mydb.getBusinessesLocationByServer(data.arrBussAddrs.get(0).getLocationServerid())) {
                                            in.putExtra("isFlag", true);
                                            ConstantProvider.bussData = data;

                                        } else {
                                            in.putExtra("business", mydb.getBusinessesId(data.getBussServerId()));
                                            in.putExtra("busLocationId", mydb.getBusinessesLocationLid(data.arrBussAddrs.get(0).getLocationServerid()));
                                            in.putExtra("isBuss", true);
                                        }
                                        startActivity(in);
                                    }
                                }


                            } else {
                                // Google places pass the object through bussData and open the
                                // details by placeId.
                                ConstantProvider.bussData = data;

                                in = new Intent(getActivity(), BusinessDetailsActivity.class);
                                in.putExtra("isGoogle", true);
                                in.putExtra("placeId", data.getPlaceId());
                                startActivity(in);
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    try {
                        if (businessSearchAdapter != null) {
                            // Focus is cleared as soon as the user starts dragging the list.
                            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                                if (getActivity() != null) {
                                    View currentFocus = getActivity().getCurrentFocus();
                                    if (currentFocus != null) {
                                        currentFocus.clearFocus();
                                    }
                                }
                            }
                            // Same end-of-list test as in the people tab. At the end of the list,
                            // googlePoweredImg appears only after the last Google page of a search
                            // that had Google results.
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                    && (list.getLastVisiblePosition() - list.getHeaderViewsCount() -
                                    list.getFooterViewsCount()) >= (businessSearchAdapter.getCount() - 1)) {
                                if (googlelastApi && googleDtaPresent)
                                    googlePoweredImg.setVisibility(View.VISIBLE);
                                else
                                    googlePoweredImg.setVisibility(View.GONE);

                                // A next page is requested for non-numeric queries while no server
                                // request is running; ApiAgain itself decides between the server
                                // and Google.
                                if (!runningSearchApi) {
                                    if (searchFragActivity != null) {
                                        String searchText = searchFragActivity.et_srch.getText().toString().trim();
                                        if (searchText != null && !searchText.isEmpty() && !searchText.matches("[0-9]+")) {
                                            String uid = pref.getString("uid", "");
                                            if (uid != null && !uid.isEmpty()) {
                                                apiAgainTask = new ApiAgain(searchText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        }
                                    }
                                }
                            } else {
                                googlePoweredImg.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {


                }
            });
            return view;
        }

		/**
		 * Redraws the list from webBusiness when the fragment resumes.
		 */
		@Override
		public void onResume() {
			super.onResume();
			doBindService();
			try {
				if (businessSearchAdapter != null) businessSearchAdapter.notifyDataSetChanged();
			} catch (Exception ignored) {
			}
		}

		@Override
		public void onStop() {
			super.onStop();
		}


		/**
		 * Runs one business search on a pool thread and finishes on the UI thread with the footer,
		 * the rate dialog and the photo download step.
		 */
		private class GetBusiness extends AsyncTask<String, Void, String> {
			/**
			 * For number searches it may be rewritten to the normalised number.
			 */
			String searchTerm;
			/**
			 * The stored search dial code from apiCallForBusiness.
			 */
			final String searchUser;

			private GetBusiness(String searchTerm, String searchUser) {
				this.searchTerm = searchTerm;
				this.searchUser = searchUser;
			}

			/**
			 * A digits-only term gets a local phone match, the adapter, then the server phone
			 * lookup. Any other term gets the local name matches, which replace webBusiness, then
			 * the server name search, then the first Google page when a location is stored. Both
			 * paths end by showing the no-result text if nothing was listed.
			 */
			protected String searchBusiness(String... params) {
				// Cleared at the start; each listed server result sets it back to true for the
				// rate dialog in onSearchFinished.
				ApplicationLoader.editSharedBoolen("searchDataFound", false);

				if (searchTerm.matches("[0-9]+")) {
					String checkPlus = searchTerm.charAt(0) + "";

					if (checkPlus.compareTo("+") != 0) {
						searchTerm = ApplicationLoader.validationcodeSearch(searchTerm);
					}

					// Area code from the normalised number, passed to httpSrchNumberForBusiness.
					String areaCode = SearchNumber.getAreaCode(searchTerm);

					// Local matches go first, so the server's copies of the same businesses are
					// recognised as already listed.
					searchBusinessByPhone(searchTerm, mydb);
					if (getActivity() != null) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try {
									if (businessSearchAdapter != null) {
										// if exist, we'll reset data
										businessSearchAdapter.notifyDataSetChanged();
									} else {
										businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
										list.setAdapter(businessSearchAdapter);
									}
								} catch (Exception ignored) {
								}
							}
						});
					}
					httpSrchNumberForBusiness(searchTerm, searchUser, pref, areaCode);
					if (getActivity() == null)
						return null;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (webBusiness.size() == 0) {
								String temp = getString(R.string.noBusinessFoundMsg);
								temp = temp.replace("#username#", searchTerm);
								noDataStrBusiness.setText(temp);
								noDataStrBusiness.setVisibility(View.VISIBLE);
							} else {
								if (searchFragActivity != null && !searchFragActivity.isShownAd) {
								}
								noDataStrBusiness.setVisibility(View.GONE);
							}
						}
					});

				} else {
					// Replaces the list with the local matches; apiCallForBusiness dropped the
					// adapter, so the runnable below builds a new one over this list.
					webBusiness = getBusinessData(searchTerm.trim(), searchUser);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try {
									if (businessSearchAdapter != null) {
										// if exist, we'll reset data
										businessSearchAdapter.notifyDataSetChanged();
									} else {
										businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
										list.setAdapter(businessSearchAdapter);
									}
								} catch (Exception ignored) {
								}
							}
						});
					}
					String latitude = pref.getString("searchLatitude", "0");
					String longitude = pref.getString("searchLongitude", "0");
					String countryCode = pref.getString("searchCountryCode", "");
					if (latitude.isEmpty()) {
						latitude = "0";
					}
					if (longitude.isEmpty()) {
						longitude = "0";
					}
					// Missing coordinates read as "0", which httpSrchBusiness treats as no
					// location.
					httpSrchBusiness(Double.valueOf(latitude), Double.valueOf(longitude), searchTerm.trim(), countryCode, pref);
					// Google is asked only when both stored coordinates are present and neither is
					// "0" or "0.0". Server results come first, so the Google places stay staged
					// unless the server answer has already ended paging.
					if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty() && !latitude.equals("0") && !latitude.equals("0.0") && !longitude.equals("0") && !longitude.equals("0.0")) {
						getDataFromGoogle(Double.valueOf(latitude), Double.valueOf(longitude), searchTerm.trim());
					}
					if (getActivity() == null)
						return null;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (webBusiness.size() == 0) {
								String temp = getString(R.string.noBusinessFoundMsg);
								temp = temp.replace("#username#", searchTerm);
								noDataStrBusiness.setText(temp);
								noDataStrBusiness.setVisibility(View.VISIBLE);
							} else {
								if (searchFragActivity != null && !searchFragActivity.isShownAd) {
								}
								noDataStrBusiness.setVisibility(View.GONE);
							}
						}
					});
				}

				return null;
			}

			/**
			 * Runs on the UI thread. The footer is kept while server pages or a Google token
			 * remain, for example when server results are complete but a token is stored, so
			 * scrolling can still fetch the next Google page.
			 * ConstantProvider.downloadPhotoBusinessStart is set before
			 * MainActivity.downloadPhotoBusines runs.
			 */
			@TargetApi(9)
			protected void onSearchFinished(String result) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								list.removeFooterView(footer);
								if (dataCompleteBusiness && (next_page_token == null || next_page_token.isEmpty())) {
									// Don't add footer
								} else if (list.getFooterViewsCount() == 0) {
									list.addFooterView(footer);
								}

								// Show rateUs
								if (pref.getBoolean("searchDataFound", true) && !pref.getBoolean("allDismiss", false)) {
									RateUsClass.showRateDialog(getActivity(), getString(R.string.rate_message_search));
								}

							} catch (Exception ignored) {
							}
						}
					});
				}

				ConstantProvider.downloadPhotoBusinessStart.set(true);
				MainActivity.downloadPhotoBusines(false);
			}

			@Override
			protected String doInBackground(String... strings) {
				return searchBusiness(strings);
			}

			@TargetApi(9)
			@Override
			protected void onPostExecute(String aVoid) {
				onSearchFinished(aVoid);
			}
		}

		/**
		 * Fetches the next page on a pool thread. Trace: the first server page had 50 businesses,
		 * so dataCompleteBusiness is false and this call asks the server for page two. If that
		 * page has 12, the flag turns true during the same call and, with a Google token stored,
		 * apiAgain then appends the next Google page as well.
		 */
		private class ApiAgain extends AsyncTask<String, Void, String> {
			final String searchTerm;

			private ApiAgain(String searchTerm) {
				this.searchTerm = searchTerm;
			}

			/**
			 * Reads the stored coordinates and dial code the same way GetBusiness does.
			 */
			protected String fetchNextPage(String... params) {
				String latitude = pref.getString("searchLatitude", "0");
				String longitude = pref.getString("searchLongitude", "0");
				String countryCode = pref.getString("searchCountryCode", "");

				if (latitude.isEmpty()) {
					latitude = "0";
				}
				if (longitude.isEmpty()) {
					longitude = "0";
				}
				// Server pages come first.
				if (!dataCompleteBusiness) {
					httpSrchBusiness(Double.valueOf(latitude), Double.valueOf(longitude), searchTerm.trim(), countryCode, pref);
				}
				// Google pages are fetched only after the server results are complete.
				if (dataCompleteBusiness) {
					if (next_page_token != null && !next_page_token.isEmpty())
						apiAgain();
				}
				return null;
			}

			/**
			 * Same footer rule and photo-download step as onSearchFinished, without the rate
			 * dialog.
			 */
			@TargetApi(9)
			protected void onNextPageFinished(String result) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								list.removeFooterView(footer);
								if (dataCompleteBusiness && (next_page_token == null || next_page_token.isEmpty())) {
									// Don't add footer
								} else {
									list.addFooterView(footer);
								}

							} catch (Exception ignored) {
							}
						}
					});
				}

				ConstantProvider.downloadPhotoBusinessStart.set(true);
				MainActivity.downloadPhotoBusines(false);
			}

			@Override
			protected String doInBackground(String... strings) {
				return fetchNextPage(strings);
			}

			@TargetApi(9)
			@Override
			protected void onPostExecute(String aVoid) {
				onNextPageFinished(aVoid);
			}
		}



		
		/**
		 * Callback from ServiceCallBackSearchFragment that redraws the list on the UI thread; it
		 * does nothing before the adapter exists.
		 */
		@Override
		public void refreshImage() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (businessSearchAdapter != null) {
								businessSearchAdapter.notifyDataSetChanged();
							}
						} catch (Exception ignored) {
						}
					}
				});
			}
		}
    }


    /**
     * Prepares location on a pool thread. If Play services are usable it builds the client and the
     * location request, then waits 2 s, connects the client and calls checkPlayServices again.
     * onCreate starts it, and onActivityResult starts it again after a successful Play services
     * resolution.
     */
    private class GETLOCATION extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Also shows the Play services error dialog when one is needed.
            if (checkPlayServices()) {

                // Building the GoogleApi client
                buildGoogleApiClient();

                createLocationRequest();
            }

            try {
                // Pauses this pool thread for 2 s before connecting.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // connect() returns at once; onConnected follows when the connection is made.
            if (googleApiClient != null) {
                googleApiClient.connect();
            }

            // Starts a waiting lookup if the client happens to be connected already; otherwise
            // onConnected does.
            checkPlayServices();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
