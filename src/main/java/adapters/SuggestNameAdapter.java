/*
 * Shows a list of name strings in a RecyclerView, one row per string, and reports row taps to an
 * optional listener. Rows are inflated once per holder, and each bind only sets the text and hides
 * the cross icon. Taps flow from the holder's click handler to the listener registered with
 * SetOnItemClickListener.
 */
package adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.List;

public class SuggestNameAdapter extends RecyclerView.Adapter<SuggestNameAdapter.MyViewHolder> {

    /**
     * Kept by reference, so the count and every bind read whatever the list holds at that moment.
     */
    public List<String> list;
    private OnItemClickListener clickListener;

    public SuggestNameAdapter(List<String> _list) {
        this.list = _list;
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.clickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.titleTextView.setText(list.get(position));
        // Hidden on every bind, so a recycled row never shows the cross icon.
        holder.cross.setVisibility(View.GONE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggest_name_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleTextView;
        public ImageView cross;

        public MyViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.name);
            cross = (ImageView) view.findViewById(R.id.cross);
            // The holder itself handles taps anywhere on the row.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // Taps that happen before a listener is registered are dropped.
            if (clickListener != null) {
                clickListener.onItemClick(view, getPosition());
            }

        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
