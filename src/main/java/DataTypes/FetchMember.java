package DataTypes;

/**
 * A member or admin of a circle: display name and server uid.
 */
public class FetchMember {

    private final String name;
    private final String uid;

    public FetchMember(String name, String uid) {
        this.name = name;
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }
}
