/*
 * Binds a list of saved business locations into RecyclerView cards, each showing the name,
 * address, category, avatar, phone summary, opening hours and a profile-completion bar. Row i
 * pairs entry i of the business list with entry i of the location list, so both lists must have
 * the same length and order; the row count comes from the business list alone. onCreateViewHolder
 * inflates a card and its holder caches the child views, then onBindViewHolder fills them. Taps on
 * a card go to the listener set through SetOnItemClickListener. The avatar comes from a local file
 * first, then from a shared in-memory photo map, then from a default drawable.
 */
package adapters;

import DataTypes.FetchDataAddress;
import DataTypes.FetchDataBusiness;
import DataTypes.FetchDataBussPhone;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelderen.familylocator.FavoriteBusinessActivity;
import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import utils.ApplicationLoader;
import utils.ConstantProvider;

public class FavoriteLocationListAdapter extends RecyclerView.Adapter<FavoriteLocationListAdapter.BussViewHolder> {
    private final List<FetchDataAddress> bussnissesLocation;
    private final List<FetchDataBusiness> bussnisses;
    private final Context context;
    private OnItemClickListener clickListener;
    /**
     * When false, the completion bar, its layout and the percent message are hidden on every row;
     * the constructor always overwrites the default of true.
     */
    private boolean isEditShow = true;

