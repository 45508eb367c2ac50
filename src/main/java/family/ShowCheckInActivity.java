/*
 * Shows the check-in history of one group member, picked by the "uid" extra, as a list that opens
 * a place detail screen on tap. onCreate first loads the phone's stored check-ins through
 * loadData, but only when the member is the phone's own user. It then starts GetCheckInApi, which
 * fetches that member's check-ins for the current group from the server. Each fetched entry whose
 * id is not already in containSet is resolved to a stored place and appended to mList on the UI
 * thread. The merged list is then sorted newest first with timeDescComparator.
 */
package family;

import DataTypes.FetchCheckin;

import adapters.CheckInAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class ShowCheckInActivity extends AppCompatActivity
{

	/**
	 * Backing list for the adapter and for the item click lookup; the background merge appends to
	 * it only on the UI thread.
	 */
	private List<FetchCheckin> mList;
	private ListView list_showCate;
	private CheckInAdapter checkinAdapter;
	private TextView setCheckin;
	SharedPreferences	preferences;
	private RelativeLayout rl_check;
	private DBHelper mydb;
	private ProgressBar progressBar;
	/**
	 * Ids already present in mList, so a server check-in that was also stored on the phone is
	 * listed once.
	 */
	private Set<Long> containSet = new HashSet<Long>();
	/**
	 * Kept so back and home navigation can cancel the running fetch.
	 */
	private AsyncTask<String, Void, String> task;
	private ProgressDialog pDialog;

	/**
	 * Fills mList from the check-ins stored for the current group and records each id in
	 * containSet, which the server merge relies on. The stored rows carry no uid: they are this
	 * phone's user's own, so only that user's list (own) reads them.
	 */
	private void loadData(boolean own)
	{
		mList = new ArrayList<>();
		Cursor cursor = mydb.getCheckIn(preferences.getString("groupGid", ""));

		// The cursor is queried and closed even when own is false; the loop then never runs and
		// the list starts empty.
		while (own && cursor.moveToNext())
		{
			long checkInId = cursor.getLong(cursor.getColumnIndex("checkInId"));
			String checkInName = cursor.getString(cursor.getColumnIndex("checkInName"));
			String checkInAddress = cursor.getString(cursor.getColumnIndex("checkInAddress"));
			double lat = cursor.getDouble(cursor.getColumnIndex("checkInLatitude"));
			double lng = cursor.getDouble(cursor.getColumnIndex("checkInLongitude"));
			long checkInTime = cursor.getLong(cursor.getColumnIndex("checkInTime"));

			// The place id is derived from the stored coordinates and the group id rather than
			// read from the row.
			int placeId = UserHomeScreen.getPlaceId(lat, lng, preferences.getString("groupGid", ""));

			containSet.add(checkInId);
			FetchCheckin checkin = new FetchCheckin(checkInId, checkInName, checkInAddress, lat, lng, checkInTime, placeId);
			mList.add(checkin);
		}
		cursor.close();

		checkinAdapter = new CheckInAdapter(ShowCheckInActivity.this, mList);
		list_showCate.setAdapter(checkinAdapter);
	}

	@Override
	public void onBackPressed()
	{
		// Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so the progress
		// bar is not hidden by the task.
		if(task!=null)
			task.cancel(true);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_checkin);
		Toolbar	toolbar = (Toolbar) findViewById(R.id.toolbar_transparent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", 0);
		mydb = DBHelper.getInstance(this);
		// The in-memory contact maps are rebuilt from the database whenever their sizes differ
		// from the stored row counts.
		if (mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size()
				|| mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size())
		{
			ContactLoader.loadFrmDB(this);

			ContactLoader.loadUserDataMap();
		}

		// If any one of these shared maps is empty, all list data is requested again.
		if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty()
				|| ConstantProvider.arrBuss.isEmpty() ||
				ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty())
		{
			ContactLoader.callDataForList();
		}

		rl_check = (RelativeLayout)findViewById(R.id.rl_check);

		Intent intent=getIntent();
		final String uid = intent.getStringExtra("uid");
		String name = intent.getStringExtra("name");

		toolbar.setNavigationIcon(R.drawable.back_btn);

		String checkInTitle;

		// Requires the "uid" extra; a missing extra makes this comparison throw.
		if(uid.compareTo(preferences.getString("uid",""))==0)
		{
			checkInTitle="Your "+ getString(R.string.checkinSmall);
		}
		else
		{
			checkInTitle=name+ "'s "+ getString(R.string.checkinSmall);
		}

		toolbar.setTitle(checkInTitle);
		setSupportActionBar(toolbar);
		TextView doneTV = (TextView) toolbar.findViewById(R.id.done);
		doneTV.setVisibility(View.GONE);
		list_showCate=(ListView)  findViewById(R.id.list_showCate);
		progressBar=(ProgressBar)findViewById(com.facebook.accountkit.R.id.progressBar);

		// loadData must run before the task starts, because the merge in doInBackground reads
		// containSet to skip ids already listed.
		loadData(uid.equals(preferences.getString("uid", "")));

		setCheckin=(TextView)findViewById(R.id.setCheckin);
		setCheckin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		if (ConnectionDetector.isOnline())
		{
			// Without a stored uid no request is sent, since the request headers would carry an
			// empty uid.
			if(!preferences.getString("uid","").isEmpty())
			{
				task = new GetCheckInApi(uid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}
		else
		{
			UtilsFunctions.popup(this, getResources().getString(R.string.no_internet));
		}

		list_showCate.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Position i indexes mList directly, which relies on the adapter showing mList in
				// the same order after sorting.
				FetchCheckin checkin = mList.get(i);

				Intent intent=new Intent(ShowCheckInActivity.this, CheckinActivity.class);
				intent.putExtra("isNotification",true);
				intent.putExtra("latitude",checkin.getLatitude());
				intent.putExtra("longitude",checkin.getLongitude());
				intent.putExtra("placeName",checkin.getPlaceName());
				intent.putExtra("placeAddress",checkin.getPlaceAddress());
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});



	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plane, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				if(task!=null)
					task.cancel(true);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Runs the server fetch off the UI thread; each UI change it makes is posted through
	 * runOnUiThread or made in the pre and post hooks.
	 */
	private class GetCheckInApi extends AsyncTask<String, Void, String>
	{
		String uid;

		public GetCheckInApi(String uid)
		{
			this.uid=uid;

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			try
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... voids)
		{
			// Fetches check-ins for the member in this constructor's uid, scoped to the current
			// group, while the headers identify the phone's own user.
			String url = ApplicationLoader.getLink() + "user/checkin?gid=" + preferences.getString("groupGid", "") + "&uid="+uid;

			new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS);
			// All three timeouts are 120 seconds, so a stalled call can hold the progress bar for
			// minutes.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(120, TimeUnit.SECONDS)
					.writeTimeout(120, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS)
					.build();

			Request request = new Request.Builder()
					.url(url)
					.addHeader("uid", preferences.getString("uid", ""))
					.addHeader("appId", preferences.getString("appId", ""))
					.get()
					.build();

			Response response = null;
			try
			{
				// An IOException leaves response null, which falls through to the failure toast
				// below.
				response = client.newCall(request).execute();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (response != null && response.code() == 200)
			{
				try
				{
					String result = response.body().string();
					JSONArray array = null;
					final List<FetchCheckin> fetched = new ArrayList<>();

					JSONObject obj = new JSONObject(result);

					array = obj.getJSONArray("checkInData");
					// Each entry supplies only placeId, time and id; the name, address and
					// coordinates come from the local places table.
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject obj2 = array.getJSONObject(i);
						int placeId = obj2.getInt("placeId");
						long checkInTime = obj2.getLong("checkInTime");
						long checkInId = obj2.getLong("checkInId");

						if (!containSet.contains(checkInId))
						{
							// A check-in whose place has no local row for this group is dropped
							// from the list.
							Cursor cursor = mydb.getPlacesWithGidAndPlaceId(preferences.getString("groupGid", ""), placeId);
							if (cursor.getCount() > 0)
							{
								cursor.moveToFirst();
								String checkInName = cursor.getString(cursor.getColumnIndex("placeName"));
								String checkInAddress = cursor.getString(cursor.getColumnIndex("placeAddress"));
								double lat = cursor.getDouble(cursor.getColumnIndex("placeLatitude"));
								double lng = cursor.getDouble(cursor.getColumnIndex("placeLongitude"));

								FetchCheckin checkin = new FetchCheckin(checkInId, checkInName, checkInAddress, lat, lng, checkInTime, placeId);
								fetched.add(checkin);
							}

							cursor.close();
						}
					}

					// The merge, sort and adapter refresh run on the UI thread because the adapter
					// reads mList during layout.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mList.addAll(fetched);
							if (mList.size() > 0)
							{
								Collections.sort(mList, timeDescComparator);
							}

							// The empty-state layout is toggled only here, after a successful
							// merge; for example, one stored entry plus zero fetched hides it.
							if(mList.size()==0)
							{
								rl_check.setVisibility(View.VISIBLE);
							}
							else
							{
								rl_check.setVisibility(View.GONE);
							}
							// Reuses the adapter from loadData when present; otherwise it builds
							// one over mList.
							if (checkinAdapter != null)
								checkinAdapter.notifyDataSetChanged();
							else
							{
								checkinAdapter = new CheckInAdapter(ShowCheckInActivity.this, mList);
								list_showCate.setAdapter(checkinAdapter);
							}
							
						}
					});
				}
				catch (final Exception e)
				{
					ApplicationLoader.trackException(e);
					e.printStackTrace();
				}

			}
			else if (response != null && response.code() == 401)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						UtilsMethod.goLoginScreen(ShowCheckInActivity.this);
					}
				});

			}
			else
			{
				// Any other status code, or no response at all, shows a retry toast; the list
				// keeps what loadData put in it.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(ShowCheckInActivity.this, getString(R.string.requestFailedPleaseTryAgain), Toast.LENGTH_SHORT).show();
					}
				});
			}
			// The response is closed on every path that produced one, including the error codes.
			if (response != null)
				response.close();
			return null;
		}

		/**
		 * Hides the progress bar once doInBackground returns; the returned value is always null
		 * and unused.
		 */
		@TargetApi(9)
		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				progressBar.setVisibility(View.GONE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}


	@Override
	protected void onResume()
	{
		super.onResume();
	}

	// CheckIn Comparator
	public Comparator<FetchCheckin> timeDescComparator = new Comparator<FetchCheckin>()
	{
		@Override
		public int compare(FetchCheckin n1, FetchCheckin n2)
		{
			Long timeStamp1 = n1.getTime();
			Long timeStamp2 = n2.getTime();

			int compare = Long.valueOf(timeStamp2).compareTo(timeStamp1);

			return compare;
		}
	};

}
