/*
 * Splash activity that decides, on each launch, whether the user goes straight to the home or
 * profile screen or must log in first. When no "uid" is stored, it fetches a login-mode number
 * ("otpVersion") from the server in the background with GetIndia. Tapping "get started" then sends
 * the user to LoginActivity or to Account Kit phone login. A successful Account Kit login flows
 * through onActivityResult into getData, which stores the phone details and calls the verify
 * endpoint through GetTrueCallerApi. That request saves the returned uid and opens
 * ProfileScreenActivity. The fields isFlag and isRunning are shared by the click handler and
 * GetIndia, and they decide which of the two starts navigation and whether a new fetch may start.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataForCountryCode;

import Facebook.ReverbUIManager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsMethod;

/**
 * Splash screen that routes the user to login, profile or home screen.
 */
public class SplashActivity extends AppCompatActivity {

	/**
	 * Created and shown in GetTrueCallerApi.onPreExecute and dismissed in its onPostExecute; null
	 * until the first verify request.
	 */
	private ProgressDialog pDialog;
	/**
	 * Read-only handle on the "TrackerConfiq" preferences; every write in this class goes through
	 * ApplicationLoader helpers instead.
	 */
	private SharedPreferences pref;
	private RelativeLayout rl_intial, rl_user;
	private TextView getStarted;
	/**
	 * isFlag turns true once the user taps "get started", so a GetIndia fetch that finishes later
	 * navigates by itself. isRunning is true from GetIndia.onPreExecute to its onPostExecute and
	 * stops a second fetch from being started by a tap.
	 */
	private boolean isFlag = false, isRunning = false;
	/**
	 * Request code passed to startActivityForResult for Account Kit; onActivityResult handles only
	 * results carrying this code.
	 */
	public static int APP_REQUEST_CODE = 99;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		ApplicationLoader.editSharedLong("appOpenTime", System.currentTimeMillis());
		ConstantProvider.onCreated = true;
		ApplicationLoader.editSharedBoolen("apiCallFromCircle", true);

