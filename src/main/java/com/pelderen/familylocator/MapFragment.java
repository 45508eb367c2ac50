/*
 * Lets the user pick one point on a map and hands it back through ConstantProvider. onCreate seeds
 * the working pick from ConstantProvider and wires the done button. Once the map is ready,
 * onMapReady installs the tap listener and either re-picks the seeded point or centres on the
 * saved search point. Each pick marks the point and shows its coordinates at once. It then starts
 * a background address lookup whose result is applied on the UI thread only if the pick has not
 * moved since. Done copies the pick out only when it is not 0,0.
 */
package com.pelderen.familylocator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsMethod;

/**
 * An activity, despite its name: the user taps a point on the map, and done leaves it in
 * ConstantProvider.latitude/longitude with its address in ConstantProvider.addressName, which the
 * caller reads in onResume. Back leaves them as they were.
 */
public class MapFragment extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady; pick uses it and is only reached from onMapReady and the tap listener
     * set there, so it is set by then.
     */
    private GoogleMap mMap;
    private TextView tvAddress;
    /**
     * The working pick; 0 on both means nothing picked, which done rejects and onMapReady treats
     * as no starting point.
     */
    private double latitude, longitude;
    /**
     * Address of the current pick; emptied at each pick and filled only by the lookup whose
     * coordinates still match.
     */
    private String addressName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_fragment);
        Toolbar toolbar = findViewById(R.id.toolbar_transparent);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setTitle(getString(R.string.selectLocation));
        setSupportActionBar(toolbar);
        tvAddress = findViewById(R.id.tv_address);

        // A point picked before (the caller's own value) is the starting pick, else the saved
        // search point only centres the map.
        latitude = ConstantProvider.latitude;
        longitude = ConstantProvider.longitude;

        toolbar.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pick the caller's ConstantProvider values stay as they were.
                if (latitude == 0 && longitude == 0) {
                    Toast.makeText(MapFragment.this, getString(R.string.selectLocation), Toast.LENGTH_SHORT).show();
                    return;
                }
                ConstantProvider.latitude = latitude;
                ConstantProvider.longitude = longitude;
                // AlertActivity needs a non-empty name, so an address that was not found gives
                // the coordinates.
                ConstantProvider.addressName = addressName.isEmpty() ? coordinates(latitude, longitude) : addressName;
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                pick(latLng);
            }
        });
        if (latitude != 0 || longitude != 0) {
            pick(new LatLng(latitude, longitude));
        } else {
            // The search centre is stored as text; a missing key reads "0" and so moves nothing,
            // and a non-numeric value is skipped by the catch.
            SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
            try {
                LatLng centre = new LatLng(Double.parseDouble(pref.getString("searchLatitude", "0")),
                        Double.parseDouble(pref.getString("searchLongitude", "0")));
                if (centre.latitude != 0 || centre.longitude != 0) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 14));
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Marks the point and looks up its address off the UI thread.
     */
    private void pick(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        // Cleared before the new lookup so done cannot pair this point with the previous point's
        // name.
        addressName = "";
        // Removes the previous marker, so only one stays on the map.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(latLng));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        tvAddress.setText(coordinates(latitude, longitude));
        // Final copies for the lookup thread and for the staleness check once it finishes.
        final double lat = latitude, lon = longitude;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String name = UtilsMethod.getLocationName(ApplicationLoader.getContext(), lat, lon);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A later tap may have moved the pick meanwhile; its own lookup wins.
                        if (name != null && !name.isEmpty() && lat == latitude && lon == longitude) {
                            addressName = name;
                            tvAddress.setText(name);
                        }
                    }
                });
            }
        }).start();
    }

    private static String coordinates(double lat, double lon) {
        // Locale.US keeps a dot as the decimal mark whatever the device locale, e.g. 52.1 and 4.3
        // give "52.10000, 4.30000".
        return String.format(Locale.US, "%.5f, %.5f", lat, lon);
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
