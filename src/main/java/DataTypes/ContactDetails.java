package DataTypes;

public class ContactDetails {

    private final String contactName;
    private final String phoneNum;

    /**
     * The phone number comes first and the name second.
     */
    public ContactDetails(String phoneNum, String contactName) {
        this.phoneNum = phoneNum;
        this.contactName = contactName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
