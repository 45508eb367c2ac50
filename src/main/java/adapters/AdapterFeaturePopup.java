/*
 * Shows FetehFeature entries as rows with the feature name and a checkbox mirroring each entry's
 * isCheck flag. Count, item and bind calls read the caller's list directly, and ids are positions.
 * The checkbox is made visible on every bind.
 */
package adapters;

import DataTypes.FetehFeature;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.List;

public class AdapterFeaturePopup extends ArrayAdapter<FetehFeature> {

    private final Context context;
    private final List<FetehFeature> arrayListBigger;

    public AdapterFeaturePopup(Context context, List<FetehFeature> arrayListBigger) {
        super(context, R.layout.item_popup_user_detail, arrayListBigger);
        this.arrayListBigger = arrayListBigger;
        this.context = context;
    }


    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public FetehFeature getItem(int position) {
        return arrayListBigger.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the row's two views in its tag so later binds skip findViewById.
     */
    private class ViewHolder {
        TextView numberText;
        CheckBox checkBox;
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // New rows are inflated and get a holder; recycled rows take it from their tag.
        if (convertView == null) {
            assert inflater != null;
            convertView = inflater.inflate(R.layout.item_popup_user_detail, parent, false);

            holder = new ViewHolder();
            holder.numberText = convertView.findViewById(R.id.tv_number);
            holder.checkBox = convertView.findViewById(R.id.check_usr_detail);

            convertView.setTag(holder);
            holder.numberText.setTag(arrayListBigger.get(position));
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.numberText.setTag(arrayListBigger.get(position));

        }
        // Tags are reset on each bind so a recycled row's views point at the entry now shown, not
        // the one shown before.
        holder.checkBox.setTag(arrayListBigger.get(position));

        holder = (ViewHolder) convertView.getTag();
        holder.numberText.setText(arrayListBigger.get(position).getFeatureName());
        // Set on every bind, not only for new rows, since a recycled checkbox would otherwise keep
        // the previous entry's state.
        holder.checkBox.setChecked(arrayListBigger.get(position).isCheck());
        holder.checkBox.setVisibility(View.VISIBLE);
        return convertView;
    }
}
