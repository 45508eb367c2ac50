/*
 * Builds one list row per check-in, showing the place name, the address and a formatted time.
 * Inflated rows are reused through a ViewHolder stored in the row's tag. Counts and items come
 * from the public menuItems list, not from ArrayAdapter's own storage, so replacing or changing
 * that list changes what is shown.
 */
package adapters;

import DataTypes.FetchCheckin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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

public class CheckInAdapter extends ArrayAdapter<FetchCheckin>{
	/**
	 * Read on every getCount, getItem and getView call, so it must not be null.
	 */
	public List<FetchCheckin> menuItems;
	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Formats as 12-hour time with an AM/PM marker, then weekday, month, day and four-digit year,
	 * in the default locale.
	 */
	private final DateFormat formatter = new SimpleDateFormat("hh:mm a E, MMM d yyyy");

	public CheckInAdapter(Context context, List<FetchCheckin> menuItems) {
		// No list is passed to super, so ArrayAdapter's own storage stays empty and the overrides
		// supply all data.
		super(context, R.layout.item_checkin);
		inflater = LayoutInflater.from(context);
		this.menuItems = menuItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public FetchCheckin getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids change when the list changes.
		return position;
	}

	@TargetApi(9)
	@SuppressLint("DefaultLocale")
	@NonNull
	@Override
	public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
		// Casts the context to Activity, so the adapter must be built with an Activity. Focus is
		// cleared from that activity's focused view before each row is built.
		if(context != null){
			View view = ((Activity)context).getCurrentFocus();
			if (view != null ) {
				view.clearFocus();
			}
		}
		
		FetchCheckin checkin = menuItems.get(position);	
		
		TextView tv_placeName, tv_address, tv_time;

		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_checkin, parent, false);

			tv_placeName = (TextView) convertView.findViewById(R.id.tv_placename);
			tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			tv_time = (TextView) convertView.findViewById(R.id.tv_time);

			// Stores the holder as the tag so that recycled rows skip the findViewById lookups.
			convertView.setTag(new ViewHolder(tv_placeName, tv_address, tv_time));
		}else{
			ViewHolder holder = (ViewHolder) convertView.getTag();
			tv_placeName = holder.getTv_placeName();
			tv_address = holder.getTv_address();
			tv_time = holder.getTv_time();
		}
		
		tv_placeName.setText(checkin.getPlaceName());
		tv_address.setText(checkin.getPlaceAddress());
		// A time of 0 hides the time line; other values are read by Date as epoch milliseconds.
		if(checkin.getTime() != 0){
			tv_time.setText(formatter.format(new Date(checkin.getTime())));
			tv_time.setVisibility(View.VISIBLE);
		}else{
			tv_time.setVisibility(View.GONE);
		}
			
		return convertView;
	}

	public class ViewHolder{
		TextView placeName;
		TextView address;
		TextView time;

		public ViewHolder(TextView tv_placeName, TextView tv_address, TextView tv_time){
			this.placeName = tv_placeName;
			this.address =  tv_address;
			this.time = tv_time;
		}

		public TextView getTv_address() {
			return address;
		}
		public TextView getTv_placeName() {
			return placeName;
		}
		public TextView getTv_time() {
			return time;
		}
	}
}
