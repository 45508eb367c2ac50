package velveVik;

import java.util.ArrayList;
import java.util.List;

/**
 * One user_details row: a local contact, its colour (hex with no "#") and the phone ids (keys of
 * ContactsLoaderDB.phoneMap) of its numbers. isDeleted is 1 when none of its numbers is still in
 * the device's address book.
 */
public class UserDetails {

    public List<String> phones = new ArrayList<>();
    private int id;
    private String displayName = "";
    private String localContactId = "";
    private String colorCode = "";
    private int isDeleted;
    private boolean checked;
    private String firstName = "";
    private String lastName = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLocalContactId() {
        return localContactId;
    }

    public void setLocalContactId(String localContactId) {
        this.localContactId = localContactId;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
