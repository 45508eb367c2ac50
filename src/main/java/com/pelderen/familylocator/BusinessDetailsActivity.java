/*
 * Shows one business location by reading the shared caches in ConstantProvider and
 * ContactsLoaderDB, which onCreate first reloads from DBHelper when they look stale or empty.
 * onCreate picks the business and address from the intent extras, then fills the views along one
 * of two paths. A Google place gets its name, types, vicinity and photo URLs, and GetPlacePhone
 * looks up its phone in the background. A stored business gets its category text, address, hours,
 * rating, phones, e-mails and photo files. Rating and favourite changes go to the database and are
 * copied onto the same cached address object, and the Enquiry button passes the ids, or the Google
 * phone, to SendEnquiryActivity.
 */
package com.pelderen.familylocator;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;
import DataTypes.FetchDataBussPhotos;
import DataTypes.FetchDataBussWebsite;
import DataTypes.FetchDataSubCategory;
import DataTypes.FetchDataWorkingHours;
import DataTypes.PhotoPlaces;

import adapters.BusinessDetailsEmailAdapter;
import adapters.BusinessDetailsPhoneAdapter;
import adapters.SearchBusinessAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsMethod;

/**
 * One location of a business: name, subcategories, address, phones, e-mails, opening hours,
 * photos, rating and favourite, and the way to send an enquiry. A local business comes by its
 * ids (isBuss), a server-only one through ConstantProvider.bussData and position, and a Google
 * place (isGoogle) shows what bussData holds.
 */
public class BusinessDetailsActivity extends AppCompatActivity {