		// The permission check runs first and the SDK check second; runtime requests only exist
		// from Android M, so older devices never call requestPermissions.
		if (ContextCompat.checkSelfPermission(SplashActivity.this,
		                                      Manifest.permission.RECEIVE_SMS)
				!= PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 500);
		}

		pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
		// Clears any result from an earlier launch, so a tap on "get started" before the new fetch
		// finishes finds getResult false and otpVersion 0.
		ApplicationLoader.editSharedBoolen("getResult", false);
		ApplicationLoader.editSharedInt("otpVersion", 0);
		// Must run before getData, which looks up the phone's country code in
		// ConstantProvider.countryCodeMap.
		ReadCountriesfile(this);

		// The day-end timestamp is written only when none is stored (0), so relaunching does not
		// move it.
		if (pref.getLong("todayEndTime", 0) == 0) {
			ApplicationLoader.editSharedLong("todayEndTime", UtilsMethod.atEndOfDay(new Date(System.currentTimeMillis())));
		}

		rl_intial = (RelativeLayout) findViewById(R.id.rl_intial);
		rl_user = (RelativeLayout) findViewById(R.id.rl_user);
		// No stored uid means the user has never completed login. The terms panel is shown and the
		// login mode is prefetched so it is likely ready by the time "get started" is tapped.
		if (pref.getString("uid", "").isEmpty()) {
			rl_intial.setVisibility(View.GONE);
			rl_user.setVisibility(View.VISIBLE);
			new GetIndia().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "api/check/otp?appNum=2");
		} else {
			Intent intent;
			// Both conditions must hold for HomeActivity. For example, a profile that is verified
			// but has no user_data_successfully_inserted flag still goes to ProfileScreenActivity,
			// along with the stored isFirst value.
			if (pref.getString("profileVerified", "").equals("profileverified") && pref.getBoolean("user_data_successfully_inserted", false)) {
				intent = new Intent(SplashActivity.this, HomeActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, ProfileScreenActivity.class);
				intent.putExtra("isFirst", pref.getBoolean("isFirst", false));
			}
			startActivity(intent);
			finish();
		}

		TextView tv_user = (TextView) findViewById(R.id.tv_user);
		tv_user.setPaintFlags(tv_user.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// A failure to open the terms link, for example when no app can handle the intent,
				// is only reported through trackException.
				try {
					Uri uri = Uri.parse(getString(R.string.termsCondition));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				} catch (Exception e) {
					ApplicationLoader.trackException(e);

				}
			}
		});

		TextView tv_privacy = (TextView) findViewById(R.id.tv_privacy);
		tv_privacy.setPaintFlags(tv_privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				try {
					Uri uri = Uri.parse(getString(R.string.privacyCondition));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				} catch (Exception e) {
					ApplicationLoader.trackException(e);

				}
			}
		});

		getStarted = (TextView) findViewById(R.id.getStarted);
		getStarted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				// Setting isFlag here lets a GetIndia fetch that is still running navigate when it
				// completes, instead of waiting for a second tap.
				isFlag = true;
				rl_intial.setVisibility(View.VISIBLE);
				rl_user.setVisibility(View.GONE);
				boolean getResult = pref.getBoolean("getResult", false);
				// Three cases: no result and no fetch in progress starts a fetch; no result with a
				// fetch in progress does nothing, since that fetch will navigate because isFlag is
				// now true; a stored result navigates by otpVersion.
				if (!getResult && !isRunning) {
					new GetIndia().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "api/check/otp?appNum=2");
				} else if (getResult) {
					int otpVersion = pref.getInt("otpVersion", 0);
					// Versions 1 and 3 both open LoginActivity, 2 opens Account Kit, and 0 (no
					// version received) starts a new fetch unless one is already running.
					if (otpVersion == 1) {
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (otpVersion == 2) {
						runOnUiThread(new Runnable() {
							@Override
							public void run () {
								facebookLogin();
							}
						});
					} else if (otpVersion == 3) {
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (otpVersion == 0) {
						if (!isRunning) {
							new GetIndia().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ApplicationLoader.getLink() + "api/check/otp?appNum=2");
						}
					}
				}

			}
		});
	}

	/**
	 * Loads the country table from the "countries.txt" asset only while
	 * ConstantProvider.countryMapCode is empty, so later launches in the same process reuse it.
	 */
	private static void ReadCountriesfile (Context context) {
		try {
			if (ConstantProvider.countryMapCode.size() == 0) {
				ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("countries.txt")));

					String line;
					// Each line must hold at least three ";"-separated fields: dialing code, short
					// name and country name. A shorter line throws, which the inner catch records,
					// and reading stops there; lines read before it are still used.
					while ((line = in.readLine()) != null) {
						Map<String, String> map = new HashMap<String, String>();
						String temp[] = line.split(";");
						map.put("KEY_CODE", temp[0]);//Key_Code
						map.put("KEY_SHORTNAME", temp[1]);//Country Short Name
						map.put("KEY_COUNTRY_NAME", temp[2]);//Country name

						mapList.add(map);
					}

					in.close();
				} catch (Exception e) {
					ApplicationLoader.trackException(e);
					Log.i("exception", e.getMessage());
				}
				// For a line "91;IN;India", the entry is stored under "IN" in countryMapCode and
				// under "+91" in countryCodeMap. A later line with the same key replaces the
				// earlier entry.
				for (int i = 0; i < mapList.size(); i++) {
					Map<String, String> map = mapList.get(i);
					String KEYCodeNumber = map.get("KEY_CODE");
					String KEYCountryName = map.get("KEY_COUNTRY_NAME");
					String KEYCountryShortName = map.get("KEY_SHORTNAME");

					FetchDataForCountryCode temp = new FetchDataForCountryCode(KEYCodeNumber, KEYCountryShortName, KEYCountryName);
					ConstantProvider.countryMapCode.put(KEYCountryShortName, temp);
					ConstantProvider.countryCodeMap.put("+" + KEYCodeNumber, temp);
				}
			}

		} catch (Exception e) {
			ApplicationLoader.trackException(e);
		}

	}

	/**
	 * Launches Account Kit phone login that returns a token response, using a ReverbUIManager for
	 * the screens; the result arrives in onActivityResult under APP_REQUEST_CODE.
	 */
	public void facebookLogin () {
		final Intent intent = new Intent(SplashActivity.this, AccountKitActivity.class);
		AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
				new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
		ReverbUIManager manager = new ReverbUIManager(null, null, LoginType.PHONE, null, 0);
		configurationBuilder.setUIManager(manager);
		intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
		startActivityForResult(intent, APP_REQUEST_CODE);
	}

	/**
	 * Reads the Account Kit account after a successful login. It stores its phone number in
	 * several forms, then calls the verify endpoint if a token is stored; without a phone number
	 * nothing is stored.
	 */
	public void getData () {
		AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
			@Override
			public void onSuccess (final Account account) {
				String id = account.getId();
				final PhoneNumber phoneNumber = account.getPhoneNumber();
				if (phoneNumber != null) {
					final String phoneNum = phoneNumber.toString(); //Get phone number
					String phoneCountryCode = phoneNumber.getCountryCode(); //Country code
					ApplicationLoader.editSharedString("normalNumber", phoneNum);
					// The country short name is stored only when the dialing code is in the table
					// loaded by ReadCountriesfile; otherwise "countryName" keeps its earlier
					// value.
					if (ConstantProvider.countryCodeMap.containsKey("+" + phoneCountryCode)) {
						ApplicationLoader.editSharedString("countryName", ConstantProvider.countryCodeMap.get("+" + phoneCountryCode).getshortname());
					}
					// "+" is percent-encoded as "%2B" so it survives as a literal plus in a URL
					// query.
					final String totalNumber = phoneNum.replace("+", "%2B");
					ApplicationLoader.editSharedString("CountryZipCode", phoneCountryCode.trim());
					ApplicationLoader.editSharedString("phoneCode", "+" + phoneCountryCode);
					ApplicationLoader.editSharedString("phoneNumber", phoneNum);
					ApplicationLoader.editSharedString("countryCode", "+" + phoneCountryCode);
					ApplicationLoader.editSharedString("searchCountryCode", "+" + phoneCountryCode);
					ApplicationLoader.editSharedString("user_phoneNum", phoneNum);
					ApplicationLoader.editSharedString("userTotalNumber", totalNumber);
					// Pattern.quote makes the "+" literal in the regex. For phoneNum "+15551234"
					// and country code "1", the "+1" is removed, which leaves "5551234".
					ApplicationLoader.editSharedString("numberWithoutCC", phoneNum.replaceAll(Pattern.quote("+" + phoneCountryCode), ""));
					final String token = pref.getString("token", "");
					if (!token.isEmpty()) {
						String countryCode = "%2B" + phoneCountryCode;
						// The query uses the stored "phoneNumber" value rather than the local
						// phoneNum.
						String tempPhoneNum = pref.getString("phoneNumber","").replace("+", "%2B");
						String url = ApplicationLoader.getLink() + "verify/sdk/phone?a="+tempPhoneNum+"&b="+countryCode+"&token="+token + "&appNum=2";
						new GetTrueCallerApi(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
					}
				}
			}

			@Override
			public void onError (final AccountKitError error) {
				// Failing to read the account returns the screen to the terms panel so the user
				// can tap "get started" again.
				Log.d("error", "error");
				rl_intial.setVisibility(View.GONE);
				rl_user.setVisibility(View.VISIBLE);
			}
		});


	}

	/**
	 * Calls the verify URL given to the constructor; the execute() argument is not read. A 200
	 * reply is turned into stored profile data and opens the profile screen; 401 and other codes
	 * are reported to the user.
	 */
	private class GetTrueCallerApi extends AsyncTask<String, String, String> {
		String url;
		private GetTrueCallerApi (String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute () {
			try {
				pDialog = new ProgressDialog(SplashActivity.this);
				pDialog.setIndeterminate(true);
				// Not cancelable, so the dialog stays until onPostExecute dismisses it.
				pDialog.setCancelable(false);
				pDialog.setMessage(getString(R.string.pleaseWait));
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground (String... strings) {
			Response response = null;
			try {
				// A 120-second limit applies to connecting, writing and reading; only the second
				// builder is built.
				OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
				httpClient = new OkHttpClient.Builder()
						.connectTimeout(120, TimeUnit.SECONDS)
						.writeTimeout(120, TimeUnit.SECONDS)
						.readTimeout(120, TimeUnit.SECONDS);

				OkHttpClient httpClient1 = httpClient.build();
				Request request = new Request.Builder()
						.url(url)
						.addHeader("Content-Type", "application/json")
						.get()
						.build();
				response = httpClient1.newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response != null && response.code() == 200) {
				try {
					String jsonData = response.body().string();
					JSONObject preSendObject = new JSONObject(jsonData);
					// getString and getBoolean throw when "uid", "appId" or "isFirst" is missing,
					// and the catch below then skips all navigation.
					String uid = preSendObject.getString("uid");
					String appId = preSendObject.getString("appId");
					boolean isFirst = preSendObject.getBoolean("isFirst");
					ApplicationLoader.editSharedBoolen("isFirst", isFirst);
					// A returning user (isFirst false) has the profile fields copied. Empty first
					// name, avatar or email are skipped, while the last name is always written, as
					// "" when empty.
					if (!isFirst) {
						String first_name = preSendObject.optString("firstName");
						String last_name = preSendObject.optString("lastName");
						String email = preSendObject.optString("email");
						String avatar = preSendObject.optString("avatar");
						if (first_name != null && !first_name.isEmpty()) {
							ApplicationLoader.editSharedString("user_firstName", first_name);
						}
						ApplicationLoader.editSharedString("user_lastName", last_name != null && !last_name.isEmpty() ? last_name : "");
						if (avatar != null && !avatar.isEmpty()) {
							ApplicationLoader.editSharedString("user_avatar_low", avatar);
						}
						// A non-empty email from the server also marks the email as verified.
						if (email != null && !email.isEmpty()) {
							ApplicationLoader.editSharedString("user_email", email);
							ApplicationLoader.editSharedBoolen("emailVerify", true);
						}
					}

					if (uid != null && !uid.isEmpty()) {
						ApplicationLoader.editSharedString("uid", uid);
						ApplicationLoader.editSharedString("appId", appId);
						ApplicationLoader.editSharedString("verifiedotp", "Verified");
						// profileVerified is set only for returning users; the onCreate routing
						// needs it to reach HomeActivity on the next launch.
						if (!isFirst) {
							ApplicationLoader.editSharedString("profileVerified", "profileverified");
						}
						ApplicationLoader.editSharedBoolen("facebookLogin", true);
						Intent intent = new Intent(SplashActivity.this, ProfileScreenActivity.class);
						intent.putExtra("isFirst", isFirst);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}

			} else if (response != null && response.code() == 401) {
				// A 401 hands the user to UtilsMethod.goLoginScreen on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run () {
						UtilsMethod.goLoginScreen(SplashActivity.this);
					}
				});

			} else if (response != null && response.code() == 400) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run () {
							try {
								Toast.makeText(SplashActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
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
						public void run () {
							try {
								Toast.makeText(SplashActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}
			}
			// The response is closed on every path that received one; a failed call leaves
			// response null.
			if (response != null) {
				response.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute (String s) {
			// The dialog is dismissed only when it is present and showing.
			if (pDialog != null) {
				if (pDialog.isShowing())
					pDialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result without data, with another request code, with an error or a cancel falls
		// through to finish(). For the error case the message is read but not shown. Only a
		// completed, non-cancelled login keeps the activity open and goes on to getData.
		if (data != null) {
			if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
				AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
				String toastMessage;
				if (loginResult.getError() != null) {
					toastMessage = loginResult.getError().getErrorType().getMessage();
				} else if (!loginResult.wasCancelled()) {
					getData();
					return;
				}
			}
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Fetches the login mode from the URL passed to execute() and stores otpVersion and getResult.
	 * If the user has already tapped "get started", it also navigates by that version.
	 */
	private class GetIndia extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute () {
			// onPreExecute runs on the calling thread when executeOnExecutor is called, so
			// isRunning is already true when that call returns.
			isRunning = true;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground (String... strings) {
			// 20 * 60 gives 1200 seconds for each of connect, write and read; only httpClient is
			// built.
			OkHttpClient.Builder httpClient1 = new OkHttpClient.Builder().connectTimeout(20 * 60, TimeUnit.SECONDS);
			OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
					.connectTimeout(20 * 60, TimeUnit.SECONDS)
					.writeTimeout(20 * 60, TimeUnit.SECONDS).readTimeout(20 * 60, TimeUnit.SECONDS);
			OkHttpClient httpClient2 = httpClient.build();
			Request request = new Request.Builder()
					.url(strings[0])
					.addHeader("Content-Type", "application/json")
					.get()
					.build();
			Response response = null;
			try {
				response = httpClient2.newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (response != null && response.code() == 200) {
				try {
					String jsonData = response.body().string();
					JSONObject jsonObject = new JSONObject(jsonData);
					// optInt gives 0 when "otpVersion" is absent, which leaves the click handler
					// to fetch again.
					final int otpVersion = jsonObject.optInt("otpVersion");
					if (otpVersion == 3) {
						// "firebaseOnForOutside" is read only for version 3; there getBoolean
						// throws if it is missing, which sends the result to the catch below.
						ApplicationLoader.editSharedBoolen("firebaseOnForOutside", jsonObject.getBoolean("firebaseOnForOutside"));
					}
					ApplicationLoader.editSharedInt("otpVersion", otpVersion);
					ApplicationLoader.editSharedBoolen("getResult", true);
					runOnUiThread(new Runnable() {
						@Override
						public void run () {
							// If the user has not tapped yet, the stored result waits for the
							// click handler to navigate instead.
							if (isFlag) {
								if (otpVersion == 1) {
									Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								} else if (otpVersion == 2) {
									runOnUiThread(new Runnable() {
										@Override
										public void run () {
											facebookLogin();
										}
									});
								} else if (otpVersion == 3){
									Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run () {
							rl_intial.setVisibility(View.GONE);
							rl_user.setVisibility(View.VISIBLE);
						}
					});
					// Malformed JSON or a missing field counts as no result, so the next tap
					// fetches again.
					ApplicationLoader.editSharedBoolen("getResult", false);
				}
			} else {
				// A failed call or a non-200 code resets getResult, brings back the terms panel
				// and shows a retry toast.
				ApplicationLoader.editSharedBoolen("getResult", false);
				runOnUiThread(new Runnable() {
					@Override
					public void run () {
						rl_intial.setVisibility(View.GONE);
						rl_user.setVisibility(View.VISIBLE);
						Toast.makeText(SplashActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
					}
				});
			}
			if (response != null) {
				response.close();
			}
			return null;
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected void onPostExecute (String s) {
			// Cleared after every fetch, whatever its outcome, so a later tap can start a new
			// fetch.
			isRunning = false;
		}
	}
}
