/*
 * Shows a list of reminders. Each row always shows what the reminder is. Its time, place name and
 * sender name are shown only when set, and each of those three fields is hidden with GONE when it
 * is empty or zero. The adapter reads the caller's list directly, reuses rows through a ViewHolder
 * tag, and formats every time with the single formatter it owns.
 */
package adapters;

import DataTypes.FetchReminder;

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

public class ReminderAdapter extends ArrayAdapter<FetchReminder> {

    private final Context context;
    public List<FetchReminder> menuItems;
    private final LayoutInflater inflater;
    /**
     * Uses a 12-hour, zero-padded hour with an AM/PM marker, then weekday, month, day and year. It
     * is built with the default locale, so day and month names follow the device language.
     */
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a E, MMM d yyyy");

    public ReminderAdapter(Context context, List<FetchReminder> menuItems) {
        // Only the layout goes to the superclass, which is why the overrides below serve items
        // from menuItems.
        super(context, R.layout.item_reminder);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public FetchReminder getItem(int position) {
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

        // Clears focus from the host screen before binding; the context must be an Activity or the
        // cast throws.
        if (context != null) {
            View focusView = ((Activity) context).getCurrentFocus();
            if (focusView != null)
                focusView.clearFocus();
        }
        final ViewHolder viewHolder;
        FetchReminder mItem = menuItems.get(position);
        TextView tv_what;
        TextView tv_time;
        TextView tv_address;
        TextView tv_from;
        // A fresh row inflates and looks up its four text views once; a reused row takes them from
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reminder, parent, false);
            tv_what = (TextView) convertView.findViewById(R.id.tv_what);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            tv_from = (TextView) convertView.findViewById(R.id.tv_from);

            viewHolder = new ViewHolder(tv_what, tv_time, tv_address, tv_from);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
            tv_what = viewHolder.getTv_what();
            tv_time = viewHolder.getTv_time();
            tv_address = viewHolder.getTv_address();
            tv_from = viewHolder.getTv_from();
        }

        // Each optional field sets its visibility in both branches, so a reused row never keeps a
        // field that was shown for the previous reminder.
        if (mItem.getUserName() != null && !mItem.getUserName().isEmpty()) {

            tv_from.setText(mItem.getUserName());
            tv_from.setVisibility(View.VISIBLE);
        } else {
            tv_from.setVisibility(View.GONE);
        }
        tv_what.setText(String.valueOf(mItem.getWhat()));
        // A time of 0 means unset and hides the row. Any other value is read as milliseconds since
        // the epoch and formatted with the pattern above.
        if (mItem.getTime() != 0) {
            tv_time.setText(String.valueOf(formatter.format(new Date(mItem.getTime()))));
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }
        // The place name is shown only when it is non-null and non-empty.
        if (mItem.getLocationName() != null && !mItem.getLocationName().isEmpty()) {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(String.valueOf(mItem.getLocationName()));
        } else {
            tv_address.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds a row's four text views so that reused rows skip findViewById.
     */
    public class ViewHolder {
        TextView tv_what;
        TextView tv_time;
        TextView tv_address;
        TextView tv_from;

        public ViewHolder(TextView tv_what, TextView tv_time, TextView tv_address, TextView tv_from) {
            this.tv_what = tv_what;
            this.tv_time = tv_time;
            this.tv_address = tv_address;
            this.tv_from = tv_from;
        }

        public TextView getTv_address() {
            return tv_address;
        }

        public TextView getTv_from() {
            return tv_from;
        }

        public TextView getTv_time() {
            return tv_time;
        }

        public TextView getTv_what() {
            return tv_what;
        }
    }
}
