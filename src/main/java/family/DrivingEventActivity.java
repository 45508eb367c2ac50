/*
 * Shows one member's drives for a single driving-event category, chosen by the "tag" extra: phone
 * usage, high speed, hard braking or rapid acceleration. onCreate reads the intent extras, paints
 * the toolbar and status bar in the passed colour, then walks the shared
 * ConstantProvider.drivingReportJs report. It adds a headerless first section holding one summary
 * row with the category total. Journeys in "weeklyData" that have a nonzero count for the category
 * are grouped by date label in eventsByDate, and each group becomes a titled section.
 * ContactsSection binds summary rows and journey rows differently, and tapping a journey row opens
 * TrackingActivity for that journey.
 */
package family;

import DataTypes.FetchDrivingEvent;

import SectionViews.SectionParameters;
import SectionViews.SectionedRecyclerViewAdapter;
import SectionViews.StatelessSection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;
import velveVik.Photo;

import database.DBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.UtilsMethod;

public class DrivingEventActivity extends AppCompatActivity {

	private SharedPreferences preferences;
	private DBHelper mydb;

	/**
	 * Category key from the intent, compared against the same four literals in onCreate and in
	 * item binding; any other value leaves totalCount at 0 and filters out every journey, because
	 * each journey's count stays 0.
	 */
	private String tag;
	private long totalCount = 0;
	/**
	 * Hex colour without the leading '#', which is prepended before each Color.parseColor call, so
	 * "FF5722" is parsed as "#FF5722"; it must therefore be a 6- or 8-digit hex string.
	 */
	private String colorcode;
	/**
	 * Starts as the raw tag and is replaced by a localized label for the four known tags; it
	 * becomes the text of the summary row.
	 */
	private String originalTag = "";
	private CircleImageView profilePic;
	/**
	 * Set only when the tag is non-empty and forwarded as epoch millis to TrackingActivity; a
	 * missing extra yields Date(-1).
	 */
	private Date startDate, endDate;

	private SectionedRecyclerViewAdapter sectionAdapter;
	private LinearLayoutManager mLinearLayoutManager;
	private RecyclerView mRecyclerView;

	/**
	 * LinkedHashMap keeps insertion order, so date sections appear in the order their first
	 * journey occurs in weeklyData, and each list keeps the array order.
	 */
	Map<String, List<FetchDrivingEvent>> eventsByDate = new LinkedHashMap<>();

	/**
	 * 12-hour clock with AM/PM marker in the default locale and time zone, e.g. 14:05 renders as
	 * "02:05 PM".
	 */
	private final DateFormat formatter = new SimpleDateFormat("hh:mm aa");

