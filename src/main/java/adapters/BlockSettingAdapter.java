/*
 * Shows a fixed list of call-blocking setting rows, each titled by a string from menuItems with a
 * subtitle below it. The subtitle and check box depend on the row's position. Position 0 and
 * position 2 show check boxes bound to boolean preferences. Every other position hides the box and
 * describes the block mode stored as an int. Preferences are read fresh on each bind, so saved
 * changes appear the next time the list redraws.
 */
package adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import utils.ApplicationLoader;

public class BlockSettingAdapter extends BaseAdapter implements SectionIndexer {

    private final ArrayList<String> menuItems;
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Opened from the application context rather than the constructor's context, in private mode,
     * under the name "TrackerConfiq".
     */
    private final SharedPreferences preferences;
    /**
     * Never assigned in this class, so getSections returns null.
     */
    private String[] sections;


    public BlockSettingAdapter(Context context, ArrayList<String> menuItems) {
        this.inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Both SectionIndexer lookups return 0 for any input.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final CircleImageView profilepic;
        final TextView name;
        final CheckBox checkBox;
        final TextView con_num;
        final FrameLayout fl_profile;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            name = (TextView) convertView.findViewById(R.id.name);
            con_num = (TextView) convertView.findViewById(R.id.contact_phone);
            checkBox = (CheckBox) convertView.findViewById(R.id.check);
            profilepic = (CircleImageView) convertView.findViewById(R.id.profilefile);
            fl_profile = (FrameLayout) convertView.findViewById(R.id.frameprofilefile);
            viewHolder = new ViewHolder(name, con_num, checkBox, profilepic, fl_profile);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            checkBox = viewHolder.getCheckBox();
            name = viewHolder.getname();
            con_num = viewHolder.getCon_num();
            profilepic = viewHolder.getimage();
            fl_profile = viewHolder.getFrameLayout();
        }

        // The avatar views in the shared contact layout are always hidden here.
        profilepic.setVisibility(View.GONE);
        fl_profile.setVisibility(View.GONE);
        // The row position, boxed as an Integer, lets a check-box handler know which setting was
        // toggled.
        checkBox.setTag(position);
        name.setText(menuItems.get(position));
        String msg = "";

        // Position 0 reads "boolBlockSpam" and position 2 reads "boolBlockNotification"; both
        // default to true when the key has never been saved.
        if (position == 0) {
            checkBox.setVisibility(View.VISIBLE);
            if (preferences.getBoolean("boolBlockSpam", true))
                checkBox.setChecked(true);
            else checkBox.setChecked(false);
            msg = context.getString(R.string.telemarketMsg);
        } else if (position == 2) {
            checkBox.setVisibility(View.VISIBLE);
            if (preferences.getBoolean("boolBlockNotification", true))
                checkBox.setChecked(true);
            else checkBox.setChecked(false);
            msg = context.getString(R.string.showNotificationsForCallsMsg);
        } else {
            // Any other position, including 1, hides the box. callBlockType 0 (the default) shows
            // the reject text and 1 shows the vibrate text; any other value leaves the subtitle
            // empty.
            checkBox.setVisibility(View.GONE);
            if (preferences.getInt("callBlockType", 0) == 0)
                msg = context.getString(R.string.rejectAutomatically);
            else if (preferences.getInt("callBlockType", 0) == 1)
                msg = context.getString(R.string.vibrateOnly);
        }
        con_num.setText(msg);

        return convertView;
    }

    /**
     * Caches the row's check box, avatar, frame and two text views for recycling.
     */
    public class ViewHolder {

        private final CheckBox checkbox;
        private final CircleImageView profilepic;
        private final TextView name;
        private final TextView con_num;
        private final FrameLayout fl_profile;

        public ViewHolder(TextView name, TextView con_num, CheckBox checkbox, CircleImageView profilepic, FrameLayout fl_profile) {
            this.checkbox = checkbox;
            this.name = name;
            this.con_num = con_num;
            this.profilepic = profilepic;
            this.fl_profile = fl_profile;
        }

        public CheckBox getCheckBox() {
            return checkbox;
        }

        public TextView getCon_num() {
            return con_num;
        }

        public FrameLayout getFrameLayout() {
            return fl_profile;
        }

        public CircleImageView getimage() {
            return profilepic;
        }

        public TextView getname() {
            return name;
        }

    }
}
