package velveVik;

/**
 * The user_phone.phone_id that a server uid belongs to.
 */
public class UidDataClass {

    private int phoneId;

    public int getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(int phoneId) {
        this.phoneId = phoneId;
    }
}
