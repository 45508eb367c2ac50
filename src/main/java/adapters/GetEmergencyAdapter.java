/*
 * Shows received emergency entries in a ListView, one row per entry with the sender name, location
 * name and formatted time. Rows are read only from the public menuItems list and not from
 * ArrayAdapter's own storage, so callers change that list and then notify the adapter. getView
 * reuses recycled rows through a tag holder and hides each field that has no value.
 */
package adapters;

import DataTypes.FetchGetEmergency;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GetEmergencyAdapter extends ArrayAdapter<FetchGetEmergency> {

    public List<FetchGetEmergency> menuItems;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * The pattern gives 12-hour time with an AM/PM marker, abbreviated weekday, abbreviated month,
     * day and four-digit year, in the default locale at the time the adapter is built.
     */
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a E, MMM d yyyy");

    public GetEmergencyAdapter(Context context, List<FetchGetEmergency> menuItems) {
        // No list is passed to the superclass; the overrides below serve the count and the items
        // from menuItems.
        super(context, R.layout.item_get_reminder);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;

    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchGetEmergency getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // The context must be an Activity or the cast fails; the view holding focus, if any, loses
        // it before each row is built.
        if (null != context) {
            View view = ((Activity) context).getCurrentFocus();
            if (null != view) {
                view.clearFocus();
            }
        }


        TextView whatText, timeText, fromText;


        FetchGetEmergency item = menuItems.get(position);
        // A new row inflates the layout and stores its three text views in a holder tag; a
        // recycled row takes them back from that tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_get_reminder, parent, false);

            whatText = (TextView) convertView.findViewById(R.id.tv_what);
            timeText = (TextView) convertView.findViewById(R.id.tv_time);
            fromText = (TextView) convertView.findViewById(R.id.tv_from);

            ViewHolder viewHolder = new ViewHolder(whatText, timeText, fromText);
            convertView.setTag(viewHolder);

        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            whatText = viewHolder.getTv_what();
            timeText = viewHolder.getTv_time();
            fromText = viewHolder.getTv_from();

        }


        if (item.getName() != null && !item.getName().isEmpty()) {
            fromText.setText(String.valueOf(item.getName()));
            fromText.setVisibility(View.VISIBLE);
        } else {
            fromText.setVisibility(View.GONE);

        }

        if (item.getLocationName() != null && !item.getLocationName().isEmpty()) {
            whatText.setVisibility(View.VISIBLE);
            whatText.setText(item.getLocationName());
        } else {
            whatText.setVisibility(View.GONE);
        }
        // A time of 0 counts as no time and hides the field; any other value is read as
        // milliseconds since the epoch.
        if (item.getTime() != 0) {
            timeText.setText(String.valueOf( formatter.format(new Date(item.getTime())) + ""));
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Keeps a row's text views so that recycled rows skip findViewById.
     */
    public class ViewHolder {

        TextView whatText, timeText, fromText;

        public ViewHolder(TextView whatText, TextView timeText, TextView fromText) {

            this.whatText = whatText;
            this.timeText = timeText;
            this.fromText = fromText;

        }

        public TextView getTv_from() {
            return fromText;
        }

        public TextView getTv_time() {
            return timeText;
        }

        public TextView getTv_what() {
            return whatText;
        }
    }
}
