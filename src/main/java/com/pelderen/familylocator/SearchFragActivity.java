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
import android.view.View;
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

public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private LocationRequest mLocationRequest;
	private Location mLastLocation;
	private GoogleApiClient googleApiClient;
	private final boolean mRequestingLocationUpdates = false;
	private final int REQUEST_CODE_ASK_LOCATION = 1005;
	private AsyncTask<Void, Void, Void> getLocationTask, getDisplayTask;
	
	private static AsyncTask<String, Void, String> getBusinessTask;
	private static AsyncTask<String, Void, String> getPeopleTask;
	private static AsyncTask<String, Void, String> apiAgainTask;
	
	private TabLayout tabLayout;
	
	private ProgressBar locationPro;
	private ImageView imageMap;
	private TextView nameToolbar, statusToolbar, codeCountryCode;
	private ImageView iv_locationImg,cancel;
	
	private RelativeLayout search_bottom;
	private EditText et_srch;
	private RelativeLayout rl_nodata;
	
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
	private int counter = 0;
	private boolean isSearch = false;
	
	private String searchValue = "";
	
	private SharedPreferences pref;
	
	private boolean buttonClick = false;
	private boolean isNotification;
	private boolean isShownAd;

	/**
	 * Fragments and titles live in parallel lists. addFrag keeps their indices aligned, and
	 * positions must be below getCount().
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		private ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		private void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	/**
	 * Returns the static instance and creates one with new only when none is set.
	 */
	public static SearchFragActivity getInstance() {
		if (searchFragActivity == null) {
			synchronized (SearchFragActivity.class) {
				if (searchFragActivity == null) {
					searchFragActivity = new SearchFragActivity();
				}
			}
		}
		return searchFragActivity;
	}
	
	private void searchBottom() {
		String searchText = et_srch.getText().toString().trim();
		
		// Input shorter than two characters after trimming is ignored with no feedback.
		if (searchText.length() >= 2) {
			tabLayout.setVisibility(View.VISIBLE);
			ApplicationLoader.editSharedBoolen("searchFirst", true);
			// Each fragment's static reference is null until that fragment exists. A missing tab
			// is skipped.
			if (PeopleFragment.peopleFragment != null) {
				PeopleFragment.peopleFragment.apiCallForPeople(searchText);
				
			}
			if (BusinessFragment.businessFragment != null) {
				
				BusinessFragment.businessFragment.apiCallForBusiness(searchText);
				
			}
		}
	}

	private void clickSearchButton() {
		// A status text equal to the selectLocation string means no location is set yet, so the
		// user is asked before searching.
		if (statusToolbar.getText().toString().equals(getString(R.string.selectLocation))) {
			popupForLocation(this, getString(R.string.doYouWantToSearch));
			return;
		}
		String searchText = et_srch.getText().toString().trim();
		// No search runs when the text equals searchValue.
		if (searchValue.compareTo(searchText) != 0) searchBottom();
	}
	
	private void setupViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFrag(new BusinessFragment(), getString(R.string.business));
		adapter.addFrag(new PeopleFragment(), getString(R.string.people));
		viewPager.setAdapter(adapter);
		// Keeps both tab fragments alive while either is shown, so their static references stay
		// set.
		viewPager.setOffscreenPageLimit(2);
	}
	
	private void showSearch() {
		search_bottom.setVisibility(View.GONE);
		// A rotation of 90 marks the idle state and -90 marks an active lookup. Other methods set
		// these values in pairs with the progress bar.
		iv_locationImg.setRotation(90);
	}
	
	private static SearchFragActivity searchFragActivity;
	
	/**
	 * The lookup tasks are static, shared across instances. Each is cancelled with interruption
	 * and cleared so it cannot be cancelled twice.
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
	 * Runs location start and lookup off the UI thread. displayLocation posts its own UI changes.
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
			// connect() is asynchronous, so the settings check below runs only if the client was
			// already connected before this call.
			googleApiClient.connect();
			LocationRequest locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			locationRequest.setInterval(30 * 1000);
			locationRequest.setFastestInterval(5 * 1000);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
			builder.setAlwaysShow(true);
			
			if (googleApiClient != null && googleApiClient.isConnected()) {
				LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
						.setResultCallback(new ResultCallback<LocationSettingsResult>() {
					@Override
					public void onResult(@NonNull LocationSettingsResult result) {
						final Status status = result.getStatus();
						switch (status.getStatusCode()) {
							case LocationSettingsStatusCodes.SUCCESS:
								break;
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								try {
									// The result of the settings dialog arrives in
									// onActivityResult with request code 1300.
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
		// When services are missing, the error dialog shows only for user-recoverable errors, and
		// false is returned without starting a lookup.
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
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
		// The lookup task starts only when location services are on, the client is connected, a
		// search asked for a location, and the device is online. True is returned either way.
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

			if (ConnectionDetector.isOnline()) {
                getDisplayTask = new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		}
		
		return true;
	}

	/**
	 * Creating google api client object
	 * */
	private synchronized void buildGoogleApiClient() {
		// Built once and reused. This activity receives the connection callbacks.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}
	
	/**
	 * Creating location request object
	 * */
	private void createLocationRequest() {
		// Created once: about 3 s between updates, 1 s at the fastest, and only after a move of 10
		// m or more.
		if (mLocationRequest == null) {
			mLocationRequest = new LocationRequest();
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
		// Gives up after ten attempts without a fix. The counter grows once per pass below, and
		// the else branch at the end calls this method again. The reset is posted to the UI thread
		// because this method runs on a pool thread from MyAsyncTask.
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
		
		if (googleApiClient != null && googleApiClient.isConnected()) {
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		}

		// The last location is refreshed even when no search button was pressed, but only a
		// button-driven request goes on to geocode and store it.
		if (!buttonClick) return;
		
		counter++;

		if (mLastLocation != null) {
			double latitude = mLastLocation.getLatitude();
			double longitude = mLastLocation.getLongitude();
			Geocoder geocoder = null;
			String completeAddress = "";
			String countryCode = "";
			String shortCountryName = "";
			
			geocoder = new Geocoder(this, Locale.getDefault());
			if (geocoder != null) {
				try {
					// Geocoder lookup blocks on the network, so it must stay off the UI thread. An
					// IOException returns before the coordinates are stored, the counter is reset
					// and updates are stopped.
					List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
					if (addresses != null && addresses.size() > 0) {
						final String localityName = addresses.get(0).getSubLocality();
						String cityName = addresses.get(0).getLocality();
						String city = addresses.get(0).getAdminArea();
						String knownName = addresses.get(0).getFeatureName();
						shortCountryName = addresses.get(0).getCountryCode();
						String country = addresses.get(0).getCountryName();
						
						if (ConstantProvider.countryMapCode.containsKey(shortCountryName)) {
							countryCode = "+" + ConstantProvider.countryMapCode.get(shortCountryName).getcode();
						}
						
						// Fallback when locality or city is missing: the admin area is used, or
						// the feature name if that is empty too. cityName takes that value only
						// when the feature name is non-empty, otherwise the country name.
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
						
						// "Downtown" with "Springfield" gives "Downtown, Springfield". With no
						// locality, the result is just "Springfield".
						if (localityName != null && !localityName.isEmpty() && cityName != null && !cityName.isEmpty()) {
							completeAddress = localityName + ", " + cityName;
						} else if (cityName != null && !cityName.isEmpty()) {
							completeAddress = cityName;
						}
						
						// latestLocation keeps its old value when no address text was built. The
						// other keys are always written, even with null or empty values.
						if (completeAddress != null && !completeAddress.isEmpty()) ApplicationLoader.editSharedString("latestLocation", completeAddress);
						ApplicationLoader.editSharedString("searchCountryCode", countryCode);
						ApplicationLoader.editSharedString("searchShortCountryName", shortCountryName);
						ApplicationLoader.editSharedString("searchCity", cityName);
						ApplicationLoader.editSharedString("searchLocality", localityName);
						
						final String finalPlacesCity = cityName;
						// These are read back from pref, not taken from the locals, so they match
						// only when pref is the store that editSharedString writes to.
						final String finalShortCountryName = pref.getString("searchShortCountryName", "");
						final String finalCountryCode = pref.getString("searchCountryCode", "");
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (localityName != null && !localityName.isEmpty() && finalPlacesCity != null && !finalPlacesCity.isEmpty()) {
									nameToolbar.setText(getString(R.string.currentlySerachIn).toUpperCase());
									// With country code "+1" and short name "US", this shows
									// "Downtown, Springfield (+1 US)".
									statusToolbar.setText(localityName + ", " + finalPlacesCity + " (" + finalCountryCode + " " + finalShortCountryName + ")");
								} else if (finalPlacesCity != null && !finalPlacesCity.isEmpty()) {
									nameToolbar.setText(getString(R.string.currentlySerachIn).toUpperCase());
									statusToolbar.setText(finalPlacesCity + " (" + finalCountryCode + " " + finalShortCountryName + ")");
								}
								codeCountryCode.setText(finalShortCountryName + " (" + finalCountryCode + ")");
								
								// A search held back while waiting for a location runs here once,
								// and the flag is cleared so a later fix does not repeat it.
								if (isSearch) {
									isSearch = false;
									String searchText = et_srch.getText().toString().trim();
									if (searchValue.compareTo(searchText) != 0) searchBottom();
								}
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			
			counter = 0;
			ApplicationLoader.editSharedString("searchLatitude", String.valueOf(latitude));
			ApplicationLoader.editSharedString("searchLongitude", String.valueOf(longitude));
			stopLocationUpdates();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_locationImg.setRotation(90);
					search_bottom.setVisibility(View.GONE);
					locationPro.setVisibility(View.GONE);
					imageMap.setVisibility(View.VISIBLE);
					buttonClick = false;
				}
			});
		} else {
			if (buttonClick) {
				startLocationUpdates();
				displayLocation();
			}
		}
	}
	
	private Dialog alertDialog1;
	
	/**
	 * Yes: on Android M and above, permission is requested first, and the reply arrives with
	 * REQUEST_CODE_ASK_LOCATION. Once granted, or on older versions, the search waits for a
	 * location. If location services are off, the user is asked to enable them. No: the search
	 * runs at once without a new location.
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
					// alertDialog1 is shared by both popups and always holds the most recently
					// created dialog.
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
			
			alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog1.dismiss();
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
	
	private void popupForLocationFirstTime(Context context, String msg) {
		if (context == null) return;
		
		try {
			final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAppDialog);

			// The message is parsed as HTML. "No thanks" only closes the dialog and starts no
			// search.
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
		// Returns silently without permission, without a connected client, or before
		// createLocationRequest has set mLocationRequest.
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
				(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		if (googleApiClient == null) return;
		
		boolean isConnected = googleApiClient.isConnected();
		if (!isConnected) return;
		
		// Pool threads have no Looper, and requestLocationUpdates with a listener needs one on the
		// calling thread. Looper.prepare throws if called twice on the same thread, hence the
		// check.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		if (googleApiClient != null && googleApiClient.isConnected() && mLocationRequest != null) {
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this);
		}
	}
	
	/**
	 * Stopping location updates
	 */
	private void stopLocationUpdates() {
		if (googleApiClient == null) return;
		
		boolean isConnected = googleApiClient.isConnected();
		if (!isConnected) return;
		
		// Updates are removed only through a connected client. Otherwise this is a no-op.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}
	
}
