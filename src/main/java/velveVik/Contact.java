package velveVik;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the device's address book: its CONTACT_ID, its name and its numbers, with
 * phoneTypes[i] the type of phoneNums[i].
 */
public class Contact {

    private final int id;
    private final String displayName;
    public final List<String> phoneNums = new ArrayList<>();
    public final List<String> phoneTypes = new ArrayList<>();

    public Contact(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
