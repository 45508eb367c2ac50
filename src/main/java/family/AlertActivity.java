/*
 * The screen lets a user turn one alert type on or off for each other member of a group: driving,
 * speed, reminder, emergency or battery, chosen by boolean intent extras read in onCreate.
 * loadData reads the group's members from the local database and fills the list, and tapping a row
 * records that member's new switch state in userInfo. The Done, Set and reminder buttons start
 * SendAlertApi or EditReminderApi, which post a JSON body to the "update/alerts" endpoint on a
 * background thread. On success they write the same changes into the local database and clear
 * userInfo; on failure they discard the changes and reload the list. A reminder's location is
 * passed through the static ConstantProvider latitude, longitude and addressName fields, which
 * onResume reads back after the map screen opened from the where field returns.
 */
package family;

import DataTypes.FetchAlert;
import DataTypes.UserAlertData;

import adapters.AlertAdapter;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelderen.familylocator.MapFragment;
import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Phone;
import velveVik.UidDataClass;
import velveVik.UserDetails;

import database.DBHelper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConcurrentLinkedHashMap;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class AlertActivity extends AppCompatActivity {
    /**
     * Mode flag taken from the "isEmergency" extra. The screen falls back to battery mode when all
     * five mode flags are false.
     */
    private boolean isEmergency;
    private SharedPreferences preferences;
    private ImageView iv_show, iv_time_cross, iv_location_cross;
    private RelativeLayout rl_nodataMember, rl_listview, rl_speedSection, rl_reminderSection;
    private ListView listview;
    private List<FetchAlert> mList;
    private AlertAdapter alertAdapter;
    /**
     * Group id from the "gid" extra. It is read in onCreate before loadData runs, and it keys
     * every database query and request on this screen.
     */
    private String gid = "";
    private TextView txt_invitemember, txt_msg, tv_heading, tv_sub_heading, rl_txt_header,
            tv_setRemindThemWhen, tv_setRemindThemWhere, tv_setReminder, tv_set, tv_done;
    /**
     * Seeded from the current time in onCreate so the pickers open at now, then overwritten by
     * each picker callback.
     */
    private int hour, min, year, month, day;
    /**
     * Uses a 12-hour clock with an AM/PM marker, followed by the abbreviated weekday, month, day
     * and year. The same format is used for picked times and for times loaded in edit mode.
     */
    private final DateFormat formatter = new SimpleDateFormat("hh:mm a E, MMM d yyyy");
    private Calendar calendar;
    /**
     * reminderEdit switches the reminder button from adding a reminder (SendAlertApi) to updating
     * one (EditReminderApi), and makes onCreate preload that reminder's fields.
     */
    private boolean isSpeed, isReminder, isDriving, reminderEdit;
    private EditText et_speed, et_reminder;
    /**
     * Defaults to 0 when the extra is absent. In edit mode it is reread from the reminder row, and
     * after a reminder is added it is replaced by the id in the server response.
     */
    private long reminderId;
    /**
     * Keyed by member uid, so toggling the same member again overwrites the earlier entry. Only
     * members present here are sent and saved, and the map is cleared after every request, whether
     * it succeeds or fails.
     */
    private ConcurrentLinkedHashMap<String, UserAlertData> userInfo = new ConcurrentLinkedHashMap<>();//List of member which given alert
    /**
     * Reminder time in epoch milliseconds, where 0 means no time has been chosen. The click
     * handlers allow a time or a location, but not both.
     */
    private long timeOfReminder;
    //This method get Date of reminder
    private void getDate() {
        // The date dialog opens on the stored year, month and day. Choosing a date chains straight
        // into getTime, so a reminder time is always built from a fresh date and a fresh time
        // together.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {
                try {
                    year = selectedYear;
                    month = selectedMonth;
                    day = selectedDay;
                    getTime();
                } catch (Exception e) {
                }
            }
        }, year, month, day);
        dialog.show();
    }

    //This method get Time of reminder
    private void getTime() {
        // The last argument, true, shows the time picker in 24-hour mode, even though the label is
        // formatted on a 12-hour clock.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMin) {
                        try {
                            hour = selectedHour;
                            min = selectedMin;
                            long currentTime = new DateTime().getMillis();
                            // DatePicker months are 0-based, like Calendar months, so they pass
                            // through unchanged. Seconds are zeroed so the reminder lands on the
                            // minute.
                            calendar.set(year, month, day, hour, min, 0);
                            timeOfReminder = calendar.getTimeInMillis();
                            // For example, if it is 10:30 now and 10:15 is picked for today, the
                            // chosen value is below currentTime. The user gets a toast,
                            // timeOfReminder returns to 0, and the label keeps its previous text.
                            if (timeOfReminder < currentTime) {
                                //alert that you cannot select past data
                                Toast.makeText(AlertActivity.this,
                                        getString(R.string.invalidDateAndTime),
                                        Toast.LENGTH_LONG).show();
                                // Putting the value back to 0 keeps the no-time state, which is
                                // what lets tv_setRemindThemWhere open the map.
                                timeOfReminder = 0;
                            } else {

                                tv_setRemindThemWhen.setText(formatter.format(new Date(timeOfReminder)));
                                iv_time_cross.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {

                        }
                    }
                }, hour, min, true);

        timePickerDialog.show();
    }

    //Loading data in listview
    private void loadData() {
        // The list is rebuilt from scratch on every call, because failed requests also call
        // loadData to discard the local toggles.
        mList = new ArrayList<>();
        Cursor c = mydb.getMemberJoin(gid);
        while (c.moveToNext()) {
            String member_uid = c.getString(c.getColumnIndex("member_uid"));
            // Skips the signed-in user, whose uid is stored in preferences, so users never set
            // alerts on themselves.
            if (member_uid.compareTo(preferences.getString("uid", "")) != 0) {

                int driving = c.getInt(c.getColumnIndex("setting_driving"));
                int battery = c.getInt(c.getColumnIndex("setting_battery"));
                int speed = c.getInt(c.getColumnIndex("setting_speed"));
                int emergency = c.getInt(c.getColumnIndex("setting_emergency"));
                int locationPlaced = 0;
                // When getSettingAvailable returns 0, the row's values are replaced with the
                // defaults: driving and battery on, speed and emergency off. These are the same
                // defaults that insertSetting writes after a successful request.
                int on = mydb.getSettingAvailable(gid, member_uid);
                if (on == 0) {
                    driving = 1;
                    battery = 1;
                    speed = 0;
                    emergency = 0;
                }
                // In speed mode every listed member is put into userInfo up front with their
                // current speed switch. Pressing Set therefore always sends the whole group, even
                // when nothing was toggled.
                if (isSpeed) {
                    UserAlertData userAlertData = new UserAlertData();
                    if (speed == 1)
                        userAlertData.setSwitchValue(true);
                    else userAlertData.setSwitchValue(false);
                    userInfo.put(member_uid, userAlertData);
                }
                // The name is resolved in steps: uid to uidMap, then the phone id to phoneMap,
                // then the phone's user id to userDetailsMap for the display name and color. If
                // that name is empty, the phone's first name is used; if the uid is not in uidMap,
                // userDataMap supplies a user name. If every lookup misses, the name stays empty
                // and the color stays the default.
                String phoneName = "";
                String colorCode = "5fbed5";
                if (ContactsLoaderDB.uidMap.containsKey(member_uid)) {
                    UidDataClass uidDataClass = ContactsLoaderDB.uidMap.get(member_uid);
                    if (ContactsLoaderDB.phoneMap.containsKey(String.valueOf(uidDataClass.getPhoneId()))) {
                        Phone phone = ContactsLoaderDB.phoneMap.get(String.valueOf(uidDataClass.getPhoneId()));
                        if (ContactsLoaderDB.userDetailsMap.containsKey(phone.getUserId())) {
                            UserDetails userDetails = ContactsLoaderDB.userDetailsMap.get(phone.getUserId());
                            phoneName = userDetails.getDisplayName().trim();
                            colorCode = userDetails.getColorCode();
                        }
                        if (phoneName.isEmpty()) {
                            phoneName = phone.getFirstName().trim();
                        }
                    }
                } else if (ContactsLoaderDB.userDataMap.containsKey(member_uid)) {
                    phoneName = ContactsLoaderDB.userDataMap.get(member_uid).getUserName();
                }
                // locationPlaced is always 0 on this screen.
                FetchAlert fetchAlert = new FetchAlert(member_uid, driving, battery, speed, locationPlaced, emergency, phoneName, colorCode);
                mList.add(fetchAlert);
            }
        }
        c.close();
        // With no other members, the list and all three action buttons are hidden, and the panel
        // with the invite link is shown instead.
        if (mList.size() == 0) {

            rl_listview.setVisibility(View.GONE);
            rl_nodataMember.setVisibility(View.VISIBLE);
            tv_done.setVisibility(View.GONE);
            tv_set.setVisibility(View.GONE);
            tv_setReminder.setVisibility(View.GONE);
        } else {
            rl_listview.setVisibility(View.VISIBLE);
            rl_nodataMember.setVisibility(View.GONE);
            alertAdapter = new AlertAdapter(AlertActivity.this, mList, isDriving, isSpeed, isReminder, isEmergency);
            listview.setAdapter(alertAdapter);
            // The ListView sits inside a ScrollView, so its height is set to fit all of its rows.
            // The scroll position is then reset to the top so the header stays visible.
            UtilsMethod.setListViewHeightBasedOnItems(listview);
            scrollView.scrollTo(0, 0);
            scrollView.pageScroll(ScrollView.FOCUS_UP);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Set to this activity in onCreate and cleared in onDestroy. EditReminderApi uses it to finish
     * the screen after a successful edit.
     */
    public static AlertActivity alertActivity;
    private DBHelper mydb;
    private ProgressDialog pDialog;

    public AlertActivity getInstance() {
        if (alertActivity == null) {
            synchronized (AlertActivity.class) {
                if (alertActivity == null) {
                    alertActivity = new AlertActivity();
                }
            }
        }
        return alertActivity;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without any confirmation, so toggles that were never sent are
        // lost.
        finish();
    }

    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is a private preferences file. It provides the uid, groupGid and appId values
        // that are used throughout this screen.
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
        setContentView(R.layout.activity_alert);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        alertActivity = this;
        mydb = DBHelper.getInstance(this);
        TextView top_text;
        // The in-memory contact maps are reloaded when their sizes differ from the database row
        // counts, so the name lookups in loadData see current data.
        if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size()) {
            ContactLoader.loadFrmDB(this);
            ContactLoader.loadUserDataMap();
        }
        // If any of the ConstantProvider collections is empty, ContactLoader.callDataForList is
        // called.
        if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() ||
                ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
            ContactLoader.callDataForList();
        }


        // The same Calendar instance is reused by getTime to build the reminder timestamp.
        calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The shared location is cleared so a location picked on an earlier visit does not carry
        // into a new reminder. Edit mode later refills these fields from the stored reminder.
        ConstantProvider.latitude = 0;
        ConstantProvider.longitude = 0;
        ConstantProvider.addressName = "";
        top_text = (TextView) toolbar.findViewById(R.id.done);
        tv_done = (TextView) findViewById(R.id.tv_done);
        iv_show = (ImageView) toolbar.findViewById(R.id.show);
        top_text.setText(getString(R.string.add));
        top_text.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        iv_time_cross = (ImageView) findViewById(R.id.iv_time_cross);
        iv_location_cross = (ImageView) findViewById(R.id.iv_location_cross);
        rl_nodataMember = (RelativeLayout) findViewById(R.id.rl_nodataMember);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_invitemember = (TextView) findViewById(R.id.txt_invitemember);
        rl_listview = (RelativeLayout) findViewById(R.id.rl_listview);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_sub_heading = (TextView) findViewById(R.id.tv_sub_heading);
        rl_txt_header = (TextView) findViewById(R.id.rl_txt_header);
        rl_listview.setVisibility(View.GONE);
        listview = (ListView) findViewById(R.id.listview);
        rl_speedSection = (RelativeLayout) findViewById(R.id.rl_speedSection);
        et_speed = (EditText) findViewById(R.id.et_speed);
        tv_set = (TextView) findViewById(R.id.tv_set);
        rl_reminderSection = (RelativeLayout) findViewById(R.id.rl_reminderSection);
        et_reminder = (EditText) findViewById(R.id.et_reminder);
        tv_setRemindThemWhen = (TextView) findViewById(R.id.tv_setRemindThemWhen);
        tv_setRemindThemWhere = (TextView) findViewById(R.id.tv_setRemindThemWhere);
        tv_setReminder = (TextView) findViewById(R.id.tv_setReminder);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        et_reminder.addTextChangedListener(new TextWatcher() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            public void afterTextChanged(Editable s) {
                // The toast fires only when the trimmed text is exactly 500 characters long.
                if (et_reminder.getText().toString().trim().length() == 500)
                    Toast.makeText(AlertActivity.this, "Character limit exceed", Toast.LENGTH_SHORT).show();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done sends only the members the user toggled. With an empty map, the user is
                // asked to change something first.
                if (userInfo.size() != 0) {

                    if (!ConnectionDetector.isOnline()) {
                        UtilsFunctions.popup(AlertActivity.this, getResources().getString(R.string.no_internet));
                        return;
                    }
                    if (!preferences.getString("uid", "").isEmpty()) {
                        // The empty String array is passed as the varargs array itself, because a
                        // String[] is an Object[]. That is why the cast to String[] in
                        // doInBackground works. The speed limit is "0" because this button is
                        // hidden in speed mode.
                        new SendAlertApi(gid, isDriving, isEmergency, isSpeed, isReminder, "0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                } else {
                    Toast.makeText(AlertActivity.this, getString(R.string.pleasechangesomething), Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button opens the reminder list in reminder mode and the emergency list in
                // emergency mode. onCreate hides it in all other modes and in edit mode.
                if (isReminder) {
                    //Open activity which show list of reminder
                    Intent intent = new Intent(AlertActivity.this, ShowReminderActivity.class);
                    startActivity(intent);
                } else if (isEmergency) {
                    //Open activity which show list of emergency event
                    Intent intent = new Intent(AlertActivity.this, GetEmergencyActivity.class);
                    startActivity(intent);
                }
            }
        });
        //This onclick listener is used for setting new reminder
        tv_setReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reminder = et_reminder.getText().toString().trim();
                String where = tv_setRemindThemWhere.getText().toString();
                boolean any = false;
                //Check whether any member on the switch
                for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                    UserAlertData userAlertData = entry.getValue();
                    if (userAlertData.isSwitchValue())
                        any = true;

                }

                //In edit mode with no changed member, treat it as switched on
                if (reminderEdit && userInfo.size() == 0 && !any)
                    any = true;

                //If user has not written what, or selected neither where nor time then
                if (reminder.isEmpty() || (timeOfReminder == 0 && where.equals(getString(R.string.location)))) {
                    // This fires when the text is empty, or when no time is set and the where
                    // label still shows the default location string. For example, text with no
                    // time and no place picked shows this toast.
                    Toast.makeText(AlertActivity.this, getString(R.string.pleaseFillFirst), Toast.LENGTH_SHORT).show();
                }
                //If there is no switch tuned on
                else if (!any) {
                    Toast.makeText(AlertActivity.this, getString(R.string.changeAtlestOn), Toast.LENGTH_SHORT).show();
                } else {

                    if (reminderEdit) {
                        //Edit reminder
                        if (ConnectionDetector.isOnline()) {
                            if (!preferences.getString("uid", "").isEmpty()) {
                                // The location, text and time are copied into activity fields
                                // before the task starts, because the background thread reads
                                // those fields to build the request body.
                                latitude = ConstantProvider.latitude;
                                longitude = ConstantProvider.longitude;
                                locationName = ConstantProvider.addressName;
                                reminderWhat = reminder;
                                new EditReminderApi(gid, reminderId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                        } else {
                            UtilsFunctions.popup(AlertActivity.this, getResources().getString(R.string.no_internet));
                        }
                    } else {
                        //Add reminder
                        if (ConnectionDetector.isOnline()) {
                            if (!preferences.getString("uid", "").isEmpty()) {
                                latitude = ConstantProvider.latitude;
                                longitude = ConstantProvider.longitude;
                                locationName = ConstantProvider.addressName;
                                reminderWhat = reminder;
                                // The speed-limit argument "0" goes unused, because the reminder
                                // branch of sendAlertRequest never reads it.
                                new SendAlertApi(gid, isDriving, isEmergency, isSpeed, isReminder, "0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                        } else {
                            UtilsFunctions.popup(AlertActivity.this, getResources().getString(R.string.no_internet));
                        }
                    }
                }
            }
        });
        //This onclick listener is used for removing date from tv_setRemindThemWhen
        iv_time_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the time puts the placeholder text back and resets the value to 0,
                // which makes the location picker available again.
                tv_setRemindThemWhen.setText(getString(R.string.timeOfReminder));
                timeOfReminder = 0;
                iv_time_cross.setVisibility(View.GONE);
            }
        });
        //This onclick listener is used for setting date to tv_setRemindThemWhen if ConstantProvider.latitude is 0
        tv_setRemindThemWhen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A time can be picked only while no location is set, which is tested as latitude
                // == 0.
                if (ConstantProvider.latitude == 0)
                    getDate();
                else
                    Toast.makeText(AlertActivity.this, getString(R.string.eitherSelectTimeOrLocation), Toast.LENGTH_SHORT).show();
            }
        });
        //This onclick listener is used for Setting location if timeOfReminder is 0
        tv_setRemindThemWhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen opens only while no time is set. Its choice comes back through
                // ConstantProvider and is shown in onResume.
                if (timeOfReminder == 0) {
                    Intent intent = new Intent(AlertActivity.this, MapFragment.class);
                    startActivity(intent);
                } else
                    Toast.makeText(AlertActivity.this, getString(R.string.eitherSelectTimeOrLocation), Toast.LENGTH_SHORT).show();
            }
        });
        //This onclick listener is used for removing location data from  tv_setRemindThemWhere
        iv_location_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label goes back to the default location string, which the reminder button's
                // empty check compares against, and the shared coordinates are zeroed.
                tv_setRemindThemWhere.setText(getString(R.string.location));
                iv_location_cross.setVisibility(View.GONE);
                ConstantProvider.addressName = "";
                ConstantProvider.latitude = 0;
                ConstantProvider.longitude = 0;
            }
        });
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        isDriving = intent.getBooleanExtra("isDriving", false);
        isSpeed = intent.getBooleanExtra("isSpeed", false);
        isReminder = intent.getBooleanExtra("isReminder", false);
        reminderEdit = intent.getBooleanExtra("reminderEdit", false);
        isEmergency = intent.getBooleanExtra("isEmergency", false);
        reminderId = intent.getLongExtra("reminderId", 0);
        // The flags are tested in this order: driving, speed, reminder, then emergency or battery.
        // Each branch sets the texts and shows exactly one of the Done, Set or reminder buttons.
        if (isDriving) {
            tv_heading.setText(getString(R.string.drivingAlert));
            tv_sub_heading.setText(getString(R.string.drivingAlertMsg));
            toolbar.setTitle(getString(R.string.driving));
            rl_txt_header.setText(getString(R.string.receiveDrivingAlertsFor));
            txt_msg.setText(getString(R.string.atleastOneMemberMsgDriving));
            rl_speedSection.setVisibility(View.GONE);
            iv_show.setVisibility(View.GONE);
            tv_done.setVisibility(View.VISIBLE);
            tv_set.setVisibility(View.GONE);
            tv_setReminder.setVisibility(View.GONE);
        } else if (isSpeed) {
            tv_heading.setText(getString(R.string.speedAlert));
            tv_sub_heading.setText(getString(R.string.speedAlertMsg));
            toolbar.setTitle(getString(R.string.speed));
            rl_txt_header.setText(getString(R.string.receiveSpeedAlertsFor));
            txt_msg.setText(getString(R.string.atleastOneMemberMsgSpeed));
            rl_speedSection.setVisibility(View.VISIBLE);
            rl_reminderSection.setVisibility(View.GONE);
            // The current group speed limit is shown for editing. When getAdminAvailable returns 0
            // for the stored groupGid and uid, the field cannot be clicked or focused, so the
            // value shown cannot be changed.
            long speed = mydb.getGroupSpeedLimit(gid);
            et_speed.setText(speed + "");
            if (mydb.getAdminAvailable(preferences.getString("groupGid", ""), preferences.getString("uid", "")) == 0) {
                et_speed.setClickable(false);
                et_speed.setFocusable(false);
            }

            iv_show.setVisibility(View.GONE);
            tv_done.setVisibility(View.GONE);
            tv_set.setVisibility(View.VISIBLE);
            tv_setReminder.setVisibility(View.GONE);
        } else if (isReminder) {
            tv_heading.setText(getString(R.string.ReminderAlert));
            tv_sub_heading.setText(getString(R.string.reminderAlertMsg));
            toolbar.setTitle(reminderEdit ? getString(R.string.editReminder) : getString(R.string.reminder));
            rl_txt_header.setText(getString(R.string.getLReminderAlertsFor));
            txt_msg.setText(getString(R.string.atleastOneMemberMsgReminder));
            rl_speedSection.setVisibility(View.GONE);
            rl_reminderSection.setVisibility(View.VISIBLE);
            tv_heading.setVisibility(View.GONE);
            tv_sub_heading.setVisibility(View.GONE);
            iv_show.setVisibility(View.VISIBLE);
            tv_done.setVisibility(View.GONE);
            tv_set.setVisibility(View.GONE);
            tv_setReminder.setVisibility(View.VISIBLE);
        } else {
            if (isEmergency) {
                tv_heading.setText(getString(R.string.helpAlert));
                tv_sub_heading.setText(getString(R.string.emergencyAlertMsg));
                toolbar.setTitle(getString(R.string.help));
                rl_txt_header.setText(getString(R.string.getEmergencyAlertsFor));
                txt_msg.setText(getString(R.string.atleastOneMemberMsgEmergency));
                rl_speedSection.setVisibility(View.GONE);
                rl_reminderSection.setVisibility(View.GONE);
                iv_show.setVisibility(View.VISIBLE);
            } else {
                tv_heading.setText(getString(R.string.batteryAlert));
                tv_sub_heading.setText(getString(R.string.batteryAlertMsg));
                toolbar.setTitle(getString(R.string.battery));
                rl_txt_header.setText(getString(R.string.getLowBatteryAlertsFor));
                txt_msg.setText(getString(R.string.atleastOneMemberMsgBattery));
                rl_speedSection.setVisibility(View.GONE);
                rl_reminderSection.setVisibility(View.GONE);
                iv_show.setVisibility(View.GONE);
            }
            tv_done.setVisibility(View.VISIBLE);
            tv_set.setVisibility(View.GONE);
            tv_setReminder.setVisibility(View.GONE);
        }
        //This onclick listener is used for setting speed.
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String speed = et_speed.getText().toString();
                // The entered text goes to SendAlertApi as a string, and sendAlertRequest converts
                // it with Long.valueOf.
                if (speed != null && !speed.isEmpty()) {
                    if (!ConnectionDetector.isOnline()) {
                        UtilsFunctions.popup(AlertActivity.this, getResources().getString(R.string.no_internet));
                        return;
                    }
                    if (!preferences.getString("uid", "").isEmpty()) {
                        new SendAlertApi(gid, isDriving, isEmergency, isSpeed, isReminder, speed).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                } else {
                    Toast.makeText(AlertActivity.this, getString(R.string.pleaseFillFirst), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The toolbar is installed as the action bar only after its title has been set by the mode
        // branches above.
        setSupportActionBar(toolbar);
        //This will load member of group with alert state on/off for speed, reminder, driving,..
        loadData();
        //If reminder was in edit mode then show data in views for to edit
        if (reminderEdit) {
            // In edit mode the button reads "done", and the list shortcut is hidden.
            tv_setReminder.setText(getString(R.string.done));
            iv_show.setVisibility(View.GONE);
            // The stored location is copied into ConstantProvider. Sending the reminder without
            // changes therefore resends its existing place, and the time and location pickers stay
            // blocked according to what is set.
            Cursor c = mydb.getReminderById(gid, reminderId);
            if (c.getCount() > 0) {
                c.moveToFirst();
                String what = c.getString(c.getColumnIndex("reminder_what"));
                et_reminder.setText(what);
                String where = c.getString(c.getColumnIndex("reminder_location_name"));
                tv_setRemindThemWhere.setText(where);
                ConstantProvider.addressName = where;
                ConstantProvider.latitude = c.getDouble(c.getColumnIndex("reminder_latitude"));
                ConstantProvider.longitude = c.getDouble(c.getColumnIndex("reminder_longitude"));
                long when = c.getLong(c.getColumnIndex("reminder_time"));
                // A stored time of 0 means the reminder is location-based, so the when label keeps
                // its placeholder.
                if (when != 0) {
                    timeOfReminder = when;
                    tv_setRemindThemWhen.setText(formatter.format(new Date(timeOfReminder)));
                    iv_time_cross.setVisibility(View.VISIBLE);
                }
                if (where != null && !where.isEmpty()) {

                    iv_location_cross.setVisibility(View.VISIBLE);
                    tv_setRemindThemWhere.setText(where);
                }
                reminderId = c.getLong(c.getColumnIndex("reminder_id"));
            }
            c.close();

            // Each stored reminder member sets the reminder flag on the matching mList entry. A
            // member uid that matches no listed member is ignored.
            Cursor c1 = mydb.getReminderMemberById(gid, reminderId);
            while (c1.moveToNext()) {
                String memberUid = c1.getString(c1.getColumnIndex("reminder_member_uid"));
                int memberOn = c1.getInt(c1.getColumnIndex("reminder_member_on"));
                for (int i = 0; i < mList.size(); i++) {
                    FetchAlert fetchAlert = mList.get(i);
                    if (memberUid.compareTo(fetchAlert.getUid()) == 0) {
                        fetchAlert.setReminder(memberOn);
                    }
                }
            }
            c1.close();
        }
        txt_invitemember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertActivity.this, InviteCodeActivity.class);
                startActivity(intent);
            }
        });
        /*This listener is used for on off member for speed, reminder, driving, battery so on.
        * The toggled state of the member is stored in userInfo
        * */
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes mList directly, so the adapter's rows must map one to one
                // onto mList.
                FetchAlert fetchAlert = mList.get(i);
                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switchButton);
                // The switch is flipped by hand on each row tap. A new UserAlertData stores the
                // new state together with the switch view, so the success handler can set that
                // switch later.
                boolean checked = !switchCompat.isChecked();
                switchCompat.setChecked(checked);
                UserAlertData userAlertData = new UserAlertData();
                userAlertData.setSwitchValue(switchCompat.isChecked());
                userAlertData.setSwitchCompat(switchCompat);
                userInfo.put(fetchAlert.getUid(), userAlertData);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu_plane menu is inflated, and returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.menu_plane, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps it from pointing at a destroyed activity.
        alertActivity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's back arrow closes the screen, like the back button does.
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * These hold the values for the request currently being sent, filled by the reminder button
     * just before a task starts. The tasks read these fields rather than ConstantProvider.
     */
    private double latitude = 0.0, longitude = 0.0;
    private String reminderWhat = "", locationName = "";

    /**
     * The mode flags and gid are copied in through the constructor, so the mode is fixed when the
     * task is created. reminderId, timeOfReminder, userInfo and the location fields are still read
     * from the activity.
     */
    private class SendAlertApi extends AsyncTask {
        String gid;
        boolean isDriving, isEmergency,isSpeed, isReminder;
        String speedLimit;

        /**
         * Network call for send alert
         *
         * @param gid
         * @param isDriving
         * @param isEmergency
         * @param isSpeed
         * @param isReminder
         * @param speedLimit
         */
        public SendAlertApi(String gid, boolean isDriving,boolean isEmergency, boolean isSpeed, boolean isReminder, String speedLimit) {
            this.gid = gid;
            this.isDriving = isDriving;
            this.isSpeed = isSpeed;
            this.isEmergency = isEmergency;
            this.isReminder = isReminder;
            this.speedLimit = speedLimit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           /*
            *
            * Calling progress dialog
            * */
            try {
                // The dialog is stored in the activity's pDialog field, which both task classes
                // share. Because it is not cancelable, the user is blocked until onPostExecute
                // dismisses it.
                pDialog = new ProgressDialog(AlertActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object o) {
            /*
             * Dismissing progress dialog.*/
            dismissProgressDialog((String) o);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String s) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendAlertRequest((String[]) objects);
        }

        //This method send request over network for sending settings
        protected String sendAlertRequest(String... params) {
            // The body carries the gid and an alertType number picked by mode: 2 for driving, 6
            // for emergency, 4 for speed, 5 for reminder and 3 for battery. It may also carry
            // uidData, a list of objects, each holding one mode flag and one uid.
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("gid", gid);
                JSONArray jsonArray = new JSONArray();

                if (isDriving) {
                    jObj.put("alertType", 2);
                    for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                        UserAlertData userAlertData = entry.getValue();
                        JSONObject jMember = new JSONObject();
                        jMember.put("isDriving", userAlertData.isSwitchValue());
                        jMember.put("uid", entry.getKey());
                        jsonArray.put(jMember);
                    }
                    // uidData is left out when userInfo is empty. That can happen for a reminder
                    // whose members were never toggled.
                    if (jsonArray.length() > 0) {
                        jObj.put("uidData", jsonArray);
                    }
                }
                else if(isEmergency) {
                    jObj.put("alertType", 6);
                    for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                        UserAlertData userAlertData = entry.getValue();
                        JSONObject jMember = new JSONObject();
                        jMember.put("isEmergency", userAlertData.isSwitchValue());
                        jMember.put("uid", entry.getKey());
                        jsonArray.put(jMember);
                    }
                    if (jsonArray.length() > 0) {
                        jObj.put("uidData", jsonArray);
                    }
                }
                else if (isSpeed) {
                    // A speed text that Long.valueOf cannot parse throws before alertType is
                    // added. The catch below swallows it, so the body sent holds only the gid.
                    jObj.put("speedLimit", Long.valueOf(speedLimit));
                    jObj.put("alertType", 4);
                    for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                        UserAlertData userAlertData = entry.getValue();
                        JSONObject jMember = new JSONObject();
                        jMember.put("isSpeed", userAlertData.isSwitchValue());
                        jMember.put("uid", entry.getKey());
                        jsonArray.put(jMember);
                    }
                    if (jsonArray.length() > 0) {
                        jObj.put("uidData", jsonArray);
                    }
                } else if (isReminder) {
                    // The location fields are sent only when latitude is nonzero, and the time
                    // only when it is nonzero. This mirrors how the UI marks each one as unset.
                    if (latitude != 0) {
                        jObj.put("locationName", locationName);
                        jObj.put("latitude", latitude);
                        jObj.put("longitude", longitude);
                    }
                    jObj.put("msg", reminderWhat);
                    if (timeOfReminder != 0l) {
                        jObj.put("time", timeOfReminder);
                    }
                    jObj.put("alertType", 5);
                    for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                        UserAlertData userAlertData = entry.getValue();
                        JSONObject jMember = new JSONObject();
                        jMember.put("isReminder", userAlertData.isSwitchValue());
                        jMember.put("uid", entry.getKey());
                        jsonArray.put(jMember);
                    }
                    if (jsonArray.length() > 0) {
                        jObj.put("uidData", jsonArray);
                    }
                } else {
                    jObj.put("alertType", 3);
                    for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                        UserAlertData userAlertData = entry.getValue();
                        JSONObject jMember = new JSONObject();
                        jMember.put("isBattery", userAlertData.isSwitchValue());
                        jMember.put("uid", entry.getKey());
                        jsonArray.put(jMember);
                    }
                    if (jsonArray.length() > 0) {
                        jObj.put("uidData", jsonArray);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The body is sent even if building the JSON failed partway, in which case it holds
            // whatever keys were added before the exception.
            String jsonBody = jObj.toString();
            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonBody);
            String Url = ApplicationLoader.getLink() + "update/alerts";
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            // Connect, write and read timeouts are each 120 seconds, and the call blocks this
            // background thread until it completes or times out.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            // The request is authenticated by the uid and appId headers taken from preferences.
            Request request = new Request.Builder()
                    .url(Url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();
            Response response = null;
            try {
                // An IOException leaves response null, and the check below treats that the same as
                // a non-200 reply.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only HTTP 200 counts as success. Any other status or no response at all takes the
            // reset branch.
            if (response != null && response.code() == 200) {
                if (isReminder) {
                    try {
                        // The new reminder's id is written into the activity's reminderId field.
                        // If parsing fails, the previous value stays and is used for the database
                        // rows below.
                        String resBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(resBody);
                        reminderId = jsonObject.getLong("reminderId");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Database writes and view changes run on the main thread. They use only fields,
                // not the response, so closing the response afterwards does not affect them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isReminder) {
                            // The reminder is stored under the groupGid saved in preferences
                            // rather than this task's gid, with the current uid as the creator.
                            mydb.insertReminder(preferences.getString("groupGid", ""), reminderWhat, timeOfReminder,
                                    latitude, longitude, locationName, reminderId, preferences.getString("uid", ""), 0);
                            ConstantProvider.latitude = 0;
                            ConstantProvider.longitude = 0;
                            ConstantProvider.addressName = "";
                        } else if (isSpeed) {
                            // The speed limit is saved, and the group's timestamp is set to the
                            // current time.
                            mydb.updateGroupTime(gid, System.currentTimeMillis());
                            mydb.updateGroupSpeed(gid, Long.valueOf(speedLimit));
                        }

                        for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                            UserAlertData userAlertData = entry.getValue();
                            if (isDriving) {
                                // A member's first row holds the defaults loadData shows
                                // (driving and battery on, speed and emergency off). Each mode
                                // then sets its one column with the matching update call.
                                mydb.insertSetting(gid, entry.getKey(), 1, 1, 0, 0);
                                mydb.updateDriving(gid, entry.getKey(), userAlertData.isSwitchValue() ? 1 : 0);
                                if (userAlertData.getSwitchCompat() != null)
                                    userAlertData.getSwitchCompat().setChecked(userAlertData.isSwitchValue());
                            }
                            else if (isEmergency) {
                                mydb.insertSetting(gid, entry.getKey(), 1, 1, 0, 0);
                                mydb.updateSettingEmergency(gid, entry.getKey(), userAlertData.isSwitchValue() ? 1 : 0);
                                if (userAlertData.getSwitchCompat() != null)
                                    userAlertData.getSwitchCompat().setChecked(userAlertData.isSwitchValue());
                            } else if (isSpeed) {
                                mydb.insertSetting(gid, entry.getKey(), 1, 1, 0, 0);
                                mydb.updateSpeed(gid, entry.getKey(), userAlertData.isSwitchValue() ? 1 : 0);
                                if (userAlertData.getSwitchCompat() != null)
                                    userAlertData.getSwitchCompat().setChecked(userAlertData.isSwitchValue());
                            } else if (!isReminder) {//This is battery
                                mydb.insertSetting(gid, entry.getKey(), 1, 1, 0, 0);
                                mydb.updateBattery(gid, entry.getKey(), userAlertData.isSwitchValue() ? 1 : 0);
                            } else {//Store reminder members

                                // The member row is inserted and then updated, so its on value
                                // ends up set whether or not the row already existed. The switch
                                // is then reset to off, ready for the next reminder.
                                mydb.insertReminderMemberTable(gid, reminderId, entry.getKey(), userAlertData.isSwitchValue() ? 1 : 0);
                                mydb.updateReminderMemberOn(gid, entry.getKey(), reminderId, userAlertData.isSwitchValue() ? 1 : 0);
                                if (userAlertData.getSwitchCompat() != null)
                                    userAlertData.getSwitchCompat().setChecked(false);
                            }
                        }
                        // userInfo is cleared so the next request carries only toggles made after
                        // this point.
                        userInfo.clear();
                        if (isReminder) {
                            //Open activity which show list of reminder
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    et_reminder.setText("");
                                    tv_setRemindThemWhen.setText(getString(R.string.timeOfReminder));
                                    iv_time_cross.setVisibility(View.GONE);
                                    tv_setRemindThemWhere.setText(getString(R.string.location));
                                    iv_location_cross.setVisibility(View.GONE);
                                    timeOfReminder = 0l;
                                    ConstantProvider.latitude = 0;
                                    ConstantProvider.longitude = 0;
                                    ConstantProvider.addressName = "";
                                    Intent intent = new Intent(AlertActivity.this, ShowReminderActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the toggles are thrown away and loadData redraws the switches
                        // from the database, so they match the stored state. No error is shown.
                        userInfo.clear();
                        loadData();
                        timeOfReminder = 0l;
                        ConstantProvider.latitude = 0;
                        ConstantProvider.longitude = 0;
                        ConstantProvider.addressName = "";
                        et_reminder.setText("");
                        tv_setRemindThemWhen.setText(getString(R.string.timeOfReminder));
                        iv_time_cross.setVisibility(View.GONE);
                        tv_setRemindThemWhere.setText(getString(R.string.location));
                        iv_location_cross.setVisibility(View.GONE);
                    }
                });
            }

            // The response is closed only after the UI work has been posted, and that work never
            // touches the response.
            if (response != null)
                response.close();
            return null;
        }
    }

    /**
     * This task handles reminder edits only. It reuses the activity's text, time and location
     * fields, and its own reminderId shadows the activity's field.
     */
    private class EditReminderApi extends AsyncTask {
        String gid;
        long reminderId;

        /**
         * Network call for update reminder
         *
         * @param gid
         * @param reminderId
         */
        public EditReminderApi(String gid, long reminderId) {
            this.gid = gid;
            this.reminderId = reminderId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           /*
            *
            * Calling progress dialog
            * */
            try {
                pDialog = new ProgressDialog(AlertActivity.this, R.style.MyAppDialog);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.setMessage(getString(R.string.pleaseWait));
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        protected void onPostExecute(Object o) {
            /*
             * Dismissing progress dialog.*/

            dismissProgressDialog((String) o);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        protected void dismissProgressDialog(String s) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendReminderUpdate((String[]) objects);
        }

        //This method send network request for updating reminder
        protected String sendReminderUpdate(String... params) {
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("gid", gid);
                // The body has the same shape as a new reminder, plus the reminderId being
                // updated.
                jObj.put("reminderId", reminderId);
                jObj.put("alertType", 5);
                if (latitude != 0.0) {
                    jObj.put("locationName", locationName);
                    jObj.put("latitude", latitude);
                    jObj.put("longitude", longitude);
                }
                jObj.put("msg", reminderWhat);
                if (timeOfReminder != 0l)
                    jObj.put("time", timeOfReminder);
                JSONArray jsonArray = new JSONArray();
                for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                    UserAlertData userAlertData = entry.getValue();
                    JSONObject jMember = new JSONObject();
                    jMember.put("isReminder", userAlertData.isSwitchValue());
                    jMember.put("uid", entry.getKey());
                    jsonArray.put(jMember);
                }
                if (jsonArray.length() > 0) {
                    jObj.put("uidData", jsonArray);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            String jsonBody = jObj.toString();
            final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonBody);
            String Url = ApplicationLoader.getLink() + "update/alerts";
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(Url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("uid", preferences.getString("uid", ""))
                    .addHeader("appId", preferences.getString("appId", ""))
                    .post(body)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null && response.code() == 200) {
                // Unlike SendAlertApi, the reminder row is updated on the background thread,
                // before the member rows are written on the UI thread.
                mydb.updateReminder(gid, reminderId, reminderWhat, timeOfReminder, latitude, longitude, locationName);
                ConstantProvider.latitude = 0;
                ConstantProvider.longitude = 0;
                ConstantProvider.addressName = "";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        for (Map.Entry<String, UserAlertData> entry : userInfo.entrySet()) {
                            UserAlertData userAlertData = entry.getValue();

                            // This reads the activity's isReminder field, because EditReminderApi
                            // has no flag of its own.
                            if (isReminder) {

                                mydb.insertReminderMemberTable(gid, reminderId, entry.getKey(), userAlertData.isSwitchValue() ? 1 : 0);
                                mydb.updateReminderMemberOn(gid, entry.getKey(), reminderId, userAlertData.isSwitchValue() ? 1 : 0);
                                if (userAlertData.getSwitchCompat() != null)
                                    userAlertData.getSwitchCompat().setChecked(false);
                            }
                        }
                        userInfo.clear();
                        et_reminder.setText("");
                        tv_setRemindThemWhen.setText(getString(R.string.timeOfReminder));
                        iv_time_cross.setVisibility(View.GONE);
                        tv_setRemindThemWhere.setText(getString(R.string.location));
                        iv_location_cross.setVisibility(View.GONE);
                        // ConstantProvider.editReminder is set to true before this screen closes.
                        // If alertActivity still points at this activity, finish is called on it
                        // and then called again directly.
                        ConstantProvider.editReminder = true;
                        if (alertActivity != null) {
                            alertActivity.finish();
                        }
                        finish();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the shared location and the form are reset, and loadData
                        // restores the stored switch states.
                        ConstantProvider.latitude = 0;
                        ConstantProvider.longitude = 0;
                        ConstantProvider.addressName = "";
                        et_reminder.setText("");
                        userInfo.clear();
                        loadData();
                        tv_setRemindThemWhen.setText(getString(R.string.timeOfReminder));
                        iv_time_cross.setVisibility(View.GONE);
                        tv_setRemindThemWhere.setText(getString(R.string.location));
                        iv_location_cross.setVisibility(View.GONE);
                    }
                });
            }

            if (response != null)
                response.close();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String locationName = ConstantProvider.addressName;
        // The where label is filled only when the shared name is non-empty and both coordinates
        // are nonzero. A place with either coordinate exactly 0 is therefore treated as no
        // location.
        if (locationName != null && !locationName.isEmpty() && ConstantProvider.longitude != 0 && ConstantProvider.latitude != 0) {
            tv_setRemindThemWhere.setText(locationName);
            iv_location_cross.setVisibility(View.VISIBLE);
        }
    }
}