    public FavoriteLocationListAdapter(List<FetchDataAddress> bussnissesLocation, FavoriteBusinessActivity context, List<FetchDataBusiness> bussnisses, boolean isEditShow)
    {
        this.bussnissesLocation = bussnissesLocation;
        this.bussnisses = bussnisses;
        this.context = context;
        this.isEditShow = isEditShow;
    }
    /**
     * Looks up the card's child views once per inflated card so that rebinding does not search the
     * view tree again, and reports taps on the whole card.
     */
    public class BussViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final TextView bussName;
        final TextView bussAddress;
        final TextView category;
        final TextView categoryStatus;
        final TextView phone;
        final TextView openingHours;
        final TextView percentMessage;
        final TextView openingHoursStatus;
        final CardView cardView;
        final CircleImageView profilePic;
        final RelativeLayout progressLayout;
        final RoundCornerProgressBar progressBar;
        final RelativeLayout mainLayout;
        BussViewHolder(View itemView ) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cv);
            bussName = (TextView)itemView.findViewById(R.id.tv_buss_name);
            bussAddress = (TextView)itemView.findViewById(R.id.tv_buss_add);
            category = (TextView)itemView.findViewById(R.id.tv_category);
            phone = (TextView)itemView.findViewById(R.id.tv_phone);
            openingHours = (TextView)itemView.findViewById(R.id.tv_openingHours);
            openingHoursStatus = (TextView)itemView.findViewById(R.id.tv_openingHoursSta);
            percentMessage = (TextView)itemView.findViewById(R.id.percentMsg);
            progressLayout= (RelativeLayout) itemView.findViewById(R.id.rl_progress);
            profilePic = (CircleImageView)itemView.findViewById(R.id.profilefile);
            mainLayout = (RelativeLayout)itemView.findViewById(R.id.rl_buss_main);
            progressBar = (RoundCornerProgressBar)itemView.findViewById(R.id.progress_1);
            categoryStatus = (TextView)itemView.findViewById(R.id.tv_categorySta);
            itemView.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored; the position passed is the one the holder
            // reports at tap time.
            if (clickListener != null) clickListener.onItemClick(v, getPosition());
        }
    }
    @Override
    public int getItemCount() {
        return bussnisses.size();
    }

    @Override
    public void onBindViewHolder(BussViewHolder bussViewHolder, final int i) {
        bussViewHolder.bussName.setText(bussnisses.get(i).getBussName());
        // The address is joined as "street, city, state-pincode country"; string concatenation
        // turns a null part into the text null.
        bussViewHolder.bussAddress.setText(bussnissesLocation.get(i).getBussAdd() +", "+bussnissesLocation.get(i).getCity()+", "+bussnissesLocation.get(i).getState()+"-"+bussnissesLocation.get(i).getPincode()+" "+bussnissesLocation.get(i).getCountry());

        // The regular and special hours lists are reduced to one string; a null or empty result
        // hides both hours views further down.
        String openingHour =  ApplicationLoader.getWorkingHours(bussnissesLocation.get(i).arrBussHrs, bussnissesLocation.get(i).arrBussSpclHrs);

        // The category and its label show only when the sub-category id is a key in the shared
        // map; otherwise both are hidden so a recycled card does not keep an earlier row's
        // category.
        if(ConstantProvider.subCategoryMap.containsKey(bussnisses.get(i).getBussSubCat())) {
            bussViewHolder.category.setText(ConstantProvider.subCategoryMap.get(Integer.valueOf(bussnisses.get(i).getBussSubCat())));
            bussViewHolder.categoryStatus.setVisibility(View.VISIBLE);
            bussViewHolder.category.setVisibility(View.VISIBLE);
        }
        else
        {
            bussViewHolder.categoryStatus.setVisibility(View.GONE);
            bussViewHolder.category.setVisibility(View.GONE);
        }
        // A stored image path is used only when it is non-empty and the file exists on disk; disk
        // caching is off, so the file is read again on each bind.
        if (bussnisses.get(i).getBussPath() != null  && !bussnisses.get(i).getBussPath().isEmpty()
                && new File(bussnisses.get(i).getBussPath()).exists())
        {
                try {
                    Glide.with(context).load("file://" + bussnisses.get(i).getBussPath()).diskCacheStrategy(DiskCacheStrategy.NONE).into(bussViewHolder.profilePic);
                } catch (Exception e) {
                    Log.d("Excep", e.getMessage());
                }

        }
        else {
            // Fallback lookup by server id in the shared photo map; a missing entry or a photo
            // without a bitmap clears the image and shows the default business background.
            if(ContactsLoaderDB.imageMap.containsKey(bussnisses.get(i).getBussServerId())) {

                Photo photo = ContactsLoaderDB.imageMap.get(bussnisses.get(i).getBussServerId());
                if (photo.getAvatarBitMap() != null){
                    bussViewHolder.profilePic.setImageBitmap(photo.getAvatarBitMap());

                } else {
                    bussViewHolder.profilePic.setImageDrawable(null);
                    bussViewHolder.profilePic.setBackgroundResource(R.drawable.defaut_pic_business);
                }
            }
            else {
                bussViewHolder.profilePic.setImageDrawable(null);
                bussViewHolder.profilePic.setBackgroundResource(R.drawable.defaut_pic_business);
            }
        }

        // No numbers gives empty text, one gives that number, and more give the first number plus
        // the count of the rest; for example, three numbers show the first, the "and" string, 2
        // and the "other" string.
        List<FetchDataBussPhone> phone = bussnissesLocation.get(i).arrBussPhn;
        String phone_span = "";
        if(phone.size() > 0)
        {
                if(phone.size() ==1 )
                    phone_span = phone.get(0).getBussPhn();
                else
                    phone_span = phone.get(0).getBussPhn() + " "+ context.getString(R.string.and) +" " + (phone.size() -1) + " "+ context.getString(R.string.other);
        }
        bussViewHolder.phone.setText(phone_span);

        // Visibility is set in both branches so that a recycled card always matches the row being
        // bound.
        if(openingHour != null && !openingHour.isEmpty() ) {
            bussViewHolder.openingHours.setText(openingHour);
            bussViewHolder.openingHoursStatus.setVisibility(View.VISIBLE);
            bussViewHolder.openingHours.setVisibility(View.VISIBLE);
        }
        else
        {
            bussViewHolder.openingHours.setVisibility(View.GONE);
            bussViewHolder.openingHoursStatus.setVisibility(View.GONE);
        }

        // Colors and a 0 to 100 scale are set on every bind, and the completion value is drawn on
        // that scale.
        bussViewHolder.progressBar.setProgressColor(Color.parseColor("#039be5"));
        bussViewHolder.progressBar.setProgressBackgroundColor(Color.parseColor("#f4f1f5"));
        bussViewHolder.progressBar.setMax(100.0f);

        // The template placeholder is replaced with the completion value and a percent sign, so 60
        // becomes 60%; the result is rendered as HTML below.
        String msg = context.getString(R.string.progressMsg).replaceAll("#percentValue#", bussnissesLocation.get(i).getCompleteValue() + "%");

        if(isEditShow)
        {
            // Only a value of exactly 100 hides the message, and the bar still shows.
            if (bussnissesLocation.get(i).getCompleteValue() == 100) {
                bussViewHolder.percentMessage.setVisibility(View.GONE);
            } else {
                bussViewHolder.percentMessage.setText(Html.fromHtml(msg));
                bussViewHolder.percentMessage.setVisibility(View.VISIBLE);
            }
            bussViewHolder.progressBar.setProgress(bussnissesLocation.get(i).getCompleteValue());
            bussViewHolder.progressBar.setVisibility(View.VISIBLE);
            bussViewHolder.progressLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            bussViewHolder.progressBar.setVisibility(View.GONE);
            bussViewHolder.percentMessage.setVisibility(View.GONE);
            bussViewHolder.progressLayout.setVisibility(View.GONE);
        }
        // Any click listener, even an empty one, makes the progress area clickable, so taps there
        // are consumed and do not reach the card's own click handler.
        bussViewHolder.progressLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public BussViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_buss_list_location_card_view, viewGroup, false);
        return new BussViewHolder(v);
    }

    /**
     * Replaces any earlier listener; passing null turns card taps off.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
