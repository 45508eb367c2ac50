/*
 * Runs the business phone screen, which works in one of two modes picked by the "isAddPhone"
 * extra. In add-phone mode, the user types a new number for a business location. EditBusinessApi
 * posts it to "business/update", saves it in the local database and in the location's in-memory
 * phone list, and then either asks the server to send an OTP through makeHttpRequest or, if the
 * number counts as already verified, goes back to EditBusinessLocationActivity. In OTP mode, or
 * once an OTP has been requested, a six-character code typed into the PIN field or filled in by
 * the "OTP" broadcast is sent by GetVerify to "business/verify/phone"; success marks the phone
 * verified in the database and in memory. The background tasks share the pDialog field, and the
 * MyCount timer keeps the resend button disabled until its seconds value reaches 1.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import enums.ContactColor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;
import utils.Validation;

/**
 * Data for the screen comes from the intent extras and from the caches in ConstantProvider; every
 * network call runs on AsyncTask.THREAD_POOL_EXECUTOR and posts its UI changes back with
 * runOnUiThread.
 */
public class BusinessOtpActivity extends AppCompatActivity {

	/**
	 * Holds the local part of a new number in add-phone mode; the full number is the text of
	 * tv_firstPhoneCC followed by this text.
	 */
	private EditText etFirstPhone;
	private EditText etPinCode;
	private FetchDataBusiness bussDetails;
	private FetchDataAddress bussAddrs;
	private List<FetchDataBussPhone> arrBussPhn;
	/**
	 * Set from the intent in onCreate; it chooses which view is shown, and in OTP submission it
	 * makes otpPhoneNumber be rebuilt from the entry fields.
	 */
	private boolean isAddPhone = false;
	/**
	 * Local ids from the intent extras; businessId is replaced by bussDetails.getBussId() when the
	 * business is found in ConstantProvider.bussinessMap.
	 */
	private int businessId = 0, businessLocationId = 0;
	/**
	 * Server-side business id, sent as "bid" when an OTP is requested again; it stays null if the
	 * business was not found in bussinessMap.
	 */
	private String businessServerId;
	private TextView tv_firstPhoneCC;
	private RelativeLayout addPhoneView, otp_view;
	private DBHelper mydb;
	private SharedPreferences preferences;
	private ProgressDialog pDialog;
	/**
	 * Full number (country code followed by number) being verified; it starts from the
	 * "otpPhoneNumber" extra and is replaced at submit time in add-phone mode.
	 */
	private String otpPhoneNumber;
	/**
	 * Numbers the location already had when the screen opened; the done button rejects any of them
	 * with a toast.
	 */
	private final Set<String> currentPhoneSet = new HashSet<>();
	private TextView done;
	/**
	 * Numbers that "business/update" accepted during this screen's life; tapping done again with
	 * one of them requests a new OTP instead of posting the update again.
	 */
	private final Set<String> phoneNumberSet = new HashSet<>();
	/**
	 * Copies the "otpNumber" extra into the PIN field; setText fires the TextWatcher below, so a
	 * six-character code is submitted without pressing a button.
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("otpNumber");
			etPinCode.setText(message);
		}
	};
	/**
	 * Seconds within the current minute, written by formatTime and read by MyCount.onTick.
	 */
	private long seconds;
	private Button resendOtp;
	private MyCount counter;
	/**
	 * Rotates from 0 to 90 degrees around the point (50, 50), which this constructor takes as
	 * absolute pixels; it is applied to the progress bar while the countdown runs.
	 */
	private RotateAnimation rotateAnimation;
	private ProgressBar progressBarToday;
	private TextView myTextProgress, verificationNumber;

	/**
	 * Returns whatever Validation.isCode reports for the PIN field; both OTP submit paths call it
	 * only after the trimmed code is exactly 6 characters long.
	 */
	private boolean checkValidation() {
		boolean ret = true;
		if (!Validation.isCode(etPinCode, true))
			ret = false;
		return ret;
	}

