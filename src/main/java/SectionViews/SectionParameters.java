/*
 * Built through its Builder: the item layout is required by the Builder's constructor, the header
 * layout stays null unless headerResourceId is called, and build() copies both into the fields
 * that Section reads.
 */
package SectionViews;

import android.support.annotation.LayoutRes;

/**
 * The layouts of a section: one for its items and, optionally, one for its header.
 */
public class SectionParameters {

    final int itemResourceId;
    /**
     * Integer rather than int so that null can mean no header; Section derives hasHeader from it.
     */
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static class Builder {

        private final int itemResourceId;
        private Integer headerResourceId;

        public Builder(@LayoutRes int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(@LayoutRes int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
