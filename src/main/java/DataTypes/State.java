package DataTypes;

/**
 * One row of the state table; countryId is the country it belongs to.
 */
public class State {

    private long id;
    private String name;
    private long countryId;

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

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }
}
