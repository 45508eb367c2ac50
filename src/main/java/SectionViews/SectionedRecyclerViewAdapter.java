/*
 * Maps flat adapter positions to sections by walking them in order and adding up each one's row
 * count, header included when shown. sectionIndex finds the section for a position, sectionStart
 * gives that section's first position, and isHeader tells whether a position is that first row of
 * a section that shows a header. The view type packs the section index with a header or item bit,
 * and onCreateViewHolder unpacks it to pick the layout and holder.
 */
package SectionViews;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter that lays its sections out one after another, each as its header row
 * (when shown) followed by its item rows.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Order here is display order, and view types are built from these indexes.
     */
    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    /**
     * Returns the section that holds the row at this adapter position.
     *
     * @throws IndexOutOfBoundsException if no section holds it
     */
    public Section getSectionForPosition(int position) {
        return sections.get(sectionIndex(position));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    // Two view types per section: 2 * index for its header, 2 * index + 1 for its items.
    @Override
    public int getItemViewType(int position) {
        int index = sectionIndex(position);
        // Example: section A with a header and 3 items takes rows 0-3, and section B with no
        // header and 2 items takes rows 4-5; position 0 gives type 0, and position 5 gives type 3.
        return 2 * index + (isHeader(index, position) ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(header ? section.headerResourceId : section.itemResourceId, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int index = sectionIndex(position);
        Section section = sections.get(index);
        if (isHeader(index, position)) {
            section.onBindHeaderViewHolder(holder);
        } else {
            // For position 5 above: 5 - 4 - 0 = 1, B's second item; for position 2: 2 - 0 - 1 = 1,
            // A's second item.
            int offset = position - sectionStart(index) - (section.hasHeader() ? 1 : 0);
            section.onBindItemViewHolder(holder, offset);
        }
    }

    /**
     * An empty section adds nothing to start, so it is never returned.
     */
    private int sectionIndex(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            start += sections.get(i).getSectionItemsTotal();
            if (position < start) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("No section at position " + position);
    }

    private int sectionStart(int index) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += sections.get(i).getSectionItemsTotal();
        }
        return start;
    }

    private boolean isHeader(int index, int position) {
        return sections.get(index).hasHeader() && position == sectionStart(index);
    }
}
