/*
 * Lists the members for one place. Each row has a name, an avatar and two switches, one for
 * arriving and one for leaving. Tapping either switch's row flips that switch, then records both
 * switch values under the member's uid in PlaceDetailActivity.userArriveData and in switchStates.
 * getView reads switchStates first, so a toggled member keeps its values when a row scrolls away
 * and is reused. Members with no toggle show the values they were loaded with. Avatars come from
 * ContactsLoaderDB.imageMap by uid, and a default picture is used when none is found.
 */
package adapters;

import DataTypes.AlertArriveData;
import DataTypes.FetchMemberData;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import family.PlaceDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.ApplicationLoader;

public class PlacesAlertAdapter extends ArrayAdapter<FetchMemberData> {

    private final Context context;
    public List<FetchMemberData> menuItems;
    private final LayoutInflater inflater;
    // Progress Dialog
    private ProgressDialog pDialog;
    private DBHelper mydb;
    private String gid = "";
    private int placeId = 0;
    private SharedPreferences preferences;
    // Switch states toggled in this adapter, keyed by member uid, as {arrive, leave}.
    private final Map<String, boolean[]> switchStates = new HashMap<String, boolean[]>();


    public PlacesAlertAdapter(Context context, List<FetchMemberData> menuItems, String gid, int placeId) {
        // Only the layout is passed up, so the count and item overrides below, which read
        // menuItems, define what the list holds.
        super(context, R.layout.item_member_alert);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
        mydb = DBHelper.getInstance(context);
        preferences = ApplicationLoader.applicationContext.getSharedPreferences(
                "TrackerConfiq", 0);
        this.gid = gid;
        this.placeId = placeId;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchMemberData getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Clears focus from the host screen's focused view; the cast requires the context to be an
        // Activity.
        if (context != null) {
            View focusView = ((Activity) context).getCurrentFocus();
            if (focusView != null)
                focusView.clearFocus();
        }
        // Final so that the click listeners made below capture this position's member and not
        // whichever member the row shows later.
        final FetchMemberData mDb = menuItems.get(position);
        final ViewHolder viewHolder;


        final CircleImageView profilePic;
        final TextView name;
        final SwitchCompat switchArrive;
        final SwitchCompat switchLeave;
        final LinearLayout ll_arrives;
        final LinearLayout ll_leaves;

        // Fresh rows inflate and look up all six views once; reused rows take them from the
        // ViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_member_alert, parent, false);
            profilePic = (CircleImageView) convertView.findViewById(R.id.profilefile);
            name = (TextView) convertView.findViewById(R.id.logName);
            switchArrive = (SwitchCompat) convertView.findViewById(R.id.switchArrive);
            switchLeave = (SwitchCompat) convertView.findViewById(R.id.switchLeave);
            ll_arrives = (LinearLayout) convertView.findViewById(R.id.ll_arrives);
            ll_leaves = (LinearLayout) convertView.findViewById(R.id.ll_leaves);
            viewHolder = new ViewHolder(profilePic, name, switchArrive, switchLeave, ll_arrives, ll_leaves);
            convertView.setTag(viewHolder);
        } else {
            // View recycled !
            // no need to inflate
            // no need to findViews by id
            viewHolder = (ViewHolder) convertView.getTag();
            profilePic = viewHolder.getProfilePic();
            switchArrive = viewHolder.getSwitchArrive();
            switchLeave = viewHolder.getSwitchLeave();
            name = viewHolder.getName();
            ll_arrives = viewHolder.getLl_arrives();
            ll_leaves = viewHolder.getLl_leaves();
        }


        name.setText(mDb.getName());
        // A state toggled here wins; otherwise only the value 1 counts as on. Both branches set the
        // state, so a recycled row never shows the previous member's switch.
        boolean[] toggledState = switchStates.get(mDb.getUid());
        if (toggledState != null ? toggledState[0] : mDb.isArrive() == 1) {
            switchArrive.setChecked(true);

        } else {
            switchArrive.setChecked(false);
        }
        // Uses the same rule as the arrive switch, reading the second slot of the stored pair. For
        // example, a member loaded with isLeave 1 and then toggled off here stores false and shows
        // off.
        if (toggledState != null ? toggledState[1] : mDb.isLeave() == 1) {
            switchLeave.setChecked(true);

        } else {
            switchLeave.setChecked(false);
        }