    private DBHelper mydb;
    /**
     * Both are set in onCreate. Address stays null for a Google place, and onCreate returns before
     * any listener is attached when business is null, so the listeners and helpers below can rely
     * on business.
     */
    private FetchDataBusiness business;
    private FetchDataAddress address;
    private boolean isGoogle;
    /**
     * phoneNumber is set only by GetPlacePhone.onPostExecute and is used only for a Google place's
     * enquiry.
     */
    private String placeId, phoneNumber;
    /**
     * Kept as a field because showRating runs again after each rate call.
     */
    private TextView tvRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.business));
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        mydb = DBHelper.getInstance(this);
        // A difference between the database row counts and the in-memory map sizes is the sign
        // that the contact caches are stale. The loadUserDataMap step is skipped when the comeFrom
        // extra is set.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            if (!intent.getBooleanExtra("comeFrom", false)) {
                ContactLoader.loadUserDataMap();
            }
        }
        // A notification tells that the business changed its details, so the caches are rebuilt
        // from the database.
        if (intent.getBooleanExtra("isNotificationFav", false) || ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty()
                || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            // The same reload also runs when any of the five caches is empty, since the lookups
            // below read them.
            ContactLoader.callDataForList();
        }

        isGoogle = intent.getBooleanExtra("isGoogle", false);
        placeId = intent.getStringExtra("placeId");
        // The sources are tried in order: isGoogle wins over isBuss, and the position path runs
        // only when bussData is set. If none applies, business stays null.
        if (isGoogle) {
            business = ConstantProvider.bussData;
        } else if (intent.getBooleanExtra("isBuss", false)) {
            int bId = intent.getIntExtra("business", 0);
            int lId = intent.getIntExtra("busLocationId", 0);
            String busServerId = intent.getStringExtra("busServerId");
            String busLocServerId = intent.getStringExtra("busLocServerId");
            // A local id of 0 means it was not passed, so the id is looked up from the server id
            // when one was given.
            if (bId == 0 && busServerId != null) {
                bId = mydb.getBusinessesId(busServerId);
            }
            if (lId == 0 && busLocServerId != null) {
                lId = mydb.getBusinessesLocationLid(busLocServerId);
            }
            business = ConstantProvider.bussinessMap.get(bId);
            address = ConstantProvider.addressMap.get(lId);
        } else if (ConstantProvider.bussData != null) {
            business = ConstantProvider.bussData;
            int position = intent.getIntExtra("position", 0);
            // Guards the index: position 3 with two addresses leaves address null, and the
            // fallback below then takes the first address.
            if (position < business.arrBussAddrs.size()) {
                address = business.arrBussAddrs.get(position);
            }
        }
        // Falls back to the first location when none was chosen. Google places never take an
        // address.
        if (!isGoogle && address == null && business != null && !business.arrBussAddrs.isEmpty()) {
            address = business.arrBussAddrs.get(0);
        }
        // Any one of three signals marks the location closed: an isDeleted extra equal to 1, the
        // business's deleted flag, or the location's deleted flag.
        boolean deleted = intent.getIntExtra("isDeleted", 0) == 1 || (business != null && business.getIsDeleted() == 1)
                || (address != null && address.getIsDeleted() == 1);

        TextView tvName = findViewById(R.id.tv_name);
        TextView tvCategory = findViewById(R.id.tv_category);
        TextView tvAddress = findViewById(R.id.tv_address);
        TextView tvDistance = findViewById(R.id.tv_distance);
        TextView tvHours = findViewById(R.id.tv_hours);
        tvRating = findViewById(R.id.tv_rating);
        RatingBar rbRating = findViewById(R.id.rb_rating);
        CheckBox cbFav = findViewById(R.id.cb_fav);
        View btnEnquiry = findViewById(R.id.btn_enquiry);
        // The rating bar and favourite box stay hidden unless the local check further down shows
        // them.
        rbRating.setVisibility(View.GONE);
        cbFav.setVisibility(View.GONE);

        if (business == null) {
            // Nothing is known of it here (a Google place reopened from its enquiry, or a business
            // that is not stored on this phone).
            tvName.setText(getString(R.string.unknown));
            tvHours.setText(deleted ? getString(R.string.businessClosed) : "");
            btnEnquiry.setVisibility(View.GONE);
            return;
        }

        // Stays -1 when no location is known, and the distance text at the end is then skipped.
        double km;
        if (isGoogle) {
            tvName.setText(business.getName());
            StringBuilder types = new StringBuilder();
            if (business.getTypes() != null) {
                for (String type : business.getTypes()) {
                    // Types are joined with ", " and underscores become spaces, so
                    // ["car_repair","store"] gives "car repair, store".
                    types.append(types.length() == 0 ? "" : ", ").append(type.replace('_', ' '));
                }
            }
            tvCategory.setText(types);
            tvAddress.setText(business.getVicinity());
            km = SearchBusinessAdapter.distanceFromSearch(String.valueOf(business.getLat()), String.valueOf(business.getLng()));
            tvHours.setText(getString(business.isOpen() ? R.string.openNow : R.string.closeNow));
            // A rating of 0 counts as none and leaves the text empty.
            tvRating.setText(business.getRating() > 0 ? business.getRating() + " \u2605" : "");
            if (business.getPhotolist() != null) {
                for (PhotoPlaces photo : business.getPhotolist()) {
                    // A Google photo has no own photo, so it loads from a URL built from its
                    // reference; the place id is used as its name for the full-screen view.
                    addPhoto(null, SearchBusinessAdapter.googlePhotoUrl(photo.getmPhotoReference(), 200), placeId, photo.getmPhotoReference());
                }
            }
            // A Google place is reached by SMS. Its number is not among what the search gives, so
            // Place Details is asked for it, and the button shows once there is one.
            btnEnquiry.setVisibility(View.GONE);
            if (placeId != null && ConnectionDetector.isOnline()) {
                // THREAD_POOL_EXECUTOR lets the lookup run in parallel instead of waiting behind
                // other AsyncTasks on the default serial executor.
                new GetPlacePhone(btnEnquiry).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, placeId);
            }
        } else {
            // A stored business opened from a search goes into the search history (SearchFragment).
            if (intent.getBooleanExtra("comeFrom", false) && business.getBussId() != 0) {
                // A business already in the history only has its timestamp refreshed; it is not
                // inserted a second time.
                if (!mydb.getSearchBusinessId("business", business.getBussId())) {
                    mydb.insertSearchData("business", 0, business.getBussId(), System.currentTimeMillis());
                } else {
                    mydb.updateSearchDataByBussinessId("business", business.getBussId(), System.currentTimeMillis());
                }
            }
            tvName.setText(business.getBussName());
            tvCategory.setText(categoryText());
            // The image map is keyed by server id, and a null server id is looked up as "".
            Photo photo = ContactsLoaderDB.imageMap.get(business.getBussServerId() == null ? "" : business.getBussServerId());
            if (photo != null && photo.getAvatarBitMap() != null) {
                ((ImageView) findViewById(R.id.iv_profile)).setImageBitmap(photo.getAvatarBitMap());
            }
            if (address == null) {
                // -1 means the distance is unknown.
                km = -1;
                btnEnquiry.setVisibility(View.GONE);
            } else {
                tvAddress.setText(addressText(address));
                km = SearchBusinessAdapter.distanceFromSearch(address.getBussLat(), address.getBussLong());
                tvHours.setText(deleted ? getString(R.string.businessClosed) : hoursText(address));
                showRating();
                // The "phone" extra, if given, is moved to the top of the list.
                showPhones(getIntent().getStringExtra("phone"));
                showEmails();
                for (FetchDataBussPhotos photos : address.arrBussPhotos) {
                    addPhoto(photos, photos.getPhoPath(), null, null);
                }
                // Rating and favourite live in this phone's business_locations row, so a business
                // known only from the server has neither; nor does one's own business.
                boolean local = business.getBussId() != 0 && address.getLid() != 0 && business.getOwn() != 1;
                // The controls below appear only when local is true.
                if (local) {
                    rbRating.setVisibility(View.VISIBLE);
                    rbRating.setRating(address.getRatingOwn());
                    rbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                            // fromUser ignores the value set from code above, and a drag down to
                            // zero stars is not stored.
                            if (fromUser && rating >= 1) {
                                rate((int) rating);
                            }
                        }
                    });
                    cbFav.setVisibility(View.VISIBLE);
                    cbFav.setChecked(address.getLocFav() == 1);
                    cbFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Writes the database row first, then the cached address, so the two
                            // agree.
                            mydb.updateBusinessAddrsFav(address.getLid(), business.getBussId(), isChecked ? 1 : 0);
                            address.setLocFav(isChecked ? 1 : 0);
                        }
                    });
                }
                // The button is also hidden for a closed location, one's own business, or when the
                // enquiryView extra is set.
                btnEnquiry.setVisibility(deleted || business.getOwn() == 1 || getIntent().getBooleanExtra("enquiryView", false) ? View.GONE : View.VISIBLE);
            }
        }
        if (km >= 0) {
            tvDistance.setText(SearchBusinessAdapter.distanceText(this, km));
        }

        // The listener is attached even while the button is hidden. For a Google place the button
        // only becomes visible after GetPlacePhone has set phoneNumber.
        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enquiry = new Intent(BusinessDetailsActivity.this, SendEnquiryActivity.class);
                if (isGoogle) {
                    enquiry.putExtra("isGoogle", true);
                    enquiry.putExtra("name", business.getName());
                    enquiry.putExtra("placeId", placeId);
                    enquiry.putExtra("phoneNumber", phoneNumber);
                    startActivity(enquiry);
                    return;
                }
                enquiry.putExtra("isGoogle", false);
                enquiry.putExtra("name", business.getBussName());
                enquiry.putExtra("serverBid", business.getBussServerId());
                enquiry.putExtra("localBid", business.getBussId());
                enquiry.putExtra("serverLid", address.getLocationServerid());
                enquiry.putExtra("localLid", address.getLid());
                startActivity(enquiry);
            }
        });
    }

    /**
     * The category, then the main subcategory and the business's other subcategories.
     */
    private String categoryText() {
        // LinkedHashSet keeps the order of first appearance and drops repeats. With category
        // "Food", main subcategory "Bakery", and others Bakery and Cafe, the result is "Food,
        // Bakery, Cafe".
        Set<String> names = new LinkedHashSet<>();
        String category = ConstantProvider.categoryMap.get(business.getBussCat());
        // When the business's own ids miss, it falls back to the globally selected cId and scName;
        // BusinessListActivity sets cId before opening the location list.
        if (category == null) {
            category = ConstantProvider.categoryMap.get(ConstantProvider.cId);
        }
        String sub = ConstantProvider.subCategoryMap.get(business.getBussSubCat());
        if (sub == null) {
            sub = ConstantProvider.scName;
        }
        if (sub != null && !sub.isEmpty()) {
            names.add(sub);
        }
        for (FetchDataSubCategory subCategory : business.getScIdMap().values()) {
            names.add(subCategory.getscName());
        }
        // With no category the text starts empty, so the first subcategory gets no leading comma.
        StringBuilder text = new StringBuilder(category == null ? "" : category);
        for (String name : names) {
            text.append(text.length() == 0 ? "" : ", ").append(name);
        }
        return text.toString();
    }

    /**
     * Null and empty parts are skipped and each kept part gets ", " after it. For example, "Street
     * 1", "Town", an empty state, "12345" and "Country" give "Street 1, Town, 12345, Country, "
     * before UtilsMethod.method is applied.
     */
    private static String addressText(FetchDataAddress address) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getBussAdd(), address.getCity(), address.getState(), address.getPincode(), address.getCountry()}) {
            if (part != null && !part.isEmpty()) {
                text.append(part).append(", ");
            }
        }
        return UtilsMethod.method(text.toString());
    }

    /**
     * Today's state, then one line per weekly day, e.g. "Mon 09:00-13:00, 14:00-18:00".
     */
    private String hoursText(FetchDataAddress address) {
        // Starts with the summary from getWorkingHours. Each weekly row then follows on its own
        // line.
        StringBuilder text = new StringBuilder(ApplicationLoader.getWorkingHours(address.arrBussHrs, address.arrBussSpclHrs).trim());
        int[] days = {R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat, R.string.sun};
        for (FetchDataWorkingHours hours : address.arrBussHrs) {
            // Day types run from 1 for Monday to 7 for Sunday and index days[] from 0. Other
            // values are skipped, since they would fall outside the array.
            if (hours.getDayType() < 1 || hours.getDayType() > 7) {
                continue;
            }
            text.append(text.length() == 0 ? "" : "\n").append(getString(days[hours.getDayType() - 1])).append(" ");
            if (hours.getIsOpen() != 1) {
                text.append(getString(R.string.closeToday));
            }
            // Times are minutes from midnight: 540 and 1080 give "09:00-18:00". Open and close
            // times are paired by index, and pairing stops at the shorter list. A closed day
            // prints only its closed text.
            for (int i = 0; hours.getIsOpen() == 1 && i < hours.openTime.size() && i < hours.clsTime.size(); i++) {
                long open = hours.openTime.get(i), close = hours.clsTime.get(i);
                text.append(i == 0 ? "" : ", ").append(String.format(Locale.US, "%02d:%02d-%02d:%02d", open / 60, open % 60, close / 60, close % 60));
            }
        }
        return text.toString();
    }

    private void showRating() {
        double rating = number(address.getRating());
        // The stored text is shown as it is, with the count in parentheses, for example "4.2 ★
        // (6)". A zero or unparsable rating hides it.
        tvRating.setText(rating > 0 ? address.getRating() + " \u2605 (" + address.getRatingCount() + ")" : "");
    }

    /**
     * Stores the user's own stars and folds them into the location's average and count.
     */
    private void rate(int stars) {
        int oldSelf = address.getRatingOwn();
        int count = address.getRatingCount();
        // Takes the old own stars out of the sum and adds the new ones. Average 4.0 over 5
        // ratings, with own 3 changed to 5, gives 20 - 3 + 5 = 22; the count stays 5, so the
        // rating is 4.4.
        double total = number(address.getRating()) * count - oldSelf + stars;
        // A first own rating adds one to the count: 4.0 over 5 plus 5 stars gives 25 / 6, which
        // rounds to 4.2. With a count of 0 the count becomes 1.
        if (oldSelf == 0 || count == 0) {
            count++;
        }
        // Multiplying by 10, rounding, then dividing by 10.0 keeps one decimal place.
        String rating = String.valueOf(Math.round(total * 10 / count) / 10.0);
        mydb.updateBusinessAddrsRatingSelf(address.getLid(), business.getBussId(), count, stars, rating);
        address.setRatingOwn(stars);
        address.setRatingCount(count);
        address.setRating(rating);
        showRating();
    }

    /**
     * Any parse failure, including null, gives 0.
     */
    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The phone the user came for (a call log entry) is listed first. A tap dials the number.
     */
    private void showPhones(String phone) {
        final List<FetchDataBussPhone> phones = new ArrayList<>(address.arrBussPhn);
        for (int i = 0; phone != null && i < phones.size(); i++) {
            if (phone.equals(phones.get(i).getBussPhn())) {
                // Only the first match moves to the front, and the other phones keep their order.
                // The copy made above leaves address.arrBussPhn unchanged.
                phones.add(0, phones.remove(i));
                break;
            }
        }
        ListView lvPhones = findViewById(R.id.lv_phones);
        lvPhones.setAdapter(new BusinessDetailsPhoneAdapter(this, phones));
        lvPhones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones.get(position).getBussPhn())));
            }
        });
        UtilsMethod.setListViewHeightBasedOnItems(lvPhones);
    }

    private void showEmails() {
        // The adapter and the click handler both use address.arrBussWeb directly, without a copy.
        final List<FetchDataBussWebsite> emails = address.arrBussWeb;
        ListView lvEmails = findViewById(R.id.lv_emails);
        lvEmails.setAdapter(new BusinessDetailsEmailAdapter(this, emails));
        lvEmails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emails.get(position).getBussWeb())));
                } catch (Exception ignored) {
                }
            }
        });
        UtilsMethod.setListViewHeightBasedOnItems(lvEmails);
    }

    /**
     * Adds one photo to the strip: an own photo from its low-res copy or its file, a Google photo
     * from its URL. A tap shows it full screen.
     */
    private void addPhoto(FetchDataBussPhotos own, String path, final String chatId, final String photoReference) {
        ImageView image = new ImageView(this);
        // Each thumbnail is 96 dp square, converted to pixels, with a right margin of one twelfth
        // of that (8 dp).
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 12;
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A non-empty low-resolution copy takes priority and avoids loading the file.
        Bitmap low = own == null || own.getLowAvatar() == null || own.getLowAvatar().isEmpty() ? null : UtilsMethod.StringToBitMap(own.getLowAvatar());
        if (low != null) {
            image.setImageBitmap(low);
        } else if (path != null && own != null) {
            // An own photo path is a local file, loaded without disk caching. A Google URL is
            // loaded with full disk caching.
            Glide.with(this).load(new File(path)).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
        } else if (path != null) {
            Glide.with(this).load(path).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        }
        // Own photos are stored as "<name>.nomedia", which ShowHighResImage reads by name.
        final String name = own == null ? chatId : (path == null ? own.getPhoMd() : new File(path).getName().replace(".nomedia", ""));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = isGoogle ? business.getName() : business.getBussName();
                ShowHighResImage.launch(BusinessDetailsActivity.this, v, name, title, isGoogle, photoReference);
            }
        });
        ((LinearLayout) findViewById(R.id.ll_photos)).addView(image);
    }

    /**
     * Asks Google's Place Details for the place's phone (international_phone_number) and shows
     * the Enquiry button when it has one.
     */
    private class GetPlacePhone extends AsyncTask<String, Void, String> {
        private final View btnEnquiry;

        private GetPlacePhone(View btnEnquiry) {
            this.btnEnquiry = btnEnquiry;
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the international_phone_number field is requested, for the place id given as
            // the first parameter.
            String url = ApplicationLoader.getGoogleLink() + "maps/api/place/details/json?place_id=" + params[0] + "&fields=international_phone_number&key=YOUR_GOOGLE_PLACES_API_KEY";
            // Connect, write and read each time out after 120 seconds.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = client.newCall(request).execute()) {
                // A non-200 response, or any exception, makes the task return null.
                if (response.code() == 200) {
                    JSONObject result = new JSONObject(response.body().string()).optJSONObject("result");
                    // optString returns "" when the field is missing, and onPostExecute treats ""
                    // the same as null.
                    return result == null ? null : result.optString("international_phone_number");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String phone) {
            // Runs on the main thread. With no phone the Enquiry button stays hidden.
            if (phone != null && !phone.isEmpty()) {
                phoneNumber = phone;
                btnEnquiry.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
