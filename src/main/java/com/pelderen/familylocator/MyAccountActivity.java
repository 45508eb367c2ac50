/*
 * Shows and saves the signed-in user's profile. onCreate fills the form from the prefs, falls back
 * to the user_table row for gender and birthday, and loads the row's address into
 * ConstantProvider. onResume rebuilds the address line from ConstantProvider each time the screen
 * comes back. Saving validates the form, builds a JSON body and runs UpdateUser; picking a photo
 * runs UpdateUser with only the encoded avatar. On a 200 reply UpdateUser either stores the photo
 * locally or writes the profile to prefs and the database through storeProfile and closes; 401
 * sends the user to login.
 */
package com.pelderen.familylocator;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import java.io.InputStream;
import java.util.Calendar;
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
import utils.UtilsFunctions;
import utils.UtilsMethod;

/**
 * The user's own profile: name, e-mail, gender, birthday, address and photo. The address is
 * edited in InsertAddressDetail (extra "profile"), which leaves it in ConstantProvider. Saving
 * and a new photo go to the server with POST user/update, then to the prefs and the user_table
 * row that HomeActivity reads.
 */
public class MyAccountActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to the gallery pick.
     */
    private static final int REQUEST_PICK = 1;

    private SharedPreferences preferences;
    private DBHelper mydb;
    private String uid;
    private CircleImageView imgUser;
    private EditText etFirstName, etLastName, etEmail;
    private RadioGroup rgGender;
    private TextView tvDob, tvAddress;
    /**
     * Row values this screen does not show; kept only so storeProfile writes them back unchanged.
     */
    private String lastLat = "", lastLon = "", bio = "";
    /**
     * Shared by both kinds of UpdateUser run; each onPreExecute replaces it and onPostExecute
     * dismisses it.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", MODE_PRIVATE);
        mydb = DBHelper.getInstance(this);
        // Keys the user_table row, the stored photo and the request header.
        uid = preferences.getString("uid", "");

        imgUser = (CircleImageView) findViewById(R.id.img_user);
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        rgGender = (RadioGroup) findViewById(R.id.rg_gender);
        tvDob = (TextView) findViewById(R.id.tv_dob);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        etFirstName.setText(preferences.getString("user_firstName", ""));
        etLastName.setText(preferences.getString("user_lastName", ""));
        etEmail.setText(preferences.getString("user_email", ""));
        // The prefs win; a gender of 0 or an empty birthday falls back to the row below.
        int gender = preferences.getInt("gender", 0);
        String dob = preferences.getString("dob", "");

        // The address comes from this user's row and is handed to InsertAddressDetail through
        // ConstantProvider, as its "profile" mode expects.
        ConstantProvider.isChange = false;
        // Everything is reset first, so a missing row leaves empty values rather than those left
        // by an earlier screen.
        ConstantProvider.address = ConstantProvider.country = ConstantProvider.state = ConstantProvider.city = ConstantProvider.pincode = "";
        ConstantProvider.latitude = ConstantProvider.longitude = 0.0;
        Cursor res = mydb.getUserTableData(uid);
        if (res.moveToFirst()) {
            ConstantProvider.address = text(res, "user_address");
            ConstantProvider.country = text(res, "user_country");
            ConstantProvider.state = text(res, "user_state");
            ConstantProvider.city = text(res, "user_city");
            ConstantProvider.pincode = text(res, "user_pincode");
            // Coordinates are kept as text in the row; number turns empty or bad text into 0.0,
            // which saveProfile treats as unset.
            ConstantProvider.latitude = number(text(res, "user_lat"));
            ConstantProvider.longitude = number(text(res, "user_lon"));
            lastLat = text(res, "user_last_lat");
            lastLon = text(res, "user_last_lon");
            bio = text(res, "user_bio");
            if (gender == 0)
                gender = res.getInt(res.getColumnIndex("user_gender"));
            if (dob.isEmpty())
                dob = text(res, "user_birthday");
        }
        res.close();
        // 1 is male and 2 female; any other value passes -1, which clears the group.
        rgGender.check(gender == 1 ? R.id.rb_male : gender == 2 ? R.id.rb_female : -1);
        tvDob.setText(dob);

        // The stored file is tried first, then the in-memory contact photo cache.
        Bitmap avatar = UtilsMethod.getImageFromFloder(uid);
        if (avatar == null && ContactsLoaderDB.imageMap.containsKey(uid))
            avatar = ContactsLoaderDB.imageMap.get(uid).getAvatarBitMap();
        if (avatar != null)
            imgUser.setImageBitmap(avatar);

        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure to start the picker shows the gallery permission message
                    // instead.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
                } catch (Exception e) {
                    UtilsFunctions.popup(MyAccountActivity.this, getString(R.string.galleryPermissionMsg));
                }
            }
        });

        tvDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The birthday is kept as dd/MM/yyyy.
                Calendar c = Calendar.getInstance();
                // Presets the picker from the shown date, e.g. "07/03/1990" opens on 7 March 1990
                // (month minus 1 for Calendar); any other text opens on today.
                String[] parts = tvDob.getText().toString().split("/");
                if (parts.length == 3 && parts[2].matches("\\d{4}"))
                    c.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
                new DatePickerDialog(MyAccountActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is zero-based, hence +1: day 7, month 2, year 1990
                        // gives "07/03/1990".
                        tvDob.setText(String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, InsertAddressDetail.class);
                intent.putExtra("profile", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // InsertAddressDetail leaves the edited address in ConstantProvider.
        StringBuilder address = new StringBuilder();
        // Joins the non-empty parts in this order with ", ", e.g. address "1 Main St", empty city
        // and state, country "NL" gives "1 Main St, NL".
        for (String part : new String[]{ConstantProvider.address, ConstantProvider.city, ConstantProvider.state, ConstantProvider.country, ConstantProvider.pincode}) {
            if (part != null && !part.isEmpty())
                address.append(address.length() > 0 ? ", " : "").append(part);
        }
        tvAddress.setText(address.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a result without a URI.
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for data that is not an image, and nothing is sent then.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null)
                return;
            if (!ConnectionDetector.isOnline()) {
                UtilsFunctions.popup(this, getString(R.string.no_internet));
                return;
            }
            // The scaled bitmap, not the original, is both encoded for the request and later
            // stored by UpdateUser.
            bitmap = UtilsMethod.getScaledBitmap(bitmap, 500, 500);
            JSONObject body = new JSONObject();
            body.put("avatar", UtilsMethod.bitmapToString(bitmap, 70));
            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
            // AsyncTasks on the serial executor.
            new UpdateUser(body, bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * Validates, then posts; nothing is stored locally until the server answers 200.
     */
    private void saveProfile() {
        String firstName = etFirstName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        if (firstName.isEmpty()) {
            etFirstName.setError("required");
            return;
        }
        // An empty e-mail is allowed; a non-empty one must match the platform's e-mail pattern.
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("invalid");
            return;
        }
        if (!ConnectionDetector.isOnline()) {
            UtilsFunctions.popup(this, getString(R.string.no_internet));
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("firstName", firstName);
            body.put("lastName", etLastName.getText().toString().trim());
            body.put("email", email);
            int checked = rgGender.getCheckedRadioButtonId();
            // Same coding as onCreate: 1 male, 2 female, 0 when neither is checked.
            body.put("gender", checked == R.id.rb_male ? 1 : checked == R.id.rb_female ? 2 : 0);
            body.put("dob", tvDob.getText().toString());
            // The address goes along only when it was edited, in InsertAddressDetail's shape.
            if (ConstantProvider.isChange) {
                JSONObject addressData = new JSONObject();
                addressData.put("address", ConstantProvider.address);
                addressData.put("country", ConstantProvider.country);
                addressData.put("state", ConstantProvider.state);
                addressData.put("city", ConstantProvider.city);
                addressData.put("pincodeStr", ConstantProvider.pincode);
                // 0.0 means unset, so that coordinate is left out of addressData.
                if (ConstantProvider.latitude != 0.0)
                    addressData.put("latitude", ConstantProvider.latitude);
                if (ConstantProvider.longitude != 0.0)
                    addressData.put("longitude", ConstantProvider.longitude);
                body.put("addressData", addressData);
            }
            // A null avatar marks a profile save, so onPostExecute stores the body and closes the
            // screen.
            new UpdateUser(body, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ApplicationLoader.trackException(e);
        }
    }

    /**
     * POST user/update with the profile fields, or with only "avatar" when avatar is not null.
     */
    private class UpdateUser extends AsyncTask<Void, Void, Integer> {
        /**
         * The exact body sent; onPostExecute reads it back so local data matches what the server
         * accepted.
         */
        final JSONObject body;
        /**
         * Non-null only for a photo upload; selects the branch in onPostExecute.
         */
        final Bitmap avatar;

        private UpdateUser(JSONObject body, Bitmap avatar) {
            this.body = body;
            this.avatar = avatar;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MyAccountActivity.this, R.style.MyAppDialog);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage(getString(R.string.pleaseWait));
            pDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Declared outside the try so finally can close it on every path.
            Response response = null;
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS).build();
                Request request = new Request.Builder()
                        .url(ApplicationLoader.getLink() + "user/update")
                        .addHeader("uid", uid)
                        .addHeader("appId", preferences.getString("appId", ""))
                        .addHeader("Content-Type", "application/json")
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                        .build();
                response = client.newCall(request).execute();
                // Only the status code is used; the reply body is never read.
                return response.code();
            } catch (Exception e) {
                ApplicationLoader.trackException(e);
                // 0 marks a failed call and falls through to the failure toast in onPostExecute.
                return 0;
            } finally {
                if (response != null)
                    response.close();
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Any error while dismissing is swallowed so the result is still handled.
            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            } catch (Exception ignored) {
            }
            // 401 is checked before the generic failure so an expired session goes to login rather
            // than a toast.
            if (code == 401) {
                UtilsMethod.goLoginScreen(MyAccountActivity.this);
            } else if (code != 200) {
                Toast.makeText(MyAccountActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
            } else if (avatar != null) {
                // Stored where HomeActivity and the other screens look for the user's photo.
                String encoded = body.optString("avatar");
                UtilsMethod.saveImageToExternalStorage(uid, avatar, 70);
                // Updates the photo row when one exists, else inserts one with an empty third
                // value.
                if (mydb.IsUserPhotoExist(uid))
                    mydb.updateUserPhoto(uid, encoded);
                else
                    mydb.insertPhotoDetails(uid, encoded, "");
                Photo photo = new Photo();
                photo.setAvatarBitMap(avatar);
                // Refreshes the in-memory cache that onCreate falls back to when no file is found.
                ContactsLoaderDB.imageMap.put(uid, photo);
                ApplicationLoader.editSharedString("user_avatar_low", encoded);
                // Sets the shared image-change flag; unlike a profile save, the screen stays open
                // after a photo change.
                ConstantProvider.isUserImgChange = true;
                imgUser.setImageBitmap(avatar);
            } else {
                // Closing only on success keeps the form open for another try after any failure.
                storeProfile(body);
                finish();
            }
        }
    }

    /**
     * Writes the accepted profile to prefs and to this user's row; address and coordinates come
     * from ConstantProvider, which holds either the row's values or the edited ones.
     */
    private void storeProfile(JSONObject body) {
        String firstName = body.optString("firstName"), lastName = body.optString("lastName");
        String email = body.optString("email"), dob = body.optString("dob");
        int gender = body.optInt("gender");
        // Compared before the new e-mail is stored, so only a changed e-mail clears emailVerify.
        if (!email.equals(preferences.getString("user_email", "")))
            ApplicationLoader.editSharedBoolen("emailVerify", false);
        ApplicationLoader.editSharedString("user_firstName", firstName);
        ApplicationLoader.editSharedString("user_lastName", lastName);
        ApplicationLoader.editSharedString("user_email", email);
        ApplicationLoader.editSharedInt("gender", gender);
        ApplicationLoader.editSharedString("dob", dob);
        String name = (firstName + " " + lastName).trim();
        // An unset coordinate is written as "0.0".
        String lat = String.valueOf(ConstantProvider.latitude), lon = String.valueOf(ConstantProvider.longitude);
        // insertUserTable adds the row only when this uid has none; the update then writes it.
        mydb.insertUserTable(uid, ConstantProvider.address, ConstantProvider.country, ConstantProvider.state, ConstantProvider.city,
                ConstantProvider.pincode, lat, lon, dob, 0L, 0, lastLat, lastLon, bio, gender, 0, 0L, name);
        mydb.updateUserTableNotBD(uid, ConstantProvider.address, ConstantProvider.country, ConstantProvider.state, ConstantProvider.city,
                ConstantProvider.pincode, lat, lon, lastLat, lastLon, bio, gender, name);
        // The birthday is written by its own call, apart from the update above.
        mydb.updateUserTableBirthday(uid, dob);
        // Reset so a later save sends the address only if it is edited again.
        ConstantProvider.isChange = false;
    }

    private static String text(Cursor c, String column) {
        // Null values become "" so callers can test with isEmpty.
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }

    private static double number(String value) {
        // Empty or non-numeric text gives 0.0, the value the rest of the code treats as unset.
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
