/*
 * Fills each business search row from one FetchDataBusiness, branching on isGoogle. Google places
 * take their name, vicinity, rating, open state and a Glide-loaded photo. Own or server businesses
 * take their address list, the nearest distance, the rating and hours of the first address, a spam
 * count from ContactsLoaderDB.blockMap and a cached avatar from ContactsLoaderDB.imageMap. Both
 * branches then share the title, letter-avatar, address, distance and last-line steps.
 * distanceFromSearch measures from the search point saved in the TrackerConfiq preferences, and
 * distanceText formats the result.
 */
package adapters;

import DataTypes.BlockData;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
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
import velveVik.Photo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

/**
 * Rows of the business search, both own/server businesses and Google places. Rows come only from
 * menuItems (the caller's list, kept by reference): change it, then call notifyDataSetChanged.
 */
public class SearchBusinessAdapter extends ArrayAdapter<FetchDataBusiness> {
    private final Context context;
    private final LayoutInflater inflater;
    private final int layout;
    public List<FetchDataBusiness> menuItems;
    private final TextDrawable.IBuilder mDrawableBuilder;

    public SearchBusinessAdapter(Context context, int layout, List<FetchDataBusiness> items) {
        // The super call gets no items; count and rows come from the overrides that read
        // menuItems, so ArrayAdapter's own add or clear would not change what is shown.
        super(context, layout);
        this.context = context;
        this.layout = layout;
        this.inflater = LayoutInflater.from(context);
        this.menuItems = items;
        // One builder serves all rows: round, bold, upper-case letter avatars at the shared circle
        // font size.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(ConstantProvider.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchDataBusiness getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when menuItems is reordered.
        return position;
    }

    /**
     * A distance in km as shown in the lists: below 1 km in whole metres ("457 m"), else with one
     * decimal ("12.3 km").
     */
    public static String distanceText(Context context, double km) {
        // DecimalFormat rounds half-even: 0.4567 km gives 456.7, shown as 457 m; 0.9996 km gives
        // 1000 m rather than 1 km; 5.0 km shows as 5 km because the # pattern drops a zero
        // decimal.
        if (km < 1) {
            return new DecimalFormat("#").format(km * 1000) + " " + context.getString(R.string.m);
        }
        return new DecimalFormat("#.#").format(km) + " " + context.getString(R.string.km);
    }

    /**
     * Distance in km from the saved search point to lat/lng, or -1 when either point is unset.
     */
    public static double distanceFromSearch(String lat, String lng) {
        // Read on each call; a missing key gives "0", which the check below counts as unset.
        SharedPreferences pref = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
        try {
            double sLat = Double.parseDouble(pref.getString("searchLatitude", "0"));
            double sLng = Double.parseDouble(pref.getString("searchLongitude", "0"));
            double bLat = Double.parseDouble(lat);
            double bLng = Double.parseDouble(lng);
            // A point exactly at 0,0 is treated as unset, not as a real place.
            if ((sLat == 0 && sLng == 0) || (bLat == 0 && bLng == 0)) {
                return -1;
            }
            return UtilsMethod.distance(sLat, sLng, bLat, bLng);
        } catch (Exception e) {
            return -1;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
        }
        FetchDataBusiness item = menuItems.get(position);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.profilefile);
        ImageView imageText = (ImageView) view.findViewById(R.id.profilefileText);
        TextView name = (TextView) view.findViewById(R.id.logName);
        TextView detail = (TextView) view.findViewById(R.id.logDetail);
        TextView spam = (TextView) view.findViewById(R.id.spamCount);
        TextView area = (TextView) view.findViewById(R.id.area);
        TextView provider = (TextView) view.findViewById(R.id.provider);
        ImageView registered = (ImageView) view.findViewById(R.id.registed);
        ImageView location = (ImageView) view.findViewById(R.id.iv_location);
        ImageView next = (ImageView) view.findViewById(R.id.nxtSign);
        view.findViewById(R.id.progress).setVisibility(View.GONE);

