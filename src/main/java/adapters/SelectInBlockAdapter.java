/*
 * Backs a list of selected phone numbers, with one row per Phone in the same row layout as the
 * contact picker: a name, the number, an avatar and a cross. The name and color come from
 * ContactsLoaderDB.userDetailsMap when the phone's owner is found there. The avatar comes from
 * ContactsLoaderDB.imageMap, looked up by the phone's server id. Pressing the cross clears checked
 * flags in BlockContacts.checkedPhnMap and userDetailsMap. It then removes the phone from the
 * adapter's map and list and from SelectedForUnBlock.copyContactMap before redrawing.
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

import com.pelderen.familylocator.BlockContacts;
import com.pelderen.familylocator.R;
import com.pelderen.familylocator.SelectedForUnBlock;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

public class SelectInBlockAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Copy of mp's values taken at construction. Rows and their positions follow this list.
     */
    private final List<Phone> menuItems;
    private final Context context;
    /**
     * The caller's map, keyed by phone id. Removals made by the cross show up in it.
     */
    private final Map<Integer, Phone> mp;
    private final TextDrawable.IBuilder mDrawableBuilder;

    public SelectInBlockAdapter(Context context, Map<Integer, Phone> mp) {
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
        // The position doubles as the id, so the ids of later rows shift after a removal.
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
        final Phone item = menuItems.get(position);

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

        // Starts empty, so a phone whose owner is not in userDetailsMap falls to the default color
        // below. A found owner's code may also be null or empty and gets the same fallback.
        String code = "";
        String nameStr;
        String substring;
        if (ContactsLoaderDB.userDetailsMap.containsKey(item.getUserId())) {
            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(item.getUserId());
            code = userDetails.getColorCode();
            // The contact's display name wins only when the owner has both a local contact id and
            // a display name. Otherwise the trimmed first and last names are joined, so a first
            // name of Ann with an empty last name gives Ann after the final trim.
            if (!userDetails.getLocalContactId().isEmpty() && !userDetails.getDisplayName().isEmpty()) {
                nameStr = userDetails.getDisplayName();
            } else {
                nameStr = item.getFirstName().trim() + " " + item.getLastName().trim();
                nameStr = nameStr.trim();
            }

        } else {


            nameStr = item.getFirstName().trim() + " " + item.getLastName().trim();
            nameStr = nameStr.trim();

        }


        // When both names are empty the result is an empty string, which shows the unknown string
        // instead.
        name.setText(nameStr.isEmpty() ? context.getString(R.string.unknown) : nameStr);


        Photo photo;

        // A photo is looked up only for a non-empty server id that has an imageMap entry. An entry
        // with a null bitmap falls back to initials, just as a missing entry does.
        if (item.getServerId() != null && !item.getServerId().isEmpty() && ContactsLoaderDB.imageMap.containsKey(item.getServerId())) {

            photo = ContactsLoaderDB.imageMap.get(item.getServerId());
            if (photo.getAvatarBitMap() != null) {
                // Attach thumbnail
                profilefile.setImageBitmap(photo.getAvatarBitMap());
                profilefile_text.setVisibility(View.GONE);
                profilefile.setVisibility(View.VISIBLE);

            } else {


                // Initials come from the shown name text, so the unknown string is used when no
                // name was found.
                substring = UtilsMethod.getSplitStringForImage(name.getText().toString());
                if (code == null || code.isEmpty()) {
                    code = "5fbed5";
                }
                profilefile_text.setImageDrawable(mDrawableBuilder.build(substring, Color.parseColor("#" + code)));
                profilefile.setVisibility(View.GONE);
                profilefile_text.setVisibility(View.VISIBLE);
            }

        } else {
            substring = UtilsMethod.getSplitStringForImage(name.getText().toString());

            if (code == null || code.isEmpty()) {
                code = "5fbed5";
            }
            profilefile_text.setImageDrawable(mDrawableBuilder.build(substring, Color.parseColor("#" + code)));

            profilefile.setVisibility(View.GONE);
            profilefile_text.setVisibility(View.VISIBLE);

        }


        // The listener is replaced on each bind, so it captures this row's phone and position.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a phone found in checkedPhnMap has its flag cleared, together with the
                // checked flag of its owner in userDetailsMap. It then leaves checkedPhnMap.
                if (BlockContacts.checkedPhnMap.containsKey(Integer.valueOf(item.getId()))) {
                    Phone phoneTemp = BlockContacts.checkedPhnMap.get(Integer.valueOf(item.getId()));
                    phoneTemp.setPhnChecked(false);

                    if (ContactsLoaderDB.userDetailsMap.containsKey(phoneTemp.getUserId())) {
                        ContactsLoaderDB.userDetailsMap.get(phoneTemp.getUserId()).setChecked(false);
                    }
                    BlockContacts.checkedPhnMap.remove(Integer.valueOf(item.getId()));

                }
                // All three collections are keyed or indexed by this phone. notifyDataSetChanged
                // then redraws from the shortened list.
                mp.remove(Integer.valueOf(item.getId()));
                menuItems.remove(position);
                SelectedForUnBlock.copyContactMap.remove(Integer.valueOf(item.getId()));
                notifyDataSetChanged();
            }
        });


        String Phone = "";
        // A null or empty number shows the unknown number string.
        if (item.getPhone() != null && !item.getPhone().isEmpty()) {

            Phone = item.getPhone();
        } else {
            Phone = context.getString(R.string.unknownNumber);
        }

        contact_num.setText(Phone);

        return view;

    }

    /**
     * Caches the row's views on the view tag. The field named checkBox holds the cross image.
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
