/*
 * Shows a two-plan subscription screen and drives an in-app billing purchase for the chosen plan.
 * On create it reloads the shared contact and list caches when they look stale, wires the plan
 * taps that set SELECTED, picks a Google account email, and starts the billing helper; once setup
 * succeeds, the helper registers a purchases-updated receiver and queries the owned subscriptions.
 * Tapping subscribe checks local preference flags, then GetSubscribeCheck asks the server whether
 * the email is already tied to a phone number, and only an empty reply launches the purchase flow.
 * A finished purchase, or "Switch" in the already-registered dialog, posts the purchase to the
 * server through SendPackageApproved, which sets isSubscribe on HTTP 200. onDestroy unregisters
 * the receiver and disposes the helper.
 */
package family;

import InAppPackage.IabBroadcastReceiver;
import InAppPackage.IabHelper;
import InAppPackage.IabResult;
import InAppPackage.Inventory;
import InAppPackage.Purchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;

/**
 * Receives purchases-updated broadcasts through receivedBroadcast, which re-runs the inventory
 * query.
 */
public class PremuimActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener
{

    /**
     * Progress dialog created and shown by SendPackageApproved before its request and dismissed
     * after it.
     */
    private ProgressDialog pDialog;
    private SharedPreferences preferences;
    private String googleEmailId = "";
    /**
     * Holds the dialog shown most recently by either popup method; each button handler dismisses
     * through this field, so it always points at the dialog that is on screen.
     */
    private Dialog alertDialog1;
    private TextView tv_subscribe;
    private DBHelper mydb;
    /**
     * Purchase reported by the last inventory query, monthly preferred over yearly; null until a
     * query finishes or when neither plan is owned. Used by the "Switch" button.
     */
    private Purchase purchaseForOther;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Context context = ApplicationLoader.applicationContext;
        preferences = context.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_premuim);

        if (Build.VERSION.SDK_INT >= 21)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        mydb = DBHelper.getInstance(this);
        // Reloads the contact maps when the database row counts differ from the cached map sizes,
        // e.g. 5 user rows against 4 cached entries forces a reload.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())
        {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // A single empty list cache is enough to request all list data again.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty())
        {
            ContactLoader.callDataForList();
        }

        final RelativeLayout firstLayout = (RelativeLayout) findViewById(R.id.rl_firstPremuim);
        final RelativeLayout secondLayout = (RelativeLayout) findViewById(R.id.rl_secondPremuim);
        final TextView text99 = (TextView) findViewById(R.id.text_99);
        final TextView monthText = (TextView) findViewById(R.id.month);
        final TextView monthRateText = (TextView) findViewById(R.id.monthrate);

        // The first layout is the monthly plan: tapping it highlights it, dims the yearly layout
        // and makes the monthly SKU the one the purchase flow will buy.
        firstLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                firstLayout.setBackgroundResource(R.drawable.background_premuim_white);
                text99.setTextColor(getResources().getColor(R.color.appColor));
                monthText.setTextColor(getResources().getColor(android.R.color.white));
                monthRateText.setTextColor(getResources().getColor(android.R.color.white));
                secondLayout.setBackgroundResource(R.drawable.background_premuim_transparent);

                SELECTED = "vind_plus_monthly_sub";
            }
        });

        // The yearly plan; mirrors the monthly handler and restores SELECTED to its default yearly
        // SKU.
        secondLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                firstLayout.setBackgroundResource(R.drawable.background_premuim_transparent);
                text99.setTextColor(getResources().getColor(android.R.color.white));
                monthText.setTextColor(getResources().getColor(R.color.appColor));
                monthRateText.setTextColor(getResources().getColor(R.color.appColor));
                secondLayout.setBackgroundResource(R.drawable.background_premuim_white);

                SELECTED = "vind_plus_yearly_sub";
            }
        });

        TextView txt_viewDeatils = (TextView) findViewById(R.id.txt_viewDetails);
        txt_viewDeatils.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PremuimActivity.this, PremuimViewDetailActivity.class);
                startActivity(intent);
            }
        });

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.cross_frame);
        frameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // get google mail address
        Pattern gmailPattren = Patterns.EMAIL_ADDRESS;
        // Takes the first account of type com.google whose name matches the email pattern; if none
        // matches, googleEmailId stays empty and the subscribe button does nothing while online.
        Account[] accounts = AccountManager.get(PremuimActivity.this).getAccounts();
        for (Account account : accounts)
        {
            if (account.type.equals("com.google") && gmailPattren.matcher(account.name).matches())
            {
                googleEmailId = account.name;
                break;
            }
        }

        tv_subscribe = (TextView) findViewById(R.id.subscribe);

        tv_subscribe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Either flag blocks a new purchase; when both are set, the free-trial message
                // wins because runningOffer is checked first.
                boolean isSubscripedLocal = preferences.getBoolean("isSubscribe", false) || preferences.getBoolean("runningOffer", false);
                if (isSubscripedLocal)
                {
                    String message;
                    if (preferences.getBoolean("runningOffer", false))
                        message = "Your free trial already activated";
                    else
                        message = "You are already subscribed";
                    popupAlreadyRegisteredOwn(PremuimActivity.this, message);
                }
                else
                {
                    if (ConnectionDetector.isOnline())
                    {
                        String uid = preferences.getString("uid", "");
                        // With no stored uid or no Google email the tap is silently ignored, since
                        // the server check needs both.
                        if (uid != null && !uid.isEmpty() && googleEmailId != null && !googleEmailId.isEmpty())
                        {
                            new GetSubscribeCheck().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    else
                    {
                        String connectionMsg = getResources().getString(R.string.no_internet);
                        UtilsFunctions.popup(PremuimActivity.this, connectionMsg);
                    }
                }
            }
        });

        String base64EncodedPublicKey = ("YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // The helper is unusable until startSetup reports back, so the purchase flow is launched
        // only later, after the server check.
        billingHelper = new IabHelper(this, base64EncodedPublicKey);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                // On a failed setup no receiver is registered and no inventory is read, so
                // purchaseForOther stays null.
                if (!result.isSuccess())
                {
                    return;
                }
                // onDestroy may null the helper before this asynchronous callback arrives.
                if (billingHelper == null)
                {
                    return;
                }
                broadcastReceiver = new IabBroadcastReceiver(PremuimActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(broadcastReceiver, broadcastFilter);
                try
                {
                    // If another asynchronous billing operation is running, the exception is only
                    // logged and the inventory is not read this time.
                    billingHelper.queryInventoryAsync(queryInventoryListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records the owned subscription for the "Switch" action and clears a stale isSubscribe flag
     * when no plan is owned and no offer is running. It never sets the flag to true; only a
     * successful server post does that.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            if (billingHelper == null) return;
            if (result.isFailure())
            {
                return;
            }
            Purchase monthly = inventory.getPurchase("vind_plus_monthly_sub");
            purchaseForOther = monthly;
            Purchase yearly = inventory.getPurchase("vind_plus_yearly_sub");
            // Example: owning both plans keeps the monthly purchase; owning only the yearly one
            // falls back to it.
            if (purchaseForOther == null)
                purchaseForOther = yearly;
            boolean runningOffer = preferences.getBoolean("runningOffer", false);
            boolean substateFromPref = preferences.getBoolean("isSubscribe", false);
            if (!runningOffer && substateFromPref && monthly == null && yearly == null)
            {
                ApplicationLoader.editSharedBoolen("isSubscribe", false);
            }
        }
    };


    IabBroadcastReceiver broadcastReceiver;

    @Override
    public void receivedBroadcast()
    {
        try
        {
            billingHelper.queryInventoryAsync(queryInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e)
        {
            e.printStackTrace();
        }
    }

    IabHelper billingHelper;

    /**
     * Default plan is yearly; read by the purchase launch in GetSubscribeCheck.
     */
    public String SELECTED = "vind_plus_yearly_sub";


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Once the helper is gone, results are dropped without calling super.
        if (billingHelper == null) return;
        // The helper consumes the result of its own purchase request (code 10001); any other
        // result goes to the normal activity handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Handles the end of the purchase flow: failures and purchases of any other SKU are ignored,
     * and a monthly or yearly purchase is posted to the server with this device's Google email.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // Guards against callbacks that arrive after onDestroy has disposed the helper.
            if (billingHelper == null) return;
            if (result.isFailure())
            {
                return;
            }
            if (!verifyPurchase(purchase))
            {
                return;
            }
            if ((purchase.getSku().equals("vind_plus_monthly_sub") || purchase.getSku().equals("vind_plus_yearly_sub")) && result.isSuccess())
            {
                String orderId = purchase.getOrderId();
                String productId = purchase.getSku();
                String purchaseToken = purchase.getToken();
                try
                {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("purchaseToken", purchaseToken);
                    jsonObject.put("orderId", orderId);
                    jsonObject.put("isSubscribed", true);
                    jsonObject.put("mType", "android");
                    jsonObject.put("productIdentifier", productId);
                    jsonObject.put("email", googleEmailId);
                    // Runs on the thread pool; its progress dialog appears at once and the server
                    // call happens off the UI thread.
                    new SendPackageApproved(jsonObject, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plane, menu);
        return true;
    }

    boolean verifyPurchase(Purchase purchase)
    {
        // The developer payload is read but not checked; every purchase is accepted.
        purchase.getDeveloperPayload();

        return true;
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The receiver is unregistered before the helper is disposed, and the helper field is then
        // nulled so that late billing callbacks return early through their null checks.
        super.onDestroy();
        if (broadcastReceiver != null)
        {
            unregisterReceiver(broadcastReceiver);
        }
        if (billingHelper != null)
        {
            billingHelper.disposeWhenFinished();
            billingHelper = null;
        }
    }

    /**
     * Shown when the server links this Google email to a different phone number. "Switch" re-posts
     * the owned purchase so the server ties it to the current account; if purchaseForOther is
     * still null, it only closes the dialog.
     */
    public void popupAlreadyRegistered(Context mContext, String msgTxt)
    {
        // A null context produces no dialog, and any exception while building it is only logged.
        if (mContext == null)
        {
            return;
        }
        try
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
            dialog.setMessage(msgTxt);
            dialog.setCancelable(false);
            dialog.setPositiveButton("Next time", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    alertDialog1.dismiss();
                }
            });
            dialog.setNeutralButton("Switch", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (purchaseForOther != null)
                    {
                        String orderId = purchaseForOther.getOrderId();
                        String productId = purchaseForOther.getSku();
                        String purchaseToken = purchaseForOther.getToken();
                        try
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("purchaseToken", purchaseToken);
                            jsonObject.put("orderId", orderId);
                            jsonObject.put("isSubscribed", true);
                            jsonObject.put("mType", "android");
                            jsonObject.put("productIdentifier", productId);
                            jsonObject.put("email", googleEmailId);
                            new SendPackageApproved(jsonObject, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    alertDialog1.dismiss();
                }
            });
            dialog.setPositiveButton("Skip", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    alertDialog1.dismiss();
                }
            });
            alertDialog1 = dialog.create();
            alertDialog1.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Single-button, non-cancelable notice used for the already-subscribed and free-trial
     * messages.
     */
    public void popupAlreadyRegisteredOwn(Context mContext, String msgTxt)
    {
        if (mContext == null)
        {
            return;
        }
        try
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
            dialog.setMessage(msgTxt);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    alertDialog1.dismiss();
                }
            });
            alertDialog1 = dialog.create();
            alertDialog1.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts one purchase record as JSON to the subscription endpoint, sending uid and appId from
     * preferences as headers. On HTTP 200 it sets isSubscribe and relabels the subscribe button;
     * any other status or an IO failure leaves preferences untouched, and the progress dialog is
     * dismissed in every case.
     */
    public class SendPackageApproved extends AsyncTask<String, Void, String>
    {
        private JSONObject jsonObject;
        private SharedPreferences preferences;

        public SendPackageApproved(JSONObject jsonObject, SharedPreferences preferences)
        {
            this.jsonObject = jsonObject;
            this.preferences = preferences;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // Uses the activity as the dialog context and stores the dialog in the outer
                // field, so hideProgressDialog dismisses this one.
                pDialog = new ProgressDialog(PremuimActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage("");
                pDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            String json = jsonObject.toString();

            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, json);
            // getLink supplies the base address; this path is appended to it.
            String URL = ApplicationLoader.getLink() + "android/subscription/add";

            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read each wait up to 120 seconds, so a slow server keeps the
            // progress dialog up for that long.
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request =
                    new Request.Builder().url(URL).addHeader("Content-Type", "application/json")
                            .addHeader("uid", preferences.getString("uid", ""))
                            .addHeader("appId", preferences.getString("appId", ""))
                            .post(body).build();

            Response response = null;
            try
            {
                // An IOException leaves response null, so the code below skips both the success
                // path and close.
                response = okClient.newCall(request).execute();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (response != null)
            {
                if (response.code() == 200)
                {
                    try
                    {
                        // The body is read and discarded; the status code alone decides success.
                        response.body().string();
                        ApplicationLoader.editSharedBoolen("isSubscribe", true);
                        // Views may be touched only on the UI thread, and doInBackground runs on a
                        // worker thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                tv_subscribe.setText(getString(R.string.subscribed));
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            if (response != null)
                response.close();
            // Always null, so onPostExecute receives nothing to act on besides dismissing the
            // dialog.
            return null;
        }

        @TargetApi(9)
        @Override
        protected void onPostExecute(String file_url)
        {
            hideProgressDialog(file_url);
        }

        @TargetApi(9)
        protected void hideProgressDialog(String responseStr)
        {
            try
            {
                if (pDialog != null && pDialog.isShowing())
                {
                    pDialog.dismiss();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server which phone number, if any, the Google email is registered with, then on the
     * UI thread either shows a dialog or starts the purchase. No progress dialog is shown during
     * this request.
     */
    private class GetSubscribeCheck extends AsyncTask<String, Void, String>
    {


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            return checkSubscription(params);
        }

        protected String checkSubscription(String[] params)
        {
            String email = googleEmailId;
            String actionUrl = "android/subscription/check?email=";

            // The email is appended directly as the value of the email query parameter.
            String URL = ApplicationLoader.getLink() + actionUrl + email;

            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient okClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();

            Response response = null;
            try
            {
                response = okClient.newCall(request).execute();
                if (response != null)
                {
                    if (response.code() == 200)
                    {
                        try
                        {
                            // Read on the worker thread because reading the body performs network
                            // IO; only the decision is moved to the UI thread.
                            final String responseStr = response.body().string();
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A non-empty body is taken as a phone number without its
                                    // leading "+". Example: body "123" with stored user_phoneNum
                                    // "+123" shows the already-subscribed notice, while any other
                                    // stored number offers to switch.
                                    if (responseStr != null && !responseStr.isEmpty())
                                    {
                                        String userPhone = preferences.getString("user_phoneNum", "");
                                        if (!userPhone.equals("+" + responseStr))
                                            popupAlreadyRegistered(PremuimActivity.this, "Your Google Account already registered with +" + responseStr + ". Do you want to switch with current Vind Account");
                                        else
                                            popupAlreadyRegisteredOwn(PremuimActivity.this, "You are already subscribed");

                                    }
                                    else
                                    {
                                        // An empty body means the email has no subscription, so
                                        // the purchase starts for SELECTED as a "subs" item with
                                        // no extra SKUs, request code 10001 and an empty developer
                                        // payload.
                                        ArrayList<String> skus = new ArrayList<String>();
                                        try
                                        {
                                            // The billing helper may be null or still busy; only
                                            // the in-progress exception is caught here.
                                            billingHelper.launchPurchaseFlow(PremuimActivity.this, SELECTED, "subs", skus, 10001, purchaseFinishedListener, "");
                                        }
                                        catch (IabHelper.IabAsyncInProgressException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            ApplicationLoader.trackException(e);
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // A non-200 reply or an IOException sets the shared subscribeApi flag and
                        // launches no purchase.
                        ConstantProvider.subscribeApi.set(true);
                    }
                }
            }
            catch (IOException e)
            {
                ConstantProvider.subscribeApi.set(true);
                e.printStackTrace();
            }
            if (response != null)
            {
                response.close();
            }
            return null;
        }

        @TargetApi(9)
        @Override
        protected void onPostExecute(String file_url)
        {
            onSubscriptionChecked(file_url);

        }

        /**
         * Empty; checkSubscription always returns null and does all its work itself.
         */
        @TargetApi(9)
        protected void onSubscriptionChecked(String responseStr)
        {
        }
    }
}
