/*
 * Backs a list of selected contacts, with one row per UserDetails entry showing a name, a number
 * summary, an avatar and a cross that drops the contact. Rows come from a copy of the map's values
 * taken at construction. Avatars and numbers are read from the shared ContactsLoaderDB phone and
 * image maps. Pressing the cross clears the checked flags in ContactActivity.checkedMap and
 * ContactsLoaderDB.userDetailsMap. It then removes the entry from the adapter's map, its list and
 * SelectedForBlock.copyContactMap, and asks the list to redraw.
 */
package adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.familylocator.ContactActivity;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.SelectedForBlock;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

public class SelectContactAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Copy of mp's values in the map's iteration order. Row order and positions follow this list,
     * so a removal must touch both this list and mp to keep them matched.
     */
    private final List<UserDetails> menuItems;
    private final Context context;
    /**
     * The caller's own map, keyed by user id. The cross removes from this same object, so the
     * caller sees each removal.
     */
    private final Map<Integer, UserDetails> mp;
    /**
     * One round, bold, upper-case text builder shared by every row to draw initials avatars.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;

    public SelectContactAdapter(Context context, Map<Integer, UserDetails> mp) {
        inflater = LayoutInflater.from(context);
        menuItems = new ArrayList<>(mp.values());
        this.context = context;
        this.mp = mp;
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(ConstantProvider.circleFontSize).bold().toUpperCase().endConfig()
                .round();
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
        // The id is just the position, so after a removal every later row's id shifts down by one.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(9)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final TextView name;
        final TextView contact_num;
        final ImageView cross;
        final CircleImageView profilefile;
        final ImageView profilefile_text;
        View view;
        final UserDetails user = menuItems.get(position);

        // A null convertView means there is no row to recycle. The new holder is stored as the
        // view tag so that later binds can skip the findViewById lookups.
        if (convertView == null) {

            view = inflater.inflate(R.layout.item_select_contact, parent, false);
            name = (TextView) view.findViewById(R.id.name);
            contact_num = (TextView) view.findViewById(R.id.contact_phone);
            cross = (ImageView) view.findViewById(R.id.cross);
            profilefile = (CircleImageView) view.findViewById(R.id.profilefile);
            profilefile_text = (ImageView) view.findViewById(R.id.profilefile_text);

            holder = new ViewHolder(name, contact_num, cross, profilefile, profilefile_text);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;

            cross = holder.getCheckBox();
            name = holder.getname();
            contact_num = holder.getCon_num();
            profilefile = holder.getimage();
            profilefile_text = holder.getProfilefile_text();
        }


        // Copying the phone list into a set drops duplicate numbers, but only its emptiness is
        // tested here.
        Set<String> phnSet = new HashSet<>();
        phnSet.addAll(user.phones);
        // A user with no numbers gets gray text and a disabled row. Any number restores the dark
        // text and enables the row.
        if (phnSet.size() == 0) {
            name.setTextColor(Color.GRAY);
            view.setEnabled(false);
            view.requestFocus();
            view.setClickable(true);
        } else {
            name.setTextColor(Color.parseColor("#4f4f4f"));
            view.requestFocus();
            view.setEnabled(true);
            view.setClickable(false);
        }

        // An empty display name falls back to the unknown string, and that shown text is what the
        // initials are later built from.
        name.setText(user.getDisplayName().isEmpty() ? context.getString(R.string.unknown) : user.getDisplayName());


        // Stops at the first number whose server id has a cached photo entry. Numbers without one
        // draw initials, and a later number can overwrite them. With no numbers the body never
        // runs, so initials are drawn here instead.
        if (user.phones.isEmpty()) {
            String substring = UtilsMethod.getSplitStringForImage(name.getText().toString());
            // This is the default color code for a user with none. The chosen code gets a leading
            // # before Color.parseColor, so it has to be a plain hex color.
            String code = "5fbed5";
            if (user.getColorCode() != null && !user.getColorCode().isEmpty()) {
                code = user.getColorCode();
            }

            profilefile_text.setImageDrawable(mDrawableBuilder.build(substring, Color.parseColor("#" + code)));
            profilefile.setVisibility(View.GONE);
            profilefile_text.setVisibility(View.VISIBLE);
        }
        for (String userIdAndLocalId : user.phones) {
            String serverId = null;
            // Each phones entry is a phoneMap key. Its Phone gives the server id, and that id is
            // the imageMap key.
            if (ContactsLoaderDB.phoneMap.containsKey(userIdAndLocalId)) {
                serverId = ContactsLoaderDB.phoneMap.get(userIdAndLocalId).getServerId();
            }
            if (serverId != null && !serverId.isEmpty() && ContactsLoaderDB.imageMap.containsKey(serverId)) {

                Photo photo = ContactsLoaderDB.imageMap.get(serverId);
                // A cached entry without a bitmap still ends the loop, but it shows initials
                // rather than a photo.
                if (photo.getAvatarBitMap() != null) {
                    // Attach thumbnail
                    profilefile.setImageBitmap(photo.getAvatarBitMap());
                    profilefile_text.setVisibility(View.GONE);
                    profilefile.setVisibility(View.VISIBLE);

                } else {


                    String substring = UtilsMethod.getSplitStringForImage(name.getText().toString());
                    String code = "5fbed5";
                    if (user != null && user.getColorCode() != null && !user.getColorCode().isEmpty()) {
                        code = user.getColorCode();
                    }

                    profilefile_text.setImageDrawable(mDrawableBuilder.build(substring, Color.parseColor("#" + code)));
                    profilefile.setVisibility(View.GONE);
                    profilefile_text.setVisibility(View.VISIBLE);


                }

                break;
            } else {


                String substring = UtilsMethod.getSplitStringForImage(name.getText().toString());
                String code = "5fbed5";
                if (user != null && user.getColorCode() != null && !user.getColorCode().isEmpty()) {
                    code = user.getColorCode();
                }

                profilefile_text.setImageDrawable(mDrawableBuilder.build(substring, Color.parseColor("#" + code)));
                profilefile.setVisibility(View.GONE);
                profilefile_text.setVisibility(View.VISIBLE);

            }
        }


        // A new listener is set on every bind, so a recycled row's cross acts on the user and
        // position bound last.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a user present in checkedMap has checked flags to clear. The same flag is
                // also cleared on the shared userDetailsMap entry for that id.
                if (ContactActivity.checkedMap.containsKey(user.getId())) {
                    UserDetails userDetails = ContactActivity.checkedMap.get(user.getId());
                    userDetails.setChecked(false);

                    ContactActivity.checkedMap.remove(userDetails.getId());
                    if (ContactsLoaderDB.userDetailsMap.containsKey(userDetails.getId())) {
                        ContactsLoaderDB.userDetailsMap.get(userDetails.getId()).setChecked(false);
                    }

                }

                // The removal hits the caller's map, this adapter's list (by position) and
                // SelectedForBlock.copyContactMap (by user id). notifyDataSetChanged then redraws
                // from the shorter list.
                mp.remove(user.getId());
                menuItems.remove(position);
                SelectedForBlock.copyContactMap.remove(user.getId());
                notifyDataSetChanged();
            }
        });
        String Phone = "";
        Phone phone;
        // Builds the number summary. With three numbers the text is the first number, the and
        // string, 2 and the other string. With one number it is just that number, and with none it
        // is the unknown number string.
        if (user.phones.size() > 1) {

            phone = ContactsLoaderDB.phoneMap.get(user.phones.get(0));
            Phone = phone.getPhone() + " " + context.getString(R.string.and) + " " + (user.phones.size() - 1) + " " + context.getString(R.string.other);
        } else if (user.phones.size() == 1) {
            phone = ContactsLoaderDB.phoneMap.get(user.phones.get(0));
            Phone = phone.getPhone();

        } else {
            Phone = context.getString(R.string.unknownNumber);
        }

        contact_num.setText(Phone);

        return view;

    }

    /**
     * Holds the five views of one row so a recycled row needs no lookups. The field named checkBox
     * holds the cross image.
     */
    public class ViewHolder {
        final ImageView checkBox;
        final TextView contactNumber;
        final CircleImageView profileImage;
        final ImageView initialsImage;
        TextView name;


        public ViewHolder(TextView name, TextView contactNumber, ImageView checkBox, CircleImageView profileImage, ImageView initialsImage) {
            super();
            this.checkBox = checkBox;
            this.name = name;
            this.contactNumber = contactNumber;
            this.profileImage = profileImage;
            this.initialsImage = initialsImage;
        }

        public ImageView getCheckBox() {
            return checkBox;
        }

        public TextView getCon_num() {
            return contactNumber;

        }

        public ImageView getProfilefile_text() {
            return initialsImage;

        }

        public CircleImageView getimage() {
            return profileImage;
        }

        public TextView getname() {
            return name;
        }

        public void setname(TextView textView) {
            name = textView;
        }


    }
}
