/*
 * Binds a list of FetchDataBusiness records to card rows in a RecyclerView, one card per business.
 * For each row, onBindViewHolder sets the name and picks a background image. The image comes from
 * a local file through Glide, from the bitmap kept in ContactsLoaderDB.imageMap under the business
 * server id, or from the bg2 drawable. It then sums up the first address's location and phones.
 * Row taps reach the OnItemClickListener set through SetOnItemClickListener, and are ignored while
 * none is set.
 */
package adapters;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.pelderen.familylocator.BusinessListActivity;
import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import java.io.File;
import java.util.List;

public class BusinessListAdapter extends RecyclerView.Adapter<BusinessListAdapter.BussViewHolder> {

	/**
	 * The caller's list is kept by reference, so later changes to it show up once the adapter is
	 * notified.
	 */
	private final List<FetchDataBusiness> bussnisses;
	private final Context context;
	/**
	 * Stays null until SetOnItemClickListener is called; the holder checks for null before
	 * forwarding a tap.
	 */
	private OnItemClickListener clickListener;

	/**
	 * The activity serves as the Context for Glide requests and string lookups.
	 */
	public BusinessListAdapter(List<FetchDataBusiness> bussnisses, BusinessListActivity context) {
		this.bussnisses = bussnisses;
		this.context = context;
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

		holder.businessName.setText(bussnisses.get(position).getBussName());

		//code to check whether to load a local file or a cached bitmap
		if(bussnisses.get(position).getBussPath() != null && !bussnisses.get(position).getBussPath().isEmpty()){
			// A non-empty path whose file is gone falls through to the cached-bitmap lookup, the
			// same as having no path.
			if(new File(bussnisses.get(position).getBussPath()).exists()){
				try{
					Glide.with(context).load("file://" + bussnisses.get(position).getBussPath())
						.listener(new RequestListener<String, GlideDrawable>() {
							@Override
							public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
								// On a failed load the bg2 drawable is shown; returning false
								// still lets Glide run its own failure handling on the target.
								holder.backImage.setImageResource(R.drawable.bg2);
								return false;
							}
							@Override
							public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
								// Returning false lets the target place the loaded drawable
								// itself.
								return false;	
							}
						}).diskCacheStrategy( DiskCacheStrategy.NONE )
					    .skipMemoryCache( true )
					    .into(new GlideDrawableImageViewTarget(holder.backImage) {
					    });
				}catch(Exception e){
					// Falls back to bg2 if building or starting the request throws straight away.
					holder.backImage.setImageResource(R.drawable.bg2);
					Log.d("Excep", e.getMessage());
				}
			}else{
				// Shows the bitmap cached under the business server id. A missing key and a Photo
				// with a null bitmap both show bg2.
				if(ContactsLoaderDB.imageMap.containsKey(bussnisses.get(position).getBussServerId())){
					Photo photo = ContactsLoaderDB.imageMap.get(bussnisses.get(position).getBussServerId());
					if(photo.getAvatarBitMap() == null)
						holder.backImage.setImageResource(R.drawable.bg2);
					else
						holder.backImage.setImageBitmap(photo.getAvatarBitMap());
				}else{
					holder.backImage.setImageResource(R.drawable.bg2);
				}
			}
		}else{
			// Same lookup as above, used when the business has no local path at all.
			if(ContactsLoaderDB.imageMap.containsKey(bussnisses.get(position).getBussServerId())){
				Photo photo = ContactsLoaderDB.imageMap.get(bussnisses.get(position).getBussServerId());
				if(photo.getAvatarBitMap() == null)
					holder.backImage.setImageResource(R.drawable.bg2);
				else
					holder.backImage.setImageBitmap(photo.getAvatarBitMap());
			}else{
				holder.backImage.setImageResource(R.drawable.bg2);
			}
		}
		
		// Location and phone are cleared first and filled in only when at least one address exists.
		holder.businessLocation.setText("");
		holder.businessPhone.setVisibility(View.GONE);
		if(bussnisses.get(position).arrBussAddrs != null && bussnisses.get(position).arrBussAddrs.size() > 0){
			
			List<FetchDataAddress> fetchDataAddresses =  bussnisses.get(position).arrBussAddrs;
			
			// One address shows its street and city joined by a comma; two or more show only the
			// count, for example 3, followed by the btmLocation string.
			if(fetchDataAddresses.size() == 1){
				holder.businessLocation.setText(fetchDataAddresses.get(0).getBussAdd()+", "+fetchDataAddresses.get(0).getCity());
			}else{
				holder.businessLocation.setText(fetchDataAddresses.size()+" "+context.getString(R.string.btmLocation));
			}
			
			// Phones are taken only from the first address, even when there are several.
			List<FetchDataBussPhone> arrBussPhn = fetchDataAddresses.get(0).arrBussPhn;
			if(arrBussPhn != null && arrBussPhn.size() > 0){
				if(arrBussPhn.size() == 1){
					holder.businessPhone.setText(arrBussPhn.get(0).getBussPhn());
				}else{
					// With three phones this builds the first number, the "and" string, 2, then
					// the "other" string.
					String str = arrBussPhn.get(0).getBussPhn()+" "+context.getString(R.string.and)+" "+(arrBussPhn.size()-1)+" "+context.getString(R.string.other);
					holder.businessPhone.setText(str);					
				}
				holder.businessPhone.setVisibility(View.VISIBLE);
			}else{
				// Also keeps the phone line hidden when the first address has no phones.
				holder.businessPhone.setVisibility(View.GONE);
			}
			
		}
	}

	@Override
	public BussViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated with attachToRoot false because RecyclerView attaches the row itself.
		return new BussViewHolder(inflater.inflate(R.layout.item_buss_list_card_view, parent, false));
	}

	/**
	 * Looks up the card's views once per inflation, so binding does not repeat findViewById.
	 */
	public class BussViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		final CardView cardView;
		final TextView businessName;
		final TextView businessLocation;
		final TextView businessPhone;
		final RelativeLayout topLayout;
		final ImageView backImage;
		final ImageView upperImage;

		BussViewHolder(View itemView) {
			super(itemView);
			cardView = (CardView) itemView.findViewById(R.id.cv);

			businessName = (TextView) itemView.findViewById(R.id.tv_buss_name);
			businessPhone = (TextView) itemView.findViewById(R.id.tv_buss_phn);
			topLayout = (RelativeLayout) itemView.findViewById(R.id.rl_buss_top);
			businessLocation = (TextView) itemView.findViewById(R.id.tv_buss_location);
			backImage = (ImageView) itemView.findViewById(R.id.imageViewBack);
			upperImage = (ImageView) itemView.findViewById(R.id.imageViewUpper);
			// The whole card is the click target.
			itemView.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Passes the tapped view and the holder's position at tap time, and only when a
			// listener has been set.
			if(clickListener != null)
				clickListener.onItemClick(v, getPosition());
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
