/*
 * Immutable holder of one circle's name, description, gid, uid and code, all set once by the
 * constructor; only the name and gid can be read back.
 */
package DataTypes;

/**
 * One groupTable row, as listed in the circle chooser.
 */
public class FetchCircle {

    private final String groupName;
    private final String groupDesc;
    private final String groupGid;
    private final String groupUid;
    private final String groupCode;

    /**
     * All five arguments are Strings taken in this order, so two swapped values still compile.
     */
    public FetchCircle(String groupName, String groupDesc, String groupGid, String groupUid, String groupCode) {
        this.groupName = groupName;
        this.groupDesc = groupDesc;
        this.groupGid = groupGid;
        this.groupUid = groupUid;
        this.groupCode = groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupGid() {
        return groupGid;
    }
}
