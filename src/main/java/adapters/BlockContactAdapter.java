/*
 * Lists phone entries with a name, a number, an avatar and a check box, and supports fast-scroll
 * by initial letter. The constructor turns the map's values into an array in the map's iteration
 * order. It records the first array index for each upper-cased initial and sorts those initials
 * into the section array. getView picks a name through a fallback chain using
 * ContactsLoaderDB.userDetailsMap. It picks a cached bitmap or a letter drawable using
 * ContactsLoaderDB.imageMap.
 */
package adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

public class BlockContactAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * A snapshot of the map's values taken at construction, so later changes to the map are not
     * seen.
     */
    private final Object[] menuItems;
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Maps each upper-case initial to the first index in menuItems whose name starts with it.
     */
    private final HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    private final TextDrawable.IBuilder mDrawableBuilder;

    /**
     * Example: names "anna", "Bob", "alex" at indices 0, 1, 2 give alphaIndexer {A=0, B=1} and
     * sections [A, B].
     */
    public BlockContactAdapter(Context context, Map<Integer, Phone> menuItems) {
        this.inflater = LayoutInflater.from(context);
        this.menuItems = menuItems.values().toArray();
        this.context = context;
        mDrawableBuilder = TextDrawable.builder().beginConfig().fontSize(ConstantProvider.circleFontSize).bold().toUpperCase().endConfig().round();

        alphaIndexer = new HashMap<>();
        final int size = menuItems.size();

        for (int i = 0; i < size; i++) {
            Phone currentPhone = (Phone) this.menuItems[i];
            // User details are looked up by the phone's user id, while the avatar lookup in
            // getView uses the server id.
            UserDetails currentUser = ContactsLoaderDB.userDetailsMap.get(currentPhone.getUserId());

            String name;
            // Name order is the user's display name, then first and last name, then the unknown
            // string. Unlike getView, the phone number is not tried here, so a row shown by its
            // number is indexed under the initial of the unknown string.
            if (currentUser != null && !currentUser.getDisplayName().isEmpty())
                name = currentUser.getDisplayName();
            else if (!currentPhone.getFirstName().isEmpty())
                name = currentPhone.getFirstName() + " " + currentPhone.getLastName();
            else name = context.getString(R.string.unknown);

            // Every branch above gives a non-empty string as long as the display name and the
            // unknown string are non-empty, so taking the first character does not go out of
            // range.
            name = name.substring(0, 1);
            name = name.toUpperCase();

            // Only the first index for each letter is kept. Because the array is in map order
            // rather than name order, one letter's rows may be spread across the list.
            if (!alphaIndexer.containsKey(name)) {
                alphaIndexer.put(name, i);
            }
        }
        final Set<String> sectionLetters = alphaIndexer.keySet();
        final ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        // String natural order is used, so digits and symbols sort before letters.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sections = sectionList.toArray(sections);
    }

    @Override
    public int getCount() {
        return menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // sections[section] must be a valid index; the value returned is that letter's first
        // position from the constructor.
        return alphaIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0, whatever the position.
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
        final Phone currentPhone = (Phone) menuItems[position];
        // Null when no user details exist for this user id; the name and colour steps below handle
        // that case.
        UserDetails currentUser = ContactsLoaderDB.userDetailsMap.get(currentPhone.getUserId());

        final CircleImageView profilepic;
        final TextView con_num;
        final TextView name;
        final CheckBox checkBox;
        final ImageView profilepic_text;

        // New rows are inflated and their views cached in the tag; recycled rows read the same
        // five views back from their ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            name = (TextView) convertView.findViewById(R.id.name);
            con_num = (TextView) convertView.findViewById(R.id.contact_phone);
            checkBox = (CheckBox) convertView.findViewById(R.id.check);
            profilepic = (CircleImageView) convertView.findViewById(R.id.profilefile);
            profilepic_text = (ImageView) convertView.findViewById(R.id.profilefile_text);
            viewHolder = new ViewHolder(name, con_num, checkBox, profilepic, profilepic_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            checkBox = viewHolder.getCheckBox();
            name = viewHolder.getname();
            con_num = viewHolder.getCon_num();
            profilepic = viewHolder.getimage();
            profilepic_text = viewHolder.getProfilepicText();
        }

        String userName;
        // Same fallback chain as the constructor, but it also tries the phone number before the
        // unknown string.
        if (currentUser != null && !currentUser.getDisplayName().isEmpty())
            userName = currentUser.getDisplayName();
        else if (!currentPhone.getFirstName().isEmpty())
            userName = currentPhone.getFirstName() + " " + currentPhone.getLastName();
        else if (!currentPhone.getPhone().isEmpty()) userName = currentPhone.getPhone();
        else userName = context.getString(R.string.unknown);
        name.setText(userName);

        // A bitmap from imageMap, looked up by server id, is used when present and non-null.
        // Otherwise a letter drawable is built from the shown name.
        if (ContactsLoaderDB.imageMap.containsKey(currentPhone.getServerId())) {
            Photo photo = ContactsLoaderDB.imageMap.get(currentPhone.getServerId());
            if (photo.getAvatarBitMap() != null) {

                profilepic.setImageBitmap(photo.getAvatarBitMap());
                profilepic.setVisibility(View.VISIBLE);
                profilepic_text.setVisibility(View.GONE);

            } else {

                String splitString = UtilsMethod.getSplitStringForImage(name.getText().toString());
                String colorCode;
                // The user's colour code is used when present and non-empty; otherwise the fixed
                // code "5fbed5" is used. The result is given to Color.parseColor with a leading
                // "#".
                if (currentUser != null && currentUser.getColorCode() != null && !currentUser.getColorCode().isEmpty())
                    colorCode = currentUser.getColorCode();
                else colorCode = "5fbed5";

                TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + colorCode));
                profilepic_text.setImageDrawable(drawable);
                profilepic.setVisibility(View.GONE);
                profilepic_text.setVisibility(View.VISIBLE);
            }

        } else {
            String splitString = UtilsMethod.getSplitStringForImage(name.getText().toString());
            String colorCode;
            if (currentUser != null && currentUser.getColorCode() != null && !currentUser.getColorCode().isEmpty())
                colorCode = currentUser.getColorCode();
            else colorCode = "5fbed5";

            TextDrawable drawable = mDrawableBuilder.build(splitString, Color.parseColor("#" + colorCode));
            profilepic_text.setImageDrawable(drawable);
            profilepic.setVisibility(View.GONE);
            profilepic_text.setVisibility(View.VISIBLE);
        }

        // The Phone object is attached to the check box so that code handling the box can find
        // which entry it belongs to.
        checkBox.setTag(currentPhone);
        // The box is visible only for checked entries, so an unchecked box is never shown. Setting
        // visibility and checked state on every bind also clears leftover state from recycled
        // rows.
        if (currentPhone.isChecked()) checkBox.setVisibility(View.VISIBLE);
        else checkBox.setVisibility(View.GONE);

        checkBox.setChecked(currentPhone.isChecked());
        con_num.setText(currentPhone.getPhone());

        return convertView;
    }

    /**
     * Caches the five child views of one row for recycling.
     */
    public class ViewHolder {

        private final CheckBox checkbox;
        private final CircleImageView profilepic;
        private final TextView name;
        private final TextView con_num;
        private final ImageView profilepicText;

        public ViewHolder(TextView name, TextView con_num, CheckBox checkbox, CircleImageView profilepic, ImageView profilepicText) {
            this.checkbox = checkbox;
            this.name = name;
            this.con_num = con_num;
            this.profilepic = profilepic;
            this.profilepicText = profilepicText;
        }

        public CheckBox getCheckBox() {
            return checkbox;
        }

        public TextView getCon_num() {
            return con_num;
        }

        public ImageView getProfilepicText() {
            return profilepicText;
        }

        public CircleImageView getimage() {
            return profilepic;
        }

        public TextView getname() {
            return name;
        }

    }
}