	/**
	 * Posts a new phone number for a business location; it shows a non-cancelable dialog while the
	 * request runs and does all of its work in editBusinessApi on the worker thread.
	 */
	private class EditBusinessApi extends AsyncTask<String, Void, String> {

		/**
		 * Values captured at construction, so the request uses the text the fields held when done
		 * was tapped.
		 */
		final String businessServerId;
		final String locationServerId;
		final FetchDataBusiness business;
		final FetchDataAddress address;
		final String countryCode;
		final String phoneNumber;

		private EditBusinessApi(String businessServerId, String locationServerId, FetchDataBusiness business, FetchDataAddress address, String countryCode, String phoneNumber) {
			this.businessServerId = businessServerId;
			this.locationServerId = locationServerId;
			this.business = business;
			this.address = address;
			this.countryCode = countryCode;
			this.phoneNumber = phoneNumber;
		}

		/**
		 * The result is always null, so onPostExecute does nothing more than close the dialog.
		 */
		@TargetApi(9)
		@Override
		protected String doInBackground(String... Strurl) {
			// The "TrackerConfiq" preferences supply the uid and appId headers and the counters
			// used by editBusinessApi.
			SharedPreferences preference = ApplicationLoader.applicationContext.getSharedPreferences(
									"TrackerConfiq", Context.MODE_PRIVATE);

			String url = ApplicationLoader.getLink() + "business/update";
			editBusinessApi(url, preference, businessServerId, locationServerId, business, address, countryCode, phoneNumber);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				// Each task stores its new dialog in the shared pDialog field, so dismissProgress
				// closes the dialog that was created most recently.
				pDialog = new ProgressDialog(BusinessOtpActivity.this, R.style.MyAppDialog);
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.pleaseWait));
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		/**
		 * The data argument is ignored; a dialog that is missing or already closed is skipped.
		 */
		void dismissProgress(String data) {
			try {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs on a worker thread and does nothing when offline. Example: countryCode "+44" and
	 * phoneNumber "123456" build {"name", "bid", "lid", "category", "subCategory",
	 * "countryCode":"+44", "businessData":[{"phones":["+44123456"]}]}.
	 */
	private void editBusinessApi(String url, SharedPreferences preference, String businessServerId, String locationServerId, FetchDataBusiness business, FetchDataAddress address, String countryCode, String phoneNumber) {
		if (ConnectionDetector.isOnline()) {
			JSONObject jsonObject = new JSONObject();
			// A JSONException is only logged, and the body is still sent with the fields that were
			// put before it.
			try {
				jsonObject.put("name", business.getBussName());
				jsonObject.put("bid", businessServerId);
				jsonObject.put("lid", locationServerId);
				jsonObject.put("category", business.getBussCat());
				jsonObject.put("subCategory", business.getBussSubCat());
				List<JSONObject> jsonObjectList = new ArrayList<>();
				JSONObject object1 = new JSONObject();
				jsonObject.put("countryCode", countryCode);
				// The set holds a single entry, so "phones" is always a one-element array.
				Set<String> strings = new HashSet<>();
				strings.add(countryCode + phoneNumber);
				object1.put("phones", new JSONArray(new ArrayList<>(strings)));
				jsonObjectList.add(object1);
				jsonObject.put("businessData", new JSONArray(jsonObjectList));

			} catch (Exception e) {
				e.printStackTrace();
			}
			String body = jsonObject.toString();
			Response response = null;
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
			OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(120L, TimeUnit.SECONDS);
			// The connect, write and read timeouts are each 120 seconds.
			OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(120L, TimeUnit.SECONDS)
							.writeTimeout(120L, TimeUnit.SECONDS)
							.readTimeout(120L, TimeUnit.SECONDS).build();
			Request request = new Request.Builder()
							.url(url)
							.addHeader("uid", preference.getString("uid", ""))
							.addHeader("appId", preference.getString("appId", ""))
							.addHeader("Content-Type", "application/json")
							.post(requestBody)
							.build();
			try {
				// Blocking call; an IOException leaves response null, which falls through to the
				// generic failure toast.
				response = okHttpClient.newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response != null && response.code() == 200) {
				try {
					// Picks an index from 1 to 7 into ContactColor.values() as the colour of a
					// newly created contact.
					Random r = new Random();
					int random = r.nextInt(7) + 1;

					boolean isAlready = false;
					// A number equal to the user's own stored phone counts as already verified and
					// creates no contact rows.
					if (preference.getString("user_phoneNum", "").compareTo(countryCode + phoneNumber) != 0) {
						// A match in the joined business and business-phone data also counts as
						// already verified.
						Cursor cursor = mydb.getJoinDataBusiAndBusiPhone(countryCode + phoneNumber);
						if (cursor.getCount() > 0) {
							isAlready = true;
						}
						if (cursor != null)
							cursor.close();
						Cursor cur = mydb.getPhoneIds(countryCode + phoneNumber);

						// A contact with one phone typed "Other" is created only when no phone row
						// exists for the number. The ids come from the "contactCount" and
						// "phoneCount" counters (default 1), each advanced after a successful
						// user-row insert; for example, counters 5 and 9 give user row 5 and phone
						// row 9 and become 6 and 10.
						if (cur.getCount() == 0) {
							int user_contactId = preference.getInt("contactCount", 1);
							int phoneID = preference.getInt("phoneCount", 1);

							if (mydb.insertuser_detailstable_data(user_contactId, "", "", ContactColor.values()[random].toString())) {
								mydb.insertPhoneTable(phoneID, user_contactId, countryCode + phoneNumber, "Other", "", "", 1, "", "", "", 0);
								ApplicationLoader.editSharedInt("contactCount", (user_contactId + 1));
								ApplicationLoader.editSharedInt("phoneCount", (phoneID + 1));
							}
						}
						if (cur != null)
							cur.close();
					} else {
						isAlready = true;
					}
					// The id is read from preferences here and passed, together with the
					// preferences, to insertBusinessPhoneTable; this method does not advance it.
					int lastBusinessPhoneId = preference.getInt("lastBusinessPhoneId", 1);
					// Recording the number makes a second tap on done call GetOptAgain rather than
					// post the update again.
					phoneNumberSet.add(countryCode + phoneNumber);
					// Stored as "Not Primary", with the verified flag 1 when already known and 0
					// otherwise.
					mydb.insertBusinessPhoneTable(lastBusinessPhoneId, address.getLid(), business.getBussId(), countryCode, countryCode + phoneNumber, "Not Primary", (isAlready ? 1 : 0), preference, "");
					FetchDataBussPhone fetchDataPhone = new FetchDataBussPhone();
					fetchDataPhone.setlId(address.getLid());
					fetchDataPhone.setBussPhn(countryCode + phoneNumber);
					fetchDataPhone.setpId(lastBusinessPhoneId);
					fetchDataPhone.setBussCC(countryCode);
					fetchDataPhone.setBussPhnTyp("Not Primary");
					fetchDataPhone.setBussPhnVerified((isAlready ? 1 : 0));
					// address is the object held in ConstantProvider.addressMap, so the new entry
					// is visible to other screens, and GetVerify later sets its verified flag.
					address.arrBussPhn.add(fetchDataPhone);
					// make a rest call for phone verification.
					if (!isAlready) {
						// '+' is encoded as %2B because an unencoded '+' in a query string is read
						// as a space; "+44" and "123456" give phoneNumAcode=%2B44123456&c=%2B44.
						if (countryCode != null && !countryCode.isEmpty()) {
							String encodedCountryCode = countryCode.replace("+", "%2B");
							String urlVerify = ApplicationLoader.getLink() + "business/otp?phoneNum=" + encodedCountryCode + phoneNumber + "&bid=" + business.getBussServerId() + "&c=" + encodedCountryCode;
							// On success this switches the screen to the OTP view and starts the
							// countdown.
							makeHttpRequest(urlVerify, preference, countryCode + phoneNumber);
						}
					} else {
						// An already-verified number needs no OTP: the open edit screen is
						// finished and a new one is started for the same business and location
						// before this screen closes.
						if (EditBusinessLocationActivity.editBusinessActivity != null) {
							EditBusinessLocationActivity.editBusinessActivity.finish();
						}
						Intent intent = new Intent(this, EditBusinessLocationActivity.class);
						intent.putExtra("busId", business.getBussId());
						intent.putExtra("lastBusinessLocationId", address.getLid());
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}
			} else if (response != null && response.code() == 401) {
				// On 401, the user is sent to the login screen on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UtilsMethod.goLoginScreen(BusinessOtpActivity.this);
					}
				});
			} else if (response != null && response.code() == 400) {
				try {
					// On 400, other status codes or no response at all, the same failure toast is
					// shown; runOnUiThread is needed because a toast must be shown from the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BusinessOtpActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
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
							Toast.makeText(BusinessOtpActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}
			}
			// Closing the response releases its connection whatever the outcome.
			if (response != null) {
				response.close();
			}
			return;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_otpscreen);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = getWindow();
			// On Lollipop and later, the layout extends under the status bar.
			w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
		mydb = DBHelper.getInstance(ApplicationLoader.getContext());
		int userDetailsCount = mydb.getUserDetailsCount();
		int userPhoneCount = mydb.getUserPhoneCount();

		// The contact caches are reloaded from the database when their sizes differ from the row
		// counts.
		if (userDetailsCount != ContactsLoaderDB.userDetailsMap.size() || userPhoneCount != ContactsLoaderDB.phoneMap.size()) {
			ContactLoader.loadFrmDB(this);
			ContactLoader.loadUserDataMap();
		}
		// The business lists are rebuilt if any one of the five caches is empty.
		if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty()
						|| ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
			ContactLoader.callDataForList();
		}
		Button doneOtpButton = (Button) findViewById(R.id.doneOtp);
		// done is looked up inside the toolbar, not the activity layout.
		done = (TextView) toolbar.findViewById(R.id.done);
		verificationNumber = (TextView) findViewById(R.id.verificationNumber);
		// Acts only in add-phone mode: an empty number gets a "required" error, a number the
		// location already has gets a toast, and otherwise either the update or an OTP resend is
		// started.
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ConnectionDetector.isOnline()) {
					if (isAddPhone) {
						if (etFirstPhone.getText().toString().isEmpty()) {
							etFirstPhone.setError("required");
						} else if (currentPhoneSet.contains(tv_firstPhoneCC.getText().toString() + etFirstPhone.getText().toString())) {
							Toast.makeText(BusinessOtpActivity.this, getString(R.string.enterAnotherPhoneNumber), Toast.LENGTH_SHORT).show();
						} else {
							if (!phoneNumberSet.contains(tv_firstPhoneCC.getText().toString() + etFirstPhone.getText().toString())) {
								String uid = preferences.getString("uid", "");
								// Nothing happens without a stored uid or when the trimmed country
								// code or number is empty; the task itself gets the untrimmed
								// text.
								if (uid != null && !uid.isEmpty()) {
									String cc = tv_firstPhoneCC.getText().toString().trim();
									String phone = etFirstPhone.getText().toString().trim();
									if (cc != null && !cc.isEmpty() && phone != null && !phone.isEmpty()) {
										new EditBusinessApi(bussDetails.getBussServerId(), bussAddrs.getLocationServerid(), bussDetails, bussAddrs, tv_firstPhoneCC.getText().toString(), etFirstPhone.getText().toString())
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							} else {
								String uid = preferences.getString("uid", "");
								if (uid != null && !uid.isEmpty()) {
									String cc = tv_firstPhoneCC.getText().toString().trim();
									String phone = etFirstPhone.getText().toString().trim();
									if (cc != null && !cc.isEmpty() && phone != null && !phone.isEmpty()) {
										// The number was accepted earlier in this session, so only
										// a new OTP is requested.
										new GetOptAgain(tv_firstPhoneCC.getText().toString() + etFirstPhone.getText().toString(), preferences, businessServerId)
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							}
						}
					}
				} else {
					UtilsFunctions.popup(BusinessOtpActivity.this, getResources().getString(R.string.no_internet));
				}
			}
		});
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.back_btn);
		toolbar.setTitle(getString(R.string.verification));
		addPhoneView = (RelativeLayout) findViewById(R.id.addPhoneView);
		otp_view = (RelativeLayout) findViewById(R.id.otp_view);
		tv_firstPhoneCC = (TextView) findViewById(R.id.tv_firstPhoneCC);
		etFirstPhone = (EditText) findViewById(R.id.etFirstPhone);
		etPinCode = (EditText) findViewById(R.id.etPinCode);
		resendOtp = (Button) findViewById(R.id.iv_Did);
		resendOtp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ConnectionDetector.isOnline()) {
					String uid = preferences.getString("uid", "");
					if (uid != null && !uid.isEmpty()) {
						// A resend always targets otpPhoneNumber, the number shown in the OTP
						// view.
						new GetOptAgain(otpPhoneNumber, preferences, businessServerId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					UtilsFunctions.popup(BusinessOtpActivity.this, getResources().getString(R.string.no_internet));
				}
			}
		});
		myTextProgress = (TextView) findViewById(R.id.myTextProgress);
		progressBarToday = (ProgressBar) findViewById(R.id.progressBarToday);
		// Counts down for one hour, ticking every second; only the seconds within the minute are
		// shown, and onTick stops the timer early.
		counter = new MyCount(60 * 60 * 1000, 1000);
		rotateAnimation = new RotateAnimation(0, 90, 50,
						50);
		Intent intent = getIntent();
		// Extras: the mode flag, the local business and location ids, the country calling code for
		// the entry field, and the number to verify.
		isAddPhone = intent.getBooleanExtra("isAddPhone", false);
		businessId = intent.getIntExtra("busId", 0);
		businessLocationId = intent.getIntExtra("busLocId", 0);
		String countryCallingCode = intent.getStringExtra("countryCode");
		otpPhoneNumber = intent.getStringExtra("otpPhoneNumber");
		tv_firstPhoneCC.setText(countryCallingCode);
		verificationNumber.setText(getString(R.string.verify) + " " + otpPhoneNumber);
		// When the business is cached, it becomes ConstantProvider.bussData and its category and
		// subcategory ids go into the shared ConstantProvider fields; scName is reset to "" and
		// then filled from the "sc_name" column if a row is found.
		if (ConstantProvider.bussinessMap.containsKey(businessId)) {
			ConstantProvider.bussData = ConstantProvider.bussinessMap.get(businessId);
			bussDetails = ConstantProvider.bussData;

			Cursor bussCat = mydb.getBussCatNameByCatId(bussDetails.getBussCat());
			ConstantProvider.cId = bussDetails.getBussCat();
			if (bussCat != null && bussCat.getCount() > 0) {
				bussCat.moveToFirst();
			}
			if (bussCat != null)
				bussCat.close();

			Cursor bussSubCat = mydb.getBussSubCatNameByCatId(bussDetails.getBussSubCat());
			ConstantProvider.scId = bussDetails.getBussSubCat();
			ConstantProvider.scName = "";
			if (bussSubCat != null && bussSubCat.getCount() > 0) {
				bussSubCat.moveToFirst();
				ConstantProvider.scName = bussSubCat.getString(bussSubCat.getColumnIndex("sc_name"));
			}
			if (bussSubCat != null)
				bussSubCat.close();
			businessId = bussDetails.getBussId();
			businessServerId = bussDetails.getBussServerId();
		}


		// The location's cached phone list becomes arrBussPhn; this list object is the one that
		// editBusinessApi and GetVerify change.
		if (ConstantProvider.addressMap.containsKey(businessLocationId)) {
			bussAddrs = ConstantProvider.addressMap.get(businessLocationId);
			arrBussPhn = bussAddrs.arrBussPhn;
		}

		// Relies on the location having been found above, since arrBussPhn is only assigned there.
		for (int i = 0; i < arrBussPhn.size(); i++) {
			currentPhoneSet.add(arrBussPhn.get(i).getBussPhn());
		}
		if (isAddPhone) {
			addPhoneView.setVisibility(View.VISIBLE);
			otp_view.setVisibility(View.GONE);
			done.setVisibility(View.VISIBLE);
		} else {
			addPhoneView.setVisibility(View.GONE);
			otp_view.setVisibility(View.VISIBLE);
			done.setVisibility(View.GONE);

			// The countdown and the spinning progress start one second after the screen opens; the
			// resend button stays disabled until MyCount turns it back on.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					counter.start();
					progressBarToday.setVisibility(View.VISIBLE);
					myTextProgress.setVisibility(View.VISIBLE);
					progressBarToday.startAnimation(rotateAnimation);
				}
			}, 1000);
			resendOtp.setTextColor(Color.LTGRAY);
			resendOtp.setClickable(false);
			resendOtp.setEnabled(false);
		}

		doneOtpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String code = etPinCode.getText().toString().trim();
				// The trimmed code must be exactly 6 characters; "12345" only sets a "required"
				// error.
				if (code.length() == 6) {
					if (checkValidation()) {
						if (ConnectionDetector.isOnline()) {
							if (isAddPhone) {
								// In add-phone mode, the number to verify is rebuilt from the
								// trimmed entry fields, so it matches the number posted by
								// EditBusinessApi.
								otpPhoneNumber = tv_firstPhoneCC.getText().toString().trim() + etFirstPhone.getText().toString().trim();
							}
							if (otpPhoneNumber != null && !otpPhoneNumber.isEmpty()) {
								String encodedPhone = otpPhoneNumber.replace("+", "%2B");
								// For "+44123456" and code "654321", the query is
								// p=%2B44123456&otp=654321.
								String url = ApplicationLoader.getLink() + "business/verify/phone?p=" + encodedPhone + "&otp=" + code;
								String uid = preferences.getString("uid", "");
								if (uid != null && !uid.isEmpty()) {
									new GetVerify(url, otpPhoneNumber, businessLocationId, businessId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
								}
							}
						} else {
							UtilsFunctions.popup(BusinessOtpActivity.this, getResources().getString(R.string.no_internet));
						}
					}
				} else {
					etPinCode.setError("required");
				}
			}
		});

		// Submits automatically once the trimmed text reaches 6 characters, including text filled
		// in by broadcastReceiver; shorter text does nothing.
		etPinCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String code = etPinCode.getText().toString().trim();
				if (code.length() == 6) {
					if (checkValidation()) {
						if (ConnectionDetector.isOnline()) {
							if (isAddPhone) {
								otpPhoneNumber = tv_firstPhoneCC.getText().toString().trim() + etFirstPhone.getText().toString().trim();
							}
							if (otpPhoneNumber != null && !otpPhoneNumber.isEmpty()) {
								String encodedPhone = otpPhoneNumber.replace("+", "%2B");
								String url = ApplicationLoader.getLink() + "business/verify/phone?p=" + encodedPhone + "&otp=" + code;
								String uid = preferences.getString("uid", "");
								if (uid != null && !uid.isEmpty()) {
									new GetVerify(url, otpPhoneNumber, businessLocationId, businessId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
								}
							}
						} else {
							UtilsFunctions.popup(BusinessOtpActivity.this, getResources().getString(R.string.no_internet));
						}
					} else {
						// A six-character code that fails validation only shows "required" and
						// sends nothing.
						etPinCode.setError("required");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
		});

	}

	/**
	 * Verifies an OTP with a GET request; on success it updates the stored verified state and
	 * reopens the edit screen for the business.
	 */
	private class GetVerify extends AsyncTask<String, Void, String> {

		/**
		 * These fields shadow the activity's own fields of the same names; they hold the values
		 * from the moment the task was created.
		 */
		String url = "";
		final String phoneNumber;
		int businessId = 0;
		int businessLocationId = 0;

		private GetVerify(String url, String phoneNumber, int businessLocationId, int businessId) {
			this.url = url;
			this.phoneNumber = phoneNumber;
			this.businessLocationId = businessLocationId;
			this.businessId = businessId;
		}

		private void makeHttpRequestGetVerify(String url, final String phoneNumber, final int businessLocationId, final int businessId) {
			SharedPreferences preference = ApplicationLoader.applicationContext.getSharedPreferences(
							"TrackerConfiq", Context.MODE_PRIVATE);

			Response response = null;
			OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(120L, TimeUnit.SECONDS);
			OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(120L, TimeUnit.SECONDS)
							.writeTimeout(120L, TimeUnit.SECONDS)
							.readTimeout(120L, TimeUnit.SECONDS).build();
			Request request = new Request.Builder()
							.url(url)
							.addHeader("Content-Type", "application/json")
							.addHeader("uid", preference.getString("uid", ""))
							.addHeader("appId", preference.getString("appId", ""))
							.get()
							.build();
			try {
				response = okHttpClient.newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On 200, the phone is marked verified in the database and then in the location's
			// cached list, and on the UI thread the old edit screen is replaced with a new one.
			if (response != null && response.code() == 200) {
				try {
					mydb.updateBussPhoneVerified(phoneNumber, 1);
					for (int i = 0; i < bussAddrs.arrBussPhn.size(); i++) {
						// compareTo returning 0 means an exact string match; every matching entry
						// in the list is flagged.
						if (phoneNumber.compareTo(bussAddrs.arrBussPhn.get(i).getBussPhn()) == 0) {
							bussAddrs.arrBussPhn.get(i).setBussPhnVerified(1);
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (EditBusinessLocationActivity.editBusinessActivity != null) {
								EditBusinessLocationActivity.editBusinessActivity.finish();
							}
							Toast.makeText(BusinessOtpActivity.this, getString(R.string.phoneVerified), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(BusinessOtpActivity.this, EditBusinessLocationActivity.class);
							intent.putExtra("busId", businessId);
							intent.putExtra("lastBusinessLocationId", businessLocationId);
							startActivity(intent);
							finish();
						}
					});
				} catch (Exception e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}
			} else if (response != null && response.code() == 401) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UtilsMethod.goLoginScreen(BusinessOtpActivity.this);
					}
				});
			} else if (response != null && response.code() == 400) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(BusinessOtpActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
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
							Toast.makeText(BusinessOtpActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}
			}
			if (response != null) {
				response.close();
			}
		}

		@Override
		protected String doInBackground(String... Strurl) {
			makeHttpRequestGetVerify(url, phoneNumber, businessLocationId, businessId);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				// Uses the default dialog style, unlike EditBusinessApi, but fills the same shared
				// pDialog field.
				pDialog = new ProgressDialog(BusinessOtpActivity.this);
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.pleaseWait));
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		void dismissProgress(String data) {
			try {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// resend api

	private class GetOptAgain extends AsyncTask<String, Void, String> {

		final String phoneNumber;
		final SharedPreferences preferences;
		final String businessServerId;

		private GetOptAgain(String phoneNumber, SharedPreferences preferences, String businessServerId) {
			this.phoneNumber = phoneNumber;
			this.preferences = preferences;
			this.businessServerId = businessServerId;
		}


		@Override
		protected String doInBackground(String... strings) {
			// The country code comes from the local database for this number; when none is found,
			// no request is made and the dialog simply opens and closes.
			String countryCode = mydb.getCountryCode(phoneNumber);
			if (countryCode != null && !countryCode.isEmpty() && phoneNumber != null && !phoneNumber.isEmpty()) {
				countryCode = countryCode.replace("+", "%2B");
				String phone = phoneNumber.replace("+", "%2B");
				// The full number and the country code are both encoded; for example, "+44" and
				// "+44123456" give phoneNumAcode=%2B44123456&c=%2B44.
				String url = ApplicationLoader.getLink() + "business/otp?phoneNum=" + phone + "&bid=" + businessServerId + "&c=" + countryCode;
				makeHttpRequest(url, preferences, phoneNumber);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				pDialog = new ProgressDialog(BusinessOtpActivity.this);
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.pleaseWait));
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		void dismissProgress(String data) {
			try {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by the first OTP request after adding a number and by GetOptAgain. It runs on a
	 * worker thread and uses the same timeouts, headers and status handling as the other requests.
	 */
	private void makeHttpRequest(String url, SharedPreferences preference, final String phoneNumber) {
		Response response = null;
		OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(120L, TimeUnit.SECONDS);
		OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(120L, TimeUnit.SECONDS)
						.writeTimeout(120L, TimeUnit.SECONDS)
						.readTimeout(120L, TimeUnit.SECONDS).build();
		Request request = new Request.Builder()
						.url(url)
						.addHeader("Content-Type", "application/json")
						.addHeader("uid", preference.getString("uid", ""))
						.addHeader("appId", preference.getString("appId", ""))
						.get()
						.build();
		try {
			response = okHttpClient.newCall(request).execute();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null && response.code() == 200) {
			try {
				// The body is read only to consume it; its contents are not used.
				response.body().string();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Switches to the OTP view for the number, hides done, and restarts the
			// one-second-delayed countdown with resend disabled.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addPhoneView.setVisibility(View.GONE);
					otp_view.setVisibility(View.VISIBLE);
					verificationNumber.setText(getString(R.string.verify) + " " + phoneNumber);
					done.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							counter.start();
							progressBarToday.setVisibility(View.VISIBLE);
							myTextProgress.setVisibility(View.VISIBLE);
							progressBarToday.startAnimation(rotateAnimation);
						}
					}, 1000);
					resendOtp.setTextColor(Color.LTGRAY);
					resendOtp.setClickable(false);
					resendOtp.setEnabled(false);
				}
			});
		} else if (response != null && response.code() == 401) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UtilsMethod.goLoginScreen(BusinessOtpActivity.this);
				}
			});
		} else if (response != null && response.code() == 400) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BusinessOtpActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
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
						Toast.makeText(BusinessOtpActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				ApplicationLoader.trackException(e);
				e.printStackTrace();
			}
		}
		if (response != null) {
			response.close();
		}
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plane, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver that onResume registers.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for broadcasts with the action "OTP" so that broadcastReceiver can fill in the
		// code.
		registerReceiver(broadcastReceiver, new IntentFilter("OTP"));
	}

	/**
	 * Drives the resend wait. Each tick shows the seconds value, and the timer ends itself once
	 * that value reaches 1, about 59 ticks after it starts.
	 */
	public class MyCount extends CountDownTimer {
		private MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// formatTime must run first, because the progress bar and the label read the seconds
			// it stores.
			formatTime(millisUntilFinished);
			progressBarToday.setProgress((int) seconds);
			myTextProgress.setText(String.valueOf(seconds));
			// Example: millisUntilFinished of about 3,541,000 gives 3541 % 60 = 1, so the
			// countdown is cancelled, its views are hidden and resend is turned back on.
			if(seconds == 1){
				resendOtp.setTextColor(Color.WHITE);
				counter.cancel();
				myTextProgress.setVisibility(View.GONE);
				progressBarToday.setVisibility(View.GONE);
				progressBarToday.clearAnimation();
				resendOtp.setClickable(true);
				resendOtp.setEnabled(true);
			}
		}
	}

	private void formatTime(long millis) {
		// Integer division drops the milliseconds; for example, 3,599,990 gives 3599, and % 60
		// gives 59.
		seconds = (millis / 1000);
		seconds=seconds%60;
	}

}
