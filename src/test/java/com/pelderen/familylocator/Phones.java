package com.pelderen.familylocator;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import utils.ApplicationLoader;

/**
 * Other phones on the backend stand-in, and the codes the sign-in stand-ins "send" (they print
 * them to System.out, which is read here as the user reads the SMS).
 */
public final class Phones {
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build();
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static int phones;

    static {
        final PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (OUT) {
                    OUT.write(b);
                }
            }
        }, true));
    }

    private Phones() {
    }

    /** Makes the code printing visible to sentCode; call before the code is sent. */
    static void listen() {
    }

    /** The last code sent to the number ("+919876543210"), by the backend's SMS or a sign-in stand-in. */
    static String sentCode(String phone) {
        String text;
        synchronized (OUT) {
            text = OUT.toString();
        }
        Matcher m = Pattern.compile("(?:OTP for|code for) " + Pattern.quote(phone) + "(?::| is) (\\d{6})").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** How many codes were sent to the number so far. */
    static int codesSent(String phone) {
        String text;
        synchronized (OUT) {
            text = OUT.toString();
        }
        return text.split("(?:OTP for|code for) " + Pattern.quote(phone) + "(?::| is) ", -1).length - 1;
    }

    /** A user signed in on another phone by a new number, as {uid, appId}. */
    static String[] signIn() throws Exception {
        return signIn("+9170000" + String.format("%05d", ++phones));
    }

    /** The user of this number ("+919876543210") signed in on another phone, as {uid, appId}. */
    public static String[] signIn(String phone) throws Exception {
        JSONObject user = new JSONObject(call("GET", "verify/sdk/phone?a=" + phone.replace("+", "%2B") + "&b=%2B91&token=t", null, null));
        return new String[]{user.getString("uid"), user.getString("appId")};
    }

    /** This phone's user, signed in with a profile named firstName: the prefs sign-in and the profile screen leave. */
    static String[] signedInHere(String firstName) throws Exception {
        String[] me = signIn();
        call("POST", "user/update", me, new JSONObject().put("firstName", firstName));
        ApplicationLoader.editSharedString("uid", me[0]);
        ApplicationLoader.editSharedString("appId", me[1]);
        ApplicationLoader.editSharedString("token", "push-token");
        ApplicationLoader.editSharedString("user_firstName", firstName);
        ApplicationLoader.editSharedString("profileVerified", "profileverified");
        ApplicationLoader.editSharedBoolen("user_data_successfully_inserted", true);
        return me;
    }

    /** A request as the given user's phone sends it; the body of a 200. */
    public static String call(String method, String path, String[] user, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(ApplicationLoader.getLink() + path)
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (user != null) {
            request.addHeader("uid", user[0]).addHeader("appId", user[1]);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String text = response.body().string();
            if (response.code() != 200) {
                throw new IllegalStateException(method + " " + path + " -> " + response.code() + " " + text);
            }
            return text;
        }
    }
}
