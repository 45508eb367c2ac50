/*
 * Feeds a RecyclerView of countries, showing each entry's dialing code and name and passing taps
 * to a listener that the caller sets. The list given to the constructor is copied and fixes the
 * row order. The text of each row is read from the map entry keyed by that item's country name.
 */
package adapters;

import DataTypes.FetchDataForCountryCode;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.ArrayList;
import java.util.Map;

public class SelectNumberAdapter extends RecyclerView.Adapter<SelectNumberAdapter.ViewHolder> {
    /**
     * The adapter's own copy of the constructor's list, so later changes to the caller's list do
     * not reach it.
     */
    private final ArrayList<FetchDataForCountryCode> menuItems = new ArrayList<>();
    private OnItemClickListener clickListener;

    private final Map<String,FetchDataForCountryCode> mp;


    public SelectNumberAdapter(Context context, ArrayList<FetchDataForCountryCode> menuItemArrayList, Map<String,FetchDataForCountryCode> mp) {

        menuItems.addAll(menuItemArrayList);
        this.mp=mp;

    }

    /**
     * May be called at any time. Until it is, taps on rows are ignored.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The displayed code and name come from mp, looked up by the list item's country name, and
        // not from the list item itself.
        FetchDataForCountryCode fd1=mp.get( menuItems.get(i).getcountryname());
        viewHolder.countryCode.setText(fd1.getcode());
        viewHolder.countryName.setText(fd1.getcountryname());


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_number, viewGroup, false);
        return new ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Registers itself as the click listener of the whole row view, so a tap anywhere on the row
     * reports that row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CardView card;
        final TextView countryName;
        final TextView countryCode;



        ViewHolder(View view) {
            super(view);

            card = (CardView) view.findViewById(R.id.cardlist_item);
            countryCode = (TextView) view.findViewById(R.id.countrycode);
            countryName = (TextView) view.findViewById(R.id.countryname);

            view.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {


            // getPosition gives the row's current position in the adapter, which is passed to the
            // listener together with the tapped view.
            if (clickListener != null) clickListener.onItemClick(v, getPosition());


        }
    }
}
