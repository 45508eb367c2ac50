/*
 * Shows a list of FetchBussPhoneBlock entries as rows built from item_popup_user_detail, each
 * holding the entry's number text and a checkbox. Count, item and bind calls all read the caller's
 * list directly, so edits to that list show up on the next redraw. Two constructor flags fix the
 * row style for the adapter's lifetime: one chooses whether the checkbox mirrors or inverts each
 * entry's flag, and the other shows or removes the checkbox.
 */
package adapters;

import DataTypes.FetchBussPhoneBlock;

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

public class AdapterBussPhnBlockPopup extends ArrayAdapter<FetchBussPhoneBlock> {
    private final Context context;
    private final List<FetchBussPhoneBlock> arrayListBigger;
    /**
     * When true the checkbox shows isBussNumChk as stored; when false it shows the opposite, so an
     * entry whose flag is true appears unchecked.
     */
    private final boolean isBlkPopup;
    /**
     * When false the checkbox is set to GONE on every bind, so it takes no space in the row.
     */
    private final boolean checkboxShown;

    public AdapterBussPhnBlockPopup(Context context, List<FetchBussPhoneBlock> arrayListBigger, boolean isBlkPopup, boolean checkboxShown) {
        super(context, R.layout.item_popup_user_detail, arrayListBigger);
        this.arrayListBigger = arrayListBigger;
        this.context = context;
        this.isBlkPopup = isBlkPopup;
        this.checkboxShown = checkboxShown;
    }


    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public FetchBussPhoneBlock getItem(int position) {
        return arrayListBigger.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an entry's id shifts whenever entries before it are added or
        // removed.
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
        // A recycled row already carries its ViewHolder in its tag, so inflating and the view
        // lookups happen only for new rows.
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
        // Tags are set again on each bind because a recycled row would otherwise still point at
        // the entry it showed before.
        holder.checkBox.setTag(arrayListBigger.get(position));

        holder = (ViewHolder) convertView.getTag();
        holder.numberText.setText(arrayListBigger.get(position).getBussNum());
        if (isBlkPopup) {
            holder.checkBox.setChecked(arrayListBigger.get(position).isBussNumChk());
        } else {
            holder.checkBox.setChecked(!arrayListBigger.get(position).isBussNumChk());
        }
        if (checkboxShown) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }


        return convertView;
    }
}
