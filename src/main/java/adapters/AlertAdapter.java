/*
 * Shows a list of alert entries, one row each, with a name, an avatar and an on/off switch.
 * getView builds each row, reusing a recycled row view through the ViewHolder stored in its tag.
 * The avatar is a cached bitmap from ContactsLoaderDB.imageMap when one exists for the entry's
 * uid; otherwise it is a round letter drawable. The constructor flags pick which alert field sets
 * the switch. The list is read straight from menuItems, so getCount, getItem and getView all see
 * whatever that list holds when the view asks.
 */
package adapters;

import DataTypes.FetchAlert;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

public class AlertAdapter extends ArrayAdapter<FetchAlert> {

    private final LayoutInflater inflater;
    /**
     * Set once by the constructor. getView tests them in the order driving, speed, reminder,
     * emergency, and the first true one wins; when all four are false the battery field drives the
     * switch.
     */
    private boolean isReminder, isDriving, isSpeed, isEmergency;

    private final Context context;
    /**
     * The adapter holds the caller's list itself, so any changes to it reach getCount and getItem
     * without going through ArrayAdapter.
     */
    public List<FetchAlert> menuItems;
    /**
     * Built once and shared by all rows: round shape, bold upper-case text at
     * ConstantProvider.circleFontSize.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;


    public AlertAdapter(final Context context, List<FetchAlert> menuList, boolean isShowPause, boolean isSpeed, boolean isReminder, boolean isEmergency) {
        // The superclass gets a layout but no list, so its own storage stays empty; the overrides
        // below supply the count and the items from menuItems.
        super(context, R.layout.item_place);
        this.inflater = LayoutInflater.from(context);
        this.menuItems = menuList;
        this.context = context;
        // The isShowPause argument is kept as isDriving, and it has top priority when the switch
        // state is chosen.
        this.isDriving = isShowPause;
        this.isSpeed = isSpeed;
        this.isReminder = isReminder;
        this.isEmergency = isEmergency;
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(ConstantProvider.circleFontSize).bold().toUpperCase().endConfig().round();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchAlert getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list order or size changes.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // On every row bind, whatever view has focus in the hosting screen loses it. The cast
        // requires context to be an Activity, or a ClassCastException is thrown.
        if (context != null) {
            final View view = ((Activity) context).getCurrentFocus();
            if (view != null) view.clearFocus();
        }
        final ViewHolder viewHolder;
        final FetchAlert menu = menuItems.get(position);


        final SwitchCompat switchButton;
        final CircleImageView profilePic;
        final TextView tv_name;
        final ImageView tv_pic_letter, ivNextSign;

        // Fresh rows are inflated and their child views are cached in a ViewHolder tag. A recycled
        // row must have been made by this adapter so that its tag casts back to ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_place, parent, false);
            profilePic = (CircleImageView) convertView.findViewById(R.id.profilefile);
            tv_name = (TextView) convertView.findViewById(R.id.logName);
            switchButton = (SwitchCompat) convertView.findViewById(R.id.switchButton);
            tv_pic_letter = (ImageView) convertView.findViewById(R.id.profilefileText);
            ivNextSign = (ImageView) convertView.findViewById(R.id.nxtSign);
            viewHolder = new ViewHolder(profilePic, tv_name, switchButton, tv_pic_letter, ivNextSign);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            profilePic = viewHolder.getProfilePic();
            switchButton = viewHolder.getSwitchButton();
            tv_pic_letter = viewHolder.getProfilefileText();
            tv_name = viewHolder.getName();
            ivNextSign = viewHolder.getNxtSign();
        }

        tv_name.setText(menu.getDisplayName());
        // The arrow is hidden on every bind, so recycled rows never show it.
        ivNextSign.setVisibility(View.GONE);

        // A bitmap is shown only when the uid is non-empty, imageMap has an entry for it, and that
        // entry's bitmap is non-null. Every other case falls through to the same letter-drawable
        // code in the three branches below.
        if (menu.getUid() != null && !menu.getUid().isEmpty()) {
            if (ContactsLoaderDB.imageMap.containsKey(menu.getUid())) {
                Photo photo = ContactsLoaderDB.imageMap.get(menu.getUid());
                if (photo.getAvatarBitMap() != null) {
                    profilePic.setImageBitmap(photo.getAvatarBitMap());
                    profilePic.setVisibility(View.VISIBLE);
                    tv_pic_letter.setVisibility(View.GONE);
                } else {
                    // The letters come from the name just set on tv_name. The colour is "#" plus
                    // the entry's colour code, e.g. "ff0000" becomes "#ff0000"; Color.parseColor
                    // throws IllegalArgumentException unless the code is 6 or 8 hex digits.
                    String splitString = UtilsMethod.getSplitStringForImage(tv_name.getText().toString());
                    TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + menu.getColorcode()));
                    tv_pic_letter.setImageDrawable(drawable);
                    profilePic.setVisibility(View.GONE);
                    tv_pic_letter.setVisibility(View.VISIBLE);
                }
            } else {
                String splitString = UtilsMethod.getSplitStringForImage(tv_name.getText().toString());
                TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + menu.getColorcode()));
                tv_pic_letter.setImageDrawable(drawable);
                profilePic.setVisibility(View.GONE);
                tv_pic_letter.setVisibility(View.VISIBLE);
            }
        } else {
            String splitString = UtilsMethod.getSplitStringForImage(tv_name.getText().toString());
            TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + menu.getColorcode()));
            tv_pic_letter.setImageDrawable(drawable);
            profilePic.setVisibility(View.GONE);
            tv_pic_letter.setVisibility(View.VISIBLE);
        }

        // Any non-zero value means checked. Example: isDriving false, isSpeed true, getSpeed()
        // returns 3, so the switch is checked and the reminder, emergency and battery fields are
        // never read.
        switchButton.setVisibility(View.VISIBLE);
        if (isDriving) {
            if (menu.getDriving() == 0) switchButton.setChecked(false);
            else switchButton.setChecked(true);
        } else if (isSpeed) {
            if (menu.getSpeed() == 0) switchButton.setChecked(false);
            else switchButton.setChecked(true);
        } else if (isReminder) {
            if (menu.getReminder() == 0) switchButton.setChecked(false);
            else switchButton.setChecked(true);
        } else if (isEmergency) {
            if (menu.getEmergency() == 0) switchButton.setChecked(false);
            else switchButton.setChecked(true);
        } else if (menu.getBattery() == 0) switchButton.setChecked(false);
        else switchButton.setChecked(true);

        return convertView;
    }

    /**
     * Holds the five child views of one row so that recycled rows skip findViewById.
     */
    public class ViewHolder {

        final TextView name;
        final ImageView nxtSign;
        final CircleImageView profilePic;
        final ImageView profilefileText;
        final SwitchCompat switchButton;

        public ViewHolder(CircleImageView profilePic, TextView name, SwitchCompat switchButton, ImageView profilefileText, ImageView nxtSign) {
            this.profilePic = profilePic;
            this.name = name;
            this.switchButton = switchButton;
            this.profilefileText = profilefileText;
            this.nxtSign = nxtSign;
        }

        public TextView getName() {
            return name;
        }

        public ImageView getNxtSign() {
            return nxtSign;
        }

        public CircleImageView getProfilePic() {
            return profilePic;
        }

        public ImageView getProfilefileText() {
            return profilefileText;
        }

        public SwitchCompat getSwitchButton() {
            return switchButton;
        }
    }
}
