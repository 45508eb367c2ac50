/*
 * Turns a list of notifications into rows that show a person's name, location, subcategory, time
 * and avatar, and lets the user contact businesses in that subcategory. The adapter holds two
 * lists. One is the caller's list, which it displays and which filter() rewrites in place. The
 * other is a snapshot taken at construction, which filter() searches. Tapping a row's connect
 * label reads the subcategory's businesses and their addresses from the local database; exactly
 * one business with exactly one address leads to a confirmation dialog and then to SendEnquiry,
 * which posts the enquiry, stores it and opens the chat screen, while any other result is passed
 * through a static map to the business list screen. The progress and confirmation dialogs live in
 * adapter fields, so each field only tracks the most recent dialog.
 */
package adapters;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchNotification;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelderen.familylocator.ChatViewActivity;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.ShowBusinessActivity;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class CustomAdapterNotification extends ArrayAdapter<FetchNotification> {
    /**
     * Hands the business map to the business list screen through a static field rather than the
     * intent. The click handler clears the old map and then replaces the reference, so code
     * holding the earlier map object finds it emptied.
     */
    public static Map<Integer, FetchDataBusiness> bussinessMapTemp = new ConcurrentHashMap<>();
    /**
     * This is the same list object given to the super constructor, so the base class and
     * getCount/getItem read the same contents; filter() clears and refills it, which the caller
     * who passed it in also sees.
     */
    private final List<FetchNotification> arrayListBigger;
    /**
     * Copy taken once in the constructor and used by filter() as the full set to match against, so
     * items added to the caller's list later are not part of any filter result.
     */
    private final List<FetchNotification> menuItems;
    private final LayoutInflater inflater;
    private final TextDrawable.IBuilder mDrawableBuilder;
    private final SharedPreferences preferences;
    private final Context context;
    /**
     * Folder searched in getView for a stored profile image named "<uid>.nomedia"; the path is
     * built once per adapter.
     */
    private final String fullPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Vind/File/BusinessPhotos";
    /**
     * Created in SendEnquiry.onPreExecute and dismissed in its onPostExecute; a second task
     * started before the first ends overwrites this reference.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the latest confirmation dialog; both of its buttons dismiss through this field rather
     * than through the DialogInterface they receive.
     */
    private Dialog alertDialog1;

    public CustomAdapterNotification(Context context, int textViewResourceId,
                                     List<FetchNotification> arrayListBigger) {
        super(context, textViewResourceId, arrayListBigger);
        this.arrayListBigger = arrayListBigger;
        menuItems = new ArrayList<>();
        // Snapshot of the initial items, so clearing arrayListBigger in filter() does not lose
        // them.
        menuItems.addAll(arrayListBigger);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // One builder reused for every row without a photo: round drawables with bold, upper-cased
        // text at the configured font size.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(ConstantProvider.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
        // Reads the same preferences file as SendEnquiry.doInBackground; this adapter uses it for
        // the stored "uid" and the "enquiryLocalId" counter.
        preferences = ApplicationLoader.applicationContext
                .getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
    }

    /**
     * Builds a map from local business id to business for one subcategory, with each business's
     * addresses appended to its arrBussAddrs. Business rows are read first and their ids
     * collected; a second query then loads the addresses for those ids. Both queries run
     * synchronously on the calling thread, which is the UI thread when called from the click
     * handler. The returned map is a ConcurrentHashMap, so iterating it does not follow row order.
     */
    private Map<Integer, FetchDataBusiness> loadBusinessMap(int subCategoryId) {
        DBHelper helper = DBHelper.getInstance(getContext());
        Cursor cursor = helper.getBusinessesBySubCat(subCategoryId);
        Map<Integer, FetchDataBusiness> bussinessMap = new ConcurrentHashMap<>();
        Set<Integer> setBids = new HashSet<>();
        Map<Integer, FetchDataBusiness> bussinessMapNew = new LinkedHashMap<>();
        // With no cursor or no rows, the loop is skipped and the returned map is empty.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int b_id = cursor.getInt(cursor
                        .getColumnIndex("b_id"));
                int c_id = cursor.getInt(cursor
                        .getColumnIndex("c_id"));
                int p_id = cursor.getInt(cursor
                        .getColumnIndex("p_id"));
                int s_id = cursor.getInt(cursor
                        .getColumnIndex("s_id"));
                String b_name = cursor.getString(cursor
                        .getColumnIndex("b_name"));
                String b_description = cursor.getString(cursor
                        .getColumnIndex("b_description"));
                int b_status = cursor.getInt(cursor
                        .getColumnIndex("b_status"));
                String b_rating = cursor.getString(cursor
                        .getColumnIndex("b_rating"));
                String b_color = cursor.getString(cursor
                        .getColumnIndex("b_color"));
                long b_updated_time = cursor.getLong(cursor
                        .getColumnIndex("b_updated_time"));
                String b_server_id = cursor.getString(cursor
                        .getColumnIndex("b_server_id"));
                String b_image_path = cursor.getString(cursor
                        .getColumnIndex("b_image_path"));
                long b_updated_img_time = cursor.getLong(cursor
                        .getColumnIndex("b_updated_img_time"));
                int b_isDeleted = cursor.getInt(cursor
                        .getColumnIndex("b_isDeleted"));


                FetchDataBusiness bussinessWrapperClass = new FetchDataBusiness();
                bussinessWrapperClass.setOwn(p_id);
                bussinessWrapperClass.setBussCat(c_id);
                bussinessWrapperClass.setBussSubCat(s_id);
                bussinessWrapperClass.setBussColor(b_color);
                bussinessWrapperClass.setBussDesc(b_description);
                bussinessWrapperClass.setBussName(b_name);
                bussinessWrapperClass.setBussStatus(b_status);
                bussinessWrapperClass
                        .setBussRating(b_rating);
                bussinessWrapperClass.setBussId(b_id);
                bussinessWrapperClass.setBussServerId(b_server_id);
                bussinessWrapperClass.setBussPath(b_image_path);
                bussinessWrapperClass.setUpdatedTime(b_updated_time);
                bussinessWrapperClass.setUpdatedImgTime(b_updated_img_time);
                bussinessWrapperClass.setIsDeleted(b_isDeleted);
                // Only the first row seen for a given b_id goes into the returned map, so a later
                // duplicate row cannot replace the object that already holds addresses.
                if (!bussinessMap.containsKey(b_id)) {
                    bussinessMap.put(b_id,
                            bussinessWrapperClass);
                }
                bussinessMapNew.put(b_id, bussinessWrapperClass);

                // Collects the distinct ids used for the address query; a HashSet keeps no defined
                // order.
                setBids.add(b_id);
            }

        }

        if (cursor != null) {
            cursor.close();
        }

        // Set.toString gives a bracketed list, for example "[3, 7]". The substring below strips
        // the brackets to "3, 7", the form passed to getAddrssByBids. With no businesses the set
        // prints "[]" and the argument becomes an empty string.
        String bIdsToFetchAddressByBid = setBids.toString();

        Cursor cursor1 = helper.getAddrssByBids(bIdsToFetchAddressByBid
                .substring(1, bIdsToFetchAddressByBid.length() - 1));

        if (cursor1 != null && cursor1.getCount() > 0) {
            while (cursor1.moveToNext()) {
                int bl_id = cursor1.getInt(cursor1
                        .getColumnIndex("bl_id"));
                int b_id = cursor1.getInt(cursor1
                        .getColumnIndex("b_id"));
                String bl_address = cursor1
                        .getString(cursor1
                                .getColumnIndex("bl_address"));
                String bl_latitude = cursor1
                        .getString(cursor1
                                .getColumnIndex("bl_latitude"));
                String bl_longitude = cursor1
                        .getString(cursor1
                                .getColumnIndex("bl_longitude"));
                String bl_website = cursor1
                        .getString(cursor1
                                .getColumnIndex("bl_website"));
                int bl_rating_self = cursor1
                        .getInt(cursor1
                                .getColumnIndex("bl_rating_self"));
                int bl_rating_count = cursor1
                        .getInt(cursor1
                                .getColumnIndex("bl_rating_count"));
                String bl_rating = cursor1
                        .getString(cursor1
                                .getColumnIndex("bl_rating"));
                String bl_city = cursor1.getString(cursor1
                        .getColumnIndex("bl_city"));
                String bl_country = cursor1.getString(cursor1
                        .getColumnIndex("bl_country"));
                String bl_state = cursor1.getString(cursor1
                        .getColumnIndex("bl_state"));
                int bl_fav_self = cursor1
                        .getInt(cursor1
                                .getColumnIndex("bl_fav_self"));
                String bl_pincode = cursor1
                        .getString(cursor1
                                .getColumnIndex("bl_pincode"));
                int bl_complete_value = cursor1
                        .getInt(cursor1
                                .getColumnIndex("bl_complete_value"));
                String bl_serverId = cursor1
                        .getString(cursor1
                                .getColumnIndex("bl_server_id"));
                long bs_lastUpdatedTime = cursor1
                        .getLong(cursor1
                                .getColumnIndex("bl_updated_time"));
                int bl_isDeleted = cursor1
                        .getInt(cursor1
                                .getColumnIndex("bl_isDeleted"));


                FetchDataAddress businessAddress = new FetchDataAddress();
                businessAddress.setLid(bl_id);
                businessAddress.setBid(b_id);
                businessAddress.setBussAdd(bl_address);
                businessAddress.setBussLat(bl_latitude);
                businessAddress.setBussLong(bl_longitude);
                businessAddress.setUpdatedTime(bs_lastUpdatedTime);
                businessAddress.setBussWebsite(bl_website);
                businessAddress.setRatingOwn(bl_rating_self);
                businessAddress.setRating(bl_rating);
                businessAddress.setLocFav(bl_fav_self);
                businessAddress.setCity(bl_city);
                businessAddress.setState(bl_state);
                businessAddress.setCountry(bl_country);
                businessAddress.setPincode(bl_pincode);
                businessAddress.setRatingCount(bl_rating_count);
                businessAddress.setCompleteValue(bl_complete_value);
                businessAddress.setLocationServerid(bl_serverId);
                businessAddress.setIsDeleted(bl_isDeleted);

                // Addresses whose b_id is not in the map are dropped; each kept address is added
                // to its business's list in cursor order.
                if (bussinessMap.containsKey(b_id)) {
                    bussinessMap.get(b_id).arrBussAddrs
                            .add(businessAddress);
                }
            }
        }

        if (cursor1 != null) {
            cursor1.close();
        }
        return bussinessMap;
    }

    /**
     * Shows the confirmation dialog for a single business and location. The message is rendered as
     * HTML. Pressing OK while online, with a uid stored, fills the subcategory name into the
     * default enquiry text, takes the next local enquiry id and starts SendEnquiry. Exceptions
     * while building or showing the dialog are printed and swallowed. A null context shows
     * nothing.
     */
    private void popup(final Context context, String message, final FetchNotification notification, final String serverBid, final int busnissId, final String serverLid, final int busLocId, final String name) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context, R.style.MyAppDialog);
            builder.setMessage(Html.fromHtml(message));

            builder.setPositiveButton(context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog1.dismiss();
                            // With no uid stored, OK only closes the dialog and nothing is sent.
                            if (ConnectionDetector.isOnline()) {

                                if (!preferences
                                        .getString(
                                                "uid",
                                                "")
                                        .isEmpty()) {
                                    // The counter starts at 1 when never stored. For example, a
                                    // stored value of 5 sends localId 5, and sendEnquiry stores 6
                                    // once the server reply is parsed.
                                    long enquiryId = preferences.getLong(
                                            "enquiryLocalId",
                                            1);
                                    String errorMeassage = context
                                            .getString(R.string.defaultMsgTosend);

                                    // Every occurrence of the "#subCategoryname#" placeholder in
                                    // the string resource is replaced by the notification's
                                    // subcategory name.
                                    String subCatName = notification.getSubCategoryName();
                                    errorMeassage = errorMeassage
                                            .replace(
                                                    "#subCategoryname#",
                                                    subCatName);
                                    // Runs on the thread-pool executor, so this task does not
                                    // queue behind other AsyncTasks on the default serial
                                    // executor.
                                    new SendEnquiry(context, errorMeassage, serverLid, serverBid, enquiryId, busnissId, busLocId, name, notification.getUid())
                                            .executeOnExecutor(
                                                    AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                UtilsFunctions
                                        .popup(context, context
                                                .getString(R.string.no_internet));
                            }
                        }
                    });
            builder.setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog1.dismiss();
                        }
                    });

            alertDialog1 = builder.create();
            alertDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one enquiry and blocks until the server answers; it is called only from
     * SendEnquiry.doInBackground, off the main thread. The JSON body carries msg, lid, bid,
     * localId and the recipient uid, and the stored uid and appId are sent as headers. On HTTP 200
     * the reply's enquiryId and time are saved locally, the local id counter is advanced, and the
     * chat screen is opened. When offline it returns without doing anything or showing a message.
     */
    private void sendEnquiry(final Context context, String url, final SharedPreferences preferences,
                             final String msg, final String lid, final String bid, final long localId, final int busnissId, final int busLocId, final String name, String uid) {
        if (ConnectionDetector.isOnline()) {
            JSONObject mainObj = new JSONObject();
            // A put failure is only printed, and the object is still sent with whatever keys were
            // added before it.
            try {
                mainObj.put("msg", msg);
                mainObj.put("lid", lid);
                mainObj.put("bid", bid);
                mainObj.put("localId", localId);
                mainObj.put("toUid", uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String json = mainObj.toString();
            // Body is the JSON text encoded as UTF-8 with a JSON media type; the header added
            // below also names application/json.
            RequestBody postData = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
            // Each enquiry builds a fresh client with 120-second connect, write and read timeouts,
            // so the non-cancelable progress dialog can stay up for minutes on a slow network.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Content-Type", "application/json")
                    .post(postData)
                    .build();

            Response response = null;

            try {

                // execute() is synchronous, which is why this must not run on the main thread.
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e1) {

                e1.printStackTrace();
                // Toasts must be shown from the main thread, so the message is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, context
                                .getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
            // Only HTTP 200 is handled. Any other status ends the call without any message to the
            // user. An IOException leaves response null after the toast above.
            if (response != null && response.code() == 200) {
                try {
                    long enquiryId = 0;
                    // Reads the whole body as a string; an IOException here goes to the outer
                    // catch, so neither the database write nor the chat screen happens.
                    String result = response.body().string();

                    // the chat is opened even when the reply could not be parsed or stored
                    try {
                        JSONObject obj = new JSONObject(result);
                        // optLong returns 0 when a key is missing or not numeric, so a reply
                        // without enquiryId stores and opens the chat with id 0.
                        enquiryId = obj.optLong("enquiryId");
                        long enquiryTime = obj.optLong("time");

                        DBHelper helper = DBHelper.getInstance(getContext());
                        // Advances the counter only when the reply parsed as JSON, because a parse
                        // failure jumps to the catch first and the same local id is then used
                        // again next time.
                        ApplicationLoader.editSharedLong("enquiryLocalId", localId + 1);
                        String strUid = preferences.getString("uid", "");
                        helper.insertEnquiry(bid, busnissId, lid, busLocId, "own", "", name, msg, enquiryTime, localId,
                                enquiryId, strUid, 0);

                        helper.insertandUpdateLatestEnquiry(enquiryId, enquiryTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Holds 0 when parsing failed before enquiryId was read, because of the
                    // initial value above.
                    final long finalEnquiryId = enquiryId;

                    // Starting an activity and showing a toast are posted to the main thread
                    // because this method runs on a worker thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(context, ChatViewActivity.class);
                            intent.putExtra("sendMsg", true);
                            intent.putExtra("businessName", name);
                            intent.putExtra("enquiryId", finalEnquiryId);
                            intent.putExtra("bid", bid);
                            intent.putExtra("lid", lid);
                            intent.putExtra("userUid", uid);
                            context.startActivity(intent);
                            Toast.makeText(context, context
                                    .getString(R.string.enquirySendSuccess), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                } catch (IOException e) {

                    e.printStackTrace();
                }

            }
            // Closes the response for any status code, which releases the connection even when the
            // body was never read.
            if (response != null) {
                response.close();
            }
        }
    }

    // Filters the list by display name
    public void filter(String charText) {
        // Both the query and each display name are lowercased with the default locale, so matching
        // ignores case. For example, "an" keeps "Anna" and "Joan". An empty query restores every
        // snapshot item.
        charText = charText.toLowerCase(Locale.getDefault());
        // Clears the list the adapter displays, in place, before refilling it from the snapshot.
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (FetchNotification wp : menuItems) {
                if (wp.getDisplayName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    arrayListBigger.add(wp);
                }
            }
        }
        // Without this call the ListView keeps drawing the old rows after the backing list
        // changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so positions always refer to the currently shown items.
        return arrayListBigger.size();
    }

    @Override
    public FetchNotification getItem(int position) {
        return arrayListBigger.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever filter() reorders or removes rows.
        return position;
    }

    /**
     * Binds one row. A recycled view is reused through the ViewHolder stored in its tag. The
     * method then sets time, name, location, category and avatar, and attaches a new click
     * listener that captures this row's notification. Every branch sets visibility explicitly, so
     * a recycled row never keeps the previous row's state.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    @Override
    public View getView(final int position, View view, @NonNull final ViewGroup parent) {
        View itemView = view;
        final FetchNotification notification = arrayListBigger.get(position);
        ViewHolder holder;

        // Inflates and looks up subviews only for a new row; recycled rows skip findViewById
        // through the holder.
        if (view == null) {
            itemView = inflater.inflate(R.layout.item_notification, parent,
                    false);
            TextView name = itemView.findViewById(R.id.name);
            CircleImageView profilefile = itemView
                    .findViewById(R.id.profilefile);
            ImageView profilefileText = itemView
                    .findViewById(R.id.profilefileText);
            TextView infoTxt = itemView
                    .findViewById(R.id.contact_phone);
            TextView categoryText = itemView
                    .findViewById(R.id.categoryText);
            ImageView ivLocation = itemView.findViewById(R.id.iv_location);
            TextView tvConnect = itemView.findViewById(R.id.tv_connect);
            TextView categoryHeader = itemView.findViewById(R.id.categoryHeader);
            TextView time = itemView.findViewById(android.support.v4.R.id.time);
            TextView distance = itemView.findViewById(R.id.distance);
            holder = new ViewHolder(name, profilefile, infoTxt,
                    profilefileText, ivLocation, categoryText, tvConnect, categoryHeader, time, distance);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        // The time is hidden when empty, so a recycled row does not keep showing the previous
        // item's time.
        if (notification != null && notification.getTimeStr() != null && !notification.getTimeStr().isEmpty()) {
            holder.getTime().setText(notification.getTimeStr());
            holder.getTime().setVisibility(View.VISIBLE);
        } else {
            holder.getTime().setVisibility(View.GONE);
        }

        TextView tvConnect = holder.getTv_connect();
        TextView tvLocation = holder.getInfoTxt();
        ImageView ivLocation = holder.getIv_location();
        holder.getCategoryHeader();

        // Must run before the letter-avatar branches below, because they read the initials back
        // from this TextView.
        holder.getName().setText(notification.getDisplayName());

        String locationInfo;
        // Location falls back in order. For example, state "Kerala" with country "India" shows
        // "Kerala, India"; a state alone shows the state; a country alone shows the country; with
        // neither, the "none" string is shown and the pin icon is hidden.
        if (notification.getState() != null && !notification.getState().isEmpty() && notification.getTempCountryName() != null && !notification.getTempCountryName().isEmpty()) {
            locationInfo = notification.getState() + ", " + notification.getTempCountryName();
            tvLocation.setText(locationInfo);
            ivLocation.setVisibility(View.VISIBLE);
        } else if (notification.getState() != null && !notification.getState().isEmpty()) {
            locationInfo = notification.getState();
            tvLocation.setText(locationInfo);
            ivLocation.setVisibility(View.VISIBLE);
        } else if (notification.getTempCountryName() != null && !notification.getTempCountryName().isEmpty()) {
            tvLocation.setText(notification.getTempCountryName());
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            tvLocation.setText(context.getString(R.string.none));
            ivLocation.setVisibility(View.GONE);
        }
        holder.getCategoryText().setText(notification.getSubCategoryName());

        // Avatar source in order of preference: a stored image file for the uid, then a contact
        // photo from ContactsLoaderDB.imageMap, then a round letter drawable in the notification's
        // colour.
        if (notification.getUid() != null && !notification.getUid().isEmpty()) {
            File file = new File(fullPath + "/" + notification.getUid() + ".nomedia");

            if (file.exists()) {
                try {
                    // Disk caching is turned off, so a replaced file at the same path is read
                    // again from disk instead of being served from Glide's disk cache.
                    Glide.with(context)
                            .load("file://" + fullPath + "/" + notification.getUid() + ".nomedia")
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.getProfilefile());
                    holder.getProfilefile().setVisibility(View.VISIBLE);
                    holder.getProfilefileText().setVisibility(View.GONE);

                } catch (Exception e) {
                    // On failure the visibility of both avatar views is left as it was, from this
                    // row's earlier binding or from the inflated layout.
                    Log.d("Excep", e.getMessage());
                }

            } else {
                //get image from contacts
                if (notification.getUid() != null && !notification.getUid().isEmpty() &&
                        ContactsLoaderDB.imageMap.containsKey(notification.getUid())) {
                    Photo photo = ContactsLoaderDB.imageMap.get(notification.getUid());
                    // A contact entry without a bitmap falls through to the letter drawable
                    // instead of showing an empty image.
                    if (photo.getAvatarBitMap() != null) {
                        holder.getProfilefile().setImageBitmap(photo.getAvatarBitMap());
                        holder.getProfilefile().setVisibility(View.VISIBLE);
                        holder.getProfilefileText().setVisibility(View.GONE);
                    } else {
                        // Initials come from the name already shown in the row, not directly from
                        // the notification.
                        String firstName = UtilsMethod.getSplitStringForImage(holder.getName().getText().toString());
                        // Default hex colour used when the notification has none.
                        String colorCode = "5fbed5";
                        if (notification.getColorcode() != null && !notification.getColorcode().isEmpty()) {
                            colorCode = notification.getColorcode();
                        }

                        // Color.parseColor needs "#" followed by six or eight hex digits. A stored
                        // code that already starts with "#", or has another length, throws
                        // IllegalArgumentException out of getView.
                        TextDrawable drawable = mDrawableBuilder.build(firstName,
                                Color.parseColor("#" + colorCode));
                        holder.getProfilefileText().setImageDrawable(drawable);
                        holder.getProfilefile().setVisibility(View.GONE);
                        holder.getProfilefileText().setVisibility(View.VISIBLE);
                    }
                } else {
                    String firstName = UtilsMethod.getSplitStringForImage(holder.getName().getText().toString());
                    String colorCode = "5fbed5";
                    if (notification.getColorcode() != null && !notification.getColorcode().isEmpty()) {
                        colorCode = notification.getColorcode();
                    }

                    TextDrawable drawable = mDrawableBuilder.build(firstName,
                            Color.parseColor("#" + colorCode));
                    holder.getProfilefileText().setImageDrawable(drawable);
                    holder.getProfilefile().setVisibility(View.GONE);
                    holder.getProfilefileText().setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (notification.getUid() != null && !notification.getUid().isEmpty() &&
                    ContactsLoaderDB.imageMap.containsKey(notification.getUid())) {
                Photo photo = ContactsLoaderDB.imageMap.get(notification.getUid());
                holder.getProfilefile().setImageBitmap(photo.getAvatarBitMap());
                holder.getProfilefile().setVisibility(View.VISIBLE);
                holder.getProfilefileText().setVisibility(View.GONE);
            } else {
                String firstName = UtilsMethod.getSplitStringForImage(holder.getName().getText().toString());
                String colorCode = "5fbed5";
                if (notification.getColorcode() != null && !notification.getColorcode().isEmpty()) {
                    colorCode = notification.getColorcode();
                }
                TextDrawable drawable = mDrawableBuilder.build(firstName,
                        Color.parseColor("#" + colorCode));
                holder.getProfilefileText().setImageDrawable(drawable);
                holder.getProfilefile().setVisibility(View.GONE);
                holder.getProfilefileText().setVisibility(View.VISIBLE);
            }

        }
        // A new listener is attached on every bind so that it refers to the notification now shown
        // in this possibly recycled row.
        tvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Queries the database on the UI thread each time the label is tapped.
                Map<Integer, FetchDataBusiness> bussinessMap = loadBusinessMap(notification.getSubCategoryId());
                boolean hasOnlyOneBusiness = false;
                String serverBid = "";
                String serverLid = "";
                String name = "";
                int busLid = 0;
                int busnid = 0;
                // The popup path needs exactly one business with exactly one address. For example,
                // one business with two addresses, several businesses, or no business at all all
                // open the business list screen instead.
                if (bussinessMap.size() == 1) {
                    for (int key : bussinessMap.keySet()) {
                        FetchDataBusiness fetchDataBusiness = bussinessMap.get(key);
                        // The address list is read by index 0 below, which is only reached when
                        // its size is exactly 1.
                        if (fetchDataBusiness.arrBussAddrs.size() == 1) {
                            hasOnlyOneBusiness = true;
                            name = fetchDataBusiness.getBussName();
                            serverBid = fetchDataBusiness.getBussServerId();
                            busnid = fetchDataBusiness.getBussId();
                            serverLid = fetchDataBusiness.arrBussAddrs.get(0).getLocationServerid();
                            busLid = fetchDataBusiness.arrBussAddrs.get(0).getLid();
                        }
                    }
                }

                if (hasOnlyOneBusiness) {
                    popup(context, context.getString(R.string.notificationMsg), notification, serverBid, busnid, serverLid, busLid, name);
                } else {
                    // Clearing first also empties the map object an earlier business list screen
                    // may still be reading; the new map is then published through the static
                    // field.
                    bussinessMapTemp.clear();
                    bussinessMapTemp = bussinessMap;
                    Intent intent = new Intent(context,
                            ShowBusinessActivity.class);
                    // Only the uid and subcategory name go into the intent; the businesses travel
                    // through bussinessMapTemp.
                    intent.putExtra("uid", notification.getUid());
                    intent.putExtra("subCategoryName", notification.getSubCategoryName());
                    context.startActivity(intent);
                }
            }
        });

        return itemView;
    }

    /**
     * Caches a row's subviews so that findViewById runs once per inflated row. The constructor
     * takes its arguments in a different order from the field list, with infoTxt before
     * profilefileText and the category view passed as textView, so callers must keep getView's
     * argument order.
     */
    private class ViewHolder {
        TextView name = null;
        final CircleImageView profilefile;
        final ImageView profilefileText;
        final TextView infoTxt;
        final TextView categoryText;
        final ImageView ivLocation;
        final TextView tvConnect;
        final TextView time;
        final TextView distance;
        final TextView categoryHeader;

        public ViewHolder(TextView name, CircleImageView profilefile,
                          TextView infoTxt, ImageView profilefileText, ImageView ivLocation, TextView textView, TextView tvConnect, TextView categoryHeader, TextView time, TextView distance) {
            this.name = name;
            this.profilefile = profilefile;
            this.infoTxt = infoTxt;
            this.profilefileText = profilefileText;
            this.ivLocation = ivLocation;
            this.categoryText = textView;
            this.tvConnect = tvConnect;
            this.categoryHeader = categoryHeader;
            this.time = time;
            this.distance = distance;
        }

        public TextView getCategoryHeader() {
            return categoryHeader;
        }

        public TextView getCategoryText() {
            return categoryText;
        }

        public TextView getDistance() {
            return distance;
        }

        public TextView getInfoTxt() {
            return infoTxt;
        }

        public ImageView getIv_location() {
            return ivLocation;
        }

        public TextView getName() {
            return name;
        }

        public CircleImageView getProfilefile() {
            return profilefile;
        }

        public ImageView getProfilefileText() {
            return profilefileText;
        }

        public TextView getTime() {
            return time;
        }

        public TextView getTv_connect() {
            return tvConnect;
        }


    }

    /**
     * AsyncTask that shows a non-cancelable progress dialog, calls sendEnquiry on a background
     * thread and then dismisses the dialog. As an inner class it reaches the adapter's sendEnquiry
     * and pDialog directly. The result string is always null.
     */
    private class SendEnquiry extends AsyncTask<String, String, String> {

        private final String message;
        private final String serverLid;
        private final String serverBid;
        private final long localId;
        private final int busnissId;
        private final int busLocId;
        private final String name;
        private final String uid;
        private final Context context;

        /**
         * Takes serverLid before serverBid; popup passes them in this order.
         */
        private SendEnquiry(Context context, String msg, String serverLid, String serverBid, long localId, int businessId, int busLocId, String name, String uid) {
            this.message = msg;
            this.serverLid = serverLid;
            this.serverBid = serverBid;
            this.localId = localId;
            this.busnissId = businessId;
            this.busLocId = busLocId;
            this.name = name;
            this.uid = uid;
            this.context = context;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected String doInBackground(String... params) {
            // Reopens the same preferences file that the adapter's own field uses; sendEnquiry
            // reads the uid and appId headers from it.
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);

            // The endpoint is the application's base link with "business/enquiry" appended.
            String urlServer = ApplicationLoader.getLink() + "business/enquiry";

            sendEnquiry(context, urlServer, preferences, message, serverLid, serverBid, localId, busnissId, busLocId, name, uid);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground returns, whether or not the enquiry
            // succeeded.
            dismissProgressDialog(s);
        }

        /**
         * The flag is not used; exceptions thrown while dismissing are printed and ignored.
         */
        protected void dismissProgressDialog(String flag) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole network call; because it cannot be canceled, the user waits until the request
            // returns or times out.
            pDialog = new ProgressDialog(context, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(context.getString(R.string.pleaseWait));
            pDialog.show();
            super.onPreExecute();
        }

    }
}
