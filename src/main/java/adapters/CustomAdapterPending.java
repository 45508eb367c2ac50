/*
 * Binds pending requests to list rows, showing each person's name, phone or location, gender icon
 * and avatar, with accept and decline buttons shown only when the constructor flag is set. A press
 * on either button stores the row position in ConstantProvider.positionTemp and opens a
 * confirmation dialog. Confirming while online with a stored uid starts RequestApprovalApi, which
 * posts the decision to the server and, on HTTP 200, deletes the pending entry from the local
 * database. filter narrows the shown rows by first name, editing the list handed to the
 * constructor in place and refilling it from a snapshot taken at construction.
 */
package adapters;

import DataTypes.FetchPending;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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

public class CustomAdapterPending extends ArrayAdapter<FetchPending> {
    /**
     * Snapshot of the items as they were at construction; filter always refills the shown list
     * from this copy, so only entries present here can appear after a filter call.
     */
    public final List<FetchPending> menuItems;
    /**
     * The same list object the caller passed and the superclass holds, so filter changes the
     * caller's list in place; getCount, getItem and getView all read from it.
     */
    private final List<FetchPending> arrayListBigger;
    /**
     * Configured once for bold, upper-case, round initials drawables at
     * ConstantProvider.circleFontSize; each fallback avatar in getView is built from it.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;
    private final LayoutInflater inflater;
    /**
     * Folder of cached profile photos; getView looks here for a file named after the item's uid
     * with a ".nomedia" ending.
     */
    private final String fullPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Vind/File/BusinessPhotos";
    private final Context context;
    private final SharedPreferences preferences;
    private final boolean isFlag;
    /**
     * Shared with RequestApprovalApi, which creates and shows it in onPreExecute and dismisses it
     * in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so the button listeners, created before the dialog exists, can dismiss it
     * when pressed.
     */
    private Dialog alertDialog1;

    public CustomAdapterPending(Context context, int autoCompleteTextViewResID, List<FetchPending> items, boolean isFlag) {
        super(context, autoCompleteTextViewResID, items);
        this.arrayListBigger = items;
        this.menuItems = new ArrayList<FetchPending>();
        this.menuItems.addAll(arrayListBigger);
        this.context = context;
        this.isFlag = isFlag;
        this.inflater = LayoutInflater.from(context);
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(ConstantProvider.circleFontSize).bold().toUpperCase()
                .endConfig().round();
        // The same preferences that popup and RequestApprovalApi read the "uid" and "appId" values
        // from.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);

    }

