/*
 * Lets the user name a new group, either by typing or by tapping one of ten suggested names, and
 * sends that name to the server's group/create endpoint. onCreate first reloads cached contact and
 * lookup data if it looks stale or empty. It then builds the toolbar and the suggestion strip and
 * wires two triggers, the keyboard Done action and the done text view, to callApiToCreateGroup.
 * That method checks the name, the connection and the stored uid, then starts CreateGroupApi.
 * CreateGroupApi shows a progress dialog and posts the request off the UI thread. On success it
 * saves the group to shared preferences and the local database and finishes the activity; a 401
 * sends the user to login, and any other outcome shows a toast.
 */
package family;

import adapters.SuggestNameAdapter;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.familylocator.R;

import velveVik.ContactLoader;
import velveVik.ContactsLoaderDB;

import database.DBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import utils.ApplicationLoader;
import utils.ConnectionDetector;
import utils.ConstantProvider;
import utils.UtilsFunctions;
import utils.UtilsMethod;

public class CreateGroupActivity extends AppCompatActivity
{

	private EditText et_circleName;
	private RecyclerView cardView;
	private List<String> suggestNameList;
	private TextView tv_done;
	private DBHelper mydb;
	private SharedPreferences preferences;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// This preferences store supplies the uid and appId that are sent later as request
		// headers.
		preferences = ApplicationLoader.applicationContext.getSharedPreferences( "TrackerConfiq" , Context.MODE_PRIVATE );
		setContentView( R.layout.activity_create_group );
		Toolbar toolbar = ( Toolbar ) findViewById( R.id.toolbar_transparent );
		// On API 21 and above the layout extends behind the status bar, under the transparent
		// toolbar.
		if( Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT )
		{
			getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
		}
		mydb = DBHelper.getInstance( this );
		// Reloads when the database row counts and the in-memory map sizes disagree, for example
		// 12 user rows in the database against 10 entries in userDetailsMap.
		if( mydb.getUserDetailsCount() != ContactsLoaderDB.userDetailsMap.size() || mydb.getUserPhoneCount() != ContactsLoaderDB.phoneMap.size() )
		{
			ContactLoader.loadFrmDB( this );
			ContactLoader.loadUserDataMap();
		}
		// The lists are refetched if any one of the five lookup collections is empty.
		if( ConstantProvider.addressMap.isEmpty() || ConstantProvider.bussinessMap.isEmpty() || ConstantProvider.arrBuss.isEmpty() || ConstantProvider.categoryMap.isEmpty() || ConstantProvider.subCategoryMap.isEmpty() )
			ContactLoader.callDataForList();

		TextView done = ( TextView ) toolbar.findViewById( R.id.done );
		// The toolbar's own done view is hidden because tv_done in the layout triggers the request
		// instead.
		done.setVisibility( View.GONE );
		toolbar.setNavigationIcon( R.drawable.back_btn );
		toolbar.setTitle( getString( R.string.createGrp ) );
		setSupportActionBar( toolbar );

		suggestNameList = new ArrayList<>();

