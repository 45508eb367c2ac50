/*
 * Shows a rate-the-app dialog with three buttons, each of which sets the "allDismiss" flag through
 * ApplicationLoader's shared values. The dialog is not cancelable, so only these buttons close it.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

public class RateUsClass {
	@SuppressLint("NewApi")
	public static void showRateDialog(final Context con, String title) {

		if (con != null) {

			try {

				final Dialog dialog = new Dialog(con, R.style.MyAppDialog);
				dialog.setTitle(title);
				dialog.setCancelable(false);

				LinearLayout alertView = (LinearLayout) LayoutInflater.from(con)
						.inflate(R.layout.rateus_layout, null);

				((TextView) alertView.findViewById(android.support.design.R.id.message)).setText(title);

				Button btnRate = (Button) alertView.findViewById(R.id.rate);
				btnRate.setText(con.getString(R.string.rateUs));
				btnRate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						try {

							// The flag is stored before the store link is opened. If no app can
							// handle the market URI, that failure is swallowed and the dialog
							// stays open, because dismiss comes after startActivity.
							ApplicationLoader.editSharedBoolen("allDismiss", true);
							final String appPackageName = con.getPackageName();
							// The store link targets this app's own package name.
							String url = "market://details?id=" + appPackageName;
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							con.startActivity(i);
							dialog.dismiss();

						} catch (Exception r) {
						}
					}
				});

				Button btnRateLater = (Button) alertView
						.findViewById(R.id.rateLater);
				btnRateLater.setText(con.getString(R.string.rate_later));
				btnRateLater.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						try {
							dialog.dismiss();
						} catch (Exception r) {
						}

						ApplicationLoader.editSharedBoolen("allDismiss", true);
						// Only "rate later" also records the current time in milliseconds under
						// "ratepopuptime".
						ApplicationLoader.editSharedLong("ratepopuptime", System.currentTimeMillis());

					}
				});

				Button cancel = (Button) alertView.findViewById(R.id.cancel);
				cancel.setText(con.getString(R.string.rate_cancel));
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						try {
							dialog.dismiss();
						} catch (Exception r) {
						}

						// Cancel sets the same flag as the other buttons but stores no time.
						ApplicationLoader.editSharedBoolen("allDismiss", true);
					}
				});

				dialog.setContentView(alertView);
				dialog.show();
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
