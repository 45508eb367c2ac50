/*
 * Lists enquiries as a name line, a message and a formatted time, and narrows them with a name
 * search. arrayListBigger is the caller's own list and drives the count, the items and the rows.
 * menuItems is a full copy made at construction, which filter rebuilds from. For each row, getView
 * asks DBHelper for the enquiry's latest time and reads the saved uid preference to pick the
 * colour and the prefix.
 */
package adapters;

import DataTypes.FetchEnquiry;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import database.DBHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import utils.ApplicationLoader;

public class CustomAdapterEnquiry extends ArrayAdapter<FetchEnquiry> {

    private final DBHelper mydb;
    @SuppressLint("SimpleDateFormat")
    private final DateFormat formatter = new SimpleDateFormat("hh:mm E, MMM d yyyy");
    private final LayoutInflater inflater;
    private Context context;

    /**
     * arrayListBigger is the shown, filterable list, shared with the caller; menuItems holds every
     * enquiry given at construction.
     */
    public final List<FetchEnquiry> arrayListBigger, menuItems;
    private SharedPreferences preferences;

    public CustomAdapterEnquiry(Context context, int textViewResourceId, List<FetchEnquiry> arrayListBigger) {
        super(context, textViewResourceId, arrayListBigger);
        this.arrayListBigger = arrayListBigger;
        this.menuItems = new ArrayList<>();
        this.menuItems.addAll(arrayListBigger);
        this.inflater = LayoutInflater.from(context);
        mydb=DBHelper.getInstance(context);
        this.context=context;
        // Mode 0 is private mode; the uid stored in this file is compared in getView.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
    }

    // Filters the shown enquiries by name
    public void filter(String charText) {
        // Matching is a case-insensitive substring test in the default locale: the query "An"
        // becomes "an" and keeps a name such as "Hannah".
        charText = charText.toLowerCase(Locale.getDefault());
        // Clears the caller's list in place and refills it from the full copy, so an empty query
        // restores every enquiry and repeated searches never lose items.
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (FetchEnquiry fetchDataCategory : menuItems) {
                if (fetchDataCategory.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    arrayListBigger.add(fetchDataCategory);
                }
            }
        }
        // Tells the attached list view to redraw from the rebuilt list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public FetchEnquiry getItem(int position) {
        return arrayListBigger.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @TargetApi(9)
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // create a ViewHolder reference
        ViewHolder holder;
        TextView name,msg,time;
        FetchEnquiry fetchEnquiry=arrayListBigger.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_enquiry, parent, false);

            name = (TextView) convertView.findViewById(R.id.name);
            msg = (TextView) convertView.findViewById(R.id.msg);
            time = (TextView) convertView.findViewById(R.id.time);


            // Hold the view objects in an object, that way the don't need to be "re-  finded"
            holder = new ViewHolder(name,msg,time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            name = holder.getName();
            msg = holder.getMsg();
            time = holder.getTime();


        }
        time.setText(""+formatter.format(new Date(fetchEnquiry.getTime())));
        // Black marks an enquiry whose stored latest time is known (non-zero) and differs from
        // this entry's own time; otherwise the muted colour is used.
        long recentMsgTime=mydb.getLatestEnquiryTime(fetchEnquiry.getEnquiryId());
        name.setTextColor((recentMsgTime!=0&&fetchEnquiry.getTime()!=recentMsgTime)
                ?Color.BLACK
                :Color.parseColor("#717c80"));
        // When the enquiry's uid equals the saved uid, the row reads as an enquiry to the name; a
        // null, empty or different uid reads as a message from it. A missing preference is
        // compared as an empty string, which a non-empty uid never equals.
        name.setText((fetchEnquiry.getUid()!=null && !fetchEnquiry.getUid().isEmpty() && fetchEnquiry.getUid().compareTo(preferences.getString("uid",""))==0)
                ? context.getString(R.string.enquiryTo)+" "+fetchEnquiry.getName()
                : context.getString(R.string.messageFrom)+" "+fetchEnquiry.getName());
        msg.setText(fetchEnquiry.getMsg());
        return convertView;

    }

    /**
     * Keeps a row's three text views, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView name=null;
        TextView msg=null;
        TextView time=null;

        public ViewHolder(TextView name, TextView msg, TextView time) {
            this.name = name;
            this.msg = msg;
            this.time = time;
        }

        public TextView getMsg() {
            return msg;
        }

        public TextView getName() {
            return name;
        }

        public TextView getTime() {
            return time;
        }
    }


}
