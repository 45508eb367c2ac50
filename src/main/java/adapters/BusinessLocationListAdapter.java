/*
 * Shows one card per address of a single business. All cards share the business name, profile
 * bitmap and category text. Each card adds its own street address, spam warning, distance, phone
 * summary, opening hours and profile-completion bar. Address text and phones come from the list
 * passed in, while hours, coordinates and completion values come from bussDetails.arrBussAddrs at
 * the same index, so the two lists must line up by position. Tapping a card's progress area stores
 * the business and category data in ConstantProvider statics and opens
 * EditBusinessLocationActivity for that address position.
 */
package adapters;

import DataTypes.BlockData;
import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.pelderen.familylocator.BusinessListLocationActivity;
import com.pelderen.familylocator.EditBusinessLocationActivity;
import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsMethod;

public class BusinessLocationListAdapter extends RecyclerView.Adapter<BusinessLocationListAdapter.BussViewHolder>{

	private final List<FetchDataAddress> bussnisses;
	private final Context context;
	private OnItemClickListener clickListener;
	private final FetchDataBusiness bussDetails;
	/**
	 * Decides whether each card shows the completion bar and message; set from the constructor
	 * argument.
	 */
	private boolean isEditShow = true;
	private final DBHelper mydb;
	/**
	 * Used as the category label; extra sub-categories are counted from the scId map, not named.
	 */
	private final String subCategoryName;
	/**
	 * Search coordinates kept as strings; "0" is the default when no search position is saved.
	 */
	private String lati = "", longi = "";
	/**
	 * "#.#" keeps one decimal for kilometres, so 2.46 becomes "2.5"; "#" below rounds metres to a
	 * whole number.
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("#.#");
	private final DecimalFormat decimalFormatInt = new DecimalFormat("#");

	public BusinessLocationListAdapter(List<FetchDataAddress> bussnisses, BusinessListLocationActivity context, FetchDataBusiness bussDetails, String subCategoryName, boolean isEditShow) {
		this.bussnisses = bussnisses;
		this.context = context;
		// Shared DBHelper instance, used later by the progress-area tap handler.
		mydb = DBHelper.getInstance(this.context);
		this.bussDetails = bussDetails;
		this.subCategoryName  = subCategoryName;
		this.isEditShow = isEditShow;
		
		// Read once here, so a search position saved later only shows in adapters built after it.
		SharedPreferences settings = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
		lati = settings.getString("searchLatitude", "0");
		longi = settings.getString("searchLongitude", "0");
	}

	public void SetOnItemClickListener(final OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getItemCount() {
		return bussnisses.size();
	}

	@Override
	public void onBindViewHolder(final BussViewHolder holder, final int position) {
		holder.businessName.setText(bussDetails.getBussName());
		holder.businessAddress.setText(bussnisses.get(position).getBussAdd());
		
		BlockData blockData;
		
		// A spam note appears only when the address has exactly one phone, that number is a key in
		// ContactsLoaderDB.blockMap, and its spam count is non-zero. With 4 reports the text is
		// the SPAMBIG string, 4, then the peopleMarkedItAsSpam string. arrBussPhn must be non-null
		// here.
		if(bussnisses.get(position).arrBussPhn.size() == 1 && ContactsLoaderDB.blockMap.containsKey(bussnisses.get(position).arrBussPhn.get(0).getBussPhn())){
			blockData = ContactsLoaderDB.blockMap.get(bussnisses.get(position).arrBussPhn.get(0).getBussPhn());
			if(blockData.getSpamCount() != 0){
				holder.spamText.setText(context.getString(R.string.SPAMBIG)+" "+blockData.getSpamCount()+" "+ context.getString(R.string.peopleMarkedItAsSpam));
				holder.spamText.setVisibility(View.VISIBLE);
			}else{
				holder.spamText.setVisibility(View.GONE);
			}
		}else{
			holder.spamText.setVisibility(View.GONE);
		}
		
		
		Photo photo;
		// Combines the regular and special hours of the address at the same index in bussDetails.
		String workingHours = ApplicationLoader.getWorkingHours(bussDetails.arrBussAddrs.get(position).arrBussHrs, bussDetails.arrBussAddrs.get(position).arrBussSpclHrs);
		
		//business profile image
		if(ContactsLoaderDB.imageMap.containsKey(bussDetails.getBussServerId())){
			photo = ContactsLoaderDB.imageMap.get(bussDetails.getBussServerId());
			// The image is keyed by the business, so every card of this business shows the same
			// picture. A null bitmap or a missing entry sets the default drawable as the
			// background.
			if(photo.getAvatarBitMap() != null)
				holder.profileImage.setImageBitmap(photo.getAvatarBitMap() );
			else
				holder.profileImage.setBackgroundResource(R.drawable.defaut_pic_business);	
		}else{
			holder.profileImage.setBackgroundResource(R.drawable.defaut_pic_business);
		}
		
		List<FetchDataBussPhone> arrBussPhn = bussnisses.get(position).arrBussPhn;
		
		// Distance is computed only when the search latitude is not empty, "0" or "0.0"; otherwise
		// the distance text is not set in this bind.
		if(lati != null && !lati.isEmpty() && !lati.equals("0") && !lati.equals("0.0")){
			// Double.valueOf throws NumberFormatException if a stored coordinate is not numeric.
			double distanceCalc = UtilsMethod.distance(Double.valueOf(bussDetails.arrBussAddrs.get(position).getBussLat()), Double.valueOf(bussDetails.arrBussAddrs.get(position).getBussLong()), Double.valueOf(lati), Double.valueOf(longi));
			
			String units = "";
			String str;
			// A result below 1 is shown in metres. For example, 0.4567 becomes 456.7 and is
			// formatted as "457" with the m string, while 2.46 stays in kilometres as "2.5".
			if(distanceCalc < 1){
				distanceCalc = distanceCalc * 1000;
				units = context.getString(R.string.m);
				str = decimalFormatInt.format(distanceCalc);
			}else{
				units = context.getString(R.string.km);
				str = decimalFormat.format(distanceCalc);
			}
			holder.distance.setText(str+" "+units);
		}
		
		String str = "";
		// An empty phone list leaves str empty, which hides both the phone line and its status
		// label below.
		if(arrBussPhn.size() > 0){
			if(arrBussPhn.size() == 1){
				str = arrBussPhn.get(0).getBussPhn();
			}else{
				str = arrBussPhn.get(0).getBussPhn()+" "+context.getString(R.string.and)+" "+(arrBussPhn.size()-1)+" "+context.getString(R.string.other);					
			}
		}
		
		if(str != null && !str.isEmpty()){
			holder.phone.setText(str);
			holder.phoneStatus.setVisibility(View.VISIBLE);
			holder.phone.setVisibility(View.VISIBLE);
		}else{
			holder.phoneStatus.setVisibility(View.GONE);
			holder.phone.setVisibility(View.GONE);
		}
		
		// A map of 0 or 1 entries shows the plain name; with 3 entries the text is the name plus "
		// & 2 more".
		if(bussDetails != null && bussDetails.getScIdMap() != null && bussDetails.getScIdMap().size() != 0 && bussDetails.getScIdMap().size() != 1){
			holder.category.setText(subCategoryName+" & "+(bussDetails.getScIdMap().size()-1)+" more");
		}else{	
			holder.category.setText(subCategoryName);
		}
		
		//set opening hours
		if(workingHours != null && !workingHours.isEmpty()){
			holder.openingHours.setText(workingHours);
			holder.openingHoursStatus.setVisibility(View.VISIBLE);
			holder.openingHours.setVisibility(View.VISIBLE);
		}else{
			holder.openingHours.setVisibility(View.GONE);
			holder.openingHoursStatus.setVisibility(View.GONE);
		}
		
		// Colours and a maximum of 100 are set on every bind, so the completion value is read
		// directly as a percentage.
		holder.progressBar.setProgressColor(Color.parseColor("#039be5"));
		holder.progressBar.setProgressBackgroundColor(Color.parseColor("#f4f1f5"));
		holder.progressBar.setMax(100f);
		// Replaces the #percentValue# placeholder in progressMsg, so a value of 60 inserts "60%";
		// the text is parsed as HTML when shown.
		String progressMessage = context.getString(R.string.progressMsg).replaceAll("#percentValue#", bussDetails.arrBussAddrs.get(position).getCompleteValue()+"%");
		
		if(isEditShow){
			// A fully complete address (100) hides the message but still shows a full bar.
			if(bussDetails.arrBussAddrs.get(position).getCompleteValue() == 100){
				holder.percentMessage.setVisibility(View.GONE);
			}else{
				holder.percentMessage.setText(Html.fromHtml(progressMessage));
				holder.percentMessage.setVisibility(View.VISIBLE);
			}	
			holder.progressBar.setProgress(bussDetails.arrBussAddrs.get(position).getCompleteValue());
			
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressLayout.setVisibility(View.VISIBLE);
		}else{
			holder.progressBar.setVisibility(View.GONE);
			holder.percentMessage.setVisibility(View.GONE);
			holder.progressLayout.setVisibility(View.GONE);
		}
		
		// A new listener is attached on each bind and captures this bind's position, which goes
		// into the intent as address_position.
		holder.progressLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditBusinessLocationActivity.class);
				intent.putExtra("address_position", position);
				// The business and its category ids are handed over through ConstantProvider
				// static fields, all set before startActivity runs.
				ConstantProvider.bussData = bussDetails;
			
				Cursor res1 = mydb.getBussCatNameByCatId(bussDetails.getBussCat()); 
				// cId is always set from this business, even if no category row is found.
				ConstantProvider.cId = bussDetails.getBussCat();
				if(res1 != null && res1.getCount()>0){
				 	res1.moveToFirst();
				}
				if(res1 != null)
					res1.close();
			 
				Cursor res2 = mydb.getBussSubCatNameByCatId(bussDetails.getBussSubCat()); 
				ConstantProvider.scId = bussDetails.getBussSubCat();
				// scName is reset first, so a missing sub-category row leaves it empty instead of
				// holding an earlier business's name.
				ConstantProvider.scName = "";
				if(res2 != null && res2.getCount()>0){
				 	res2.moveToFirst();
				 	// Reads the sc_name column of the first matching row.
				 	ConstantProvider.scName = res2.getString(res2.getColumnIndex("sc_name"));
				}
				if(res2 != null)
					res2.close();
			 
				
				context.startActivity(intent);
			}
		});
	}

	@Override
	public BussViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Uses the location card layout; RecyclerView attaches the row, hence attachToRoot false.
		return new BussViewHolder(inflater.inflate(R.layout.item_buss_list_location_card_view, parent, false));
	}

	public class BussViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		final CardView cardView;
		final TextView businessName;
		final TextView businessAddress;
		final TextView category;
		final TextView phone;
		final TextView openingHours;
		final TextView percentMessage;
		final RelativeLayout progressLayout;
		final CircleImageView profileImage;
		final TextView spamText;
		final RoundCornerProgressBar progressBar;
		final TextView openingHoursStatus;
		final TextView phoneStatus;
		final RelativeLayout businessMainLayout;
		final TextView distance;

		BussViewHolder(View itemView) {
			super(itemView);
			cardView = (CardView) itemView.findViewById(R.id.cv);
			businessName = (TextView) itemView.findViewById(R.id.tv_buss_name);
			businessAddress = (TextView) itemView.findViewById(R.id.tv_buss_add);
			category = (TextView) itemView.findViewById(R.id.tv_category);
			phone = (TextView) itemView.findViewById(R.id.tv_phone);
			openingHours = (TextView) itemView.findViewById(R.id.tv_openingHours);
			openingHoursStatus = (TextView)itemView.findViewById(R.id.tv_openingHoursSta);
			percentMessage = (TextView) itemView.findViewById(R.id.percentMsg);
			progressLayout = (RelativeLayout)itemView.findViewById(R.id.rl_progress);
			profileImage = (CircleImageView) itemView.findViewById(R.id.profilefile);
			spamText = (TextView)itemView.findViewById(R.id.tv_buss_spam);
			businessMainLayout = (RelativeLayout)itemView.findViewById(R.id.rl_buss_main);
			progressBar = (RoundCornerProgressBar) itemView.findViewById(R.id.progress_1);
			phoneStatus = (TextView)itemView.findViewById(R.id.tv_phoneSta);
			distance = (TextView)itemView.findViewById(R.id.tv_distance);
			// The whole card reports taps; the progress area gets its own listener in
			// onBindViewHolder.
			itemView.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Forwards the tap with the holder's current position, and only when a listener has
			// been set.
			if(clickListener != null)
				clickListener.onItemClick(v, getPosition());
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
