/*
 * Shows each FetchDataCategory as one text row holding its name, and reuses recycled rows through
 * a tagged ViewHolder. The constructor passes the list to ArrayAdapter and also copies its entries
 * into menuItems, which getView reads by position.
 */
package adapters;

import DataTypes.FetchDataCategory;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.ArrayList;

public class CustomAdapterCategory extends ArrayAdapter<FetchDataCategory> {

    /**
     * Filled once in the constructor; later additions or removals in the caller's list do not
     * reach this copy.
     */
    private final ArrayList<FetchDataCategory> menuItems = new ArrayList<>();
    private final Context context;

    public CustomAdapterCategory(Context context, int textViewResourceId, ArrayList<FetchDataCategory> arrayListBigger) {
        super(context, textViewResourceId, arrayListBigger);
        menuItems.addAll(arrayListBigger);
        this.context = context;
    }

    @NonNull
    @TargetApi(9)
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its name view looked up once, then stored as the view's tag
        // for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_categry, parent, false);

            holder = new ViewHolder();
            holder.categoryName = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);

        }
        else
            holder = (ViewHolder) convertView.getTag();
        // The name view carries its category object as a tag, so the category can be read back
        // from the view.
        holder.categoryName.setTag(menuItems.get(position));

        ViewHolder holder1 = (ViewHolder) convertView.getTag();

        String text = menuItems.get(position).getcName();

        holder1.categoryName.setText(text);
        return convertView;

    }


    private class ViewHolder {
        TextView categoryName = null;

    }


}
