/*
 * Lists City names in item_popup_user_detail rows with the checkbox hidden, and narrows the list
 * by a search text. The constructor copies the caller's list into a private snapshot. filter then
 * clears the caller's list, refills it from the snapshot with every city whose name contains the
 * text regardless of case, and asks the list to redraw. Because the list passed in is the one
 * cleared and refilled, the caller's own list changes with each filter, and cities added to it
 * later are absent from the snapshot.
 */
package adapters;

import DataTypes.City;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterCity extends ArrayAdapter<City> {
    private final Context context;
    private final ArrayList<City> arrayListBigger;
    /**
     * Filled once in the constructor and never changed afterwards, so filter always searches the
     * full starting set.
     */
    private final ArrayList<City> menuItems;

    public AdapterCity(Context context, ArrayList<City> arrayListBigger) {
        super(context, R.layout.item_popup_user_detail, arrayListBigger);
        this.arrayListBigger = arrayListBigger;
        this.menuItems = new ArrayList<>();
        menuItems.addAll(arrayListBigger);
        this.context = context;

    }

    public void filter(String charText) {
        // Both the text and each name are lowercased in the default locale, so "san" matches "San
        // Jose"; a null text throws here.
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        // An empty text restores the whole snapshot in its original order.
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (City subSection : menuItems) {
                // A substring test anywhere in the name; kept cities stay in snapshot order, and a
                // null name would throw.
                if (subSection.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    arrayListBigger.add(subSection);
                }
            }
        }
        // Makes the list reread getCount and rebind its rows after the contents changed.
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public City getItem(int position) {
        return arrayListBigger.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ViewHolder {

        private final TextView txtNumber;
        private final CheckBox chkNum;

        public ViewHolder(TextView txtNumber, CheckBox chkNum) {
            this.txtNumber = txtNumber;
            this.chkNum = chkNum;
        }

        public CheckBox getChkNum() {
            return chkNum;
        }

        public TextView getTxtNumber() {
            return txtNumber;
        }
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String msgText = arrayListBigger.get(position).getName();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView txtNumber;
        CheckBox chkNum;
        // Only new rows are inflated; a recycled row hands back its views from the ViewHolder in
        // its tag.
        if (convertView == null) {
            assert inflater != null;
            convertView = inflater.inflate(R.layout.item_popup_user_detail, parent, false);
            txtNumber = convertView.findViewById(R.id.tv_number);
            chkNum = convertView.findViewById(R.id.check_usr_detail);
            convertView.setTag(new ViewHolder(txtNumber, chkNum));

        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            chkNum = viewHolder.getChkNum();
            txtNumber = viewHolder.getTxtNumber();

        }

        // The shared row layout has a checkbox that city rows do not use, so it is removed on
        // every bind, including for recycled rows.
        chkNum.setVisibility(View.GONE);

        txtNumber.setText(msgText);

        return convertView;
    }
}
