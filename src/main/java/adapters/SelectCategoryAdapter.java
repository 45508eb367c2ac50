/*
 * Shows subcategory names in a RecyclerView, one person_layout row each, and reports taps to an
 * optional listener. Each holder registers itself as its row's click handler when created. onClick
 * passes the view and the holder's current position to the listener set through
 * SetOnItemClickListener, and does nothing if none is set.
 */
package adapters;

import DataTypes.FetchDataSubCategory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.List;

public class SelectCategoryAdapter extends RecyclerView.Adapter<SelectCategoryAdapter.MyViewHolder> {

    private OnItemClickListener clickListener;
    /**
     * Public and read directly by getItemCount and onBindViewHolder, so the RecyclerView only sees
     * changes after it is notified.
     */
    public List<FetchDataSubCategory> list;

    public SelectCategoryAdapter(List<FetchDataSubCategory> list) {
        this.list = list;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FetchDataSubCategory model = list.get(position);
        holder.titleTextView.setText(model.getscName());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public TextView titleTextView;

        public MyViewHolder(View view) {
            super(view);

            titleTextView = (TextView) view.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // The position is read at click time, so it reflects where this holder is bound
                // now.
                clickListener.onItemClick(view, getPosition());
            }
        }
    }
}