        String title, address, rating, hours, colorCode = item.getBussColor();
        double km = -1;
        // A recycled row may still show the last item's spam line or photo, so both start hidden
        // and a branch turns them on only when it has data.
        spam.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        if (item.isGoogle()) {
            title = item.getName();
            address = item.getVicinity();
            // A rating of 0 or less stays blank instead of showing 0.0.
            rating = item.getRating() > 0 ? String.valueOf(item.getRating()) : "";
            hours = context.getString(item.isOpen() ? R.string.openNow : R.string.closeNow);
            km = distanceFromSearch(String.valueOf(item.getLat()), String.valueOf(item.getLng()));
            // The view is made visible before loading, so the letter-avatar step below hides the
            // text avatar; only the first photo is used, requested at 100 px.
            if (item.getPhotolist() != null && !item.getPhotolist().isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(googlePhotoUrl(item.getPhotolist().get(0).getmPhotoReference(), 100))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }
            registered.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        } else {
            title = item.getBussName();
            List<FetchDataAddress> addresses = item.arrBussAddrs;
            address = "";
            rating = "";
            hours = "";
            // One address shows as street and city, several show as a count (3 addresses give "3 "
            // plus the btmLocation string), and none leave it empty, which later shows
            // noLocationFound.
            if (addresses.size() == 1) {
                FetchDataAddress first = addresses.get(0);
                address = UtilsMethod.method(first.getBussAdd() + ", " + first.getCity());
            } else if (addresses.size() > 1) {
                address = addresses.size() + " " + context.getString(R.string.btmLocation);
            }
            // km keeps the smallest distance that is not -1: for 2.5, -1 and 0.8 it ends at 0.8;
            // if every distance is -1 it stays -1 and the distance is hidden.
            for (FetchDataAddress a : addresses) {
                double d = distanceFromSearch(a.getBussLat(), a.getBussLong());
                if (d >= 0 && (km < 0 || d < km)) {
                    km = d;
                }
            }
            if (!addresses.isEmpty()) {
                FetchDataAddress first = addresses.get(0);
                rating = "0".equals(first.getRating()) ? "" : first.getRating();
                hours = ApplicationLoader.getWorkingHours(first.arrBussHrs, first.arrBussSpclHrs);
                // A spam line appears only when the first address has exactly one phone, that
                // number is in blockMap and its spam count is not 0.
                if (first.arrBussPhn.size() == 1 && ContactsLoaderDB.blockMap.containsKey(first.arrBussPhn.get(0).getBussPhn())) {
                    BlockData blockData = ContactsLoaderDB.blockMap.get(first.arrBussPhn.get(0).getBussPhn());
                    if (blockData.getSpamCount() != 0) {
                        spam.setText(context.getString(R.string.SPAMBIG) + " " + blockData.getSpamCount() + " " + context.getString(R.string.peopleMarkedItAsSpam));
                        spam.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The avatar cache is keyed by server id, with an empty key when the business has
            // none.
            Photo photo = ContactsLoaderDB.imageMap.get(item.getBussServerId() == null ? "" : item.getBussServerId());
            if (photo != null && photo.getAvatarBitMap() != null) {
                imageView.setImageBitmap(photo.getAvatarBitMap());
                imageView.setVisibility(View.VISIBLE);
            }
            registered.setVisibility(View.VISIBLE);
            next.setVisibility(addresses.size() > 1 ? View.VISIBLE : View.GONE);
        }
        if (title == null) {
            title = context.getString(R.string.unknown);
        }
        name.setText(title);
        // With no photo shown, a letter avatar is drawn from the title in the business's colour
        // code, or in a fixed default code when it has none; the code is stored without '#', so it
        // is added here.
        if (imageView.getVisibility() == View.GONE) {
            if (colorCode == null || colorCode.isEmpty()) {
                colorCode = "5fbed5";
            }
            imageText.setImageDrawable(mDrawableBuilder.build(UtilsMethod.getSplitStringForImage(title), Color.parseColor("#" + colorCode)));
            imageText.setVisibility(View.VISIBLE);
        } else {
            imageText.setVisibility(View.GONE);
        }
        // An empty address hides the location icon and shows noLocationFound instead.
        if (address == null || address.isEmpty()) {
            detail.setText(context.getString(R.string.noLocationFound));
            location.setVisibility(View.GONE);
        } else {
            detail.setText(address);
            location.setVisibility(View.VISIBLE);
        }
        if (km >= 0) {
            area.setText(distanceText(context, km));
            area.setVisibility(View.VISIBLE);
        } else {
            area.setVisibility(View.GONE);
        }
        // The last line joins the rating and today's opening state, e.g. "4.5 \u2605  Open now".
        String last = (rating.isEmpty() ? "" : rating + " \u2605  ") + (hours == null ? "" : hours.trim());
        // Trimmed so no stray spaces remain, e.g. no rating and hours "Closed now" give just
        // "Closed now"; the line is hidden when both parts are empty.
        provider.setText(last.trim());
        provider.setVisibility(last.trim().isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * The Places photo URL for a photo reference, at most size px on each side.
     */
    public static String googlePhotoUrl(String photoReference, int size) {
        // size sets both the maximum width and height; because the path is appended directly, the
        // base from getGoogleLink must end with '/'.
        return ApplicationLoader.getGoogleLink() + "maps/api/place/photo?&key=YOUR_GOOGLE_API_KEY&sensor=true&maxwidth="
                + size + "&maxheight=" + size + "&photoreference=" + photoReference;
    }
}
