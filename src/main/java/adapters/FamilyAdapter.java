/*
 * Drives a RecyclerView list of family members in which each FetchMemberData item is drawn as one
 * of three variants: an invite-friends row, a closing "add a place" card, or a member row showing
 * name, battery, current place or address, and avatar. Member rows for the signed-in user take
 * battery and sharing state from the "TrackerConfiq" shared preferences, while other members use
 * fields of their own item. Addresses come first from saved group places found through DBHelper,
 * then from the item's location name, then from UtilsMethod geocoding. The closing card picks a
 * random place type, records it under "bottomCounter", and its button relies on that stored value
 * when it opens AddPlaceMapActivity.
 */
package adapters;

import DataTypes.FetchMemberData;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import family.AddPlaceMapActivity;
import family.FamilyHomeScreen;
import family.ImageViewActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

import utils.ApplicationLoader;
import utils.BatteryView;
import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.ViewHolder> {
    /**
     * Set to the member whose photo was tapped, just before ImageViewActivity is launched; being
     * static, it is shared by every adapter instance and keeps the last tapped member until
     * overwritten.
     */
    public static   FetchMemberData tempMember;
    /**
     * Holds the caller's list reference itself, so later changes to that list show up here and
     * need a notify call before the RecyclerView redraws.
     */
    private final List<FetchMemberData> menuItems;
    private OnItemClickListener clickListener;
    private final TextDrawable.IBuilder mDrawableBuilder;
    private DBHelper mydb;
    private FamilyHomeScreen context;
    /**
     * Group id passed in as the channel; used only for the saved-place lookup on the signed-in
     * user's row.
     */
    private String gid;
    private SharedPreferences preferences;

    public FamilyAdapter(FamilyHomeScreen showSwipignActivity, List<FetchMemberData> mList, String channel) {
        this.menuItems = mList;
        context = showSwipignActivity;
        gid = channel;
        mydb = DBHelper.getInstance(context);
        // One round, bold, upper-case letter-avatar builder is reused for every row that has no
        // cached photo.
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(ConstantProvider.circleFontSize).bold().toUpperCase().endConfig().round();
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
    }

    /**
     * Turns the stored "bottomCounter" (0 to 8) into a place type label and opens
     * AddPlaceMapActivity with that label and the preference group id; e.g. counter 3 launches
     * "School" and then stores 4. A counter outside 0 to 8 matches no branch, so nothing is
     * launched, though the counter is still advanced.
     */
    private void sendAddPlaceScreen(Context context) {
        Intent intent = null;
        Bundle bundle = null;
        int typeCounter = preferences.getInt("bottomCounter", 0);
        String type = "";
        if (typeCounter == 0) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "Gym";
            // This local gid hides the field and comes from the "groupGid" preference, not from
            // the adapter's constructor channel.
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        } else if (typeCounter == 1) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "Home";
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        } else if (typeCounter == 2) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "Store";
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        } else if (typeCounter == 3) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "School";
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        } else if (typeCounter == 4) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "Fuel Station";
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        } else if (typeCounter == 5) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "Sports Club";
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        } else if (typeCounter == 6) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "Work Place";
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        } else if (typeCounter == 7) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "Hospital";
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        } else if (typeCounter == 8) {
            intent = new Intent(context, AddPlaceMapActivity.class);
            type = "Park";
            String gid = preferences.getString("groupGid", "");
            bundle = new Bundle();
            bundle.putString("gid", gid);
        }

        // The bundle is non-null only when a branch matched, and intent is set in those same
        // branches, so this check also keeps putExtras off a null intent.
        if (bundle != null) {
            bundle.putString("type", type);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        // advance to the next place type, wrapping after the last one
        if (typeCounter == 8) {
            ApplicationLoader.editSharedInt("bottomCounter", 0);
        } else {
            // A counter below 8 simply moves up by one, e.g. 5 (Sports Club) becomes 6 (Work
            // Place), while 8 (Park) is reset to 0 by the branch above.
            int counter = typeCounter + 1;
            ApplicationLoader.editSharedInt("bottomCounter", counter);
        }
    }

    /**
     * Fills the closing card with one of nine place types chosen at random, and stores the chosen
     * index in "bottomCounter" so the card's button can later open the same type; the heading and
     * the button share one string.
     */
    private void showBottomView(ImageView backImage, ImageView smallImage, TextView txt_heading, TextView txt_sub_heading, TextView txt_button, Context context) {
        int maximum = 8;
        int minimum = 0;
        Random rn = new Random();
        // nextInt(8 - 0 + 1) + 0 yields 0 through 8 inclusive, matching the nine branches here and
        // the nine labels in sendAddPlaceScreen, so changing the range means changing both lists.
        int typeCounter = rn.nextInt(maximum - minimum + 1) + minimum;
        ApplicationLoader.editSharedInt("bottomCounter", typeCounter);
        if (typeCounter == 0) {
            backImage.setBackgroundResource(R.drawable.gym_bg);
            smallImage.setBackgroundResource(R.drawable.gym_place);
            txt_heading.setText(context.getString(R.string.addGym));
            txt_sub_heading.setText(context.getString(R.string.addGymMsg));
            txt_button.setText(context.getString(R.string.addGym));
        } else if (typeCounter == 1) {
            backImage.setBackgroundResource(R.drawable.home_bg);
            smallImage.setBackgroundResource(R.drawable.home_place);
            txt_heading.setText(context.getString(R.string.addHome));
            txt_sub_heading.setText(context.getString(R.string.addHomeMsg));
            txt_button.setText(context.getString(R.string.addHome));
        } else if (typeCounter == 2) {
            backImage.setBackgroundResource(R.drawable.store_bg);
            smallImage.setBackgroundResource(R.drawable.shopping_place);
            txt_heading.setText(context.getString(R.string.addStore));
            txt_sub_heading.setText(context.getString(R.string.addStoreMsg));
            txt_button.setText(context.getString(R.string.addStore));
        } else if (typeCounter == 3) {
            backImage.setBackgroundResource(R.drawable.school_bg);
            smallImage.setBackgroundResource(R.drawable.school_place);
            txt_heading.setText(context.getString(R.string.addSchool));
            txt_sub_heading.setText(context.getString(R.string.addSchoolMsg));
            txt_button.setText(context.getString(R.string.addSchool));
        } else if (typeCounter == 4) {
            backImage.setBackgroundResource(R.drawable.fuel_bg);
            smallImage.setBackgroundResource(R.drawable.petrol_place);
            txt_heading.setText(context.getString(R.string.addFuelStation));
            txt_sub_heading.setText(context.getString(R.string.addFuelStationMsg));
            txt_button.setText(context.getString(R.string.addFuelStation));
        } else if (typeCounter == 5) {
            backImage.setBackgroundResource(R.drawable.groung_bg);
            smallImage.setBackgroundResource(R.drawable.tennis_place);
            txt_heading.setText(context.getString(R.string.addSportsClub));
            txt_sub_heading.setText(context.getString(R.string.addSportsClubMsg));
            txt_button.setText(context.getString(R.string.addSportsClub));
        } else if (typeCounter == 6) {
            backImage.setBackgroundResource(R.drawable.office_bg);
            smallImage.setBackgroundResource(R.drawable.office_place);
            txt_heading.setText(context.getString(R.string.addWorkPlace));
            txt_sub_heading.setText(context.getString(R.string.addWorkPlaceMsg));
            txt_button.setText(context.getString(R.string.addWorkPlace));
        } else if (typeCounter == 7) {
            backImage.setBackgroundResource(R.drawable.hospital_bg);
            smallImage.setBackgroundResource(R.drawable.hos_place);
            txt_heading.setText(context.getString(R.string.addHospital));
            txt_sub_heading.setText(context.getString(R.string.addHospitalMsg));
            txt_button.setText(context.getString(R.string.addHospital));
        } else if (typeCounter == 8) {
            backImage.setBackgroundResource(R.drawable.park_bg);
            smallImage.setBackgroundResource(R.drawable.park_place);
            txt_heading.setText(context.getString(R.string.addPark));
            txt_sub_heading.setText(context.getString(R.string.addParkMsg));
            txt_button.setText(context.getString(R.string.addPark));
        }
    }

    /**
     * Stored listener is read by ViewHolder.onClick; until this is called, row taps do nothing.
     */
    public void SetOnItemClickListener(final OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public long getItemId(int i) {
        return i;

    }

    /**
     * Walks the group's saved places in cursor order and returns the name of the first place whose
     * zone contains the point, or "" when the cursor is empty or no zone matches. E.g. with a 100
     * m radius, a point 80 m from the centre matches and one 120 m away does not.
     */
    public String getPlaceName(double lati, double longi, String gid) {
        Cursor cursor = mydb.getPlaces(gid);
        String placeName = "";
        while (cursor.moveToNext()) {
            double lat = cursor.getDouble(cursor.getColumnIndex("placeLatitude"));
            double lng = cursor.getDouble(cursor.getColumnIndex("placeLongitude"));
            int zoneR = cursor.getInt(cursor.getColumnIndex("placeZoneRadius"));
            // CircleOptions only carries the centre and radius for the comparison; nothing is
            // added to a map.
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(lat, lng));
            circleOptions.radius(zoneR);
            // Location.distanceBetween writes the distance in metres to index 0 and the initial
            // bearing to index 1, so the array needs room for both.
            float[] distance = new float[2];
            Location.distanceBetween(lati, longi,
                    circleOptions.getCenter().latitude, circleOptions.getCenter().longitude, distance);
            // Written as "not greater than", so a point exactly on the zone edge counts as inside.
            if (!(distance[0] > circleOptions.getRadius())) {
                placeName = cursor.getString(cursor.getColumnIndex("placeName"));
                break;
            }
        }
        // Reached both after a break and after the loop runs out, so the cursor is closed on every
        // path that returns.
        cursor.close();
        return placeName;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FetchMemberData message = menuItems.get(position);

        if (message.isInvite()) {
            holder.rl_inviteFriends.setVisibility(View.VISIBLE);
            holder.rl_top.setVisibility(View.GONE);
            holder.rl_bg.setVisibility(View.GONE);
        } else if (message.isLastView()) {
            holder.rl_inviteFriends.setVisibility(View.GONE);
            holder.rl_top.setVisibility(View.GONE);
            holder.rl_bg.setVisibility(View.VISIBLE);
            showBottomView(holder.bg_image, holder.iv_small_image, holder.txt_heading, holder.txt_sub_heading, holder.txt_button, context);
            // Reads back the index showBottomView just stored and captures it, because another
            // bind or an earlier button press may change "bottomCounter" before this card's button
            // is tapped.
            final int shownCounter = preferences.getInt("bottomCounter", 0);
            holder.txt_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restores the captured index first, because sendAddPlaceScreen reads the
                    // preference and then advances it; without this, a card showing Store could
                    // open whatever type was stored last.
                    ApplicationLoader.editSharedInt("bottomCounter", shownCounter);
                    sendAddPlaceScreen(context);

                }
            });
        } else {
            holder.rl_bg.setVisibility(View.GONE);
            holder.rl_inviteFriends.setVisibility(View.GONE);
            holder.rl_top.setVisibility(View.VISIBLE);

            // The signed-in user's row is recognised by matching the stored "uid"; this row also
            // saves its last coordinates as strings under "myLat" and "myLng" on every bind.
            if (preferences.getString("uid", "").equals(message.getUid())) {
                ApplicationLoader.editSharedString("myLat", message.getLastLatitude() + "");
                ApplicationLoader.editSharedString("myLng", message.getLastLongitude() + "");

                holder.logName.setText(context.getString(R.string.you));

                // A stored own battery level of 0 (also the default when missing) hides the
                // indicator entirely.
                if (preferences.getInt("BatteryLevelOwn", 0) != 0) {
                    // While charging, the icon is drawn at 100 whatever the real level is, but the
                    // text below still shows the stored level; e.g. level 40 while charging gives
                    // a full icon and "40%".
                    if (preferences.getInt("BatteryStateOwn", 1) == BatteryManager.BATTERY_STATUS_CHARGING) {
                        holder.batteryView.setmCharging(true);
                        holder.batteryView.setmLevel(100);
                        holder.batteryView.setVisibility(View.VISIBLE);
                        holder.batteryLevel.setVisibility(View.VISIBLE);
                    } else {
                        // A stored state of 0 hides the indicator; a missing state defaults to 1,
                        // which shows the not-charging icon.
                        if (preferences.getInt("BatteryStateOwn", 1) == 0) {
                            holder.batteryView.setVisibility(View.GONE);
                            holder.batteryLevel.setVisibility(View.GONE);
                        } else {
                            holder.batteryView.setmCharging(false);
                            holder.batteryView.setVisibility(View.VISIBLE);
                            holder.batteryLevel.setVisibility(View.VISIBLE);

                        }
                        holder.batteryView.setmLevel(preferences.getInt("BatteryLevelOwn", 0));
                    }
                } else {
                    holder.batteryView.setVisibility(View.GONE);
                    holder.batteryLevel.setVisibility(View.GONE);
                    holder.batteryView.setmLevel(preferences.getInt("BatteryLevelOwn", 0));
                }
                holder.batteryLevel.setText(preferences.getInt("BatteryLevelOwn", 0) + "%");

                // A saved place containing the user wins; an empty result falls back to the item's
                // own location name.
                String whereAbouts = getPlaceName(message.getLastLatitude(), message.getLastLongitude(), gid);
                if (whereAbouts == null || whereAbouts.isEmpty()) {
                    whereAbouts = message.getLocationName();
                }
                // "pref_circleOn" defaults to true; when false the row shows the paused text
                // before any permission or journey check.
                if (!preferences.getBoolean("pref_circleOn", true)) {
                    holder.address.setText(context.getString(R.string.locationPaused));
                } else {
                    if (message.getLocationPermission() != 0) {
                        if (preferences.getString("uid", "").compareTo(message.getUid()) == 0) {
                            // Journey sharing counts as off when the current "groupGid" is in the
                            // "groupJourneyOffSet" string set.
                            if (preferences.getStringSet("groupJourneyOffSet", new HashSet<String>()).contains(preferences.getString("groupGid", ""))) {
                                holder.address.setText(context.getString(R.string.journeySharingOff));
                            } else {
                                if (whereAbouts != null && !whereAbouts.isEmpty()) {
                                    // A movingType of 2 gives "Moving - Home", for example, and
                                    // any other value gives "At Home".
                                    holder.address.setText((message.getMovingType() != 2) ? "At " + whereAbouts : "Moving - " + whereAbouts);
                                } else {
                                    // When there is no place or location name, the coordinates are
                                    // geocoded; a stationary geocoded address is shown without the
                                    // "At " prefix, and an empty result shows the unknown-address
                                    // text.
                                    String locationName = UtilsMethod.getLocationName(context, message.getLastLatitude(), message.getLastLongitude());
                                    if (locationName == null || locationName.isEmpty()) {
                                        holder.address.setText(message.getMovingType() != 2 ? context.getString(R.string.unknownAddress) : "Moving - " + context.getString(R.string.unknownAddress));
                                    } else {
                                        holder.address.setText((message.getMovingType() != 2 ? "" : "Moving - ") + locationName);
                                    }
                                }
                            }

                        }


                    } else {
                        holder.address.setText(context.getString(R.string.locationPermissionOff));
                    }
                }

            } else {
                // Other members are drawn from their own item's fields: same charging and state-0
                // rules as the own row, but with no special case for a level of 0.
                holder.logName.setText(message.getName());
                if (message.getBatteryState() == BatteryManager.BATTERY_STATUS_CHARGING) {
                    holder.batteryView.setmCharging(true);
                    holder.batteryView.setmLevel(100);
                    holder.batteryView.setVisibility(View.VISIBLE);
                    holder.batteryLevel.setVisibility(View.VISIBLE);
                } else {
                    if (message.getBatteryState() == 0) {
                        holder.batteryView.setVisibility(View.GONE);
                        holder.batteryLevel.setVisibility(View.GONE);
                    } else {
                        holder.batteryView.setmCharging(false);
                        holder.batteryView.setVisibility(View.VISIBLE);
                        holder.batteryLevel.setVisibility(View.VISIBLE);

                    }
                    holder.batteryView.setmLevel(message.getBatteryLevel());
                }
                holder.batteryLevel.setText(message.getBatteryLevel() + "%");

                // Checks run in order: paused circle, then location permission 0, then journey
                // off, and only then is an address shown through showData.
                if (!message.isCircleOn()) {
                    holder.address.setText(context.getString(R.string.locationPaused));
                } else {

                    if (message.getLocationPermission() != 0) {
                        if (message.isJourneyOff()) {
                            holder.address.setText(context.getString(R.string.journeySharingOff));
                        } else {
                            showData(message, holder);
                        }


                    } else {
                        holder.address.setText(context.getString(R.string.locationPermissionOff));
                    }
                }

            }
            // A cached bitmap in ContactsLoaderDB.imageMap keyed by uid is used when present;
            // otherwise a letter avatar is drawn in the member's colour, e.g. colorCode "FF5722"
            // becomes "#FF5722" for Color.parseColor, which throws IllegalArgumentException on a
            // malformed code.
            if (message.getUid() != null && !message.getUid().isEmpty()) {
                if (ContactsLoaderDB.imageMap.containsKey(message.getUid())) {
                    Photo listItem = ContactsLoaderDB.imageMap.get(message.getUid());
                    if (listItem.getAvatarBitMap() != null) {
                        holder.profilefile.setImageBitmap(listItem.getAvatarBitMap());
                        holder.profilefile.setVisibility(View.VISIBLE);
                        holder.profilefileText.setVisibility(View.GONE);

                    } else {
                        // Initials come from the displayed name, so on the signed-in user's row
                        // they are taken from the localized "you" text, not the member's name.
                        String splitString = UtilsMethod.getSplitStringForImage(holder.logName.getText().toString());
                        TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + message.getColorCode()));
                        holder.profilefileText.setImageDrawable(drawable);
                        holder.profilefile.setVisibility(View.GONE);
                        holder.profilefileText.setVisibility(View.VISIBLE);
                    }
                } else {
                    String splitString = UtilsMethod.getSplitStringForImage(holder.logName.getText().toString());
                    TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + message.getColorCode()));
                    holder.profilefileText.setImageDrawable(drawable);
                    holder.profilefile.setVisibility(View.GONE);
                    holder.profilefileText.setVisibility(View.VISIBLE);
                }
            } else {
                String splitString = UtilsMethod.getSplitStringForImage(holder.logName.getText().toString());
                TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + message.getColorCode()));
                holder.profilefileText.setImageDrawable(drawable);
                holder.profilefile.setVisibility(View.GONE);
                holder.profilefileText.setVisibility(View.VISIBLE);

            }

        }
        // Set on every row variant; the viewer opens only when a cached bitmap exists for the uid,
        // so a tap on a letter-avatar row does nothing.
        holder.profilefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContactsLoaderDB.imageMap.containsKey(message.getUid())) {
                    Photo listItem = ContactsLoaderDB.imageMap.get(message.getUid());
                    if (listItem.getAvatarBitMap() != null) {
                        tempMember = message;
                        ImageViewActivity.launch(context, holder.profilefile, message.getUid(), holder.logName.getText().toString(), false);


                    }
                }


            }
        });
    }

    /**
     * Shows another member's address: the item's location name with an "At " or "Moving - " prefix
     * chosen by movingType 2, else a geocoded address, else the unknown-address text.
     */
    private void showData(FetchMemberData message, ViewHolder vi) {
        if (message.getLocationName() != null && !message.getLocationName().isEmpty()) {
            vi.address.setText((message.getMovingType() != 2) ? "At " + message.getLocationName() : "Moving - " + message.getLocationName());
        } else {
            String locationName = UtilsMethod.getLocationName(context, message.getLastLatitude(), message.getLastLongitude());
            if (locationName == null || locationName.isEmpty()) {
                vi.address.setText(message.getMovingType() != 2 ? context.getString(R.string.unknownAddress) : "Moving - " + context.getString(R.string.unknownAddress));
            } else {
                vi.address.setText((message.getMovingType() != 2 ? "" : "Moving - ") + locationName);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Callback for whole-row taps, given the tapped view and the holder's position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Caches each row's views once so binding needs no further lookups; rl_bg is the CardView with
     * id cv that holds the add-a-place card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView profilefile;
        private ImageView profilefileText;
        private CardView  rl_bg;
        private TextView logName;
        private BatteryView batteryView;
        private TextView batteryLevel;
        private TextView address;
        private RelativeLayout rl_inviteFriends;
        private RelativeLayout rl_top;
        private ImageView iv_small_image;
        private TextView txt_heading;
        private TextView txt_sub_heading;
        private TextView txt_button;
        private ImageView bg_image;

        ViewHolder(View itemView) {
            super(itemView);
            profilefile = (CircleImageView) itemView.findViewById(R.id.profilefile);
            profilefileText = (ImageView) itemView.findViewById(R.id.profilefileText);
            logName = (TextView) itemView.findViewById(R.id.logName);
            batteryView = (BatteryView) itemView.findViewById(R.id.batteryview);
            batteryLevel = (TextView) itemView.findViewById(R.id.batteryLevel);
            address = (TextView) itemView.findViewById(R.id.address);
            rl_inviteFriends = (RelativeLayout) itemView.findViewById(R.id.rl_inviteFriends);
            rl_top = (RelativeLayout) itemView.findViewById(R.id.rl_top);

            rl_bg = (CardView) itemView.findViewById(R.id.cv);
            iv_small_image = (ImageView) itemView.findViewById(R.id.iv_small_image);
            txt_heading = (TextView) itemView.findViewById(R.id.txt_heading);
            txt_sub_heading = (TextView) itemView.findViewById(R.id.txt_sub_heading);
            txt_button = (TextView) itemView.findViewById(R.id.txt_button);
            bg_image = (ImageView) itemView.findViewById(R.id.bg_image);


            // The whole row forwards taps to the adapter's listener, separately from the photo and
            // card-button listeners set during binding.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Nothing happens until a listener has been set through SetOnItemClickListener.
            if (clickListener != null) clickListener.onItemClick(v, getPosition());
        }
    }


}
