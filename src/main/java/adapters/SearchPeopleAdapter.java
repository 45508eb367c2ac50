/*
 * Renders each Phone entry of a list as a search-result row, combining the entry with shared
 * lookup maps held statically on ContactsLoaderDB: user details by user id, server user data and
 * avatars by server id, contacts by entry id, and block records by phone number. getView reuses
 * rows through a ViewHolder stored as the view tag. It then fills the detail line with the most
 * specific location it can find, picks a gender icon and a display name, and draws either a cached
 * avatar or an initials circle. Last it sets the provider and spam lines. A phoneExist flag
 * carried through these steps keeps the phone number from appearing twice in one row.
 */
package adapters;

import DataTypes.BlockData;
import DataTypes.FetchUserData;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.Photo;
import velveVik.UserDetails;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import utils.ConstantProvider;
import utils.TextDrawable;
import utils.UtilsMethod;

public class SearchPeopleAdapter extends ArrayAdapter<Phone> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Backing list for every position lookup. getCount, getItem and getView all index it, so the
     * rows follow this list rather than ArrayAdapter's own storage.
     */
    public List<Phone> menuItems;

    private String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vind/File/BusinessPhotos";
    /**
     * Built once in the constructor and reused for every row's initials avatar: round, bold,
     * upper-cased text drawables at ConstantProvider.circleFontSize.
     */
    private final TextDrawable.IBuilder mDrawableBuilder;

    public SearchPeopleAdapter(Context context, List<Phone> items) {
        // Only the layout id is passed up, so ArrayAdapter's internal list stays empty and the
        // overrides in this class answer from menuItems instead.
        super(context, R.layout.item_log);

        this.inflater = LayoutInflater.from(context);
        this.menuItems = items;
        this.context = context;

        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .fontSize(ConstantProvider.circleFontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .round();
    }

    @Override
    public Phone getItem(int position) {
        return this.menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different entry once menuItems is reordered or
        // changed.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(9)
    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // The context is cast to Activity, so the adapter must be built with an Activity context.
        // Each bind clears focus from whichever view in that Activity currently holds it.
        if (context != null) {
            View newView = ((Activity)context).getCurrentFocus();
            if (newView != null) {
                newView.clearFocus();
            }
        }

        Phone item = this.menuItems.get(position);

        CircleImageView imageView;
        TextView textView;
        ImageView registed, iv_Location, genderIv,iv_ImageFileText;
        TextView phoneNumberTv;
        TextView spamTextView;
        TextView providerTv;


        ProgressBar progressBar;

        // A null convertView means a fresh row: inflate it and cache all ten child views in a
        // ViewHolder tag. A recycled view is assumed to carry such a tag from this branch.
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_log, parent, false);
            imageView = (CircleImageView) view.findViewById(R.id.profilefile);
            iv_ImageFileText = (ImageView) view.findViewById(R.id.profilefileText);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            textView = (TextView) view.findViewById(R.id.logName);
            phoneNumberTv = (TextView) view.findViewById(R.id.logDetail);
            spamTextView = (TextView) view.findViewById(R.id.spamCount);
            registed = (ImageView) view.findViewById(R.id.registed);
            genderIv = (ImageView) view.findViewById(R.id.genderr);
            providerTv = (TextView) view.findViewById(R.id.provider);
            iv_Location = (ImageView) view.findViewById(R.id.iv_location);
            view.setTag(new ViewHolder(imageView, textView, phoneNumberTv, progressBar, spamTextView, iv_ImageFileText, registed, genderIv, providerTv, iv_Location));
        } else {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            imageView = viewHolder.getProfilePic();
            textView = viewHolder.getName();
            phoneNumberTv = viewHolder.getPhoneNumber();
            progressBar = viewHolder.getProgress();
            spamTextView = viewHolder.getSpamCount();
            iv_ImageFileText = viewHolder.getProfileFileText();
            registed = viewHolder.getRegister();
            genderIv = viewHolder.getGender();
            providerTv = viewHolder.getProvider();
            iv_Location = viewHolder.getIv_location();

        }

        // Hidden on every bind, so a recycled row never keeps a visible progress bar.
        progressBar.setVisibility(View.GONE);

        int SortingOrder = item.getUserId();
        // details may be null here; the name step below then falls back to the contact map or the
        // entry's own fields.
        UserDetails details = ContactsLoaderDB.userDetailsMap.get(SortingOrder);

        // true when the detail line or the name already shows the phone number
        boolean phoneExist = false;
        StringBuilder address9 = new StringBuilder();
        String address0 = "";
        String area1 = "";
        String area2 = "";

        // Registered branch: the entry has a non-empty server id that userDataMap knows. The badge
        // is shown, and the server's gender wins unless it is 0, in which case the entry's own
        // gender code is used.
        if (item.getServerId() != null && !item.getServerId().isEmpty() && ContactsLoaderDB.userDataMap.containsKey(item.getServerId())) {
            registed.setVisibility(View.VISIBLE);
            phoneExist = false;
            FetchUserData fetchUserData = ContactsLoaderDB.userDataMap.get(item.getServerId());
            if (fetchUserData.getUserGender() == 0) {
                genderIv.setVisibility(View.GONE);
                if (item.getGender() == 0) {
                    genderIv.setVisibility(View.GONE);
                } else if (item.getGender() == 1) {
                    genderIv.setVisibility(View.VISIBLE);
                    genderIv.setBackgroundResource(R.drawable.male);
                } else if (item.getGender() == 2) {
                    genderIv.setVisibility(View.VISIBLE);
                    genderIv.setBackgroundResource(R.drawable.female);
                }

            } else if (fetchUserData.getUserGender() == 1) {
                genderIv.setVisibility(View.VISIBLE);
                genderIv.setBackgroundResource(R.drawable.male);
            } else if (fetchUserData.getUserGender() == 2) {
                genderIv.setVisibility(View.VISIBLE);
                genderIv.setBackgroundResource(R.drawable.female);
            }

            // The detail line falls from most to least specific. City and state need all three
            // server fields, and country is required but not shown; e.g. city X, state Y, country
            // Z gives "X, Y". Next comes state alone (state and country set), then country, then
            // the entry's area, then the raw phone, then the full address, then the no-location
            // string.
            if (fetchUserData.getUserCity() != null && !fetchUserData.getUserCity().isEmpty()
                    && fetchUserData.getUserState() != null && !fetchUserData.getUserState().isEmpty()
                    && fetchUserData.getUserCountry() != null && !fetchUserData.getUserCountry().isEmpty()) {
                address0 = fetchUserData.getUserCity() + ", " + fetchUserData.getUserState();
                phoneNumberTv.setText(address0);
                iv_Location.setVisibility(View.VISIBLE);
            } else if (fetchUserData.getUserState() != null && !fetchUserData.getUserState().isEmpty()
                    && fetchUserData.getUserCountry() != null && !fetchUserData.getUserCountry().isEmpty()) {
                address0 = fetchUserData.getUserState();
                phoneNumberTv.setText(address0);
                iv_Location.setVisibility(View.VISIBLE);
            } else if (fetchUserData.getUserCountry() != null && !fetchUserData.getUserCountry().isEmpty()) {
                address0 = fetchUserData.getUserCountry();
                phoneNumberTv.setText(address0);
                iv_Location.setVisibility(View.VISIBLE);
            } else if (item.getArea() != null && !item.getArea().isEmpty()) {
                area1 = item.getArea();
                phoneNumberTv.setText(area1);
                iv_Location.setVisibility(View.VISIBLE);
            } else if (item.getPhone() != null && !item.getPhone().isEmpty()) {
                // The number now sits on the detail line, so the flag keeps the provider line from
                // repeating it.
                phoneExist = true;
                area2 = item.getPhone();
                phoneNumberTv.setText(area2);
                iv_Location.setVisibility(View.GONE);
            } else {
                if (item.getFullAddress() != null && !item.getFullAddress().isEmpty()) {
                    address9 = new StringBuilder().append(item.getFullAddress());
                    phoneNumberTv.setText(address9);
                    iv_Location.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberTv.setText(context.getString(R.string.noLocationFound));
                    iv_Location.setVisibility(View.GONE);
                }
            }
            // The detail line is visible in every registered case, including the no-location text.
            phoneNumberTv.setVisibility(View.VISIBLE);
        } else {
            // Server data not found, but the entry has a phone. Area wins over the number. With no
            // area, the number itself goes on the detail line, and phoneExist is set only when a
            // provider exists, the one case where the provider line would otherwise show the
            // number again.
            if (item.getPhone() != null && !item.getPhone().isEmpty()) {
                if (item.getArea() != null && !item.getArea().isEmpty()) {
                    area1 = item.getArea();
                    phoneNumberTv.setText(area1);
                    iv_Location.setVisibility(View.VISIBLE);
                    phoneNumberTv.setVisibility(View.VISIBLE);
                } else if (item.getProvider() != null && !item.getProvider().isEmpty()) {
                    phoneExist = true;
                    phoneNumberTv.setText(item.getPhone());
                    phoneNumberTv.setVisibility(View.VISIBLE);
                    iv_Location.setVisibility(View.GONE);
                } else {
                    phoneNumberTv.setText(item.getPhone());
                    phoneNumberTv.setVisibility(View.VISIBLE);
                    iv_Location.setVisibility(View.GONE);
                }


                // Here the badge depends only on a non-empty server id.
                if (item.getServerId() != null && !item.getServerId().isEmpty()) {
                    registed.setVisibility(View.VISIBLE);
                } else {
                    registed.setVisibility(View.GONE);
                }

                // Gender comes from the server record when userDataMap has the id. Otherwise it
                // comes from the entry's own code: 1 male, 2 female, and 0 or any other code
                // hidden, because 234 resets the icon first.
                if (item.getServerId() != null &&
                        ContactsLoaderDB.userDataMap.containsKey(item.getServerId())) {
                    FetchUserData fetchUserData = ContactsLoaderDB.userDataMap.get(item.getServerId());
                    if (fetchUserData.getUserGender() == 0) {
                        genderIv.setVisibility(View.GONE);
                    } else if (fetchUserData.getUserGender() == 1) {
                        genderIv.setVisibility(View.VISIBLE);
                        genderIv.setBackgroundResource(R.drawable.male);

                    } else if (fetchUserData.getUserGender() == 2) {
                        genderIv.setVisibility(View.VISIBLE);
                        genderIv.setBackgroundResource(R.drawable.female);
                    }

                } else {
                    genderIv.setVisibility(View.GONE);
                    if (item.getGender() == 0) {
                        genderIv.setVisibility(View.GONE);
                    } else if (item.getGender() == 1) {
                        genderIv.setVisibility(View.VISIBLE);
                        genderIv.setBackgroundResource(R.drawable.male);
                    } else if (item.getGender() == 2) {
                        genderIv.setVisibility(View.VISIBLE);
                        genderIv.setBackgroundResource(R.drawable.female);
                    }
                }
            } else {
                // No phone: the badge is hidden, the detail line shows the area or the no-location
                // string, and gender comes only from the entry.
                registed.setVisibility(View.GONE);
                if (item.getArea() != null && !item.getArea().isEmpty()) {
                    area1 = item.getArea();
                    iv_Location.setVisibility(View.VISIBLE);
                    phoneNumberTv.setText(area1);
                    phoneNumberTv.setVisibility(View.VISIBLE);
                } else {
                    phoneNumberTv.setText(context.getString(R.string.noLocationFound));
                    iv_Location.setVisibility(View.GONE);
                    phoneNumberTv.setVisibility(View.VISIBLE);
                }
                // Hidden first, so codes other than 1 or 2 leave no stale icon from a recycled
                // row.
                genderIv.setVisibility(View.GONE);
                if (item.getGender() == 0) {
                    genderIv.setVisibility(View.GONE);
                } else if (item.getGender() == 1) {
                    genderIv.setVisibility(View.VISIBLE);
                    genderIv.setBackgroundResource(R.drawable.male);
                } else if (item.getGender() == 2) {
                    genderIv.setVisibility(View.VISIBLE);
                    genderIv.setBackgroundResource(R.drawable.female);
                }
            }
        }


        String result = "";

        Photo photo = null;
        // Default avatar colour as hex digits without '#'. The '#' is prefixed when it is parsed
        // for the initials drawable.
        String colorCode = "5fbed5";
        // Name source order: a non-empty contact display name from userDetailsMap (which also
        // supplies the colour), then the phoneMap contact's first and last name, then the entry's
        // own names, then the phone number, then the unknown string. Each fallback to the number
        // sets phoneExist.
        if (details != null && !details.getLocalContactId().isEmpty() && !details.getDisplayName().isEmpty()) {
            result = details.getDisplayName().trim();
            colorCode = details.getColorCode();
            textView.setText(result);

        } else {

            if (ContactsLoaderDB.phoneMap.containsKey(item.getId())) {
                if (ContactsLoaderDB.phoneMap.get(item.getId()).getFirstName().isEmpty()) {
                    if (item.getPhone() != null && !item.getPhone().isEmpty()) {
                        result = item.getPhone().trim();
                        phoneExist = true;
                        textView.setText(result);
                    } else {
                        result = context.getString(R.string.unknown);
                        textView.setText(result);
                    }
                } else {
                    // First and last names are joined with a space and trimmed again, so an empty
                    // last name leaves no trailing space; e.g. "A" + " " + "" gives "A".
                    result = ContactsLoaderDB.phoneMap.get(item.getId()).getFirstName().trim() + " " + ContactsLoaderDB.phoneMap.get(item.getId()).getLastName().trim();
                    result = result.trim();
                    textView.setText(result);
                }
            } else {
                if (item.getFirstName() != null && !item.getFirstName().isEmpty()) {
                    result = item.getFirstName().trim() + " " + item.getLastName().trim();
                    result = result.trim();
                    textView.setText(result);
                } else {
                    if (item.getPhone() != null && !item.getPhone().isEmpty()) {
                        result = item.getPhone().trim();
                        phoneExist = true;
                        textView.setText(result);
                    } else {
                        result = context.getString(R.string.unknown);
                        textView.setText(result);
                    }
                }
            }
        }

        // getColorCode can leave this null or empty; the default is restored so parseColor always
        // gets hex digits.
        if (colorCode == null || colorCode.isEmpty()) {
            colorCode = "5fbed5";
        }

        // fall back to an initials drawable when no avatar bitmap is cached for this user
        if (item.getServerId() == null || item.getServerId().isEmpty() || (!ContactsLoaderDB.imageMap.containsKey(item.getServerId())) ||
                (photo = ContactsLoaderDB.imageMap.get(item.getServerId())).getAvatarBitMap() == null) {
            // Initials come from the text already placed in the name view, so they follow
            // whichever name source won above, e.g. digits of the phone number when no name
            // exists.
            iv_ImageFileText.setImageDrawable(mDrawableBuilder.build(UtilsMethod.getSplitStringForImage(textView.getText().toString()), Color.parseColor("#" + colorCode)));
            iv_ImageFileText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            // photo was assigned inside the condition, and only after imageMap was found to hold
            // the server id, so here it is non-null and has a bitmap.
            iv_ImageFileText.setVisibility(View.GONE);
            imageView.setImageBitmap(photo.getAvatarBitMap());
            imageView.setVisibility(View.VISIBLE);
        }


        // With a provider and a phone not yet shown in the name or detail line, this reads "number
        // (provider)", e.g. "555 (P)". Otherwise it shows the provider alone. With no provider the
        // line is hidden.
        if (item.getProvider() != null && !item.getProvider().isEmpty()) {
            providerTv.setVisibility(View.VISIBLE);
            if (item.getPhone() != null && !item.getPhone().isEmpty() && !phoneExist) {
                providerTv.setText(item.getPhone() + " (" + item.getProvider() + ")");
            } else {
                providerTv.setText(item.getProvider());
            }
        } else {
            providerTv.setVisibility(View.GONE);
        }
        // The spam line is keyed by phone number in blockMap. A zero count hides it; otherwise it
        // reads the spam label, the count and the marked-as-spam text, joined by spaces.
        if (item != null && ContactsLoaderDB.blockMap.containsKey(item.getPhone())) {
            BlockData spamMessage = ContactsLoaderDB.blockMap.get(item.getPhone());
            if (spamMessage.getSpamCount() != 0) {
                spamTextView.setVisibility(View.VISIBLE);
                spamTextView.setText(context.getString(R.string.SPAMBIG) + " " + spamMessage.getSpamCount() + " " + context.getString(R.string.peopleMarkedItAsSpam));
            } else
                spamTextView.setVisibility(View.GONE);
        } else {
            spamTextView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the ten child views found once per inflated row, so rebinding a recycled row skips
     * findViewById. The getters only return them.
     */
    public class ViewHolder {
        final CircleImageView profilePic;
        final TextView name;
        final TextView phoneNumber;
        final ProgressBar progress;
        final TextView spamCount;
        final ImageView profileFileText, register, gender, ivLocation;
        final TextView provider;

        public ViewHolder(CircleImageView profilePic, TextView name,
                          TextView phoneNumber, ProgressBar progress, TextView spamCount, ImageView profileFileText,
                          ImageView register, ImageView gender, TextView provider, ImageView ivLocation) {
            this.profilePic = profilePic;
            this.name = name;
            this.phoneNumber = phoneNumber;
            this.progress = progress;
            this.spamCount = spamCount;
            this.profileFileText = profileFileText;
            this.register = register;
            this.gender = gender;
            this.provider = provider;
            this.ivLocation = ivLocation;
        }

        public ImageView getGender() {
            return gender;
        }

        public ImageView getIv_location() {
            return ivLocation;
        }

        public TextView getName() {
            return name;
        }

        public TextView getPhoneNumber() {
            return phoneNumber;
        }

        public ImageView getProfileFileText() {
            return profileFileText;
        }

        public CircleImageView getProfilePic() {
            return profilePic;
        }

        public ProgressBar getProgress() {
            return progress;
        }

        public TextView getProvider() {
            return provider;
        }

        public ImageView getRegister() {
            return register;
        }

        public TextView getSpamCount() {
            return spamCount;
        }
    }

    @Override
    public int getCount() {
        // The count comes from menuItems, matching getItem and getView, not the empty list held by
        // ArrayAdapter.
        return this.menuItems.size();
    }
}
