/*
 * Shows a list of strings, each as the label of a radio button in an item_safe row. The count,
 * item and row methods read the caller's list directly. Rows are reused through a ViewHolder
 * stored as each row's tag.
 */
package adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.List;

public class SafeAdapter extends ArrayAdapter<String> {

    private final Context context;
    public List<String> menuItems;
    private final LayoutInflater inflater;

    public SafeAdapter(Context context, List<String> menuItems) {
        // Only the layout goes to the superclass, so the overrides below supply the items from
        // menuItems.
        super(context, R.layout.item_safe);
        inflater = LayoutInflater.from(context);
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public String getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list changes.
        return position;
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        // Clears focus from the host screen before binding; the cast requires the context to be an
        // Activity.
        if (context != null) {
            View focusView = ((Activity) context).getCurrentFocus();
            if (focusView != null)
                focusView.clearFocus();
        }
        final ViewHolder viewHolder;
        String mItem = menuItems.get(position);


        final RadioButton radioButton;
        final TextView name;

        // Fresh rows inflate and look up the radio button and text view once; reused rows take
        // them from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_safe, parent, false);
            radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            name = (TextView) convertView.findViewById(R.id.logName);
            viewHolder = new ViewHolder(radioButton, name);
            convertView.setTag(viewHolder);
        } else {
            // View recycled !
            // no need to inflate
            // no need to findViews by id
            viewHolder = (ViewHolder) convertView.getTag();
            radioButton = viewHolder.getRadioButton();
            name = viewHolder.getName();
        }


        // The string becomes the radio button's own label, set on every bind so a reused row shows
        // the current item.
        radioButton.setText(mItem);
        return convertView;
    }

    /**
     * Holds a row's radio button and text view so that reused rows skip findViewById.
     */
    public class ViewHolder {
        final RadioButton radioButton;
        final TextView name;

        public ViewHolder(RadioButton radioButton, TextView name) {
            this.radioButton = radioButton;
            this.name = name;
        }

        public TextView getName() {
            return name;
        }

        public RadioButton getRadioButton() {
            return radioButton;
        }
    }
}
