package velveVik;

import DataTypes.BlockData;
import DataTypes.FetchUserData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory copy of the contact tables, shared by every screen and service. ContactLoader fills
 * it from the database; worker threads update it too, so every map is a ConcurrentHashMap and
 * takes no null key or value.
 */
public class ContactsLoaderDB {

    // user_phone.phone_id as text -> phone
    public static final Map<String, Phone> phoneMap = new ConcurrentHashMap<>();
    // user_details.id -> local contact
    public static final Map<Integer, UserDetails> userDetailsMap = new ConcurrentHashMap<>();
    // server uid -> avatar
    public static final Map<String, Photo> imageMap = new ConcurrentHashMap<>();
    // phone number -> blockTable row
    public static final Map<String, BlockData> blockMap = new ConcurrentHashMap<>();
    // server uid -> user_phone.phone_id
    public static final Map<String, UidDataClass> uidMap = new ConcurrentHashMap<>();
    // server uid -> user_table row
    public static final Map<String, FetchUserData> userDataMap = new ConcurrentHashMap<>();
    // phone number -> phone
    public static final Map<String, Phone> mapByPhone = new ConcurrentHashMap<>();
}
