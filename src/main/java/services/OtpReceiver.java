/*
 * Pulls a six-character verification code out of incoming text messages and rebroadcasts it inside
 * this app as an "OTP" intent with an "otpNumber" extra. Two paths feed it: the raw SMS_RECEIVED
 * broadcast, where each message part is parsed and filtered by sender or body text, and the SMS
 * Retriever broadcast, where the text arrives in an extra after a success status. Any exception in
 * either path goes to the app's exception tracker instead of being rethrown.
 */
package services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import utils.ApplicationLoader;

public class OtpReceiver extends BroadcastReceiver {
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction() != null) {
                // compareToIgnoreCase returning 0 accepts the action in any letter case.
                if (intent.getAction().compareToIgnoreCase(SMS_RECEIVED) == 0) {
                    Bundle bundle = intent.getExtras();
                    String msg_from;
                    String msgBody = "";
                    if (bundle != null) {
                        //Retrieve the SMS Messages received
                        Object[] pdus = (Object[]) bundle.get("pdus");

                        // A bundle without a pdus entry becomes an empty array, so the loop runs
                        // zero times.
                        if (pdus == null) {
                            pdus = new Object[0];
                        }

                        for (Object pdu : pdus) {
                            SmsMessage msg;

                            msg = SmsMessage.createFromPdu((byte[]) pdu);
                            //Remove if condition if you dont want to check for sender.
                            msg_from = msg.getDisplayOriginatingAddress();
                            msgBody = msg.getDisplayMessageBody();
                            // otp stays empty when the body is null or empty, so a matching sender
                            // still broadcasts an empty code.
                            String otp = "";
                            if (msgBody != null && !msgBody.isEmpty()) {
                                // The code is the first six characters of the body. A shorter body
                                // is skipped and the remaining PDUs are still handled.
                                if (msgBody.length() < 6) {
                                    continue;
                                }
                                // Example: a body of "482913 is your verification code" gives
                                // "482913"; the later trim only removes spaces at the ends of
                                // those six characters.
                                otp = msgBody.substring(0, 6);
                            }
                            Intent intent1;
                            // The sender tests run in order and the first match wins; all four
                            // branches send the same intent. The last branch accepts any sender
                            // whose body carries the fixed phrase.
                            if (msg_from.compareToIgnoreCase("HP-VINDAP") == 0) {
                                // setPackage limits delivery of the code to receivers inside this
                                // app.
                                intent1 = new Intent("OTP").putExtra("otpNumber", otp.trim()).setPackage(context.getPackageName());
                                context.sendBroadcast(intent1);

                            } else if (msg_from.compareToIgnoreCase("VINDAP") == 0) {
                                intent1 = new Intent("OTP").putExtra("otpNumber", otp.trim()).setPackage(context.getPackageName());
                                context.sendBroadcast(intent1);

                            } else if (msg_from.contains("VINDAP")) {
                                intent1 = new Intent("OTP").putExtra("otpNumber", otp.trim()).setPackage(context.getPackageName());
                                context.sendBroadcast(intent1);

                            } else if (msgBody != null && msgBody.contains("is your verification code")) {
                                intent1 = new Intent("OTP").putExtra("otpNumber", otp.trim()).setPackage(context.getPackageName());
                                context.sendBroadcast(intent1);

                            }


                        }
                    }
                } else if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {


                    Bundle extras = intent.getExtras();
                    if (extras == null)
                        return;

                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    if (status == null)
                        return;

                    // Only SUCCESS produces a broadcast; TIMEOUT and any other status code do
                    // nothing.
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            String otp = "";
                            if (message != null && !message.isEmpty()) {
                                // As on the SMS path, the code is the message's first six
                                // characters, but no sender check is made here.
                                otp = message.substring(0, 6);
                            }
                            Intent intent3;
                            if (otp != null && !otp.isEmpty()) {

                                intent3 = new Intent("OTP").putExtra("otpNumber", otp.trim()).setPackage(context.getPackageName());
                                context.sendBroadcast(intent3);
                            }


                            break;
                        case CommonStatusCodes.TIMEOUT:
                            // Waiting for SMS timed out
                            break;
                    }
                }

            }
        } catch (Exception e) {
            ApplicationLoader.trackException(e);


        }
    }
}
