/*
 * Shows FetchUserDetailBlock numbers as rows with a checkbox whose state comes from each entry's
 * isNumChk flag. A constructor flag fixed for the adapter's lifetime decides whether the checkbox
 * mirrors that flag or shows its opposite. Count, item and bind calls read the caller's list
 * directly, and ids are positions. Unlike the other bind steps, checkbox visibility is not set
 * here, so it stays as the layout defines it.
 */
package adapters;

import DataTypes.FetchUserDetailBlock;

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

public class AdapterPopup extends ArrayAdapter<FetchUserDetailBlock> {
    private final Context context;
    private final List<FetchUserDetailBlock> arrayListBigger;
    /**
     * True shows isNumChk as stored; false inverts it, so an entry with the flag false appears
     * checked.
     */
    private final boolean isBlkPopup;


    public AdapterPopup(Context context, List<FetchUserDetailBlock> arrayListBigger, boolean isBlkPopup) {
        super(context, R.layout.item_popup_user_detail, arrayListBigger);
        this.arrayListBigger = arrayListBigger;
        this.context = context;
        this.isBlkPopup = isBlkPopup;
    }


    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public FetchUserDetailBlock getItem(int position) {
        return arrayListBigger.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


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
        // A new row is inflated and gets a holder; a recycled one reuses the holder from its tag.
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
        // Reset on each bind so a recycled row's checkbox tag refers to the entry now at this
        // position.
        holder.checkBox.setTag(arrayListBigger.get(position));

        holder = (ViewHolder) convertView.getTag();
        holder.numberText.setText(arrayListBigger.get(position).getNum());
        // Set on every bind so a recycled checkbox never keeps another entry's state.
        if (isBlkPopup) {
            holder.checkBox.setChecked(arrayListBigger.get(position).isNumChk());
        } else {
            holder.checkBox.setChecked(!arrayListBigger.get(position).isNumChk());
        }

        return convertView;
    }
}
