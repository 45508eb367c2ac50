/*
 * Lists circle members with a checkbox on each row. A row shows the member's name, or the "you"
 * string for the uid saved under "uid" in the TrackerConfiq preferences, along with a location
 * name and an avatar. The avatar is the cached bitmap from ContactsLoaderDB.imageMap when there is
 * one. Otherwise it is a round drawable of letters taken from the displayed name and filled with
 * the member's colour code. Checkboxes mirror EditCircleActivity.removeUidSet on each bind and are
 * hidden on the saved uid's own row; this adapter reads that set but does not change it.
 */
package adapters;

import DataTypes.FetchMemberData;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import de.hdodenhof.circleimageview.CircleImageView;

import family.EditCircleActivity;

import java.util.List;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

public class RemoveMemberAdapter extends ArrayAdapter<FetchMemberData> {

    private final Context context;
    public List<FetchMemberData> menuItems;
    private final LayoutInflater inflater;
    private SharedPreferences preferences;


    /**
     * Built once and reused for every letter avatar, drawing bold, upper-cased text at
     * ConstantProvider.circleFontSize on a round shape.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;

    public RemoveMemberAdapter(Context context, List<FetchMemberData> menuItems) {
        // Only the layout is passed up; the item overrides read menuItems.
        super(context, R.layout.item_remove_member);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(ConstantProvider.circleFontSize).bold().toUpperCase().endConfig().round();
        preferences = ApplicationLoader.applicationContext.getSharedPreferences(
                "TrackerConfiq", 0);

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
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {


        final CircleImageView profilefile;
        final ImageView profilefileText;
        final TextView logName;
        final TextView address;
        final CheckBox checkBox;
        final ViewHolder viewHolder;

        // Fresh rows look up all five views once; reused rows take them from the ViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_remove_member, parent, false);
            profilefile = (CircleImageView) convertView.findViewById(R.id.profilefile);
            profilefileText = (ImageView) convertView.findViewById(R.id.profilefileText);
            logName = (TextView) convertView.findViewById(R.id.logName);
            checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            address = (TextView) convertView.findViewById(R.id.address);

            viewHolder = new ViewHolder(profilefile, profilefileText, logName, checkBox, address);
            convertView.setTag(viewHolder);
        } else {
            // View recycled !
            // no need to inflate
            // no need to findViews by id
            viewHolder = (ViewHolder) convertView.getTag();
            profilefile = viewHolder.getProfilefile();
            profilefileText = viewHolder.getProfilefileText();
            logName = viewHolder.getLogName();
            checkBox = viewHolder.getCheckBox();
            address = viewHolder.getAddress();
        }
        final FetchMemberData mDb = menuItems.get(position);

        // The saved uid defaults to "", so with no saved uid a row matches only if the member uid
        // is empty. A null member uid never matches.
        if (preferences.getString("uid", "").equals(mDb.getUid())) {
            // The letter avatar below reads the name from this text view, so the saved uid's own
            // row gets letters from the "you" string and not from the member's name.
            logName.setText(context.getString(R.string.you));
        } else logName.setText(mDb.getName());
        address.setText(mDb.getLocationName());


        // The letter avatar is used when the uid is null or empty, when no Photo is cached for the
        // uid, or when the Photo has no bitmap. Each path sets both views' visibility, so exactly
        // one of the two images shows even on a reused row.
        if (mDb.getUid() != null && !mDb.getUid().isEmpty()) {
            if (ContactsLoaderDB.imageMap.containsKey(mDb.getUid())) {
                Photo photo = ContactsLoaderDB.imageMap.get(mDb.getUid());
                if (photo.getAvatarBitMap() != null) {
                    profilefile.setImageBitmap(photo.getAvatarBitMap());
                    profilefile.setVisibility(View.VISIBLE);
                    profilefileText.setVisibility(View.GONE);
                } else {
                    // The letters come from the text already set on the row, after the "you"
                    // substitution, and go through UtilsMethod.getSplitStringForImage.
                    String splitStringForImage = UtilsMethod.getSplitStringForImage(logName.getText().toString());
                    // The colour code is prefixed with '#' and parsed, so a six-digit code such as
                    // FF8800 gives the opaque colour 0xFFFF8800. A null code becomes "#null", and
                    // Color.parseColor throws IllegalArgumentException for it or for any malformed
                    // code.
                    TextDrawable textWidget = mDrawableBuilder.build(splitStringForImage, Color.parseColor("#" + mDb.getColorCode()));
                    profilefileText.setImageDrawable(textWidget);
                    profilefile.setVisibility(View.GONE);
                    profilefileText.setVisibility(View.VISIBLE);
                }
            } else {
                String splitStringForImage = UtilsMethod.getSplitStringForImage(logName.getText().toString());
                TextDrawable textWidget = mDrawableBuilder.build(splitStringForImage, Color.parseColor("#" + mDb.getColorCode()));
                profilefileText.setImageDrawable(textWidget);
                profilefile.setVisibility(View.GONE);
                profilefileText.setVisibility(View.VISIBLE);
            }
        } else {
            String splitStringForImage = UtilsMethod.getSplitStringForImage(logName.getText().toString());
            TextDrawable textWidget = mDrawableBuilder.build(splitStringForImage, Color.parseColor("#" + mDb.getColorCode()));
            profilefileText.setImageDrawable(textWidget);
            profilefile.setVisibility(View.GONE);
            profilefileText.setVisibility(View.VISIBLE);
        }
        // Uses the same saved-uid comparison as the name above. Any other row is ticked exactly
        // when its uid is in removeUidSet, and both branches set the state, so a reused row never
        // keeps an old tick.
        if (!preferences.getString("uid", "").equals(mDb.getUid())) {
            if (EditCircleActivity.removeUidSet.contains(mDb.getUid())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);

        }
        return convertView;
    }

    /**
     * Holds a row's five views so that reused rows skip findViewById.
     */
    public class ViewHolder {
        private CircleImageView profilefile;
        private ImageView profilefileText;
        private TextView logName;
        private CheckBox checkBox;
        private TextView address;

        public ViewHolder(CircleImageView profilefile, ImageView profilefileText, TextView logName, CheckBox checkBox, TextView address) {
            this.profilefile = profilefile;
            this.profilefileText = profilefileText;
            this.logName = logName;
            this.checkBox = checkBox;
            this.address = address;
        }

        public TextView getAddress() {
            return address;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public TextView getLogName() {
            return logName;
        }

        public CircleImageView getProfilefile() {
            return profilefile;
        }

        public ImageView getProfilefileText() {
            return profilefileText;
        }
    }
}