		et_circleName = ( EditText ) findViewById( R.id.et_circleName );
		cardView = ( RecyclerView ) findViewById( R.id.cardView );
		tv_done = ( TextView ) findViewById( R.id.tv_done );
		et_circleName.setImeOptions( EditorInfo.IME_ACTION_DONE );
		et_circleName.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction( TextView v , int actionId , KeyEvent event )
			{
				// Returning true consumes the Done action; any other action returns false so the
				// default handling still runs.
				if( actionId == EditorInfo.IME_ACTION_DONE )
				{
					callApiToCreateGroup();
					return true;
				}
				return false;
			}
		} );

		cardView.setHasFixedSize( true );
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager( this );
		linearLayoutManager.setOrientation( LinearLayoutManager.HORIZONTAL );
		cardView.setLayoutManager( linearLayoutManager );
		suggestNameList.add( "Friends" );
		suggestNameList.add( "Siblings" );
		suggestNameList.add( "Extended family" );
		suggestNameList.add( "Special someones" );
		suggestNameList.add( "Carpool" );
		suggestNameList.add( "Field trip group" );
		suggestNameList.add( "Vacation group" );
		suggestNameList.add( "BabySitter" );
		suggestNameList.add( "Office" );
		suggestNameList.add( "Work" );
		SuggestNameAdapter adapter = new SuggestNameAdapter( suggestNameList );
		// The adapter receives the same list that the click listener below indexes, so each
		// position maps straight to a name.
		cardView.setAdapter( adapter );

		adapter.SetOnItemClickListener( new SuggestNameAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick( View view , int position )
			{
				et_circleName.setText( suggestNameList.get( position ) );
				// Moves the cursor to the end of the filled-in name, e.g. position 4 gives
				// "Carpool" with the cursor at index 7.
				et_circleName.setSelection( et_circleName.getText().length() );
			}
		} );
		tv_done.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				callApiToCreateGroup();
			}
		} );

	}

	/**
	 * it call api for create group
	 */
	private void callApiToCreateGroup()
	{
		// Trimming makes a whitespace-only entry such as "   " count as empty, so it gets the
		// toast.
		String strCircleName = et_circleName.getText().toString().trim();
		if( strCircleName.length() == 0 )
		{
			Toast.makeText( CreateGroupActivity.this , getString( R.string.pleaseEnterCircleName ) , Toast.LENGTH_SHORT ).show();
		}
		else
		{
			if( ConnectionDetector.isOnline() )
			{

				String uid = preferences.getString( "uid" , "" );
				// Without a stored uid no request is started.
				if( uid != null && ! uid.isEmpty() )
				{
					// The thread pool executor lets this task run alongside other AsyncTasks
					// instead of queuing behind them on the serial default.
					new CreateGroupApi( strCircleName ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
				}
			}
			else
			{
				UtilsFunctions.popup( CreateGroupActivity.this , getResources().getString( R.string.no_internet ) );
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_plane , menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		switch( id )
		{
			case android.R.id.home:
				// android.R.id.home is the toolbar's back arrow, which closes the screen like the
				// back button.
				finish();
				break;
			default:
				return super.onOptionsItemSelected( item );
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * The dialog is kept on the activity so that onPreExecute and dismissProgressDialog share the
	 * same instance.
	 */
	private ProgressDialog pDialog;

	private class CreateGroupApi extends AsyncTask<String, String, String>
	{

		final String circleName;

		public CreateGroupApi( String circleName )
		{
			this.circleName = circleName;
		}

		@Override
		@TargetApi(9)
		protected void onPostExecute( String file_url )
		{
			// doInBackground always returns null, so this only closes the dialog.
			dismissProgressDialog( file_url );
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				pDialog = new ProgressDialog( CreateGroupActivity.this , R.style.MyAppDialog );
				pDialog.setIndeterminate( true );
				// Not cancelable, so the user cannot dismiss the dialog while the request is in
				// flight.
				pDialog.setCancelable( false );
				pDialog.setMessage( getString( R.string.pleaseWait ) );
				pDialog.show();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground( String... args )
		{

			JSONObject jsonObject = new JSONObject();

			try
			{
				jsonObject.put( "grpName" , circleName );
				jsonObject.put( "description" , "" );
				// startTime is whatever UtilsMethod.atStartOfDay derives from the current time.
				Date date = new Date( System.currentTimeMillis() );
				jsonObject.put( "startTime" , UtilsMethod.atStartOfDay( date ) );

			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			// If building the JSON threw, the object is still sent with whatever fields had been
			// put before the failure.
			String jsonString = jsonObject.toString();
			RequestBody requestBody = RequestBody.create( MediaType.parse( "application/json; charset=utf-8" ) , jsonString );
			String url = ApplicationLoader.getLink() + "group/create";

			OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout( 120 , TimeUnit.SECONDS );

			// Connect, write and read each get a 120-second timeout.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout( 120 , TimeUnit.SECONDS )
					.writeTimeout( 120 , TimeUnit.SECONDS )
					.readTimeout( 120 , TimeUnit.SECONDS )
					.build();
			// The uid and appId headers fall back to empty strings when the preferences lack them.
			Request request = new Request.Builder()
					.url( url )
					.addHeader( "Content-Type" , "application/json" )
					.addHeader( "uid" , preferences.getString( "uid" , "" ) )
					.addHeader( "appId" , preferences.getString( "appId" , "" ) )
					.post( requestBody )
					.build();
			Response response = null;
			try
			{

				// An IOException leaves response null, which leads to the failure toast below.
				response = client.newCall( request ).execute();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}

			// Only status 200 counts as success; any other 2xx falls through to the toast.
			if( response != null && response.code() == 200 )
			{
				try
				{
					String jsonStringResponse = response.body().string();
					JSONObject jsonObject1 = new JSONObject( jsonStringResponse );
					String groupId = jsonObject1.getString( "gid" );
					String code = jsonObject1.getString( "code" );
					long time = jsonObject1.getLong( "time" );
					// Step data is stored only when activityId is present and not JSON null. The
					// existing row for that activity and group is deleted first, so the insert
					// replaces it rather than duplicating it.
					if( jsonObject1.isNull( "activityId" ) == false )
					{
						long activity_idfrom = jsonObject1.getLong( "activityId" );
						int goal = jsonObject1.getInt( "goal" );
						long startime = jsonObject1.getLong( "startTime" );
						int activityType = jsonObject1.getInt( "activityType" );
						mydb.deleteStepWithActivityIdAndGid( activity_idfrom , groupId );
						mydb.insertStep( activity_idfrom , groupId , activityType , startime , 0 , goal );
					}

					// These shared values record the new group and set the apiCallFromCircle flag
					// for other screens to read.
					ApplicationLoader.editSharedString( "groupName" , circleName );
					ApplicationLoader.editSharedString( "groupGid" , groupId );
					ApplicationLoader.editSharedBoolen( "apiCallFromCircle" , true );
					// The current uid is stored as the group's creator, member and admin.
					mydb.insertGroupDetail( circleName , "" , groupId , preferences.getString( "uid" , "" ) , code , time , 0 , 100 );
					mydb.insertMember( preferences.getString( "uid" , "" ) , groupId );
					mydb.insertAdmin( preferences.getString( "uid" , "" ) , groupId );

					// finish and the static FamilyHomeScreen flag are handled on the UI thread
					// because this code runs on a background thread.
					runOnUiThread( new Runnable()
					{
						public void run()
						{
							FamilyHomeScreen.apiCall = true;
							finish();
						}
					} );

				}
				catch( Exception e )
				{
					// A parse or database failure is only reported; the activity stays open and
					// onPostExecute still dismisses the dialog.
					ApplicationLoader.trackException( e );
					e.printStackTrace();
				}
			}
			else if( response != null && response.code() == 401 )
			{
				runOnUiThread( new Runnable()
				{
					public void run()
					{
						// A 401 response hands control to the login screen.
						UtilsMethod.goLoginScreen( CreateGroupActivity.this );
					}
				} );
			}
			else
			{
				runOnUiThread( new Runnable()
				{
					public void run()
					{
						// This covers both a missing response and any status other than 200 or
						// 401.
						Toast.makeText( CreateGroupActivity.this , getString( R.string.requestFailedPleaseTryAgain ) , Toast.LENGTH_SHORT ).show();
					}
				} );


			}
			// Closing the response releases its connection; response is null only when the call
			// threw.
			if( response != null )
				response.close();

			return null;
		}

		/**
		 * After completing background task
		 * **/
		@TargetApi(9)
		protected void dismissProgressDialog( String file_url )
		{
			try
			{
				// The check covers a dialog that failed to be created or show in onPreExecute.
				if( pDialog != null && pDialog.isShowing() )
				{
					pDialog.dismiss();
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}

	}

}
