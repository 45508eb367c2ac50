/*
 * Shows one enquiry's chat thread. It loads the thread from a server in pages, and lets the user
 * send messages, call or text the other party, or close the enquiry. onCreate reads the enquiry
 * id, business ids and status flags from the launching Intent, binds the views and starts a first
 * SentRequestApi fetch. Scrolling to the top starts fetches of older pages, with msgIdValue as the
 * paging cursor and dataComplete as the stop. Each network task runs on the thread pool, posts its
 * view changes through runOnUiThread, and replaces the shared pDialog field in onPreExecute.
 */
package com.pelderen.familylocator;

import DataTypes.ChatDetails;

import Interfaces.ServiceChatScreen;

import adapters.AdapterChatScreen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;
import velveVik.UserDetails;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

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

public class ChatViewActivity extends AppCompatActivity implements ServiceChatScreen{

    /**
     * Messages bound to the list. The adapter holds this same list object, so every change happens
     * on the UI thread and is followed by notifyDataSetChanged or a fresh adapter.
     */
    private List<ChatDetails> arrList;
    private AdapterChatScreen adapterChatScreen;
    private EditText inputMsg;
    /**
     * Server id of the enquiry, or 0 when none is known. While 0, fetches use the endpoint without
     * a query string and sends carry no enquiryId. sendEnquiry fills it from the first successful
     * reply.
     */
    private long enquiryId;
    private String bid;
    private String lid;
    /**
     * Status flags read from Intent extras, defaulting to 0. A value of 1 in either hides the
     * input row and the call and sms buttons. CloseEnquiry sets close to 1 after the server
     * accepts the close.
     */
    private int close;
    private int isDeleted;
    private SharedPreferences preferences;
    /**
     * Set once a fetch returns fewer than 100 messages and never cleared. After that, the scroll
     * listener stops asking for older pages.
     */
    private boolean dataComplete;
    private DBHelper mydb;
    private RelativeLayout rl_userData;
    private RelativeLayout rl_editText;
    private RelativeLayout rl_closeEnquiry;
    private CircleImageView profilefile;
    private TextView name, phoneNumber, addressTxt,tv_businessName,businessNameHeader;
    private ImageView sms, call;
    /**
     * Phone number taken from the first message's toUserData. The call and sms buttons do nothing
     * while it is null or empty.
     */
    private String phoneStr;
    private ListView list;
    /**
     * From the "sendMsg" extra. When true, back and home open a fresh ViewEnquiryActivity task
     * instead of just finishing this screen.
     */
    private boolean isSendMsg;
    /**
     * Result of mydb.getBusinessesByServerOwn(bid). When true, the status row also shows a waiting
     * banner. A send with no enquiry id then includes toUid.
     */
    private boolean isNotificationActivity;
    /**
     * Starts as the "userUid" extra. Each first-page fetch that has toUserData with a uid
     * overwrites it. sendEnquiry sends it as toUid.
     */
    private String userUid;
    private TextView closeTxt;

    /**
     * One dialog slot shared by SentRequestApi, SendEnquiry and CloseEnquiry. Each onPreExecute
     * stores a new dialog here, so the dismiss calls act on whichever task started last.
     */
    private ProgressDialog pDialog;
    private ChatViewActivity chatViewActivity = null;

    public ChatViewActivity getInstance(){
        if(chatViewActivity == null){
            synchronized (ChatViewActivity.class){
                if (chatViewActivity == null) {

                    chatViewActivity = new ChatViewActivity();
                }
            }
        }
        return chatViewActivity;
    }

    /**
     * Paging cursor for older messages. Each fetched batch lowers it to the smallest msgId seen.
     * While it still equals this initial value, the request carries no msgId. Example: a batch
     * with msgIds 540 down to 451 leaves 451, so the next request ends with "&msgId=451".
     */
    private long msgIdValue = 1000000000000l;
    private void doBindService() {
    }

    /**
     * When opened with sendMsg, back starts ViewEnquiryActivity with NEW_TASK and CLEAR_TASK,
     * which drops the current task's activities, this one included. Otherwise back just finishes
     * this screen.
     */
    @Override
    public void onBackPressed(){
        if ( isSendMsg){
            Intent personValue = new Intent(this, ViewEnquiryActivity.class);
            personValue.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(personValue);
        }else{
            finish();
        }
    }

    /**
     * Fetches one page of messages and merges it into arrList on the UI thread. isFlag is true for
     * the first load, which appends the page and reverses the list. It is false for an older page,
     * which is reversed and placed in front of the existing messages.
     */
    private class SentRequestApi extends AsyncTask{
        private final SharedPreferences preferences;
        private final boolean isFlag;

