/*
 * Shows a searchable list of profile-view entries, each row with a picture, a name, a gender icon
 * and a formatted time. The adapter keeps two lists: the list passed in, which it displays and
 * which filter rewrites in place, and a copy taken at construction that filter always rebuilds
 * from. getView reads the displayed list and fills recycled rows through a ViewHolder kept in the
 * view tag. Entries flagged as viewed show their own name and cached avatar, while the rest show a
 * fixed new-profile caption and the default picture.
 */
package adapters;

import DataTypes.FetchViewProfile;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import utils.ApplicationLoader;

public class ViewProfileAdapter extends ArrayAdapter<FetchViewProfile> {

    private final DBHelper mydb;
    @SuppressLint("SimpleDateFormat")
    private final DateFormat formatter = new SimpleDateFormat("hh:mm E, d MMM yyyy");
    /**
     * arrayListBigger is the same list object given to the constructor and to ArrayAdapter, so
     * filtering also changes the caller's list; menuItems is the fixed snapshot.
     */
    public final List<FetchViewProfile> arrayListBigger, menuItems;
    private final LayoutInflater inflater;
    private long integertime = 0;
    private Context context;
    private SharedPreferences preferences;

    public ViewProfileAdapter(Context context, int textViewResourceId,
                              List<FetchViewProfile> list) {

        super(context, textViewResourceId, list);
        arrayListBigger = list;
        menuItems = new ArrayList<>();
        // This shallow copy is made once; filter rebuilds only from it, so entries added to the
        // displayed list afterwards are removed by the next filter call.
        menuItems.addAll(list);
        inflater = LayoutInflater.from(context);
        mydb = DBHelper.getInstance(context);
        this.context = context;
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);

    }

    /**
     * Case-insensitive substring match on the name in the default locale; charText must not be
     * null. For names "Anna" and "Ben", input "AN" becomes "an" and keeps only "Anna", and an
     * empty string restores every entry of the snapshot.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {

            arrayListBigger.addAll(menuItems);

        } else {
            for (FetchViewProfile item : menuItems) {
                if (item.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    arrayListBigger.add(item);
                }
            }
        }
        // Makes the list view redraw with the new count and rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counted from the displayed list, so the row count follows the current filter.
        return arrayListBigger.size();
    }

    @Override
    public FetchViewProfile getItem(int position) {
        return arrayListBigger.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final FetchViewProfile item = arrayListBigger.get(position);

        CircleImageView profileImage;
        TextView name;
        ImageView gender;
        RelativeLayout main;
        FrameLayout newProfileLayout;
        TextView tvNewProfileMsg;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_view_profile, parent, false);

            profileImage = (CircleImageView) convertView
                    .findViewById(R.id.profilefile);
            name = (TextView) convertView.findViewById(R.id.logName);
            gender = (ImageView) convertView.findViewById(R.id.genderr);
            main = (RelativeLayout) convertView.findViewById(R.id.main);

            newProfileLayout = (FrameLayout) convertView.findViewById(R.id.frameprofilefile);
            tvNewProfileMsg = (TextView) convertView.findViewById(R.id.logMsg);

            ViewHolder holder = new ViewHolder(profileImage, name, gender, main, newProfileLayout, tvNewProfileMsg);
            convertView.setTag(holder);

        } else {

            ViewHolder holder = (ViewHolder) convertView.getTag();

            profileImage = holder.getProfileImage();
            name = holder.getName();
            gender = holder.getGender();
            main = holder.getMain();
            newProfileLayout = holder.getFrameprofilefile();
            tvNewProfileMsg = holder.getLogMsg();


        }

        // Viewed entries show the real name and picture on one background; other entries get a
        // different background, the new-profile caption and no gender icon.
        if (item.isViewProfile()) {

            main.setBackgroundColor(Color.parseColor("#ffffff"));

            profileImage.setVisibility(View.VISIBLE);
            name.setText(item.getName());

            // Gender code 1 shows the male icon, 2 shows the female icon, and any other value
            // hides the icon.
            if (item.getGender() == 1) {
                gender.setImageResource(R.drawable.male);
                gender.setVisibility(View.VISIBLE);
            } else if (item.getGender() == 2) {
                gender.setImageResource(R.drawable.female);
                gender.setVisibility(View.VISIBLE);
            } else {
                gender.setVisibility(View.GONE);
            }


            // The avatar comes from the shared image map keyed by uid; a null or empty uid, no map
            // entry, a null photo or a photo without a bitmap all fall back to the default
            // picture.
            if (item.getUid() != null && !item.getUid().isEmpty() &&
                    ContactsLoaderDB.imageMap.containsKey(item.getUid())) {
                Photo photo = ContactsLoaderDB.imageMap.get(item.getUid());
                if (photo != null && photo.getAvatarBitMap() != null) {
                    profileImage.setImageBitmap(photo.getAvatarBitMap());
                } else
                    profileImage.setImageResource(R.drawable.defaut_pic);

            } else
                profileImage.setImageResource(R.drawable.defaut_pic);
        } else {
            main.setBackgroundColor(Color.parseColor("#fff8ce"));
            newProfileLayout.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.VISIBLE);

            profileImage.setImageResource(R.drawable.defaut_pic);

            gender.setVisibility(View.GONE);

            name.setText(context.getString(R.string.newProfileViewCap));
        }


        // The time is read as milliseconds since the epoch; a zero time skips setting the message
        // text.
        if (item.getTime() != 0) {
            tvNewProfileMsg.setText(formatter.format(new Date(item.getTime())));


        }

        return convertView;
    }

    /**
     * Caches a row's six child views so recycled rows skip findViewById.
     */
    private class ViewHolder {

        CircleImageView profileImage;

        TextView name;

        ImageView gender;

        RelativeLayout main;


        FrameLayout frameprofilefile;

        TextView logMsg;

        public ViewHolder(CircleImageView profileImage, TextView name, ImageView gender, RelativeLayout main, FrameLayout newProfileLayout, TextView tvNewProfileMsg) {
            super();
            this.profileImage = profileImage;
            this.name = name;
            this.gender = gender;
            this.main = main;
            this.frameprofilefile = newProfileLayout;
            this.logMsg = tvNewProfileMsg;
        }

        public FrameLayout getFrameprofilefile() {
            return frameprofilefile;
        }

        public ImageView getGender() {
            return gender;
        }

        public TextView getLogMsg() {
            return logMsg;
        }

        public RelativeLayout getMain() {
            return main;
        }

        public TextView getName() {
            return name;
        }

        public CircleImageView getProfileImage() {
            return profileImage;
        }
    }

}
