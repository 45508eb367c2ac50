package DataTypes;

/**
 * One row of the city table; stateId is the state it belongs to.
 */
public class City {

    private long id;
    private String name;
    private long stateId;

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

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }
}