    /**
     * Shows a non-cancelable confirmation dialog; approvalMethod becomes the approval flag sent to
     * the server, true from the confirm button and false from the cancel button.
     */
    private void popup(final Context mContext, final String message, final String savePhoneUid, final boolean approvalMethod, final SharedPreferences preferences) {
        if (mContext == null) {
            return;
        }
        // Any failure while building or showing the dialog is printed and swallowed, so a press
        // can end with no dialog on screen.
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAppDialog);
            dialogBuilder.setMessage(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog1.dismiss();
                    // The request starts only when online and a non-empty "uid" is stored; with no
                    // stored uid, OK just closes the dialog.
                    if (ConnectionDetector.isOnline()) {
                        String savedUid = preferences.getString("uid", "");
                        if (savedUid != null && !savedUid.isEmpty()) {
                            // Runs on the thread pool executor so it does not wait behind other
                            // AsyncTasks queued on the default serial executor.
                            new RequestApprovalApi(savePhoneUid, approvalMethod, preferences).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } else {
                        UtilsFunctions.popup(mContext, mContext.getResources().getString(R.string.no_internet));
                    }
                }
            });
            dialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog1.dismiss();
                }
            });
            // Assigned before show so both button listeners find this dialog in the field when
            // pressed.
            alertDialog1 = dialogBuilder.create();
            alertDialog1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive substring match on first name in the default locale; for example "an" keeps
     * "Anna" and "Daniel". An empty string restores every item from the snapshot. charText and
     * every first name must be non-null.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (FetchPending fetchPending : menuItems) {
                if (fetchPending.getFirstName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    arrayListBigger.add(fetchPending);
                }
            }
        }
        // The backing list changed in place, so the list view must be told to rebind its rows.
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public FetchPending getItem(int position) {
        return arrayListBigger.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow an item across filter calls.
        return position;
    }

    @TargetApi(9)
    @NonNull
    @Override
    public View getView(int position, final View convertView, @NonNull ViewGroup parent) {
        final FetchPending item = arrayListBigger.get(position);
        ViewHolder holder;
        final TextView name;
        final ImageView cancel, confirm, genderr;
        final ImageView profilefileTxt;
        final CircleImageView profilefile;
        final TextView infoTxt;
        final ImageView iv_location;
        View row = convertView;
        // A new row is inflated and its child views looked up once, then cached in a ViewHolder
        // tag; recycled rows take the views from that tag instead.
        if (row == null) {

            row = inflater.inflate(R.layout.item_pending_request, parent, false);
            name = (TextView) row.findViewById(R.id.name);
            profilefile = (CircleImageView) row.findViewById(R.id.profilefile);
            profilefileTxt = (ImageView) row.findViewById(R.id.profilefileText);
            infoTxt = (TextView) row.findViewById(R.id.contact_phone);
            cancel = (ImageView) row.findViewById(R.id.cancel);
            confirm = (ImageView) row.findViewById(R.id.confirm);
            genderr = (ImageView) row.findViewById(R.id.genderr);
            iv_location = (ImageView) row.findViewById(R.id.iv_location);
            holder = new ViewHolder(name, profilefile, infoTxt, cancel, confirm, profilefileTxt, genderr, iv_location);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
            name = holder.getName();
            profilefile = holder.getProfilefile();
            infoTxt = holder.getInfoTxt();
            cancel = holder.getCancel();
            confirm = holder.getConfirm();
            profilefileTxt = holder.getProfilefileText();
            genderr = holder.getGenderr();
            iv_location = holder.getIv_location();
        }

        // The displayed name is also the source for the initials avatar and the dialog message
        // below, so it must be set before them.
        name.setText(item.getFirstName() + " " + item.getLastName());


        // Secondary line prefers the phone; without one it shows "state, country", either part
        // alone, or the none string, and the location icon is visible only while location text is
        // shown.
        if (item.getPhone() != null && !item.getPhone().isEmpty()) {
            infoTxt.setText(item.getPhone());
            iv_location.setVisibility(View.GONE);
        } else {
            if (item.getState() != null && !item.getState().isEmpty() && item.getCountry() != null && !item.getCountry().isEmpty()) {
                infoTxt.setText(item.getState() + ", " + item.getCountry());
                iv_location.setVisibility(View.VISIBLE);
            } else if (item.getState() != null && !item.getState().isEmpty()) {
                infoTxt.setText(item.getState());
                iv_location.setVisibility(View.VISIBLE);
            } else if (item.getCountry() != null && !item.getCountry().isEmpty()) {
                infoTxt.setText(item.getCountry());
                iv_location.setVisibility(View.VISIBLE);
            } else {
                infoTxt.setText(context.getString(R.string.none));
                iv_location.setVisibility(View.GONE);
            }

        }
        // Gender codes: 0 hides the icon, 1 shows the male drawable, 2 the female one.
        if (item.getGender() == 0) {
            genderr.setVisibility(View.GONE);
        } else if (item.getGender() == 1) {
            genderr.setVisibility(View.VISIBLE);
            genderr.setBackgroundResource(R.drawable.male);
        } else if (item.getGender() == 2) {
            genderr.setVisibility(View.VISIBLE);
            genderr.setBackgroundResource(R.drawable.female);
        }


        // Avatar order: a cached photo file for the uid, then a bitmap from
        // ContactsLoaderDB.imageMap, then a coloured initials drawable.
        if (item.getUid() != null && !item.getUid().isEmpty()) {
            File imageFile = new File(fullPath + "/" + item.getUid() + ".nomedia");
            if (imageFile.exists()) {
                try {
                    // Glide keeps no disk-cache copy of this local file; it is loaded straight
                    // from the photos folder into the round image view.
                    Glide.with(context).load("file://" + fullPath + "/" + item.getUid() + ".nomedia").diskCacheStrategy(DiskCacheStrategy.NONE).into(profilefile);
                    profilefile.setVisibility(View.VISIBLE);
                    profilefileTxt.setVisibility(View.GONE);
                } catch (Exception ex) {
                    // A load error is only logged, and the two avatar views keep whatever
                    // visibility the row already had.
                    Log.d("Excep", ex.getMessage());
                }
            } else if (item.getUid() != null && !item.getUid().isEmpty() && ContactsLoaderDB.imageMap.containsKey(item.getUid())) {
                Photo photo = ContactsLoaderDB.imageMap.get(item.getUid());
                // A map entry with no bitmap falls back to initials, the same as an uid missing
                // from the map.
                if (photo.getAvatarBitMap() == null) {
                    String imageName = UtilsMethod.getSplitStringForImage(name.getText().toString());
                    // Default colour for the initials circle; a stored code is used without a
                    // leading "#", so "ff8800" becomes "#ff8800". A code Color.parseColor cannot
                    // read makes it throw IllegalArgumentException.
                    String colorCode = "5fbed5";
                    if (item.getColorCode() != null && !item.getColorCode().isEmpty()) {
                        colorCode = item.getColorCode();
                    }
                    TextDrawable drawable = mDrawableBuilder.build(imageName, Color.parseColor("#" + colorCode));
                    profilefileTxt.setImageDrawable(drawable);
                    profilefile.setVisibility(View.GONE);
                    profilefileTxt.setVisibility(View.VISIBLE);
                } else {
                    profilefile.setImageBitmap(photo.getAvatarBitMap());
                    profilefile.setVisibility(View.VISIBLE);
                    profilefileTxt.setVisibility(View.GONE);

                }
            } else {
                String imageName = UtilsMethod.getSplitStringForImage(name.getText().toString());
                String colorCode = "5fbed5";
                if (item.getColorCode() != null && !item.getColorCode().isEmpty()) {
                    colorCode = item.getColorCode();
                }
                TextDrawable drawable = mDrawableBuilder.build(imageName, Color.parseColor("#" + colorCode));
                profilefileTxt.setImageDrawable(drawable);
                profilefile.setVisibility(View.GONE);
                profilefileTxt.setVisibility(View.VISIBLE);
            }
        } else if (item.getUid() != null && !item.getUid().isEmpty() && ContactsLoaderDB.imageMap.containsKey(item.getUid())) {
            Photo photo = ContactsLoaderDB.imageMap.get(item.getUid());
            profilefile.setImageBitmap(photo.getAvatarBitMap());
            profilefile.setVisibility(View.VISIBLE);
            profilefileTxt.setVisibility(View.GONE);
        } else {
            // Initials fallback for items without a usable uid, built the same way as the branches
            // above.
            String imageName = UtilsMethod.getSplitStringForImage(name.getText().toString());
            String colorCode = "5fbed5";
            if (item.getColorCode() != null && !item.getColorCode().isEmpty()) {
                colorCode = item.getColorCode();
            }
            TextDrawable drawable = mDrawableBuilder.build(imageName, Color.parseColor("#" + colorCode));
            profilefileTxt.setImageDrawable(drawable);
            profilefile.setVisibility(View.GONE);
            profilefileTxt.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind so a recycled row acts on its current item and
        // position.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is kept in a shared static field for other code to read once the
                // request is made.
                ConstantProvider.positionTemp = position;
                // Fills the "#userName#" placeholder of the string resource with the displayed
                // name, trimmed.
                String msg = context.getString(R.string.declineMsg).replace("#userName#", name.getText().toString().trim());
                popup(context, msg, item.getUid(), false, preferences);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstantProvider.positionTemp = position;
                String msg = context.getString(R.string.confirmMsg).replace("#userName#", name.getText().toString().trim());
                popup(context, msg, item.getUid(), true, preferences);
            }
        });
        // INVISIBLE rather than GONE keeps the buttons' space, so rows line up the same whether or
        // not the buttons are offered.
        if (isFlag) {
            cancel.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
        } else {
            cancel.setVisibility(View.INVISIBLE);
            confirm.setVisibility(View.INVISIBLE);
        }
        return row;
    }

    /**
     * Holds a row's child views so recycled rows skip repeated findViewById calls.
     */
    private class ViewHolder {

        TextView name = null;
        final CircleImageView profilefile;
        final TextView infoTxt;
        final ImageView cancel;
        final ImageView confirm;
        final ImageView profilefileText;
        final ImageView genderr;
        final ImageView ivLocation;

        ViewHolder(TextView name, CircleImageView profilefile, TextView infoTxt, ImageView cancel, ImageView confirm,
                   ImageView profilefileText, ImageView genderr, ImageView location) {
            this.name = name;
            this.profilefile = profilefile;
            this.infoTxt = infoTxt;
            this.cancel = cancel;
            this.confirm = confirm;
            this.profilefileText = profilefileText;
            this.genderr = genderr;
            this.ivLocation = location;
        }

        ImageView getCancel() {

            return cancel;
        }

        ImageView getConfirm() {
            return confirm;
        }

        public ImageView getGenderr() {
            return genderr;
        }

        TextView getInfoTxt() {
            return infoTxt;
        }

        public ImageView getIv_location() {
            return ivLocation;
        }

        TextView getName() {
            return name;
        }

        public CircleImageView getProfilefile() {
            return profilefile;
        }

        ImageView getProfilefileText() {
            return profilefileText;
        }


    }

    /**
     * Posts one approval or decline decision for uid, with a blocking progress dialog shown while
     * it runs.
     */
    private class RequestApprovalApi extends AsyncTask<String, Void, String> {
        final String uid;
        final boolean approval;
        final SharedPreferences preferences;

        RequestApprovalApi(final String uid, final boolean approval, final SharedPreferences preferences) {
            this.uid = uid;
            this.approval = approval;
            this.preferences = preferences;

        }

        @Override
        protected String doInBackground(String... arg0) {
            Response response = null;
            // Body is {"uid": uid, "approval": approval}; a JSON error is printed and the body is
            // sent as built so far.
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("approval", approval);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String jsonString = json.toString();

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
            String urll = ApplicationLoader.getLink() + "user/profile/approval/request";
            new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);

            // Connect, write and read timeouts of 120 seconds each, so a slow server keeps the
            // progress dialog up for up to that long per phase.
            OkHttpClient client1 = new OkHttpClient.Builder()

                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)


                    .build();
            // The uid and appId headers come from the shared preferences and default to empty
            // strings.
            Request request = new Request.Builder()
                    .url(urll)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();
            // A network failure leaves response null, so the task ends without touching the
            // database.
            try {
                response = client1.newCall(request).execute();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (response != null) {
                // Only HTTP 200 removes the pending entry locally; the adapter's list is not
                // changed here, and other codes just close the response.
                if (response.code() == 200) {
                    try {
                        // getContext is the adapter's context, used here from the worker thread.
                        DBHelper mDBHelper = DBHelper.getInstance(getContext());
                        // Resets the shared phone holder before the pending row for uid is
                        // deleted.
                        ConstantProvider.phoneTemp = new Phone();
                        mDBHelper.deletePending(uid);

                    } catch (Exception e) {
                        ApplicationLoader.trackException(e);
                        e.printStackTrace();
                    }
                }
                // Closed whatever the status code, releasing the connection.
                response.close();
            }
            // The result is always null; onPostExecute uses the call only to dismiss the dialog.
            return null;
        }

        @TargetApi(9)
        private void dismissProgressDialog(String result) {
            try {
                // Skips a dialog that was never created or is already closed; errors such as a
                // window no longer attached are printed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @TargetApi(9)
        protected void onPostExecute(String result) {
            dismissProgressDialog(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Built on the UI thread from the adapter's context; non-cancelable so the user
                // waits for the request to finish.
                progressDialog = new ProgressDialog(context);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(context.getString(R.string.pleaseWait));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