        private SentRequestApi(SharedPreferences preferences, boolean isFlag) {
            this.preferences = preferences;
            this.isFlag = isFlag;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ChatViewActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. It builds the URL from enquiryId and msgIdValue, performs a
         * blocking GET, parses the "messages" array, and fills the header card from the first
         * message. All view work is posted back with runOnUiThread. It always returns null.
         */
        @TargetApi(9)
        protected String fetchSentMessages(final String... params) {
            String string = null;
            long localId = 0l;
            String url;
            // Picks one of three URLs. If enquiryId is 0, it uses the bare endpoint. If enquiryId
            // is 77 and no page is loaded yet, it uses "?enquiryId=77". After a page with smallest
            // msgId 451, it uses "?enquiryId=77&msgId=451".
            if (enquiryId != 0)
                if (msgIdValue != 1000000000000l){
                    url = ApplicationLoader.getLink() + "enquiry/sent/message?enquiryId=" + enquiryId + "&msgId=" + msgIdValue ;
                }else {
                    url = ApplicationLoader.getLink() + "enquiry/sent/message?enquiryId=" + enquiryId;
                }
            else
                url = ApplicationLoader.getLink() + "enquiry/sent/message";
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            // Every timeout is 120 seconds, so a stalled server keeps the progress dialog up for
            // up to two minutes per phase.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // The uid and appId headers come from the "TrackerConfiq" preferences, with an empty
            // string when a key is missing.
            Request request = new Request.Builder().url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .get()
                    .build();
            Response responses = null;

            // An IOException leaves responses null. None of the status branches then run, arrList
            // is untouched, and onPostExecute only dismisses the dialog.
            try {
                responses = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Get response
            if (responses != null && responses.code() == 200) {
                try {
                    JSONArray jsonArray;
                    InputStream inputStream;

                    // The body is wrapped in GZIPInputStream only when the Content-Encoding header
                    // is exactly "gzip". Any other value, or no header, is read as plain bytes.
                    String contentEncoding = responses.header("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        //Now you need decompressing
                        inputStream = new GZIPInputStream(responses.body().byteStream());
                    } else {
                        inputStream = responses.body().byteStream();
                    }

                    String string1 = UtilsMethod.convertInputStreamToString(inputStream);
                    JSONObject jsonObject = new JSONObject(string1);
                    jsonArray = jsonObject.getJSONArray("messages");
                    final List<ChatDetails> olderMessages = new ArrayList<>();
                    // A batch of fewer than 100 messages is treated as the end of history. An
                    // empty batch counts too.
                    if (jsonArray.length() < 100)
                        dataComplete = true;
                    // Becomes true if any message in this batch has a fromUid different from the
                    // stored uid. The status row logic below reads it.
                    boolean isFromOther = false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 =jsonArray.getJSONObject(i);
                        String msg = jsonObject1.optString("msg");
                        jsonObject1.optLong("localId");
                        long time = jsonObject1.optLong("time");
                        String uid = jsonObject1.optString("fromUid");
                        long mId = jsonObject1.getLong("msgId");
                        // Keeps the minimum msgId across this batch and earlier ones. getLong
                        // throws if "msgId" is missing, which aborts the whole batch in the catch
                        // below.
                        if( msgIdValue>mId)
                            msgIdValue = mId;
                        // The first element's time becomes localId, which is later stored through
                        // insertandUpdateLatestEnquiry. With an empty batch it stays 0.
                        if (i==0)
                            localId = time;

                        // Only the first element's toUserData is used, so each fetched page, older
                        // pages included, can refresh the header card. JSON nulls are checked with
                        // isNull so the fields keep their empty-string defaults.
                        if (!jsonObject1.isNull("toUserData") && i== 0){
                            String userFirstName ="";
                            String code = "";
                            String number = "";
                            String imageUri = "";
                            String address = "";
                            String city = "";
                            String state = "";
                            String country = "";
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("toUserData");
                            if (!jsonObject2.isNull("firstName"))
                                userFirstName = jsonObject2.optString("firstName");
                            if (!jsonObject2.isNull("uid"))
                                userUid= jsonObject2.optString("uid");
                            if (!jsonObject2.isNull("countryCode"))
                                code = jsonObject2.optString("countryCode");
                            if (!jsonObject2.isNull("phone"))
                                number = jsonObject2.optString("phone");
                            boolean isPrivate = false;
                            if (!jsonObject2.isNull("isPrivate"))
                                isPrivate = jsonObject2.optBoolean("isPrivate");
                            if (!jsonObject2.isNull("avatar"))
                                imageUri = jsonObject2.optString("avatar");
                            // When isPrivate is true, the street "address" is never read, so the
                            // card shows at most city, state and country.
                            if(isPrivate) {
                                if (!jsonObject2.isNull("state"))
                                    state = jsonObject2.optString("state");
                                if (!jsonObject2.isNull("city"))
                                    city = jsonObject2.optString("city");
                                if (!jsonObject2.isNull("country"))
                                    country = jsonObject2.optString("country");
                            }else {
                                if (!jsonObject2.isNull("address"))
                                    address = jsonObject2.optString("address");
                                if (!jsonObject2.isNull("state"))
                                    state = jsonObject2.optString("state");
                                if (!jsonObject2.isNull("city"))
                                    city = jsonObject2.optString("city");
                                if (!jsonObject2.isNull("country"))
                                    country = jsonObject2.optString("country");
                            }
                            // A name from the local contact maps beats the server firstName. The
                            // chain goes uid, then phone id, then Phone. It uses the UserDetails
                            // display name when one is present and non-empty, and otherwise the
                            // Phone's first name. If any lookup misses, the server name stays.
                            if (ContactsLoaderDB.uidMap.containsKey(userUid)){
                                UidDataClass  uidDataClass = ContactsLoaderDB.uidMap.get(userUid);
                                if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))){
                                    Phone p = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                                    if (ContactsLoaderDB.userDetailsMap.containsKey(p.getUserId())) {
                                        UserDetails ud = ContactsLoaderDB.userDetailsMap.get(p.getUserId());
                                        if (ud.getDisplayName() != null && !ud.getDisplayName().isEmpty()){
                                            userFirstName = ud.getDisplayName();
                                        }else if(p.getFirstName()!=null && !p.getFirstName().isEmpty()){
                                            userFirstName = p.getFirstName();
                                        }
                                    }
                                    else if(p.getFirstName()!=null && !p.getFirstName().isEmpty()){
                                        userFirstName = p.getFirstName();
                                    }
                                }
                            }
                            // Final copies so the UI Runnable can capture the values parsed on the
                            // worker thread.
                            final String finalUserUid = userUid;
                            final String finalImage = imageUri;
                            final String finalName = userFirstName;
                            final String finalPhone = number;
                            final String finalAddress = address;
                            final String finalCity = city;
                            final String finalState = state;
                            final String finalCode = code;
                            final String finalCountry = country;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The header label depends on whether toUserData's uid equals
                                    // the stored uid: enquiryTo when they match, messageFrom
                                    // otherwise.
                                    if (finalUserUid != null && !finalUserUid.isEmpty() && finalUserUid.compareTo(preferences.getString("uid",""))==0)
                                        businessNameHeader.setText( getString(R.string.enquiryTo)+ " ");
                                    else
                                        businessNameHeader.setText( getString(R.string.messageFrom)+ " ");
                                    if (finalImage != null && !finalImage.isEmpty())
                                        profilefile.setImageBitmap(ApplicationLoader.StringToBitMap(finalImage));
                                    // An empty name hides the whole user card, phone number and
                                    // buttons included, even when a phone number was parsed.
                                    if (!finalName.isEmpty()) {
                                        name.setText(finalName);
                                        if (finalPhone != null && !finalPhone.isEmpty()) {
                                            phoneNumber.setText(finalPhone);
                                            phoneStr = finalPhone;
                                            // The call and sms buttons show only while the enquiry
                                            // is open and not deleted. The number text itself
                                            // stays visible either way.
                                            if (close != 1 && isDeleted != 1) {
                                                sms.setVisibility(View.VISIBLE);
                                                call.setVisibility(View.VISIBLE);
                                            } else {
                                                sms.setVisibility(View.GONE);
                                                call.setVisibility(View.GONE);
                                            }
                                            phoneNumber.setVisibility(View.VISIBLE);
                                        } else {
                                            sms.setVisibility(View.GONE);
                                            call.setVisibility(View.GONE);
                                            phoneNumber.setVisibility(View.GONE);
                                        }
                                        rl_userData.setVisibility(View.VISIBLE);
                                    } else {
                                        rl_userData.setVisibility(View.GONE);
                                    }
                                    // Builds one address line from the non-empty parts. With
                                    // address "A", city "B", state "C", an empty country and a
                                    // code mapped to "D", it gives "A, B, C D". The country code
                                    // lookup is used only when the country text is empty.
                                    String print = "";

                                    if (finalAddress != null && !finalAddress.isEmpty())
                                        print = finalAddress + ", ";

                                    if (finalCity != null && ! finalCity.isEmpty())
                                        print = print + finalCity + ", ";

                                    if (finalState != null && !finalState.isEmpty())
                                        print = print + finalState + " ";

                                    if (finalCountry != null && !finalCountry.isEmpty())
                                        print = print + finalCountry;
                                    else if(ConstantProvider.countryCodeMap.containsKey(finalCode))
                                        print = print + ConstantProvider.countryCodeMap.get(finalCode).getcountryname();

                                    // The line is hidden when only spaces would be left. Otherwise
                                    // it is passed through UtilsMethod.method before display.
                                    if(print!=null && !print.trim().isEmpty()){
                                        addressTxt.setVisibility(View.VISIBLE);
                                        String str = UtilsMethod.method(print);
                                        addressTxt.setText(str);

                                    }else {
                                        addressTxt.setVisibility(View.GONE);
                                    }
                                }
                            });

                        }
                        ChatDetails chatDetails = new ChatDetails();
                        // A message counts as from the other party when its fromUid differs from
                        // the stored uid, by exact string comparison.
                        if (uid.compareTo(preferences.getString("uid", "")) != 0) {
                            isFromOther = true;
                        }
                        chatDetails.setUid(uid);
                        chatDetails.setMsg(msg);
                        chatDetails.setTime(time);
                        // Both loads collect into olderMessages, so arrList is changed only on
                        // the UI thread in the merge below.
                        olderMessages.add(chatDetails);
                    }
                    final boolean isFromOtherfinal = isFromOther;
                    // Records the first message's time for this enquiry in the local database.
                    // This runs even for an empty batch, with time 0.
                    mydb.insertandUpdateLatestEnquiry(enquiryId,localId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With isNotificationActivity set, a batch that holds only the user's
                            // own messages shows the waiting banner instead of the input row. A
                            // batch with a reply falls back to the close and deleted flags, like
                            // onCreate.
                            if(isNotificationActivity){
                                if(!isFromOtherfinal){
                                    rl_editText.setVisibility(View.GONE);
                                    rl_closeEnquiry.setVisibility(View.VISIBLE);
                                    closeTxt.setText( getString(R.string.waiting));
                                }else {
                                    if (close == 1 || isDeleted == 1){
                                        rl_editText.setVisibility(View.GONE);
                                        rl_closeEnquiry.setVisibility(View.VISIBLE);
                                        if (close == 1)
                                            closeTxt.setText( getString(R.string.closedEnquiry));
                                        else if (isDeleted == 1)
                                            closeTxt.setText( getString(R.string.businessClosed));
                                    }else {
                                        rl_editText.setVisibility(View.VISIBLE);
                                        rl_closeEnquiry.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // Merge example for the first load: the server gives [m3, m2, m1] and
                            // arrList becomes [m1, m2, m3]. For an older page, [b2, b1] is
                            // reversed to [b1, b2], then [m1, m2, m3] is added after it, and
                            // arrList is refilled with the combined list.
                            if (isFlag) {
                                arrList.addAll(olderMessages);
                                Collections.reverse(arrList);
                            } else {
                                Collections.reverse(olderMessages);
                                olderMessages.addAll(arrList);
                                arrList.clear();
                                arrList.addAll(olderMessages);
                            }
                            // The adapter is set in onCreate, so the first branch is the usual
                            // one. The second only rebuilds it if it is null.
                            if (adapterChatScreen != null) {
                                adapterChatScreen.notifyDataSetChanged();
                            } else {
                                adapterChatScreen = new AdapterChatScreen(ChatViewActivity.this, arrList);
                                list.setAdapter(adapterChatScreen);
                            }
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }

            }
            else if(responses != null && responses.code() == 401){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UtilsMethod.goLoginScreen(ChatViewActivity.this);
                    }
                });
            }
            if (responses != null)
                responses.close();
            return string;
        }

        @TargetApi(9)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String)result);
        }

        /**
         * Dismisses only a dialog that is still showing, and swallows any exception thrown while
         * dismissing. The result argument is not used.
         */
        protected void dismissProgressDialog(String result){
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The cast works because every caller passes a String[] (new String[0]) as the varargs
         * array. Passing loose arguments would make params an Object[] and throw
         * ClassCastException.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSentMessages((String[]) params);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
    }

    /**
     * Appends a message pushed through ServiceChatScreen. It uses the device's current time as the
     * message time, not a server time. All work is posted to the UI thread, so it may be called
     * from any thread.
     */
    @Override
    public void refreshChatScreen(String msg, String uid) {
        final String uid1 = uid;
        final String message = msg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ChatDetails chatDetails = new ChatDetails();
                chatDetails.setUid(uid1);
                chatDetails.setMsg(message);
                long localId = System.currentTimeMillis();
                chatDetails.setTime(localId);
                // The message goes at the end of arrList, the same end where sendEnquiry adds sent
                // messages.
                arrList.add(chatDetails);
                final boolean isFromOther;
                if (uid1.compareTo(preferences.getString("uid",""))!=0)
                    isFromOther = true;
                else
                    isFromOther = false;
                // The Runnable is already on the UI thread here, so this inner runOnUiThread runs
                // its body at once, right after the add.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same status row rules as after a fetch, judged on this single
                        // message.
                        if (isNotificationActivity){
                            if (!isFromOther){
                                rl_editText.setVisibility(View.GONE);
                                rl_closeEnquiry.setVisibility(View.VISIBLE);
                                closeTxt.setText( getString(R.string.waiting));
                            }else {
                                if (close == 1 || isDeleted == 1){
                                    rl_editText.setVisibility(View.GONE);
                                    rl_closeEnquiry.setVisibility(View.VISIBLE);
                                    if (close == 1)
                                        closeTxt.setText( getString(R.string.closedEnquiry));
                                    else if (isDeleted == 1)
                                        closeTxt.setText( getString(R.string.businessClosed));
                                }else {
                                    rl_editText.setVisibility(View.VISIBLE);
                                    rl_closeEnquiry.setVisibility(View.GONE);
                                }
                            }
                        }
                        if(adapterChatScreen!=null){
                            adapterChatScreen.notifyDataSetChanged();
                        }else {
                            adapterChatScreen = new AdapterChatScreen(ChatViewActivity.this, arrList);
                            list.setAdapter(adapterChatScreen);
                        }
                    }
                });
            }
        });
    }

    /**
     * Carries one outgoing message and its ids to sendEnquiry on a worker thread. On success,
     * sendEnquiry adds the message to the list and clears the input field.
     */
    private class SendEnquiry extends AsyncTask{
        private final String str;
        private final String serverLid;
        private final String serverBid;
        private final long localId;

        private SendEnquiry(String str, String serverLid, String serverBid, long localId) {
            this.str = str;
            this.serverLid = serverLid;
            this.serverBid = serverBid;
            this.localId = localId;
        }


        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ChatViewActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

        @TargetApi(9)
        protected String postEnquiry(final String... params) {
            // Reads the same "TrackerConfiq" preferences file that onCreate stores in the
            // preferences field.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            String link = ApplicationLoader.getLink() + "business/enquiry";
            // sendEnquiry dismisses the dialog itself on success. onPostExecute then finds it no
            // longer showing and does nothing. In every other case, onPostExecute is what
            // dismisses it.
            sendEnquiry(link, preferences, str, serverLid, serverBid, localId);
            return null;
        }

        @TargetApi(9)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String)result);
        }

        /**
         * Dismisses the dialog only while it is showing. Errors during dismiss are printed, not
         * thrown.
         */
        protected void dismissProgressDialog(String result){
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return  postEnquiry((String[])params);
        }
    }

    /**
     * Order matters here. The caches are refreshed, views are bound, Intent extras are read, the
     * status row is set, and an adapter is attached to an empty arrList. Only then does the first
     * fetch start, since its Runnables use these views and list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        setContentView(R.layout.chatview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The in-memory contact maps are reloaded from the database when their sizes differ from
        // the row counts. The name lookup in fetchSentMessages reads these maps.
        mydb = DBHelper.getInstance(this);
        int c = mydb.getUserDetailsCount();
        int d = mydb.getUserPhoneCount();
        if( ( c != ContactsLoaderDB.userDetailsMap.size()) || (d != ContactsLoaderDB.phoneMap.size())) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }

        // The lists are reloaded when any of the five ConstantProvider maps or lists is empty.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty())
            ContactLoader.callDataForList();
        // Loads country data; the address line in fetchSentMessages reads
        // ConstantProvider.countryCodeMap, which is not filled in this class.
        ApplicationLoader.ReadCountriesfile(this);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.chatMessage));
        list = (ListView) findViewById(R.id.list);
        inputMsg = (EditText) findViewById(R.id.inputMsg);
        ImageView sendButton = (ImageView) findViewById(R.id.send);
        rl_userData = (RelativeLayout) findViewById(R.id.rl_userData);
        profilefile = (CircleImageView) findViewById(R.id.profilefile);
        name = (TextView) findViewById(R.id.name);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        addressTxt = (TextView) findViewById(R.id.address);
        rl_editText = (RelativeLayout) findViewById(R.id.rl_editText);
        rl_closeEnquiry = (RelativeLayout) findViewById(R.id.rl_closeEnquiry);
        tv_businessName = (TextView) findViewById(R.id.businessName);
        businessNameHeader = (TextView) findViewById(R.id.businessNameHeader);
        call = (ImageView) findViewById(R.id.call);
        sms = (ImageView) findViewById(R.id.sms);
        closeTxt = (TextView) findViewById(R.id.closeTxt);

        // Opens the messaging app with an "sms:" URI for phoneStr. Any exception, such as no app
        // to handle it, shows the request-failed toast.
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(phoneStr!=null && !phoneStr.isEmpty()){
                    String phoneNumber = "tel:"+phoneStr;
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData( Uri.parse(phoneNumber));
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phoneStr));
                        startActivity(smsIntent);
                    }catch (Exception e){
                        Toast.makeText(ChatViewActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Opens business details with both server ids and local ids. businessId stays 0 when no
        // local row matches bid. An isDeleted extra of 1 is added when the enquiry is closed or
        // the business deleted.
        rl_userData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChatViewActivity.this, BusinessDetailsActivity.class);
                Cursor c = mydb.getBusinessesDataByServer(bid);
                int businessId = 0;
                if(c.getCount()>0){
                    c.moveToFirst();
                    // getColumnIndex returns -1 if the cursor has no "b_id" column, and getInt
                    // would then throw.
                    businessId = c.getInt(c.getColumnIndex("b_id"));
                }
                c.close();
                int businessLocationId = mydb.getBusinessesLocationLid(lid);
                if(close == 1 || isDeleted==1){
                    intent.putExtra("busServerId", bid);
                    intent.putExtra("busLocServerId", lid);
                    intent.putExtra("isDeleted", 1);
                }
                else {
                    intent.putExtra("busServerId", bid);
                    intent.putExtra("busLocServerId", lid);
                }
                intent.putExtra("isBuss", true);
                intent.putExtra("business", businessId);
                intent.putExtra("busLocationId", businessLocationId);
                startActivity(intent);
            }
        });

        // Places a direct call only when CALL_PHONE is already granted. Without it, the handler
        // requests the permission on Android M and later with request code 1234 and returns
        // without calling. A later tap then places the call.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(phoneStr!=null && !phoneStr.isEmpty()){
                    String phoneNumber = "tel:"+phoneStr;
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData( Uri.parse(phoneNumber));
                        if (ActivityCompat.checkSelfPermission(ChatViewActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},1234);
                            }
                            return;
                        }
                        startActivity(callIntent);
                    }catch (Exception e){
                        Toast.makeText(ChatViewActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The user card stays hidden until a fetch finds a non-empty name.
        rl_userData.setVisibility(View.GONE);
        arrList = new ArrayList<ChatDetails>();
        final Intent intent = getIntent();
        String businessName = intent.getStringExtra("businessName");
        enquiryId = intent.getLongExtra("enquiryId", 0);
        bid = intent.getStringExtra("bid");
        // Read before the first fetch, since the fetch and send paths both consult it.
        isNotificationActivity = mydb.getBusinessesByServerOwn(bid);
        lid = intent.getStringExtra("lid");
        userUid = intent.getStringExtra("userUid");
        close = intent.getIntExtra("close",0);
        isDeleted = intent.getIntExtra("isDeleted",0);
        isSendMsg = intent.getBooleanExtra("sendMsg",false);
        // The status row starts from the Intent flags, and a later fetch or pushed message can
        // switch it. Closed takes precedence over deleted for the banner text.
        if(close == 1 || isDeleted == 1){
            rl_editText.setVisibility(View.GONE);
            rl_closeEnquiry.setVisibility(View.VISIBLE);
            if (close==1)
                closeTxt.setText( getString(R.string.closedEnquiry));
            else if(isDeleted == 1)
                closeTxt.setText( getString(R.string.businessClosed));
        }else {
            rl_editText.setVisibility(View.VISIBLE);
            rl_closeEnquiry.setVisibility(View.GONE);
        }
        // The business name row and its header label show only when a non-empty "businessName"
        // extra was passed.
        if (businessName!= null && !businessName.isEmpty()){
            tv_businessName.setText(businessName);
            tv_businessName.setVisibility(View.VISIBLE);
            businessNameHeader.setVisibility(View.VISIBLE);
        }else {
            tv_businessName.setVisibility(View.GONE);
            businessNameHeader.setVisibility(View.GONE);
        }
        adapterChatScreen = new AdapterChatScreen(ChatViewActivity.this, arrList);
        list.setAdapter(adapterChatScreen);
        loadChatBackground();
        // No first load runs when offline or when no uid is stored. The list then stays empty with
        // no message to the user.
        if (ConnectionDetector.isOnline()) {
            String uid = preferences.getString("uid", "");
            if (uid!=null && !uid.isEmpty())
                new SentRequestApi(preferences,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                try {
                    if (adapterChatScreen != null) {

                        // Starting a touch scroll clears focus from the focused view, such as the
                        // input field.
                        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == i) {
                            View view = getCurrentFocus();
                            if (view != null)
                                view.clearFocus();
                        }
                        // Stopping at the very top while more history may exist starts an
                        // older-page fetch. Each such idle event starts a new task.
                        if (i == SCROLL_STATE_IDLE &&
                                list.getFirstVisiblePosition() == 0 && !dataComplete) {
                            String uid = preferences.getString("uid", "");
                            if (uid != null && !uid.isEmpty())
                                new SentRequestApi(preferences, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }


        });

        //sendButton Click listener
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed first, so a message of only spaces gets the fill-first
                // toast. Offline gets the no-internet popup. A missing uid does nothing.
                String str = inputMsg.getText().toString().trim();
                if (str != null && !str.isEmpty()) {
                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            // The client-side counter comes from "enquiryLocalId", defaulting to
                            // 1. sendEnquiry increments it only after a successful send.
                            long localId = preferences.getLong("enquiryLocalId", 1);
                            new SendEnquiry(str, lid, bid, localId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    } else
                        UtilsFunctions.popup(ChatViewActivity.this, getResources().getString(R.string.no_internet));
                } else {
                    Toast.makeText(ChatViewActivity.this, getString(R.string.pleaseFillFirst), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Inflates menu_msg, whose msg item drives the close-enquiry prompt in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_msg, menu);

        return true;
    }

    /**
     * Asks the server to close one enquiry on a worker thread, showing the shared progress dialog
     * while it runs.
     */
    private class CloseEnquiry extends AsyncTask{
        final long enquiryId;

        private CloseEnquiry(long enquiryId) {
            this.enquiryId = enquiryId;
        }

        @Override
        protected void onPreExecute() {
            try {
                pDialog = new ProgressDialog(ChatViewActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(  getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @TargetApi(9)
        protected String requestCloseEnquiry(final String... params) {
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
            // The enquiry id goes in the query string of a GET request. No body is sent.
            String url = ApplicationLoader.getLink() + "enquiry/closed?enquiryId=" + enquiryId;
            CloseEnquiry(url,preferences);
            return null;
        }

        @TargetApi(9)
        @Override
        protected void onPostExecute(Object result) {
            dismissProgressDialog((String)result);
        }

        /**
         * Dismisses only a dialog that is still showing. Errors are printed.
         */
        protected void dismissProgressDialog(String result){
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return  requestCloseEnquiry((String[])params);
        }
    }

    /**
     * Blocking GET that closes the enquiry. A 200 marks it closed in the database, sets close to 1
     * and ConstantProvider.closeEnquiry, then replaces this screen with a fresh
     * ViewEnquiryActivity. A 401 goes to login, and every other outcome, including no response,
     * shows the request-failed toast.
     */
    private void CloseEnquiry(String url, SharedPreferences preferences){
        Response response = null;
        try {
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(url).addHeader("uid", preferences.getString("uid","")).addHeader("appId", preferences.getString("appId","")).addHeader("Content-Type", "application/json")
                    .get().build();

            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response!=null && response.code() == 200) {
                try {
                    mydb.updateCloseEnquiry(bid,lid,enquiryId,1);
                    // close is set before the Runnable is posted, so the Runnable takes the closed
                    // branch and hides the input row.
                    close = 1;
                    ConstantProvider.closeEnquiry = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(close==0){
                                rl_editText.setVisibility(View.VISIBLE);
                                rl_closeEnquiry.setVisibility(View.GONE);
                            }else {
                                rl_editText.setVisibility(View.GONE);
                                rl_closeEnquiry.setVisibility(View.VISIBLE);
                            }
                            // Any running ViewEnquiryActivity is finished before a new one starts
                            // with a cleared task, and this screen finishes too.
                            if (ViewEnquiryActivity.viewEnquiryActivity != null)
                                ViewEnquiryActivity.viewEnquiryActivity.finish();
                            Intent personValue = new Intent(ChatViewActivity.this, ViewEnquiryActivity.class);
                            personValue.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(personValue);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            else if (response!=null && response.code() == 401) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(ChatViewActivity.this);
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            else if (response!=null && response.code() == 400) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatViewActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            else {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatViewActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    ApplicationLoader.trackException(e);
                    e.printStackTrace();
                }
            }
            // The response is closed after every status branch. An exception thrown before this
            // point is caught by the outer catch.
            if (response!=null)
            response.close();

        } catch (Exception e) {
            ApplicationLoader.trackException(e);
            e.printStackTrace();
        }
    }

    /**
     * Posts a message as JSON and, on a 200, appends it to arrList with the server's "time" as its
     * time. It checks connectivity again here, and when offline nothing is sent; SendEnquiry's
     * onPostExecute then dismisses the dialog.
     */
    private void sendEnquiry(String url, SharedPreferences preferences,final String msg, final String lid, final String bid, final long localId){
        if (ConnectionDetector.isOnline()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg",msg);
                jsonObject.put("lid",lid);
                jsonObject.put("bid",bid);
                jsonObject.put("localId",localId);
                // An existing enquiry is identified by enquiryId. Without one, an owner's screen
                // sends the other user's uid under the key "toUid". Otherwise neither field is sent.
                if(enquiryId!=0){
                    jsonObject.put("enquiryId",enquiryId);
                }else if(isNotificationActivity)
                    jsonObject.put("toUid",userUid);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // The JSON is serialised even if a put above threw, so the request carries whatever
            // fields were set before the failure.
            String enquirySend = jsonObject.toString();

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, enquirySend);

            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(url)
                    .addHeader("uid", preferences.getString("uid",""))
                    .addHeader("appId", preferences.getString("appId",""))
                    .addHeader("Content-Type", "application/json")
                    .post(body).build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Get response
            if (response!=null && response.code() == 200) {
                try {
                    String string = response.body().string();
                    JSONObject jsonObject1 = new JSONObject(string);
                    // The message time comes from the reply's "time", or 0 if the field is absent.
                    final long locId = jsonObject1.optLong("time");
                    // Only the first successful send fills enquiryId from the reply. Later fetches
                    // and sends then target that enquiry.
                    if (enquiryId == 0)
                        enquiryId = jsonObject1.optLong("enquiryId");
                    mydb.insertandUpdateLatestEnquiry(enquiryId,locId);
                    // The counter moves to localId + 1 only on success. With localId 5, the next
                    // send uses 6, while a failed send leaves 5 for the retry.
                    ApplicationLoader.editSharedLong("enquiryLocalId",(localId+1));
                    final ChatDetails chatDetails = new ChatDetails();
                    chatDetails.setUid(preferences.getString("uid",""));
                    chatDetails.setMsg(msg);
                    chatDetails.setTime(locId);
                    // The item is added, and the adapter told, on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adding here keeps arrList changes on the UI thread. Clearing the
                            // input only on success keeps the text for a retry after a failure.
                            arrList.add(chatDetails);
                            inputMsg.setText("");
                            if(adapterChatScreen!= null){
                                adapterChatScreen.notifyDataSetChanged();
                            }else {
                                adapterChatScreen = new AdapterChatScreen(ChatViewActivity.this, arrList);
                                list.setAdapter(adapterChatScreen);
                            }
                        }
                    });
                    // Dismisses the dialog on success from the UI thread. SendEnquiry's
                    // onPostExecute then has nothing left to dismiss.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A 401 sends the user to login. Any other status, or no response at all, shows
                // the request-failed toast and leaves the input text in place.
                if(response != null  && response.code() == 401) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UtilsMethod.goLoginScreen(ChatViewActivity.this);
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatViewActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            if (response!=null) {
                response.close();
            }
        }
    }

    /**
     * Sets the window background to the chat_bg1 drawable, called once from onCreate.
     */
    private void loadChatBackground() {
        getWindow().setBackgroundDrawableResource(R.drawable.chat_bg1);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The msg item asks for confirmation only while close is 0. isDeleted is not checked here.
     * Home acts like back but also passes position 1 to ViewEnquiryActivity.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        final Context context = this;
        switch (id) {
            case R.id.msg:
                if(close == 0){
                    popup(context, getString(R.string.closeEnquiryMsg),enquiryId);
                }else{
                    Toast.makeText(this, getString(R.string.alreadyCloseEnquiryMsg), Toast.LENGTH_SHORT).show();
                }

                return true;
            case android.R.id.home:
                if (isSendMsg){
                    Intent personValue = new Intent(this, ViewEnquiryActivity.class);
                    personValue.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    personValue.putExtra("position",1);
                    startActivity(personValue);
                }else{
                    finish();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows an OK and Cancel dialog and returns at once when context is null. OK starts
     * CloseEnquiry for the given id only when online and a uid is stored, and shows the
     * no-internet popup when offline. Cancel just closes the dialog.
     */
    private void popup(final Context context, String str, final long enquiryId){
        AlertDialog.Builder builder;
        if (context == null) {
            return;
        }
        try {
            builder = new AlertDialog.Builder(context,R.style.MyAppDialog);
            builder.setTitle(context.getString(R.string.app_name));
            builder.setMessage(str);
            builder.setPositiveButton(ApplicationLoader.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (ConnectionDetector.isOnline()) {
                        String uid = preferences.getString("uid", "");
                        if (uid != null && !uid.isEmpty()) {
                            //Code to call api
                            new CloseEnquiry(enquiryId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    }
                    else
                    {
                        UtilsFunctions.popup(ChatViewActivity.this,getResources().getString(R.string.no_internet));
                    }
                }
            });
            builder.setNegativeButton( ApplicationLoader.getContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            // Any exception while building or showing the dialog is printed, and no dialog
            // appears.
            builder.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
