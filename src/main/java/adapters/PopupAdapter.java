/*
 * Shows string choices in the platform's select_dialog_item layout and adds an icon to the right
 * of each text. An item is greyed and disabled when its matching tempBool entry is the string
 * "true". The items, images and tempBool arrays are matched by position, so the images and
 * tempBool arrays need at least as many entries as there are items; otherwise getView throws
 * IndexOutOfBoundsException.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class PopupAdapter extends ArrayAdapter<String> {
    private final List<Integer> images;
    private final List<String> tempBool;


    public PopupAdapter(Context context, String[] items, Integer[] images, String[] tempBool) {
        super(context, android.R.layout.select_dialog_item, items);
        // Arrays.asList wraps the given arrays without copying them, so later writes to those
        // arrays show up here.
        this.images = Arrays.asList(images);
        this.tempBool = Arrays.asList(tempBool);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        //Use super class to create the View
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v.findViewById(android.R.id.text1);

        // Only the exact string "true" disables a row; "True" or any other value leaves it enabled
        // and black. A null entry throws NullPointerException.
        if (tempBool.get(position).equals("true")) {
            tv.setTextColor(Color.GRAY);
            v.setEnabled(false);
            v.requestFocus();
            v.setClickable(true);
        } else {
            tv.setTextColor(Color.BLACK);
            v.requestFocus();
            v.setEnabled(true);
            v.setClickable(false);
        }

        //Put the image on the TextView
        tv.setTextSize(18);
        // The arguments are in left, top, right, bottom order, so the image resource goes on the
        // right and zero leaves the other sides empty.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, images.get(position), 0);
        //Padding between image and text, given in dp
        int dp3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getContext().getResources().getDisplayMetrics());
        tv.setCompoundDrawablePadding(dp3);

        return v;
    }
}
