/*
 * Holds one country's id, name, short name and phone code, each set and read back as given, with
 * no checks.
 */
package DataTypes;

/**
 * One row of the country table.
 */
public class Country {

    private long id;
    private String name;
    private String shortName;
    /**
     * A long, so a dialling code cannot keep leading zeros.
     */
    private long phoneCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public long getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(long phoneCode) {
        this.phoneCode = phoneCode;
    }
}
