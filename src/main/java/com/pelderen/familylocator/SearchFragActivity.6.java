package com.pelderen.familylocator;
import DataTypes.FetchDataBusiness;
import DataTypes.PhotoPlaces;

import Interfaces.ServiceCallBackSearchFragment;

import adapters.SearchBusinessAdapter;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import utils.UtilsFunctions;

public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

/**
 * Fetches nearby places for a search term, one result page at a time, and shows them in a
 * ListView.
 */
public static class BusinessFragment extends Fragment implements ServiceCallBackSearchFragment {
    private String next_page_token;
    private boolean googlelastApi;
    private boolean dataCompleteBusiness, googleDtaPresent;
    private ListView list;
    private List<FetchDataBusiness> webBusiness, webBusinessTemp;
    private SearchBusinessAdapter businessSearchAdapter;
    private static BusinessFragment businessFragment = null;

    /**
     * After the first call this always returns the same shared fragment.
     */
    public static BusinessFragment getInstance() {
        if (businessFragment == null) {
            synchronized (BusinessFragment.class) {
                if (businessFragment == null) {
                    businessFragment = new BusinessFragment();
                }
            }
        }
        return businessFragment;
    }

    /**
     * Runs a blocking OkHttp call with 120 second timeouts, so it must be called off the UI
     * thread. The list changes it makes are posted back to the UI thread.
     */
    private void getDataFromGoogle(double latditude, double longditude, String searchdata) {
        webBusinessTemp.clear();
        // The radius is in metres, so 5000 searches within 5 km of the given point.
        String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + latditude + "," + longditude + "&radius=5000&type=&keyword=" + "" + searchdata + "&key=YOUR_GOOGLE_PLACES_API_KEY";

        new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept-Encoding", " compress, gzip")
                .get()
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response != null) {
                // Any status other than 200 returns without touching the list or the adapter.
                if (response.code() == 200) {


                    String encoding = response.header("Content-Encoding");

                    InputStream inputStream = null;
                    // Setting Accept-Encoding by hand stops OkHttp from unzipping the body itself,
                    // so a gzip body has to be wrapped here. Any other encoding is read as plain
                    // bytes.
                    if (encoding != null && encoding.equals("gzip")) {
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    } else {
                        inputStream = response.body().byteStream();
                    }

                    // Reads the whole body into one string before parsing.
                    String responseString = UtilsFunctions.convertInputStreamToString(inputStream);


                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A missing token marks the last page. The token is stored as an empty
                        // string and googlelastApi is set to true.
                        if (!jsonObject.isNull("next_page_token")) {
                            next_page_token = jsonObject.optString("next_page_token");
                            googlelastApi = false;
                        } else {
                            next_page_token = "";
                            googlelastApi = true;
                        }

                        // getJSONArray throws if "results" is missing. The catch below then
                        // swallows it, and no UI update is posted.
                        JSONArray resultArray = jsonObject.getJSONArray("results");

                        for (int index = 0; index < resultArray.length(); index++) {
                            // Set only when the page has at least one result. An empty results
                            // array leaves it unchanged.
                            googleDtaPresent = true;
                            JSONObject object1 = resultArray.getJSONObject(index);
                            final FetchDataBusiness business = new FetchDataBusiness();
                            String id = object1.optString("id");
                            String name = object1.optString("name");
                            String placeId = object1.optString("place_id");
                            // optDouble gives NaN when a place has no rating, and that NaN is
                            // stored as is.
                            double rating = object1.optDouble("rating");
                            String reference = object1.optString("reference");
                            String vicinity = object1.optString("vicinity");
                            JSONObject object2 = object1.optJSONObject("opening_hours");

                            JSONObject geometryObject = object1.optJSONObject("geometry");
                            JSONObject locationObject = geometryObject.optJSONObject("location");
                            double lat = locationObject.optDouble("lat");
                            double lng = locationObject.optDouble("lng");

                            if (object2 != null) {

                                // open_now is only set when present, so places without it keep
                                // whatever FetchDataBusiness defaults to.
                                if (!object2.isNull("open_now")) {
                                    boolean openNow = object2.getBoolean("open_now");
                                    business.setOpen(openNow);
                                }
                            }


                            business.setId(id);
                            business.setName(name);
                            business.setGoogle(true);
                            business.setLat(lat);
                            business.setLng(lng);
                            business.setPlaceId(placeId);
                            business.setRating(rating);
                            business.setReference(reference);
                            business.setVicinity(vicinity);

                            if (!object1.isNull("types")) {

                                List<String> types = new ArrayList<>();
                                JSONArray typesArray = object1.getJSONArray("types");

                                for (int j = 0; j < typesArray.length(); j++) {
                                    types.add(typesArray.getString(j));
                                }
                                business.setTypes(types);
                            }


                            if (!object1.isNull("photos")) {

                                JSONArray objArray = object1.getJSONArray("photos");
                                List<PhotoPlaces> photoPlacesList = new ArrayList<>();
                                for (int j = 0; j < objArray.length(); j++) {

                                    PhotoPlaces photoPlaces = new PhotoPlaces();

                                    int mHeight, mWidth;
                                    String mPhotoReference;

                                    mWidth = ((JSONObject) objArray.get(j)).getInt("width");
                                    mHeight = ((JSONObject) objArray.get(j)).getInt("height");
                                    mPhotoReference = ((JSONObject) objArray.get(j)).getString("photo_reference");

                                    photoPlaces.setmWidth(mWidth);
                                    photoPlaces.setmHeight(mHeight);
                                    photoPlaces.setmPhotoReference(mPhotoReference);

                                    JSONArray attriArray = ((JSONObject) objArray.get(j)).getJSONArray("html_attributions");

                                    List<String> htmlArray = new ArrayList<>();

                                    for (int k = 0; k < attriArray.length(); k++) {
                                        String attri = attriArray.getString(k);
                                        // Empty or null attribution strings are dropped, so the
                                        // list may be shorter than the JSON array or empty.
                                        if (attri != null && !attri.isEmpty()) {
                                            htmlArray.add(attri);
                                        }
                                    }
                                    photoPlaces.setmHtmlAttribution(htmlArray);
                                    photoPlacesList.add(photoPlaces);


                                }
                                business.setPhotolist(photoPlacesList);

                            }

                            if (business != null) {
                                if (getActivity() != null) {
                                    // The list backs the adapter, so it is only changed on the UI thread
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                webBusinessTemp.add(business);
                                            } catch (Exception ignored) {

                                            }
                                        }
                                    });
                                }
                            }

                        }

                        // runOnUiThread from a worker thread queues in order, so this merge runs
                        // after every add posted in the loop above.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The page gathered in webBusinessTemp is copied into
                                        // webBusiness only when dataCompleteBusiness is set.
                                        // Otherwise the adapter is just refreshed.
                                        if (dataCompleteBusiness) {
                                            if (webBusinessTemp != null) {
                                                webBusiness.addAll(webBusinessTemp);

                                            }


                                        }

                                        if (businessSearchAdapter != null) {
                                            businessSearchAdapter.notifyDataSetChanged();
                                        } else {
                                            // The adapter is made once, on the first page, and
                                            // holds webBusiness itself. Later pages only need
                                            // addAll plus notifyDataSetChanged.
                                            businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
                                            list.setAdapter(businessSearchAdapter);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            }


        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
}