        // setOnClickListener replaces any listener set on an earlier bind, so a reused row always
        // acts on its current member and its own two switches.
        ll_arrives.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is flipped before the values are read, so the record holds the state
                // after the tap. Both values are saved together, so the entry is never half
                // updated.
                switchArrive.setChecked(!switchArrive.isChecked());
                AlertArriveData alertArriveData = new AlertArriveData();
                alertArriveData.setArriveValue(switchArrive.isChecked());
                alertArriveData.setLeaveValue(switchLeave.isChecked());
                // The record keeps the switch views themselves as well as their boolean values.
                alertArriveData.setSwitchArrive(switchArrive);
                alertArriveData.setSwitchLeave(switchLeave);

                // Keyed by uid, so a later tap for the same member overwrites the earlier entry,
                // and the map holds one entry per member.
                PlaceDetailActivity.userArriveData.put(mDb.getUid(), alertArriveData);
                // Without this local copy, scrolling the row out and back would show the loaded
                // isArrive and isLeave values again instead of the toggled ones.
                switchStates.put(mDb.getUid(), new boolean[]{switchArrive.isChecked(), switchLeave.isChecked()});
            }
        });

        // Mirrors the arrive handler: it flips the leave switch, then records both values in the
        // shared map and in switchStates.
        ll_leaves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLeave.setChecked(!switchLeave.isChecked());
                AlertArriveData alertArriveData = new AlertArriveData();
                alertArriveData.setArriveValue(switchArrive.isChecked());
                alertArriveData.setLeaveValue(switchLeave.isChecked());
                alertArriveData.setSwitchArrive(switchArrive);
                alertArriveData.setSwitchLeave(switchLeave);

                PlaceDetailActivity.userArriveData.put(mDb.getUid(), alertArriveData);
                switchStates.put(mDb.getUid(), new boolean[]{switchArrive.isChecked(), switchLeave.isChecked()});
            }
        });


        // The default picture is used for a null or empty uid, for a uid with no cached Photo, and
        // for a Photo whose bitmap is null. Every path sets the image, so a reused row never shows
        // another member's avatar.
        if (mDb.getUid() != null && !mDb.getUid().isEmpty()) {
            if (ContactsLoaderDB.imageMap.containsKey(mDb.getUid())) {
                Photo photo = ContactsLoaderDB.imageMap.get(mDb.getUid());
                if (photo.getAvatarBitMap() != null) {
                    profilePic.setImageBitmap(photo.getAvatarBitMap());
                } else {
                    profilePic.setImageResource(R.drawable.defaut_pic);
                }
            } else
                profilePic.setImageResource(R.drawable.defaut_pic);
        } else {
            profilePic.setImageResource(R.drawable.defaut_pic);
        }
        return convertView;
    }


    /**
     * Holds a row's six views, kept as the row's tag, so reused rows skip findViewById.
     */
    public class ViewHolder {
        final CircleImageView profilePic;
        final TextView name;
        final SwitchCompat switchArrive;
        final SwitchCompat switchLeave;
        final LinearLayout ll_arrives;
        final LinearLayout ll_leaves;

        public ViewHolder(CircleImageView profilePic, TextView name, SwitchCompat switchArrive, SwitchCompat switchLeave, LinearLayout ll_arrives, LinearLayout ll_leaves) {
            this.profilePic = profilePic;
            this.name = name;
            this.switchArrive = switchArrive;
            this.switchLeave = switchLeave;
            this.ll_arrives = ll_arrives;
            this.ll_leaves = ll_leaves;
        }

        public LinearLayout getLl_arrives() {
            return ll_arrives;
        }

        public LinearLayout getLl_leaves() {
            return ll_leaves;
        }

        public TextView getName() {
            return name;
        }

        public CircleImageView getProfilePic() {
            return profilePic;
        }

        public SwitchCompat getSwitchArrive() {
            return switchArrive;
        }

        public SwitchCompat getSwitchLeave() {
            return switchLeave;
        }
    }
}
