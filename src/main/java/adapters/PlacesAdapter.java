/*
 * Shows a list of places. Each row has the place's name and an icon resource, both taken from a
 * FetchPlace in the list the caller passes in. The count, item and row methods all read that list
 * directly and not the ArrayAdapter's own storage, so all three always agree on what position
 * means. Rows are reused through a ViewHolder kept as each row's tag.
 */
package adapters;

import DataTypes.FetchPlace;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PlacesAdapter extends ArrayAdapter<FetchPlace> {

    private final Context context;
    public List<FetchPlace> menuItems;
    private final LayoutInflater inflater;

    public PlacesAdapter(Context context, List<FetchPlace> menuItems) {
        // Only the row layout goes to the superclass and no items do, which is why getCount,
        // getItem and getView are overridden to read menuItems; without those overrides the list
        // would look empty.
        super(context, R.layout.item_place);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchPlace getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        // Before each row is bound, focus is cleared from whichever view in the host screen holds
        // it. The cast throws ClassCastException if the adapter was built with a context that is
        // not an Activity.
        if (context != null) {
            View focusView = ((Activity) context).getCurrentFocus();
            if (focusView != null)
                focusView.clearFocus();
        }
        final ViewHolder viewHolder;
        FetchPlace mItem = menuItems.get(position);
        CircleImageView profilePic;
        TextView name;
        // A new row is inflated and its views are looked up once, then stored in the tag; a reused
        // row gets the same views back from that tag with no lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_place, parent, false);
            profilePic = (CircleImageView) convertView.findViewById(R.id.profilefile);
            name = (TextView) convertView.findViewById(R.id.logName);
            viewHolder = new ViewHolder(profilePic, name);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
            profilePic = viewHolder.getProfilePic();
            name = viewHolder.getName();

        }

        name.setText(mItem.getPlaceName());
        // getIconNum is used as a drawable resource id and set as the background of the circular
        // view, not as its image; both fields are set on every bind, so a reused row never keeps
        // the previous place's values.
        profilePic.setBackgroundResource(mItem.getIconNum());
        return convertView;
    }

    /**
     * Holds a row's two views so that reused rows skip findViewById.
     */
    public class ViewHolder {
        final CircleImageView profilePic;
        final TextView name;

        public ViewHolder(CircleImageView profilePic, TextView name) {
            this.profilePic = profilePic;
            this.name = name;
        }

        public TextView getName() {
            return name;
        }

        public CircleImageView getProfilePic() {
            return profilePic;
        }
    }
}
