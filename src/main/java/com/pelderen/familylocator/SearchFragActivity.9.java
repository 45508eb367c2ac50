package com.pelderen.familylocator;
import DataTypes.FetchDataBusiness;

import Interfaces.ServiceCallBackSearchFragment;

import adapters.SearchBusinessAdapter;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import database.DBHelper;
import java.util.ArrayList;
import java.util.List;

import utils.ApplicationLoader;
import utils.ConstantProvider;
import utils.RateUsClass;
import utils.SearchNumber;

@SuppressWarnings({"ConstantConditions", "StatementWithEmptyBody"})
public class SearchFragActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	// A static reference to the activity, which the nested fragment reads to check isShownAd.
	private static SearchFragActivity searchFragActivity;
    private GoogleApiClient googleApiClient;
    private SharedPreferences pref;
    private boolean isShownAd;

	// Static nested, so the framework can recreate the fragment without an enclosing activity
	// instance.
	public static class BusinessFragment extends android.support.v4.app.Fragment implements ServiceCallBackSearchFragment {
		private ListView list;
		private SearchBusinessAdapter businessSearchAdapter;
		private View footer;
		private boolean dataCompleteBusiness;
		private String next_page_token;
		private List<FetchDataBusiness> webBusiness;
		private TextView noDataStrBusiness;
		private DBHelper mydb;
		private SharedPreferences pref;

		@Override
		public void onResume() {
			super.onResume();
			doBindService();
			try {
				if (businessSearchAdapter != null) businessSearchAdapter.notifyDataSetChanged();
			} catch (Exception ignored) {
			}
		}

		@Override
		public void onStop() {
			super.onStop();
		}


		private class GetBusiness extends AsyncTask<String, Void, String> {
			String searchTerm;
			final String searchUser;

			private GetBusiness(String searchTerm, String searchUser) {
				this.searchTerm = searchTerm;
				this.searchUser = searchUser;
			}

			protected String searchBusiness(String... params) {
				// Cleared before every search. onSearchFinished reads this flag to decide whether
				// to offer the rate dialog.
				ApplicationLoader.editSharedBoolen("searchDataFound", false);

				// Only terms made entirely of digits take the phone branch. An empty term fails
				// the match and falls through to the name search.
				if (searchTerm.matches("[0-9]+")) {
					String checkPlus = searchTerm.charAt(0) + "";

					if (checkPlus.compareTo("+") != 0) {
						searchTerm = ApplicationLoader.validationcodeSearch(searchTerm);
					}

					// The area code is taken after the number has been normalised, so it comes
					// from the validated form.
					String areaCode = SearchNumber.getAreaCode(searchTerm);

					// Local results are loaded and shown first, so the list fills before the
					// slower network lookup below runs.
					searchBusinessByPhone(searchTerm, mydb);
					// doInBackground runs off the UI thread, so view changes are posted to it.
					// getActivity() is null once the fragment is detached, and the post is then
					// skipped.
					if (getActivity() != null) {

						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try {
									if (businessSearchAdapter != null) {
										// if exist, we'll reset data
										businessSearchAdapter.notifyDataSetChanged();
									} else {
										// The adapter is built on the first result only. Later
										// searches just notify it.
										businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
										list.setAdapter(businessSearchAdapter);
									}
								} catch (Exception ignored) {
								}
							}
						});
					}
					httpSrchNumberForBusiness(searchTerm, searchUser, pref, areaCode);
					// The fragment may have detached during the network call, so this is checked
					// again before touching views.
					if (getActivity() == null)
						return null;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (webBusiness.size() == 0) {
								String temp = getString(R.string.noBusinessFoundMsg);
								temp = temp.replace("#username#", searchTerm);
								noDataStrBusiness.setText(temp);
								noDataStrBusiness.setVisibility(View.VISIBLE);
							} else {
								if (searchFragActivity != null && !searchFragActivity.isShownAd) {
								}
								noDataStrBusiness.setVisibility(View.GONE);
							}
						}
					});

				} else {
					webBusiness = getBusinessData(searchTerm.trim(), searchUser);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try {
									if (businessSearchAdapter != null) {
										// if exist, we'll reset data
										businessSearchAdapter.notifyDataSetChanged();
									} else {
										businessSearchAdapter = new SearchBusinessAdapter(getActivity(), R.layout.item_log, webBusiness);
										list.setAdapter(businessSearchAdapter);
									}
								} catch (Exception ignored) {
								}
							}
						});
					}
					// These values are stored as strings and default to "0" when unset.
					String latitude = pref.getString("searchLatitude", "0");
					String longitude = pref.getString("searchLongitude", "0");
					String countryCode = pref.getString("searchCountryCode", "");
					// An empty stored value is mapped to "0", so Double.valueOf below gets a
					// number instead of "".
					if (latitude.isEmpty()) {
						latitude = "0";
					}
					if (longitude.isEmpty()) {
						longitude = "0";
					}
					httpSrchBusiness(Double.valueOf(latitude), Double.valueOf(longitude), searchTerm.trim(), countryCode, pref);
					// The external lookup runs only when both coordinates are known. "0" and "0.0"
					// both count as unset, so a value of 0.0 for either disables it.
					if (latitude != null && !latitude.isEmpty() && longitude != null && !longitude.isEmpty() && !latitude.equals("0") && !latitude.equals("0.0") && !longitude.equals("0") && !longitude.equals("0.0")) {
						getDataFromGoogle(Double.valueOf(latitude), Double.valueOf(longitude), searchTerm.trim());
					}
					if (getActivity() == null)
						return null;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (webBusiness.size() == 0) {
								String temp = getString(R.string.noBusinessFoundMsg);
								temp = temp.replace("#username#", searchTerm);
								noDataStrBusiness.setText(temp);
								noDataStrBusiness.setVisibility(View.VISIBLE);
							} else {
								if (searchFragActivity != null && !searchFragActivity.isShownAd) {
								}
								noDataStrBusiness.setVisibility(View.GONE);
							}
						}
					});
				}

				return null;
			}

			@TargetApi(9)
			protected void onSearchFinished(String result) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								// The footer is removed first, so adding it again never stacks a
								// second copy.
								list.removeFooterView(footer);
								// The load-more footer stays hidden only when the data is complete
								// and no further page token exists.
								if (dataCompleteBusiness && (next_page_token == null || next_page_token.isEmpty())) {
									// Don't add footer
								} else if (list.getFooterViewsCount() == 0) {
									list.addFooterView(footer);
								}

								// Show rateUs
								if (pref.getBoolean("searchDataFound", true) && !pref.getBoolean("allDismiss", false)) {
									RateUsClass.showRateDialog(getActivity(), getString(R.string.rate_message_search));
								}

							} catch (Exception ignored) {
							}
						}
					});
				}

				// The flag is set before the photo download is started, which lets the download
				// see the start request.
				ConstantProvider.downloadPhotoBusinessStart.set(true);
				MainActivity.downloadPhotoBusines(false);
			}

			@Override
			protected String doInBackground(String... strings) {
				return searchBusiness(strings);
			}

			@TargetApi(9)
			@Override
			protected void onPostExecute(String aVoid) {
				onSearchFinished(aVoid);
			}
		}

		private class ApiAgain extends AsyncTask<String, Void, String> {
			final String searchTerm;

			private ApiAgain(String searchTerm) {
				this.searchTerm = searchTerm;
			}

			protected String fetchNextPage(String... params) {
				String latitude = pref.getString("searchLatitude", "0");
				String longitude = pref.getString("searchLongitude", "0");
				String countryCode = pref.getString("searchCountryCode", "");

				if (latitude.isEmpty()) {
					latitude = "0";
				}
				if (longitude.isEmpty()) {
					longitude = "0";
				}
				// Until the data is marked complete, more results come from the search service.
				// After that, paging continues only while a next page token exists.
				if (!dataCompleteBusiness) {
					httpSrchBusiness(Double.valueOf(latitude), Double.valueOf(longitude), searchTerm.trim(), countryCode, pref);
				}
				if (dataCompleteBusiness) {
					if (next_page_token != null && !next_page_token.isEmpty())
						apiAgain();
				}
				return null;
			}

			@TargetApi(9)
			protected void onNextPageFinished(String result) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								list.removeFooterView(footer);
								if (dataCompleteBusiness && (next_page_token == null || next_page_token.isEmpty())) {
									// Don't add footer
								} else {
									// No count check is needed here because the footer was removed
									// just above.
									list.addFooterView(footer);
								}

							} catch (Exception ignored) {
							}
						}
					});
				}

				ConstantProvider.downloadPhotoBusinessStart.set(true);
				MainActivity.downloadPhotoBusines(false);
			}

			@Override
			protected String doInBackground(String... strings) {
				return fetchNextPage(strings);
			}

			@TargetApi(9)
			@Override
			protected void onPostExecute(String aVoid) {
				onNextPageFinished(aVoid);
			}
		}



		
		@Override
		public void refreshImage() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (businessSearchAdapter != null) {
								businessSearchAdapter.notifyDataSetChanged();
							}
						} catch (Exception ignored) {
						}
					}
				});
			}
		}
	}

	/**
	 * Adapter for the view pager. Provides the fragment and title for each of the
     * sections. We use a {@link FragmentPagerAdapter} derivative, which will keep every loaded fragment in memory.
     */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fragments and titles are parallel lists, so entry i of each belongs to page i.
		 */
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();


		private ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}


		/**
		 * Both lists always grow together, which keeps their indexes aligned.
		 */
		private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}


    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            startLocationUpdates();
            displayLocation();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private class GETLOCATION extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            if (checkPlayServices()) {

                // Building the GoogleApi client
                buildGoogleApiClient();

                createLocationRequest();
            }

            try {
                // Runs on a background thread and waits two seconds before connecting the client.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The client is built only when checkPlayServices() succeeded, so it may still be null
            // here.
            if (googleApiClient != null) {
                googleApiClient.connect();
            }

            checkPlayServices();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
