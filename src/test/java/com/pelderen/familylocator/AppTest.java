package com.pelderen.familylocator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import velveVik.ContactsLoaderDB;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in once, points the app at it, and gives each test a fresh DB and contact cache. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
            String link = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("app.link", link);
            System.setProperty("google.link", link);
        }
    }

    @Before
    public void freshState() throws Exception {
        Field instance = database.DBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Field f : ContactsLoaderDB.class.getFields()) {
            ((Map<?, ?>) f.get(null)).clear();
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);
    }

    /** Lets background tasks run and the main looper catch up until the condition holds (20 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Signs another phone in through the stand-in's SDK sign-in path; returns its {uid, appId, ...}. */
    protected static JSONObject signIn(String phone) throws Exception {
        return new JSONObject(call("GET", "verify/sdk/phone?a=" + phone.replace("+", "%2B") + "&b=91&token=t", null, null));
    }

    /** Sends a request to the stand-in as user's phone would (user from signIn, or null); returns the body of a 200. */
    protected static String call(String method, String path, JSONObject body, JSONObject user) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/" + path)
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (user != null) {
            request.addHeader("uid", user.getString("uid")).addHeader("appId", user.getString("appId"));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String text = response.body().string();
            if (response.code() != 200) {
                throw new AssertionError(method + " " + path + " -> " + response.code() + " " + text);
            }
            return text;
        }
    }
}
