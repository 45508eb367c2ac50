package SectionViews;

/**
 * A section whose rows are always its loaded items.
 */
public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters parameters) {
        super(parameters);
    }
}
