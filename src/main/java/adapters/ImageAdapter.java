/*
 * Shows a grid of locally stored photos for one business location, each with a delete control.
 * Tapping delete opens a yes/no dialog. On yes, when online and a uid is stored, a DeleteImage
 * task shows a progress dialog and, on a pool thread, calls deleteImage, which posts the photo's
 * md5 to the server. Only a 200 reply starts local cleanup: the database row, the file, the shared
 * bitmap cache, the bussDetails photo list and a contact reload, then a main-thread removal from
 * menuItems and a refresh of the count label. menuItems, pDialog and alertDialog1 are adapter
 * fields shared by the row views, the dialogs and the task.
 */
package adapters;

import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhotos;
import DataTypes.FetchImage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelderen.familylocator.R;

import velveVik.ContactLoader;

import database.DBHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
import utils.SquareImageView;
import utils.UtilsFunctions;

public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Label that deleteImage rewrites with the bitmap cache count after each successful delete.
     */
    private final TextView done;
    /**
     * Optional business record; when not null, a deleted photo is also removed from the photo list
     * of the address at address_position.
     */
    public FetchDataBusiness bussDetails;
    /**
     * Snapshot of the map's values, replaced by a shorter array after each delete, so row
     * positions shift after every removal.
     */
    private Object[] menuItems;
    private String businessServerId, busLocServerId;
    private int busId;
    private int busLocId;
    private SharedPreferences preferences;
    private ProgressDialog pDialog;
    private AlertDialog alertDialog1;
    private int address_position;

    public ImageAdapter(final Context context, final Map<String, FetchImage> menuItems, TextView done, String businessServerId, String busLocServerId, int busId, int busLocId, int address_position, FetchDataBusiness bussDetails) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.done = done;
        // toArray builds a new array once, so later changes to the passed map don't reach the
        // adapter, and row order follows the map's iteration order.
        this.menuItems = menuItems.values().toArray();
        this.businessServerId = businessServerId;
        this.busLocServerId = busLocServerId;
        this.busId = busId;
        this.busLocId = busLocId;
        this.address_position = address_position;
        this.bussDetails = bussDetails;
        // Opened through the application context; popupRem reads the stored uid from it before
        // starting a delete.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
    }

    /**
     * Runs on the task's worker thread and blocks on the HTTP call, and does nothing when offline.
     * UI work goes only through the main-looper handler below, so any view change added here must
     * be posted the same way.
     */
    private void deleteImage(String url, SharedPreferences preferences, String bId, String locId, int busId, int busLocId, String md5, String path, int pos) {
        //this function will use to delete the image
        if (ConnectionDetector.isOnline()) {
            RequestBody body;
            Response response;
            JSONObject dataJson = new JSONObject();
            try {

                // Resulting body, for example: {"bid":bId,"lid":locId,"deletedImg":[md5]}.
                dataJson.put("bid", bId);
                dataJson.put("lid", locId);

                Set<String> deleted_items = new HashSet<>();

                deleted_items.add(md5);

                if (deleted_items.size() > 0)
                    dataJson.put("deletedImg", new JSONArray(new ArrayList<>(deleted_items)));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String jsondata = dataJson.toString();
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsondata);
            new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read timeouts of 120 s each, so a stalled server can hold the
            // non-cancelable progress dialog for minutes.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            // uid and appId come from preferences and are sent as empty strings when missing.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();
            response = null;
            try {
                // Synchronous call. An IOException leaves response null, which skips both the
                // cleanup and the close below.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only HTTP 200 changes local state; any other code leaves the database, the file and
            // the grid untouched, with no message to the user.
            if (response != null && response.code() == 200) {
                try {
                    // Removes the stored photo row matched by md5 within this location and
                    // business.
                    DBHelper.getInstance(ApplicationLoader.getContext()).deletePhotosByIds(md5, busLocId, busId);
                    ApplicationLoader.deleteDir(new File(path));

                    if (ConstantProvider.bitmapMap.containsKey(md5))
                        ConstantProvider.bitmapMap.remove(md5);

                    ConstantProvider.isImageDataLoad = false;

                    if (bussDetails != null) {
                        // The loop keeps the last match, so photos [a, b, a] with md5 a give index
                        // 2 and only that entry is removed.
                        List<FetchDataBussPhotos> arrImages = bussDetails.arrBussAddrs.get(address_position).arrBussPhotos;
                        int index = -1;
                        for (int i = 0; i < arrImages.size(); i++) {
                            if (arrImages.get(i).getPhoMd().compareTo(md5) == 0) {
                                index = i;
                            }
                        }

                        // The bounds check stops remove(index) from throwing when no match was
                        // found (index -1).
                        if (index >= 0 && bussDetails.arrBussAddrs.get(address_position).arrBussPhotos.size() > index)
                            bussDetails.arrBussAddrs.get(address_position).arrBussPhotos.remove(index);
                    }

                    ContactLoader.callDataForList();

                    final int position = pos;
                    // deleteImage runs off the main thread, so the adapter's array and views are
                    // changed only inside this posted Runnable.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {

                            List<Object> list = new ArrayList<>(Arrays.asList(menuItems));
                            // Removes by element, not by index. With 4 items and position 1, the
                            // object at index 1 is dropped and the old third item moves to index
                            // 1.
                            list.remove(menuItems[position]);
                            menuItems = list.toArray();
                            notifyDataSetChanged();
                            // The cache entry was removed above, so the label already reflects the
                            // deletion, e.g. "3/10" after dropping from four.
                            done.setText(ConstantProvider.bitmapMap.size() + "/10");

                        }
                    });

                } catch (Exception ex) {
                    ApplicationLoader.trackException(ex);
                    ex.printStackTrace();
                }
            }

            // The response is closed for every status code, not only after a 200.
            if (response != null)
                response.close();

        }
    }

    /**
     * Shows a cancelable yes/no dialog and returns silently when c is null. The dialog is kept in
     * alertDialog1 so both buttons can dismiss it.
     */
    private void popupRem(final Context c, String message, final FetchImage image, final int position) {

        if (c == null)
            return;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.MyAppDialog);
            builder.setMessage(message);
            builder.setCancelable(true);

            builder.setPositiveButton(c.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            alertDialog1.dismiss();

                            if (ConnectionDetector.isOnline()) {

                                String uId = preferences
                                        .getString("uid", "");

                                // Without a stored uid, yes only closes the dialog, with no delete
                                // and no message.
                                if (uId != null && !uId.isEmpty()) {

                                    // THREAD_POOL_EXECUTOR lets several deletes run in parallel
                                    // instead of queueing on AsyncTask's serial executor.
                                    new DeleteImage(businessServerId, busLocServerId, busId, busLocId, image.getMd5(), image.getPath(), position).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

                                }

                            } else {
                                UtilsFunctions.popup(c, c.getString(R.string.no_internet));

                            }
                        }

                    });

            builder.setNegativeButton(c.getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog1.dismiss();
                        }
                    });

            alertDialog1 = builder.create();
            alertDialog1.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // Reads the current array, so the count drops by one after each successful delete.
        return menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across deletes.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View cv = convertView;
        final FetchImage datacfs = (FetchImage) (menuItems[position]);

        SquareImageView profilefile = null;
        TextView delete = null;

        if (cv == null) {
            cv = inflater.inflate(R.layout.item_image, parent, false);
            profilefile = (SquareImageView) cv.findViewById(R.id.imageView1);
            delete = (TextView) cv.findViewById(R.id.delete);
            holder = new ViewHolder(profilefile, delete);
            cv.setTag(holder);

        } else {
            holder = (ViewHolder) cv.getTag();
            profilefile = holder.getProfilefile();
            delete = holder.getDelete();
        }

        File imageFile = new File(datacfs.getPath());
        // When the file is missing no load happens and the image view is left as it was.
        if (imageFile.exists()) {
            try {
                Glide.with(context).load(ContentResolver.SCHEME_FILE
                        + "://" + datacfs.getPath()).diskCacheStrategy(DiskCacheStrategy.NONE).into(profilefile);

            } catch (Exception e) {
                Log.d("Excep", e.getMessage());

            }

        }

        // The listener captures this bind's item and position; those are the values sent to the
        // delete task.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupRem(context,
                        context.getString(R.string.imageRemoveMsg), datacfs, position);

            }
        });

        return cv;

    }

    /**
     * Caches the row's image and delete views so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        SquareImageView profileImage = null;
        TextView deleteButton = null;

        public ViewHolder(SquareImageView img, TextView delete) {
            profileImage = img;
            deleteButton = delete;
        }

        public TextView getDelete() {
            return deleteButton;
        }

        public SquareImageView getProfilefile() {
            return profileImage;
        }
    }

    /**
     * doInBackground casts its Object varargs to String[] and delegates to deleteInBackground.
     * onPreExecute and onPostExecute show and hide the shared pDialog on the main thread.
     */
    private class DeleteImage extends AsyncTask {

        /**
         * Copied at creation, so the task deletes the item as it was when yes was tapped.
         */
        final String md5;
        final String businessServerId, busLocServerId;
        final int busId, busLocId, position;
        final String path;

        public DeleteImage(String businessServerId, String busLocServerId, int busId, int busLocId, String md5, String path, int pos) {
            this.md5 = md5;
            this.businessServerId = businessServerId;
            this.busLocServerId = busLocServerId;
            this.busId = busId;
            this.busLocId = busLocId;
            this.path = path;
            this.position = pos;
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected String deleteInBackground(
                String... par) {
            final SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
            // Endpoint is the base link from ApplicationLoader plus "business/location/image".
            String url = ApplicationLoader.getLink() + "business/location/image";
            deleteImage(url, preferences, businessServerId, busLocServerId, busId, busLocId, md5, path, position);
            return null;
        }

        protected void dismissProgress(String result) {

            try {

                // Checks for a null or already closed dialog; any exception while dismissing, such
                // as from a window that is gone, is only printed.
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected Object doInBackground(Object... param) {
            return deleteInBackground((String[]) param);
        }

        @Override
        protected void onPostExecute(Object res) {
            dismissProgress((String) res);

        }

        @Override
        protected void onPreExecute() {

            try {
                // Non-cancelable, so the user waits until the request finishes or times out.
                pDialog = new ProgressDialog(context, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(context.getString(R.string.pleaseWait));
                pDialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            super.onPreExecute();
        }
    }
}
