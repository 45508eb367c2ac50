package enums;

/**
 * Background colours of the lettered contact avatars. toString() gives the colour as bare hex,
 * with no "#", which is how contactcolor is stored.
 */
public enum ContactColor {
    CYAN("5fbed5"),
    GREEN("9ccc65"),
    RED("ef5350"),
    PURPLE("ab47bc"),
    INDIGO("5c6bc0"),
    ORANGE("ffa726"),
    TEAL("26a69a"),
    BROWN("8d6e63");

    private final String hex;

    ContactColor(String hex) {
        this.hex = hex;
    }

    @Override
    public String toString() {
        return hex;
    }
}
