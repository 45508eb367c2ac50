/*
 * Feeds an Android expandable list with categories as groups and their subcategories as rows, and
 * narrows them by a search text. The constructor keeps the caller's list and map as the live data
 * the list reads, and saves a copy of each as the full set. filter clears the live pair, refills
 * it from that saved copy, then tells the list to redraw. Every getter finds a group by index in
 * the live list and its rows through the live map, so the two must stay in step. Rows highlight
 * the shared search text from ConstantProvider and tick the checkbox for ids held in
 * ConstantProvider.scIdMap.
 */
package adapters;

import DataTypes.FetchDataCategory;
import DataTypes.FetchDataSubCategory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import utils.ConstantProvider;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Copy taken at construction; filter reads it as the full set when restoring or matching, and
     * never changes it.
     */
    private List<FetchDataCategory> header; // header titles
    /**
     * The caller's own list, read by every getter; filter clears and refills it, so the caller
     * sees those changes too.
     */
    private final List<FetchDataCategory> headerBigger; // header titles
    // child data in format of header title, child title
    private HashMap<FetchDataCategory, List<FetchDataSubCategory>> child;
    /**
     * The caller's map, live like headerBigger; it must hold a key for every group in
     * headerBigger, or getChild and getChildrenCount get null from the lookup.
     */
    private HashMap<FetchDataCategory, List<FetchDataSubCategory>> childBigger;

    public ExpandableListAdapter(Context context, List<FetchDataCategory> listDataHeader,
                                 HashMap<FetchDataCategory, List<FetchDataSubCategory>> listChildData) {
        this._context = context;
        this.headerBigger = listDataHeader;
        this.header = new ArrayList<>();
        this.header.addAll(listDataHeader);
        this.childBigger = listChildData;
        this.child = new HashMap<>();
        // Only the map is copied, so the row lists inside child are the same objects the caller
        // passed; filter builds new lists for matches and leaves these ones unchanged.
        this.child.putAll(listChildData);
    }

    // Rebuilds the shown groups from the subcategories whose name contains the text
    public void filter(String text) {
        text = text.toLowerCase(Locale.getDefault());
        // Clearing first rebuilds the shown groups from nothing on each call, so matches from an
        // earlier search never linger.
        headerBigger.clear();
        childBigger.clear();
        if (text.length() == 0) {
            headerBigger.addAll(header);
            childBigger.putAll(child);
        } else {
            Set<Map.Entry<FetchDataCategory,List<FetchDataSubCategory>>> setC = this.child.entrySet();
            Iterator<Map.Entry<FetchDataCategory,List<FetchDataSubCategory>>> itC = setC.iterator();
            Map.Entry<FetchDataCategory,List<FetchDataSubCategory>> mentryC;
            FetchDataSubCategory subCategory;
            while (itC.hasNext()) {
                mentryC = itC.next();
                // For text "caf", a row named "Cafe" becomes "cafe" and matches, while "Bakery"
                // does not.
                for (int pos = 0; pos < mentryC.getValue().size(); pos++) {
                    subCategory = mentryC.getValue().get(pos);
                    if (subCategory.getscName().toLowerCase(Locale.getDefault()).contains(text)) {
                        // A group is added to headerBigger only on its first match, so each shown
                        // group appears once, and groups with no match drop out. Groups follow the
                        // map's iteration order, not the original order.
                        if (childBigger.containsKey(mentryC.getKey())) {
                            childBigger.get(mentryC.getKey()).add(subCategory);
                        } else {
                            List<FetchDataSubCategory> lSubCategory = new ArrayList<>();
                            lSubCategory.add(subCategory);
                            childBigger.put(mentryC.getKey(), lSubCategory);
                            headerBigger.add(mentryC.getKey());
                        }
                    }
                }
            }
        }
        // Without this, the list keeps drawing the old counts against the changed data.
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.childBigger.get(this.headerBigger.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which change after filtering; hasStableIds returns false to
        // match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final FetchDataSubCategory childText = (FetchDataSubCategory) getChild(groupPosition, childPosition);

        // Only a missing view is inflated; recycled rows keep their old contents, so every field
        // below is set on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_categry, parent,
                    false);
        }

        TextView child_name = (TextView) convertView.findViewById(R.id.name);
        final CheckBox name = (CheckBox) convertView.findViewById(R.id.check_box);
        if (ConstantProvider.mExpandText != null && !ConstantProvider.mExpandText.isEmpty()) {
            String txt = childText.getscName();
            String source = childText.getscName().toLowerCase(Locale.US);
            // For the name "Coffee Shop" and the search text "shop", startPos is 7 and endPos is
            // 11, so the span covers "Shop".
            int startPos = source.indexOf(ConstantProvider.mExpandText.toLowerCase(Locale.US));
            int endPos = startPos + ConstantProvider.mExpandText.length();

            if (startPos != -1) {
                Spannable spanText = new SpannableString(txt); // original string, as `source` is lowercase
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#039be5")});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.NORMAL, -1, blueColor, null);
                spanText.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                child_name.setText(spanText);
            }else {
                child_name.setText(childText.getscName());
            }
        }else {
            child_name.setText(childText.getscName());
        }

        // Both states are set because a recycled row may still carry the tick from another
        // subcategory.
        if ( ConstantProvider.scIdMap.containsKey(childText.getscId())) {
            name.setChecked(true);
        } else {
            name.setChecked(false);
        }
        name.setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same group-then-map lookup as getChild, so the count matches the rows getChild
        // can return.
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
        FetchDataCategory headerTitle = (FetchDataCategory) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.header, parent, false);
        }

        TextView headerr = (TextView) convertView
                .findViewById(R.id.header);
        ImageView arror = (ImageView) convertView.findViewById(R.id.arror);

        headerr.setText(headerTitle.getcName());

        if (isExpanded) {
            headerr.setTypeface(null, Typeface.BOLD);
            // The arrow turns to -90 degrees when the group is open and 90 when it is closed, with
            // bold text marking the open group.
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
