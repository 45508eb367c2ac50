/*
 * Shows business addresses grouped under headers in an Android expandable list, keeping a live and
 * a saved copy of its data like the category adapter, but with no text matching. The constructor
 * keeps the caller's list and map as the live data the getters read, and copies each for
 * restoring. Each getter finds a group by index in headerBigger and its rows through childBigger,
 * so the two must agree.
 */
package adapters;

import DataTypes.FetchDataAddress;
import DataTypes.FetchHeader;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExpandableShowBusinessAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<FetchHeader> header; // header titles
    /**
     * The caller's own list, read by every getter; filter clears it, so the caller's list changes
     * too.
     */
    private final List<FetchHeader> headerBigger; // header titles
    // child data in format of header title, child title
    private HashMap<FetchHeader, List<FetchDataAddress>> child;
    /**
     * The caller's map; every group in headerBigger needs a key here, or the lookups in getChild
     * and getChildrenCount get null.
     */
    private HashMap<FetchHeader, List<FetchDataAddress>> childBigger;

    public ExpandableShowBusinessAdapter(Context context, List<FetchHeader> listDataHeader,
                                         HashMap<FetchHeader, List<FetchDataAddress>> listChildData) {
        this._context = context;
        this.headerBigger = listDataHeader;
        this.header = new ArrayList<>();
        this.header.addAll(listDataHeader);
        this.childBigger = listChildData;
        this.child = new HashMap<>();
        // The saved list and map let an empty filter text bring back the full data after a call
        // that cleared it.
        this.child.putAll(listChildData);
    }

    // Only an empty text restores the data; any other text leaves the list empty
    public void filter(String text) {
        // Text is lowercased before the length check, though only its emptiness is used below.
        text = text.toLowerCase(Locale.getDefault());
        headerBigger.clear();
        childBigger.clear();
        if (text.length() == 0) {
            headerBigger.addAll(header);
            childBigger.putAll(child);
        }
        // Redraws the list so it shows either the full data or nothing.
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.childBigger.get(this.headerBigger.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which change when filter empties the list; hasStableIds returns false
        // to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final FetchDataAddress childText = (FetchDataAddress) getChild(groupPosition, childPosition);

        // A recycled row is reused as is, so the text and checkbox state are set again on each
        // call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_categry, parent,
                    false);
        }

        TextView child_name = (TextView) convertView.findViewById(R.id.name);
        CheckBox name = (CheckBox) convertView.findViewById(R.id.check_box);

        child_name.setText(childText.getBussAdd());
        // The shared row layout has a checkbox, which is hidden here because address rows are not
        // ticked.
        name.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same lookup as getChild, so the count matches the rows getChild can return.
        return this.childBigger.get(this.headerBigger.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.headerBigger.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headerBigger.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        FetchHeader headerTitle = (FetchHeader) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.header, parent, false);
        }

        TextView headerr = (TextView) convertView
                .findViewById(R.id.header);
        ImageView arror = (ImageView) convertView.findViewById(R.id.arror);

        headerr.setText(headerTitle.getName());

        if (isExpanded) {
            headerr.setTypeface(null, Typeface.BOLD);
            // Bold text and a -90 degree arrow mark an open group; closed groups get normal text
            // and a 90 degree arrow.
            arror.setRotation(-90);
        } else {
            headerr.setTypeface(null, Typeface.NORMAL);
            arror.setRotation(90);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
