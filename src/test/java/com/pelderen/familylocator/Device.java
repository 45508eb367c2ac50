package com.pelderen.familylocator;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The phone's own call log and phone book, served as the call-log and contacts providers serve them. */
final class Device extends ContentProvider {
    private final List<Object[]> calls = new ArrayList<>(), contacts = new ArrayList<>();

    /** Installs an empty call log and phone book and lets the app read them. */
    static Device install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        return provide();
    }

    /** Installs an empty call log and phone book, leaving the permissions to the app's own request. */
    static Device provide() {
        Device device = new Device();
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, device);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, device);
        return device;
    }

    Device contact(int id, String name, String number) {
        contacts.add(new Object[]{id, name, number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        return this;
    }

    /** A call of the given CallLog.Calls type, minutesAgo before now. */
    Device call(String number, int type, int minutesAgo) {
        calls.add(new Object[]{number, System.currentTimeMillis() - minutesAgo * 60000L, type, "42", ""});
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean isCalls = CallLog.AUTHORITY.equals(uri.getAuthority());
        MatrixCursor cursor = new MatrixCursor(isCalls
                ? new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION, CallLog.Calls.GEOCODED_LOCATION}
                : new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
        for (Object[] row : isCalls ? calls : contacts) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
