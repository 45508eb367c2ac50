/*
 * Static helpers that show confirmation dialogs and open a prefilled contact-insert screen. Both
 * dialog builders store the created dialog in the shared UtilsFunctions.currentDialog. Their
 * button handlers dismiss whatever that field holds at click time, so a dialog shown later
 * replaces the one a handler closes. Blocking updates the in-memory ContactsLoaderDB.blockMap and
 * the database together. The delete-all button removes stored call logs for a phone id.
 */
package utils;

import DataTypes.BlockData;
import DataTypes.FetchLog;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.pelderen.familylocator.R;

import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.util.ArrayList;

public class PopupMenu {

	public static void popupBlock(final Context con, String txt,
			final String phone, final DBHelper db) {

		// A null context shows nothing; exceptions while building or showing the dialog are
		// printed rather than thrown.
		if (con == null)
			return;

		try {

			AlertDialog.Builder dialog = new AlertDialog.Builder(con,
					R.style.MyAppDialog);
			dialog.setMessage(txt);
			dialog.setCancelable(true);

			dialog.setPositiveButton(con.getString(R.string.btnBlock),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							

							UtilsFunctions.currentDialog.dismiss();

							// The map is keyed by the phone string exactly as passed. A new entry
							// is created with block 1, or an existing entry is switched to 1 in
							// place, matching the database row written next.
							if (!ContactsLoaderDB.blockMap.containsKey(phone)) {
								BlockData block = new BlockData();
								block.setPhone(phone);
								block.setBlock(1);
								ContactsLoaderDB.blockMap.put(phone, block);
							} else {
								ContactsLoaderDB.blockMap.get(phone).setBlock(1);
							}

							// The database write runs on every confirm, whether or not the number
							// was already in the map.
							db.insertAndUpdateBlock(phone, 1);
							Toast.makeText(con,
									con.getString(R.string.blockSucc),
									Toast.LENGTH_SHORT).show();

						}
					});

			dialog.setNegativeButton(con.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							UtilsFunctions.currentDialog.dismiss();

						}
					});

			UtilsFunctions.currentDialog = dialog.create();
			UtilsFunctions.currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void popupClearCall(final Context con, String txt, String type,final DBHelper db,final FetchLog data) {

		if (con == null)
			return;

		try {

			AlertDialog.Builder dialog = new AlertDialog.Builder(con,
					R.style.MyAppDialog);
			dialog.setMessage(txt);
			dialog.setCancelable(true);

			dialog.setPositiveButton("Clear this call",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							UtilsFunctions.currentDialog.dismiss();


						}
					});
			dialog.setNeutralButton(con.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							UtilsFunctions.currentDialog.dismiss();

						}
					});

			dialog.setNegativeButton("Delete all calls",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							UtilsFunctions.currentDialog.dismiss();
							// The phone id is parsed at click time, outside the surrounding try,
							// so a non-numeric id throws from the click handler instead of being
							// printed.
							db.deleteLogsByPhoneId(Integer.parseInt(data.getlPhnId()));

						}
					});


			UtilsFunctions.currentDialog = dialog.create();
			UtilsFunctions.currentDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	public static void callIntentShare(ArrayList<String> keylist,String title,Context con) {

		try {
			// ACTION_INSERT with the contacts content type opens a contact editor prefilled from
			// the extras set below.
			Intent intentShare = new Intent(Intent.ACTION_INSERT);
			intentShare.setType(ContactsContract.Contacts.CONTENT_TYPE);
			ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();

			ContentValues row = null;

			for (int i = 0; i < keylist.size(); i++) {
				
				// Any entry containing "@" anywhere becomes an email row; every other entry
				// becomes a phone number row.
				if(keylist.get(i).contains("@")){
					// EMAIL INFORMATION
					row = new ContentValues();
					row.put(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
					row.put(ContactsContract.CommonDataKinds.Email.TYPE, 2);
					row.put(ContactsContract.CommonDataKinds.Email.DATA,keylist.get(i));
				}else{
					// Phone INFORMATION
					row = new ContentValues();
					row.put(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
					row.put(ContactsContract.CommonDataKinds.Phone.TYPE, 3);
					row.put(ContactsContract.CommonDataKinds.Phone.NUMBER,keylist.get(i));
				}
				
				contactData.add(row);

			}
			
			// The title becomes the contact name, and the rows go in as the Insert.DATA list in
			// keylist order.
			intentShare.putExtra(ContactsContract.Intents.Insert.NAME, title);
			intentShare.putParcelableArrayListExtra(
					ContactsContract.Intents.Insert.DATA, contactData);

			con.startActivity(intentShare);
		} catch (ActivityNotFoundException r) {
			r.printStackTrace();
		}

	}


}