	/**
	 * function to set image
	 * **/
	private void setImage(CircleImageView imgView, String sender) {
		// Uses only a cached contact photo that has a bitmap; otherwise the view is left exactly
		// as the layout defines it.
		if (sender != null && !sender.isEmpty()) {
			if (ContactsLoaderDB.imageMap.containsKey(sender)) {
				Photo prevDetail = ContactsLoaderDB.imageMap.get(sender);
				if (prevDetail.getAvatarBitMap() != null) {
					imgView.setImageBitmap(prevDetail.getAvatarBitMap());
					imgView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * One row layout serves both the summary row and journey rows; binding shows headerView for
	 * the first and subView for the second.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder {

		private final View rootView;
		private RelativeLayout headerView;
		private TextView txt_phoneUsage;
		private TextView txt_phoneUsage_total_count;
		private TextView txt_driveInfo;
		private TextView txt_driveTime;
		private TextView txt_phoneUsage_count;
		private RelativeLayout subView;

		ItemViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			headerView = (RelativeLayout) rootView.findViewById(R.id.headerView);
			txt_phoneUsage = (TextView) rootView.findViewById(R.id.txt_phoneUsage);
			txt_phoneUsage_total_count = (TextView) rootView.findViewById(R.id.txt_phoneUsage_total_count);
			txt_driveInfo = (TextView) rootView.findViewById(R.id.txt_driveInfo);
			txt_driveTime = (TextView) rootView.findViewById(R.id.txt_driveTime);
			txt_phoneUsage_count = (TextView) rootView.findViewById(R.id.txt_phoneUsage_count);
			subView = (RelativeLayout) rootView.findViewById(R.id.subView);
		}

	}

	private class HeaderViewHolder extends RecyclerView.ViewHolder {

		private final TextView tvTitle;
		private final RelativeLayout headerMain;

		HeaderViewHolder(View view) {
			super(view);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			headerMain = (RelativeLayout) view.findViewById(R.id.headerMain);
		}
	}

	/**
	 * Used both for the single summary section, whose header is switched off after adding, and for
	 * each date group, whose header shows the date label.
	 */
	private class ContactsSection extends StatelessSection {

		String title;
		List<FetchDrivingEvent> list;
		Context context;

		ContactsSection(String title, List<FetchDrivingEvent> list, Context context) {
			super(new SectionParameters.Builder(R.layout.item_driving_event)
					.headerResourceId(R.layout.section_ex1_header)
					.build());

			this.title = title;
			this.list = list;
			this.context = context;

		}

		@Override
		public int getContentItemsTotal() {
			return list.size(); // number of items of this section
		}

		@Override
		public RecyclerView.ViewHolder getItemViewHolder(View view) {
			// return a custom instance of ViewHolder for the items of this section
			return new ItemViewHolder(view);
		}

		@Override
		public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
			return new HeaderViewHolder(view);
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
			final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

			headerViewHolder.headerMain.setVisibility(View.VISIBLE);
			headerViewHolder.tvTitle.setText(title);
		}

		@Override
		public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ItemViewHolder itemHolder = (ItemViewHolder) holder;

			final FetchDrivingEvent event = list.get(position);
			// Only the summary row built in onCreate is constructed with isHeader true; every row
			// from weeklyData is built with false.
			if (event.isHeader()) {
				itemHolder.headerView.setVisibility(View.VISIBLE);
				itemHolder.txt_phoneUsage.setText(event.getDriveInfo());
				itemHolder.txt_phoneUsage_total_count.setText(event.getCount() + "");

				itemHolder.subView.setVisibility(View.GONE);

			} else {
				itemHolder.headerView.setVisibility(View.GONE);
				itemHolder.subView.setVisibility(View.VISIBLE);

				// "##.#" keeps at most one decimal and drops a trailing zero, e.g. 12.36 becomes
				// "12.4" and 5.0 becomes "5".
				String distanceValue = new DecimalFormat("##.#").format(event.getDistance());
				String distanceTxt = distanceValue + "km Drive";
				itemHolder.txt_driveInfo.setText(distanceTxt);

				// Start and end times are epoch millis from the report, shown as a range such as
				// "08:10 AM - 08:45 AM".
				String startEndTxt = formatter.format(new Date(event.getStartTime())) + " - " + formatter.format(new Date(event.getEndTime()));

				itemHolder.txt_driveTime.setText(startEndTxt);


				// Shows the journey's count for the current category; with an unknown tag the text
				// keeps whatever the view already held.
				if (tag.compareTo("phoneUsage") == 0) {
					itemHolder.txt_phoneUsage_count.setText(event.getPhoneUsedCount() + "");
				} else if (tag.compareTo("highSpeed") == 0) {
					itemHolder.txt_phoneUsage_count.setText(event.getHighSpeedCount() + "");
				} else if (tag.compareTo("hardBraking") == 0) {
					itemHolder.txt_phoneUsage_count.setText(event.getHardBreakingCount() + "");
				} else if (tag.compareTo("rapidAccel") == 0) {
					itemHolder.txt_phoneUsage_count.setText(event.getRapidAccelCount() + "");
				}

			}

			// Colour is applied on every bind, for both row kinds, so recycled views always match
			// the member colour.
			itemHolder.txt_phoneUsage_total_count.setTextColor(Color.parseColor("#" + colorcode));
			itemHolder.txt_phoneUsage_count.setTextColor(Color.parseColor("#" + colorcode));

			// The listener is replaced on every bind so it captures the event now bound to this
			// recycled view; clicks on the summary row do nothing.
			itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!event.isHeader()) {
						ConstantProvider.fetchJourneyDetail = null;
						Intent mIntent = new Intent(context, TrackingActivity.class);
						mIntent.putExtra("journeyId", event.getJourneyId());
						mIntent.putExtra("tag", tag);
						// Journey rows exist only when the tag matched one of the four literals,
						// so the tag was non-empty and both dates were set in onCreate.
						mIntent.putExtra("startDate", startDate.getTime());
						mIntent.putExtra("endDate", endDate.getTime());

						startActivity(mIntent);
					}
				}
			});
		}
	}


	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = ApplicationLoader.applicationContext.getSharedPreferences("TrackerConfiq", Context.MODE_PRIVATE);

		setContentView(R.layout.activity_driving_event);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarAbtDetail);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		mydb = DBHelper.getInstance(DrivingEventActivity.this);
		int dbCount = mydb.getUserDetailsCount();
		int dbPhnCount = mydb.getUserPhoneCount();
		// Reloads the contact caches when the database row counts differ from the in-memory map
		// sizes, keeping them in step before the profile picture is looked up.
		if (dbCount != ContactsLoaderDB.userDetailsMap.size() || dbPhnCount != ContactsLoaderDB.phoneMap.size()) {
			ContactLoader.loadFrmDB(DrivingEventActivity.this);
			ContactLoader.loadUserDataMap();
		}
		// Fetches list data when any one of the shared maps is still empty.
		if (ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty()) {
			ContactLoader.callDataForList();
		}

		toolbar.setNavigationIcon(R.drawable.back_btn);
		sectionAdapter = new SectionedRecyclerViewAdapter();
		mLinearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
				mLinearLayoutManager.getOrientation());
		mRecyclerView.addItemDecoration(dividerItemDecoration);
		mRecyclerView.setAdapter(sectionAdapter);


		CollapsingToolbarLayout collapsingToolbar =
				(CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

		profilePic = (CircleImageView) findViewById(R.id.profilePic);
		Intent mIntent = getIntent();
		String name = mIntent.getStringExtra("name");
		String sender = mIntent.getStringExtra("uid");
		tag = mIntent.getStringExtra("tag");
		// The date extras are read only when a tag is present.
		if (tag != null && !tag.isEmpty()) {
			startDate = new Date(mIntent.getLongExtra("startDate", -1));
			endDate = new Date(mIntent.getLongExtra("endDate", -1));
		}
		setImage(profilePic, sender);

		colorcode = mIntent.getStringExtra("colorcode");
		originalTag = tag;

		collapsingToolbar.setContentScrimColor(Color.parseColor("#" + colorcode));
		collapsingToolbar.setBackgroundColor(Color.parseColor("#" + colorcode));
		toolbar.setBackgroundColor(Color.parseColor("#" + colorcode));

		Window window = DrivingEventActivity.this.getWindow();
		int right = Color.parseColor("#" + colorcode);
		// Status-bar colouring needs API 21 (Lollipop) or higher; on older devices only the
		// toolbar is tinted.
		if (Build.VERSION.SDK_INT >= 21) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(right);
		}
		toolbar.setTitle(name);
		setSupportActionBar(toolbar);
		try {

			// Without a loaded report no sections are added and only the toolbar is shown.
			if (ConstantProvider.drivingReportJs != null) {
				JSONObject driveReportJson = ConstantProvider.drivingReportJs;

				// Maps each tag to its total key in the report and to its display label.
				if (tag.compareTo("phoneUsage") == 0) {
					totalCount = driveReportJson.getLong("totalPhoneUsedCount");
					originalTag = getString(R.string.phoneUsageSimple);

				} else if (tag.compareTo("highSpeed") == 0) {
					totalCount = driveReportJson.getLong("totalHighSpeedCount");
					originalTag = getString(R.string.highSpeedSimple);

				} else if (tag.compareTo("hardBraking") == 0) {
					totalCount = driveReportJson.getLong("totalHardBreakingCount");
					originalTag = getString(R.string.hardBrakingSimple);

				} else if (tag.compareTo("rapidAccel") == 0) {
					totalCount = driveReportJson.getLong("totalRapidCount");
					originalTag = getString(R.string.rapidAccelSimple);

				}

				List<FetchDrivingEvent> headerList = new ArrayList<>();
				// Summary row: driveInfo holds the label, count holds the total, and the remaining
				// numeric fields are zero.
				headerList.add(new FetchDrivingEvent(originalTag, "", totalCount, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, true));
				sectionAdapter.addSection(new ContactsSection("Own", headerList, DrivingEventActivity.this));
				// The summary section was added first, so position 0 belongs to it; hiding its
				// header leaves only the summary row visible.
				sectionAdapter.getSectionForPosition(0).setHasHeader(false);

				JSONArray journeyDetailJsonArray = driveReportJson.getJSONArray("weeklyData");

				for (int n = 0; n < journeyDetailJsonArray.length(); n++) {
					JSONObject object = journeyDetailJsonArray.getJSONObject(n);

					long journeyId = object.getLong("journeyId");
					long rapidAccelCount = object.getLong("rapidAccelerateCount");
					long hardBreakingCount = object.getLong("hardBreakingCount");
					long highSpeedCount = object.getLong("highSpeedCount");
					long phoneUsedCount = object.getLong("phoneUsedCount");
					long endTime = object.getLong("endTime");
					long startTime = object.getLong("startTime");

					double topSpeed = object.getDouble("topSpeed");
					double distance = object.getDouble("distance");
					double avgSpeed = object.getDouble("avgSpeed");

					// The count for the selected category decides whether this journey is listed
					// at all.
					long count = 0;
					if (tag.compareTo("phoneUsage") == 0)
						count = phoneUsedCount;
					else if (tag.compareTo("highSpeed") == 0)
						count = highSpeedCount;
					else if (tag.compareTo("hardBraking") == 0)
						count = hardBreakingCount;
					else if (tag.compareTo("rapidAccel") == 0)
						count = rapidAccelCount;

					// Journeys without events of this category are skipped, e.g. for "phoneUsage"
					// a journey with phoneUsedCount 0 is left out.
					if (count != 0) {


						// Journeys that share the same label from UtilsMethod.getDateStatus end up
						// in one section.
						String dateStatus = UtilsMethod.getDateStatus(startTime);
						FetchDrivingEvent content = new FetchDrivingEvent("", "", 0, journeyId, rapidAccelCount, hardBreakingCount, highSpeedCount, phoneUsedCount, endTime, startTime, topSpeed, distance, avgSpeed, false);


						// The first journey with a given label creates that label's list; later
						// ones append to it.
						if (!eventsByDate.containsKey(dateStatus)) {
							List<FetchDrivingEvent> orderList = new ArrayList<>();
							orderList.add(content);
							eventsByDate.put(dateStatus, orderList);
						} else {
							eventsByDate.get(dateStatus).add(content);
						}
					}
				}

				for (Map.Entry<String, List<FetchDrivingEvent>> entry : eventsByDate.entrySet()) {
					List<FetchDrivingEvent> list = entry.getValue();
					if (list.size() > 0) {
						String title = entry.getKey();
						sectionAdapter.addSection(new ContactsSection(title, list, DrivingEventActivity.this));
					}
				}
			}

		} catch (Exception e) {
			// A missing key or wrong type anywhere in the report stops the build at that point;
			// sections added before the failure stay in the adapter.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plane, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's back icon arrives as android.R.id.home and closes the screen just as the
		// back key does.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
