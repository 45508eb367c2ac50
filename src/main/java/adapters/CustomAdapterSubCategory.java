/*
 * Shows sub-categories in a searchable list, each row a name plus a checkbox ticked when its id is
 * a key in ConstantProvider.scIdMap. filter narrows the list by sub-category name, editing the
 * passed list in place and refilling it from a snapshot taken at construction. getView highlights
 * the first match of ConstantProvider.mSearchText inside each name.
 */
package adapters;

import DataTypes.FetchDataSubCategory;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.ConstantProvider;

public class CustomAdapterSubCategory extends ArrayAdapter<FetchDataSubCategory> {


    /**
     * The same list object the caller passed and the superclass holds, so filter edits it in place
     * and all reads use it.
     */
    private final List<FetchDataSubCategory> arrayListBigger;
    /**
     * Snapshot of the items at construction; filter refills the shown list only from this copy.
     */
    private final List<FetchDataSubCategory> menuItems;
    private final Context context;

    public CustomAdapterSubCategory(Context context, int autoCompleteTextViewResID, List<FetchDataSubCategory> items) {
        super(context, autoCompleteTextViewResID, items);
        this.arrayListBigger = items;
        this.menuItems = new ArrayList<FetchDataSubCategory>();
        this.menuItems.addAll(arrayListBigger);
        this.context = context;
    }

    /**
     * Case-insensitive substring match on getscName in the default locale; an empty string
     * restores every item. charText and every name must be non-null.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        arrayListBigger.clear();
        if (charText.length() == 0) {
            arrayListBigger.addAll(menuItems);
        } else {
            for (FetchDataSubCategory adapterFetchDataSubCategory : menuItems) {
                if (adapterFetchDataSubCategory.getscName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayListBigger.add(adapterFetchDataSubCategory);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return arrayListBigger.size();
    }

    @Override
    public FetchDataSubCategory getItem(int position) {
        return arrayListBigger.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(9)
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final FetchDataSubCategory adapterFetchDataSubCategory = arrayListBigger.get(position);
        ViewHolder holder;
        TextView name;
        final CheckBox checkBox;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = convertView;
        // A new row is inflated and its views cached in a ViewHolder tag; recycled rows reuse
        // them.
        if (row == null) {

            row = inflater.inflate(R.layout.item_categry, parent, false);
            name = (TextView) row.findViewById(R.id.name);
            checkBox = (CheckBox) row.findViewById(R.id.check_box);
            holder = new ViewHolder(name, checkBox);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
            checkBox = holder.getCheckBox();
            name = holder.getName();
        }
        String rowName = adapterFetchDataSubCategory.getscName();

        // Highlight example: name "Plumbing" and search "UMB" give start 2 and end 5, so "umb" is
        // drawn in #039be5; with no match start is -1 and plain text is shown.
        if (ConstantProvider.mSearchText != null && !ConstantProvider.mSearchText.isEmpty()) {
            // Lowercasing here uses Locale.US, while filter lowercases with the default locale.
            int start = rowName.toLowerCase(Locale.US).indexOf(ConstantProvider.mSearchText.toLowerCase(Locale.US));
            int end = start + ConstantProvider.mSearchText.length();
            if (start != -1) {
                Spannable spannable = new SpannableString(rowName);
                ColorStateList myColorStateList = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.parseColor("#039be5")});

                spannable.setSpan(
                        new TextAppearanceSpan(null, Typeface.NORMAL, -1, myColorStateList, null),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                name.setText(spannable);
            } else {
                name.setText(rowName);
            }
        } else {
            name.setText(rowName);
        }
        // The tick comes only from scIdMap and is set on every bind, so a recycled row never keeps
        // the previous item's state.
        if (ConstantProvider.scIdMap.containsKey(adapterFetchDataSubCategory.getscId())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setVisibility(View.VISIBLE);

        return row;
    }

    /**
     * Caches a row's name and checkbox views between binds.
     */
    public class ViewHolder {

        private final TextView name;

        private final CheckBox checkBox;

        ViewHolder(TextView name, CheckBox checkBox) {


            this.name = name;
            this.checkBox = checkBox;
        }


        CheckBox getCheckBox() {

            return checkBox;
        }

        TextView getName() {
            return name;
        }

    }

}
