/*
 * Mutable record of a group: an id, a name, a description, a time, and two lists of FetchMember
 * for members and admins. Instances come from the no-argument constructor and are filled through
 * setters.
 */
package DataTypes;

import java.util.ArrayList;
import java.util.List;

public class FetchGroupData {

    private String gid;
    private String groupName;
    private String groupDesc;
    private long time;
    /**
     * Both lists start empty, so the getters return a non-null list until a setter replaces it.
     * setMemberList and setAdminList store the caller's list itself, so the caller's later changes
     * show here, and passing null makes the getter return null.
     */
    private List<FetchMember> memberList = new ArrayList<>();
    private List<FetchMember> adminList = new ArrayList<>();

    public List<FetchMember> getAdminList() {
        return adminList;
    }

    public String getGid() {
        return gid;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<FetchMember> getMemberList() {
        return memberList;
    }

    public long getTime() {
        return time;
    }

    public void setAdminList(List<FetchMember> adminList) {
        this.adminList = adminList;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMemberList(List<FetchMember> memberList) {
        this.memberList = memberList;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
