/*
 * Checks that importing the phone book through ContactLoader fills the static ContactsLoaderDB
 * caches: userDetailsMap keyed by user, and phoneMap and mapByPhone keyed by number, with numbers
 * normalised against the "countryCode" pref. It also checks that a later import renames a contact,
 * that a caller first seen in the call log takes a contact's name once one is saved, and that
 * loadFrmDB rebuilds both caches to the database's row counts. Each test sets the country code
 * before any load, because the expected "+91..." keys depend on it. Names are read back through
 * nameOf.
 */
package com.pelderen.familylocator;

import android.provider.CallLog;

import org.junit.Test;

import database.DBHelper;
import utils.ApplicationLoader;
import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ContactLoaderTest extends AppTest {

    @Test
    public void thePhoneBookIsImportedWithNormalisedNumbersAndRenamedOnTheNextImport() {
        ApplicationLoader.editSharedString("countryCode", "+91");
        // Two rows share contact id 7, so three rows are expected to fold into two users. The
        // expected keys below show that the leading 0, the spaces, the dash, the brackets and the
        // ^ are all dropped, and that +91 is added where it is missing.
        Device.install().contact(7, "Asha", "098450 12345").contact(7, "Asha", "+91 98450-12346").contact(8, "Dev", "(080) 4123^4567");

        ContactLoader.loadFromPhone(app());

        DBHelper db = DBHelper.getInstance(app());
        assertEquals(2, ContactsLoaderDB.userDetailsMap.size());
        assertEquals("Asha", nameOf("+919845012345"));
        assertEquals("Asha", nameOf("+919845012346"));
        assertEquals("Dev", nameOf("+918041234567"));
        // phoneMap is expected to hold one entry per stored phone row, so its size must match the
        // table count.
        assertEquals(db.getUserPhoneCount(), ContactsLoaderDB.phoneMap.size());

        // The new Device replaces the providers with only the renamed row. The user count stays at
        // 2 (Asha Rao and Dev), so the import must update id 7 rather than add a user.
        Device.install().contact(7, "Asha Rao", "098450 12345");
        ContactLoader.loadFromPhone(app());
        assertEquals(2, ContactsLoaderDB.userDetailsMap.size());
        assertEquals("Asha Rao", nameOf("+919845012345"));
    }

    @Test
    public void anUnknownCallersNumberSavedAsAContactTakesItsName() {
        ApplicationLoader.editSharedString("countryCode", "+91");
        Device device = Device.install().call("9845012345", CallLog.Calls.INCOMING_TYPE, 5);
        ContactLoader.loadLogs(app());
        // The unknown caller is still cached, with an empty display name, so nameOf finds it
        // rather than failing.
        assertEquals("", nameOf("+919845012345"));

        // This is the same Device the call came from, so the contact is added to the providers
        // already installed.
        device.contact(7, "Asha", "9845012345");
        ContactLoader.loadFromPhone(app());
        assertEquals("Asha", nameOf("+919845012345"));
    }

    @Test
    public void numbersWithLettersOrStrayMarksAreNotNumbers() {
        ApplicationLoader.editSharedString("countryCode", "+91");
        assertNull(ApplicationLoader.validationcode("98450 CALL ME"));
        assertNull(ApplicationLoader.validationcode("98450#123"));
        // A leading 00 is read as an international prefix, so +44 replaces the +91 pref here.
        assertEquals("+4420123456", ApplicationLoader.validationcode("0044 20 123456"));
    }

    @Test
    public void theCacheHoldsEveryRowSoTheCountsMatch() {
        DBHelper db = DBHelper.getInstance(app());
        ApplicationLoader.editSharedString("countryCode", "+91");
        Device.install().contact(1, "Ravi", "9845011111").contact(2, "Mina", "9845022222");
        ContactLoader.loadFromPhone(app());
        // Emptying the static caches makes loadFrmDB refill them only from the rows that
        // loadFromPhone wrote.
        ContactsLoaderDB.phoneMap.clear();
        ContactsLoaderDB.userDetailsMap.clear();

        ContactLoader.loadFrmDB(app());

        assertEquals(db.getUserDetailsCount(), ContactsLoaderDB.userDetailsMap.size());
        assertEquals(db.getUserPhoneCount(), ContactsLoaderDB.phoneMap.size());
        assertEquals("Mina", ContactsLoaderDB.userDetailsMap.get(ContactsLoaderDB.mapByPhone.get("+919845022222").getUserId()).getDisplayName());
    }

    /**
     * A number missing from mapByPhone makes this throw a NullPointerException rather than return
     * null.
     */
    private static String nameOf(String number) {
        Phone phone = ContactsLoaderDB.mapByPhone.get(number);
        return ContactsLoaderDB.userDetailsMap.get(phone.getUserId()).getDisplayName();
    }
}
