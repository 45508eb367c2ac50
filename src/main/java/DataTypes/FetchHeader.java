package DataTypes;

/**
 * A group header of the business list: the business's local id and name. Used as a map key by
 * identity.
 */
public class FetchHeader {

    private final int id;
    private final String name;

    public FetchHeader(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
