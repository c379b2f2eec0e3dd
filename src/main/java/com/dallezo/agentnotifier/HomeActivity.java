/*
 * Shows the agent's notification list behind a navigation drawer and pulls notifications from the
 * network into the local content provider, one page at a time. onCreate sends anyone without a
 * stored user to login; otherwise it sets up the drawer, adds or recovers the list fragment, shows
 * the spinner and queues a request that onStart sends. makeAPIRequest chains page requests through
 * flatMap for as long as each page comes back full, and inserts each page through the content
 * resolver. mNotificationApiRequest is the shared marker of pending work: the subscriber clears
 * it, onStart sends it when it is set, and onRefresh starts a new chain only when it is null. A
 * CursorLoader hides the spinner early once stored rows exist, and the options menu toggles a
 * sound-muted flag through a confirmation dialog.
 */
package com.dallezo.agentnotifier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.dallezo.agentnotifier.Utils.DataParsingUtils;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.Utils.TrackableHashMap;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.adapter.NotificationAdapter;
import com.dallezo.agentnotifier.analytics.AUtils;
import com.dallezo.agentnotifier.api.generated.NotificationsRequest;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.APIResponse;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.provider.AgentAppContract;
import com.dallezo.agentnotifier.ui.AlertDialogFragment;
import com.dallezo.agentnotifier.ui.NotificationListFragment;
import com.dallezo.agentnotifier.view.BezelImageView;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		NotificationAdapter.OnNotificationActionListener, AlertDialogFragment.OnDialogButtonClickListener {

	/**
	 * Passed to SearchActivity as its "screen" extra.
	 */
	public String Screen = "Agent Home Screen";

	private final static String TAG = "HomeActivity";

	/**
	 * Loader id; it only has to be unique within this activity's LoaderManager.
	 */
	private static final int ID_ACTION_TYPES_LOADER = 3434;

	private DrawerLayout mDrawer;
	private Toolbar mToolbar;
	private View mProgressView;
	private FrameLayout mContentPanel;
	private NavigationView nvDrawer;
	private NotificationListFragment mNotificationListFragment;
	private ActionBarDrawerToggle drawerToggle;
	private Menu menu;

	/**
	 * Set from the moment a request is queued until the subscriber reports success or failure.
	 */
	private NotificationsRequest mNotificationApiRequest;
	private Subscription subscription;
	/**
	 * The first page starts at 1 and each full page moves it on by pageLimit, so the offsets run
	 * 1, 51, 101 with a limit of 50.
	 */
	public int pageOffset = 1;
	public int pageLimit = 50;

	/**
	 * Receives the single result or the error of a whole page chain on the main thread.
	 */
	private APISubscriber<Boolean> mNotificationRequestListener = new APISubscriber<Boolean>() {
		@Override
		public void onRequestFailure(RetrofitException error) {
			HomeActivity.this.showProgress(false);
			// Clearing the request lets a later onRefresh start a fresh chain.
			mNotificationApiRequest = null;
			if (mNotificationListFragment != null) {
				mNotificationListFragment.onRefreshComplete();
			}
			APIResponse response = NetworkUtils.getRetrofitErrorResponse(getApplicationContext(), error, false);
			// A 401 means the stored session was rejected, so the cookie is dropped and login
			// opens; any other failure only shows the error text.
			if (response.httpCode == 401) {
				Log.e(TAG, "UnAuthorised error ");
				PreferenceUtils.deleteAuthCookie(HomeActivity.this);
				launchLoginActivity();
			} else {
				Toast.makeText(getApplicationContext(), response.error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(Boolean data) {
			Log.v(TAG, "Notification api success " + data);
			showProgress(false);
			mNotificationApiRequest = null;
			if (mNotificationListFragment != null) {
				mNotificationListFragment.onRefreshComplete();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		User user = PreferenceUtils.getUser(this);
		// With no stored user there is nothing to show, so the cookie is removed and login opens.
		if (user == null) {
			PreferenceUtils.deleteAuthCookie(this);
			launchLoginActivity();
		} else {
			initToolbarAndDrawer();
			mProgressView = findViewById(R.id.api_progress);
			mContentPanel = (FrameLayout) findViewById(R.id.contentPanel);
			// On first creation the fragment is built with its arguments. After recreation the
			// fragment manager already holds it, so it is found by the same "NotificationFragment"
			// tag rather than added a second time.
			if (savedInstanceState == null) {
				Bundle args = new Bundle();
				args.putString("empty_message",
						getResources().getString(R.string.message_no_notifications));
				args.putString("from", "notification");
				args.putParcelable("_uri", AgentAppContract.NotificationStore.CONTENT_NOTIFICATION_USER_URI);
				mNotificationListFragment = NotificationListFragment.getInstance(args);
				addFragment(mNotificationListFragment, R.id.contentPanel, "NotificationFragment");
			} else {
				mNotificationListFragment = (NotificationListFragment) getSupportFragmentManager().findFragmentByTag("NotificationFragment");
			}
			// The spinner stays up until the request ends or the loader finds stored rows.
			showProgress(true);
			// The request is only built here; onStart, which runs after onCreate, sends it.
			mNotificationApiRequest = new NotificationsRequest(pageOffset, pageLimit);
			getSupportLoaderManager().initLoader(ID_ACTION_TYPES_LOADER, null, this);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Aligns the drawer indicator with the drawer state once the restored state has been
		// applied.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		// If onStop cancelled a chain part way through, the field still holds the last queued page
		// request, so the chain restarts from that page.
		if (mNotificationApiRequest != null) {
			makeAPIRequest();
		}
	}

	private void makeAPIRequest() {
		// The subscription is kept so that onStop can cancel the chain.
		subscription = mNotificationApiRequest.loadDataFromNetwork().flatMap(new Func1<JsonObject, Observable<Boolean>>
				() {
			@Override
			public Observable<Boolean> call(JsonObject notificationResponse) {
				int count = 0;
				boolean success = true;
				Observable<Boolean> nextPage = null;
				try {
					// Only the response's "data" array is read; a missing key or bad JSON throws
					// into the catch below.
					JSONArray dataArray = new JSONArray(notificationResponse.get("data").toString());
					// A full page means more notifications may follow, so fetch the next page in the same chain
					if (dataArray != null && dataArray.length() == pageLimit) {
						// With a limit of 50 and offset 1, a full page of 50 moves the next
						// request to offset 51.
						pageOffset += pageLimit;
						mNotificationApiRequest = new NotificationsRequest(pageOffset, pageLimit);
						// flatMap(this) feeds the next page through this same function, so
						// fetching goes on until a page holds fewer than pageLimit items.
						nextPage = mNotificationApiRequest.loadDataFromNetwork().flatMap(this);
					}
					// The current page is inserted before the next page's observable is returned,
					// so rows are written page by page as the chain runs.
					count = DataParsingUtils.parseAndInsertNotificationArray(HomeActivity.this.getContentResolver(), dataArray);
					Log.d("Database insert count ", "##### " + String.valueOf(count));
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse or insert error ends the whole chain and reaches onRequestFailure.
					return Observable.error(e);
				}
				// Only the last page emits true, so the subscriber sees a single success after all
				// pages are stored.
				return nextPage != null ? nextPage : Observable.just(success);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(mNotificationRequestListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (subscription != null) {
			// After unsubscribing, neither callback runs, so the spinner and the request field
			// keep their state until onStart.
			subscription.unsubscribe();
		}
	}

	protected void initToolbarAndDrawer() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// Without a toolbar the drawer, the navigation view and the toggle are all left unset.
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			nvDrawer = (NavigationView) findViewById(R.id.nvView);
			setupDrawerContent(nvDrawer);
			drawerToggle = setupDrawerToggle();
			mDrawer.addDrawerListener(drawerToggle);
		}
	}

	private void setupDrawerContent(NavigationView navigationView) {
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {
				selectDrawerItem(menuItem);
				return true;
			}
		});
		navigationView.setCheckedItem(R.id.nav_first_fragment);
		MenuItem mLogout = navigationView.getMenu().findItem(R.id.logout);
		// One drawer item acts as both logout and login, and its title shows which one it does;
		// selectDrawerItem relies on that title.
		if (PreferenceUtils.getUser(this) != null) {
			mLogout.setTitle(getString(R.string.description_logout));
		} else {
			mLogout.setTitle(getString(R.string.description_login));
		}
		setupDrawerHeader(navigationView);
	}


	private void setupDrawerHeader(NavigationView navigationView) {
		View header = navigationView.getHeaderView(0);
		TextView tvName = (TextView) header.findViewById(R.id.material_drawer_account_header_name);
		TextView tvEmail = (TextView) header.findViewById(R.id.material_drawer_account_header_email);
		BezelImageView accountHeaderImage = (BezelImageView) header.findViewById(R.id
				.material_drawer_account_header_current);

		User _self = PreferenceUtils.getUser(this);

		String name;
		String email;
		if (_self != null) {
			// A sub-account's name and email take the place of the user's own.
			if (_self.subAccountInfo != null) {
				name = UtilFunctions.getSubAccountName(_self.subAccountInfo);
				email = _self.subAccountInfo.email;
			} else {
				name = UtilFunctions.getUserName(_self);
				email = _self.email;
			}
			tvName.setText(name);
			tvEmail.setText(email);
			accountHeaderImage.setVisibility(View.VISIBLE);
			accountHeaderImage.setImageURI(Uri.parse(_self.picFileName));
		} else {
			tvName.setText("");
			tvEmail.setText("");
			accountHeaderImage.setVisibility(View.INVISIBLE);
		}
	}

	public void selectDrawerItem(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.nav_first_fragment:
				menuItem.setChecked(true);
				break;
			case R.id.logout:
				// The title tells the two modes apart: the login title means no one is signed in,
				// so only the login screen opens.
				if (!menuItem.getTitle().equals(getString(R.string.description_login))) {
					PreferenceUtils.deleteAuthCookie(this);
					mAnalyticsManager.resetClevertapProfile();
					mEventLogger.withSegment(false);
					mEventLogger.withCT(true);
					mEventLogger.send("Overflow", "login_behaviour", "logout");
					TrackableHashMap builder = TrackableHashMap.buildUpon()
							.eventOriginUri(AUtils.buildEventOriginUri("Agent Home Screen", "Left Drawer Menu", null, "Sign Out"));
					sendSegEvent("organism_clicked", builder);
					launchLoginActivity();
				} else {
					launchLoginActivity();
					// Returning here skips the menu-click event and closing the drawer.
					return;
				}
				break;
			case R.id.feedback:
				TrackableHashMap builder = TrackableHashMap.buildUpon()
						.eventOriginUri(AUtils.buildEventOriginUri("Agent Home Screen", "Left Drawer Menu", null, "Feedback"));
				sendSegEvent("organism_clicked", builder);
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@agentapp.example", null));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Agent App Feedback");
				startActivity(Intent.createChooser(intent, null));
				break;
		}
		// Every handled item except the login case is logged here with its title before the drawer
		// closes.
		mEventLogger.withSegment(false);
		mEventLogger.withCT(true);
		mEventLogger.send("NavigationMenu", "MenuClick", menuItem
				.getTitle().toString());

		mDrawer.closeDrawers();
	}

	private ActionBarDrawerToggle setupDrawerToggle() {
		return new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				TrackableHashMap builder = TrackableHashMap.buildUpon()
						.eventOriginUri(AUtils.buildEventOriginUri("Agent Home Screen", "Top Panel", null, "Drawer Menu"));
				sendSegEvent("organism_clicked", builder);
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		mEventLogger.withSegment(false);
		mEventLogger.withCT(true);
		mEventLogger.send("PageView", "name", "HomeScreen");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsPanel(View view, Menu menu) {
		// The menu is kept so that onDialogButtonClick can update the sound icon later.
		this.menu = menu;
		// The icon is set from the stored flag each time the panel is prepared.
		if (PreferenceUtils.isFlagSet(getApplicationContext(), "sound_muted")) {
			menu.findItem(R.id.menu_sound).setIcon(R.drawable.ic_sound_mute);
		} else {
			menu.findItem(R.id.menu_sound).setIcon(R.drawable.ic_sound_unmute);
		}
		return super.onPrepareOptionsPanel(view, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button opens the drawer from the start edge.
				mDrawer.openDrawer(GravityCompat.START);
				return true;
			case R.id.menu_search:
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("screen", Screen);
				startActivity(intent);
				// Break leads on to the superclass call at the end.
				break;
			case R.id.menu_sound:
				Bundle args = new Bundle();
				args.putString("arg_id", "sound_dialog");
				String title, message, positiveText;
				// The dialog offers the opposite of the current state: when sound is muted it
				// offers to unmute.
				if (PreferenceUtils.isFlagSet(getApplicationContext(), "sound_muted")) {
					title = getString(R.string.title_unmute_sound);
					message = getString(R.string.message_unmute_sound);
					positiveText = getString(R.string.btn_unmute);
					TrackableHashMap builder = TrackableHashMap.buildUpon()
							.eventOriginUri(AUtils.buildEventOriginUri("Agent Home Screen", "Top Panel", null, "Unmute Bell"));
					sendSegEvent("organism_clicked", builder);
				} else {
					title = getString(R.string.title_mute_sound);
					message = getString(R.string.message_mute_sound);
					positiveText = getString(R.string.btn_mute);
					TrackableHashMap builder = TrackableHashMap.buildUpon()
							.eventOriginUri(AUtils.buildEventOriginUri("Agent Home Screen", "Top Panel", null, "Mute Bell"));
					sendSegEvent("organism_clicked", builder);
				}
				args.putString("arg_title", title);
				args.putString("arg_message", message);
				args.putString("arg_positive_button", positiveText);
				// A button press comes back through onDialogButtonClick under the "sound_dialog"
				// id.
				AlertDialogFragment dialog = AlertDialogFragment.getInstance(args);
				dialog.show(getSupportFragmentManager(), "AlertDialogFragment");
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The fade length is the platform's short animation time.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			mContentPanel.setVisibility(show ? View.GONE : View.VISIBLE);
			mContentPanel.animate().setDuration(shortAnimTime).alpha(
					show ? 0.0f : 1f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The final visibility is applied again when the fade ends.
					mContentPanel.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime).alpha(
					show ? 1f : 0.0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mContentPanel.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * A refresh starts again from the first page only when nothing is pending; while a request is
	 * still in flight it does nothing, and the fragment's refresh ends when that request ends.
	 */
	public void onRefresh() {
		if (mNotificationApiRequest == null) {
			pageOffset = 1;
			mNotificationApiRequest = new NotificationsRequest(pageOffset, pageLimit);
			makeAPIRequest();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the row count of this distinct "action" query is used, in onLoadFinished.
		final String[] DISTINCT_ACTION_TYPES_PROJECTION = {"action"};
		return new CursorLoader(this,
				AgentAppContract.NotificationStore.CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build(),
				DISTINCT_ACTION_TYPES_PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Stored rows mean the list has content, so the spinner hides without waiting for the
		// network; an empty cursor leaves that to the request callbacks.
		if (data.getCount() > 0) {
			showProgress(false);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onNotificationActionClick(View button) {
		handleNotificationActionClick(button);
	}

	@Override
	public void onDialogButtonClick(String tag, Bundle args, int which) {
		// The flag is flipped and the icon is set to the new state: if sound was muted, the unmute
		// icon is shown and the flag becomes false.
		if ("sound_dialog".equals(tag)) {
			boolean isMuted = PreferenceUtils.isFlagSet(getApplicationContext(), "sound_muted");
			// The menu is the one stored in onPrepareOptionsPanel.
			MenuItem mSound = menu.findItem(R.id.menu_sound);
			mSound.setIcon(isMuted ? R.drawable.ic_sound_unmute : R.drawable.ic_sound_mute);
			PreferenceUtils.setFlag(getApplicationContext(), "sound_muted", !isMuted);

			mEventLogger.withSegment(false);
			mEventLogger.withCT(true);
			mEventLogger
					.send("NavigationMenu", "SoundMute", String
							.valueOf(!isMuted));
			// When isMuted was false, this press has just muted the sound, so the mute
			// confirmation is logged.
			if (!isMuted) {
				TrackableHashMap builder = TrackableHashMap.buildUpon()
						.eventOriginUri(AUtils.buildEventOriginUri("Agent Home Screen", "Top Panel", "Mute Bell", "Mute Confirm"));
				sendSegEvent("organism_clicked", builder);
			} else {
				TrackableHashMap builder = TrackableHashMap.buildUpon()
						.eventOriginUri(AUtils.buildEventOriginUri("Agent Home Screen", "Top Panel", "Unmute Bell", "Unmute " +
								"Confirm"));
				sendSegEvent("organism_clicked", builder);
			}
		}
	}
}
