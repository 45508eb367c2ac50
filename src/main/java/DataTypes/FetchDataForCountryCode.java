/*
 * Holds one country entry as three strings (a code, a short name and a full country name) and
 * supplies a shared comparator that orders entries by country name regardless of letter case.
 */
package DataTypes;

import java.util.Comparator;

public class FetchDataForCountryCode {
    /**
     * Compares the upper-cased country names in the default locale, so "india" and "India" compare
     * equal and "Chad" sorts before "china". A null country name on either side throws
     * NullPointerException.
     */
    public static final Comparator<DataTypes.FetchDataForCountryCode> contactNameComparator = new Comparator<DataTypes.FetchDataForCountryCode>() {
        @Override
        public int compare(final DataTypes.FetchDataForCountryCode s1, final DataTypes.FetchDataForCountryCode s2) {
            return s1.getcountryname().toUpperCase().compareTo(s2.getcountryname().toUpperCase());
        }
    };
    /**
     * The empty-string defaults never show on a constructed object, because the only constructor
     * overwrites all three fields, storing null if null is passed.
     */
    private String code = "";
    private String shortname = "";
    private String countryname = "";

    public FetchDataForCountryCode(String code, String shortname, String countryname) {
        this.code = code;
        this.shortname = shortname;
        this.countryname = countryname;
    }

    public String getcode() {
        return code;
    }

    public String getcountryname() {
        return countryname;
    }

    public String getshortname() {
        return shortname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setcountryname(String countryname) {
        this.countryname = countryname;
    }

    public void setshortname(String shortname) {
        this.shortname = shortname;
    }
}
