/*
 * Backs a contact list view from a map of UserDetails and lets the view jump by first letter. The
 * constructor copies the map's values into an array in the map's iteration order. It then builds a
 * map from each letter to its first position, plus a sorted array of those letters for
 * SectionIndexer callers. getView binds each row from that array and keeps the row's child views
 * in a ViewHolder. It reads ContactsLoaderDB's static phoneMap and imageMap to choose between a
 * stored avatar bitmap and coloured initials. A row's position, its item id and its array index
 * are the same number.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;
import velveVik.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

/**
 * Handles the contact array in a custom listview, indexed by the first letter of each name.
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private final LayoutInflater inflater;
    /**
     * Contacts in the map's value iteration order; every adapter position and every section start
     * position is an index into this array.
     */
    private final Object[] menuItems;
    /**
     * Upper-cased first letter of a display name, mapped to the lowest array index whose name
     * starts with that letter.
     */
    private final HashMap<String, Integer> alphaIndexer;
    private final Context context;
    /**
     * One shared builder for round, bold, upper-case initials drawables; each row calls build with
     * its own letters and colour.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Letters from alphaIndexer's keys in ascending order; a section number is an index into this
     * array.
     */
    private String[] sections;

    public ContactAdapter(Context context, Map<Integer, UserDetails> contacts) {
        inflater = LayoutInflater.from(context);

        menuItems = contacts.values().toArray();

        this.context = context;

        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(ConstantProvider.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
        alphaIndexer = new HashMap<>();

        int size = contacts.size();

        // Trace: values in the order "bob", "Anna", "ben" give B->0 and A->1. "ben" is skipped
        // because B already maps to 0, so sections becomes [A, B] and section 0 jumps to position
        // 1.
        for (int i = 0; i < size; i++) {
            UserDetails userDetails = (UserDetails) menuItems[i];
            // An empty display name is indexed under the first letter of the unknown-contact
            // string, which matches the label getView shows for it.
            String name = userDetails.getDisplayName().isEmpty() ? context.getString(R.string.unknown) : userDetails.getDisplayName();
            String ch = name.substring(0, 1);
            // here we trying to create a hash map which
            // contains the contact first character as the key
            // and the value is the start index of the
            // contact in the menu item map started with that character.
            ch = ch.toUpperCase();
            // Only the first occurrence of each letter is stored, so each key keeps the smallest
            // index for that letter.
            if (!alphaIndexer.containsKey(ch)) {
                alphaIndexer.put(ch, i);
            }
        }
        Set<String> sectionLetters = alphaIndexer.keySet();

        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<>(
                sectionLetters);
        // String natural order compares UTF-16 code units, not the alphabet of the locale.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sections = sectionList.toArray(sections);
    }


    @Override
    public int getCount() {
        return this.menuItems.length;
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
        // Returns the array index stored for the section's letter; section must lie in
        // 0..sections.length-1, or the array access throws.
        return alphaIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int arg0) {
        // Reports section 0 for every position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // to string will be called on each object to display
        return sections;
    }

    @SuppressLint("SetTextI18n")
    @TargetApi(9)
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // create a ViewHolder reference
        ViewHolder holder;
        CheckBox checkBox;
        CircleImageView file;
        ImageView profilefile_text;
        TextView name, con_num;
        // check to see if the reused view is null or not, if is not null then
        // reuse it
        UserDetails userDetails = (UserDetails) menuItems[position];
        if (convertView == null) {
            // get a new view and set the layout to be a list item
            convertView = inflater.inflate(R.layout.item_contact, parent, false);

            name = (TextView) convertView.findViewById(R.id.name);
            con_num = (TextView) convertView.findViewById(R.id.contact_phone);
            checkBox = (CheckBox) convertView.findViewById(R.id.check);
            file = (CircleImageView) convertView.findViewById(R.id.profilefile);
            profilefile_text = (ImageView) convertView.findViewById(R.id.profilefile_text);

            // Hold the view objects in an object, that way the don't need to be "re-  finded"
            holder = new ViewHolder(name, con_num, checkBox, file, profilefile_text);
            // The holder is stored on the row view, so a recycled convertView brings its looked-up
            // children with it.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            checkBox = holder.getCheckBox();
            name = holder.getname();
            con_num = holder.getCon_num();
            file = holder.getimage();
            profilefile_text = holder.getProfilefile_text();

        }
        // Duplicate numbers collapse in the set; only whether the result is empty is used.
        Set<String> phonesSet = new HashSet<String>();
        phonesSet.addAll(userDetails.phones);

        // A contact with no numbers gets a grey name and a disabled row; one with numbers gets the
        // darker text colour and an enabled row. Both branches set every flag because a recycled
        // row still holds the previous contact's state.
        if (phonesSet.size() == 0) {
            name.setTextColor(Color.GRAY);
            convertView.setEnabled(false);
            convertView.requestFocus();
            convertView.setClickable(true);
        } else {
            name.setTextColor(Color.parseColor("#4f4f4f"));
            convertView.requestFocus();
            convertView.setEnabled(true);
            convertView.setClickable(false);
        }


        name.setText(userDetails.getDisplayName().isEmpty() ? context.getString(R.string.unknown) : userDetails.getDisplayName());

        // A contact with no numbers always shows its initials.
        if (userDetails.phones.isEmpty()) {
            // Uses the contact's colour code when it is non-null and non-empty, otherwise the
            // fixed fallback code. Codes are stored without '#', which is added before parsing.
            String useColor = (null != userDetails.getColorCode() && !userDetails.getColorCode().isEmpty()) ? userDetails.getColorCode() : "5fbed5";
            profilefile_text.setImageDrawable(mDrawableBuilder.build(UtilsMethod.getSplitStringForImage(name.getText().toString()), Color.parseColor("#" + useColor)));
            file.setVisibility(View.GONE);
            profilefile_text.setVisibility(View.VISIBLE);
        }

        // Walks the numbers until one has a server id with an entry in imageMap; that entry
        // decides the avatar and ends the loop. Numbers checked before it only set initials. For
        // numbers A (no image entry) then B (bitmap present), the initials drawn for A are
        // replaced by B's bitmap.
        for (String number : userDetails.phones) {
            String serverId = null;
            if (ContactsLoaderDB.phoneMap.containsKey(number))
                serverId = ContactsLoaderDB.phoneMap.get(number).getServerId();

            if ((serverId == null || serverId.isEmpty()) || !ContactsLoaderDB.imageMap.containsKey(serverId)) {
                // no image for this number, show the initials instead
                String chData = UtilsMethod.getSplitStringForImage(name.getText().toString());
                String useColor = "5fbed5";
                if ( null!=userDetails&&null != userDetails.getColorCode() && !userDetails.getColorCode().isEmpty())
                    useColor = userDetails.getColorCode();
                TextDrawable drawable = mDrawableBuilder.build(chData, Color.parseColor("#" + useColor));
                profilefile_text.setImageDrawable(drawable);
                file.setVisibility(View.GONE);
                profilefile_text.setVisibility(View.VISIBLE);
            } else {
                Photo photo = ContactsLoaderDB.imageMap.get(serverId);
                // An imageMap entry with no bitmap still falls back to initials.
                if (photo.getAvatarBitMap() != null) {
                    file.setImageBitmap(photo.getAvatarBitMap());
                    profilefile_text.setVisibility(View.GONE);
                    file.setVisibility(View.VISIBLE);
                } else {
                    String chData = UtilsMethod.getSplitStringForImage(name.getText().toString());
                    String useColor = "5fbed5";
                    if ( null!=userDetails&&null != userDetails.getColorCode() && !userDetails.getColorCode().isEmpty())
                        useColor = userDetails.getColorCode();
                    TextDrawable drawable = mDrawableBuilder.build(chData, Color.parseColor("#" + useColor));
                    profilefile_text.setImageDrawable(drawable);
                    file.setVisibility(View.GONE);
                    profilefile_text.setVisibility(View.VISIBLE);
                }
                break;
            }


        }

        // Tagging the checkbox with its contact lets code that holds only the checkbox get back
        // the row's UserDetails.
        checkBox.setTag(userDetails);
        // The checkbox is shown only for checked contacts; unchecked rows hide it entirely.
        if (userDetails.isChecked()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        checkBox.setChecked(userDetails.isChecked());

        // With three numbers this prints the first number's phone text, the "and" string, 2 and
        // the "other" string. One number prints only that number, and none prints the
        // unknown-number string. phoneMap must hold an entry for the first number, or get returns
        // null and the getPhone call throws.
        con_num.setText(userDetails.phones.size() > 1 ?
                ContactsLoaderDB.phoneMap.get(userDetails.phones.get(0)).getPhone() + " " + context.getString(R.string.and)+" "+(userDetails.phones.size() - 1)+" "+context.getString(R.string.other)
                : (userDetails.phones.size() == 1 ?
                ContactsLoaderDB.phoneMap.get(userDetails.phones.get(0)).getPhone() : context.getString(R.string.unknownNumber)));
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    public class ViewHolder {
        final CheckBox checkBox;
        TextView name;
        final TextView conNumber;
        final CircleImageView image;
        final ImageView profileFileText;


        public ViewHolder(TextView name, TextView conNumber, CheckBox checkBox, CircleImageView image, ImageView profileFileText) {
            this.checkBox = checkBox;
            this.name = name;
            this.conNumber = conNumber;
            this.image = image;
            this.profileFileText = profileFileText;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }


        public TextView getCon_num() {
            return conNumber;
        }

        public ImageView getProfilefile_text() {
            return profileFileText;
        }

        public CircleImageView getimage() {
            return image;
        }

        public TextView getname() {
            return name;
        }

        public void setname(TextView name) {
            this.name = name;
        }

    }


}
