/*
 * Shows the signed-in user's farm account screen: profile text read from default shared
 * preferences and app-level state, subscription status and expiry, last refresh date, any stored
 * sync error, and the total number of records not yet uploaded across the local data adapters.
 * onCreate fills all of this once and wires the click handlers. Renew opens the subscription
 * screen, the guide controls open a web guide, the floating button runs a sync through
 * WalletSynchronizer using the activity's progress dialog, and the camera icon starts an image
 * picker. onActivityResult uploads the picked picture as a multipart request, then stores and
 * shows the returned avatar path. The options menu leads to the store's subscription page (owners
 * only) or to logout, which calls the server before clearing the stored token and farm name and
 * opening the login screen.
 */
package com.zallevex.piggery_manager.ui.sync;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.sync.ApiCallback;
import app.sync.ApiClient;
import app.sync.WalletSynchronizer;
import response.ApiResponse;
import response.UploadResponse;
import com.github.dhaval2404.imagepicker.ImagePicker;
import app.util.Utils2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.piggery_manager.R;
import com.zallevex.piggery_manager.app.WalletApplication;
import com.zallevex.piggery_manager.db.adapter.BreedAdapter;
import com.zallevex.piggery_manager.db.adapter.EventAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseAdapter;
import com.zallevex.piggery_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedAdapter;
import com.zallevex.piggery_manager.db.adapter.FeedNameAdapter;
import com.zallevex.piggery_manager.db.adapter.GroupAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeAdapter;
import com.zallevex.piggery_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.piggery_manager.db.adapter.MassEventAdapter;
import com.zallevex.piggery_manager.db.adapter.PigAdapter;
import com.zallevex.piggery_manager.db.adapter.ReducedFeedsAdapter;
import com.zallevex.piggery_manager.ui.home.HomeActivity;
import com.zallevex.piggery_manager.ui.passcode.BiometricLockActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FarmAccountActivity extends BiometricLockActivity {
	@BindView(R.id.tvName)
	TextView tvName ;
	@BindView(R.id.tvRole)
	TextView tvRole;
	@BindView(R.id.emailTV)
	TextView tvEmail;
	@BindView(R.id.tvFarmName)
	TextView tvFarmName ;
	@BindView(R.id.tvContact)
	TextView tvContact ;
	@BindView(R.id.tvCountry)
	TextView tvCountry ;
	@BindView(R.id.numberNotUploaded)
	TextView numberNotUploaded;
	@BindView(R.id.lastRefreshDate)
	TextView lastRefreshDate ;
	@BindView(R.id.syncErrorTv)
	TextView syncErrorTv;
	@BindView(R.id.syncErrorDesc)
	TextView syncErrorDesc;
	@BindView(R.id.syncError)
	LinearLayout syncError;
	@BindView(R.id.subscriptionError)
	LinearLayout subscriptionError;
	@BindView(R.id.expiryDate)
	TextView expiryDate;

	@BindView(R.id.btnRenew)
	Button btnRenew;

	@BindView(R.id.btnGuide)
	Button btnGuide;
	@BindView(R.id.avatar)
	ImageView picture ;
	@BindView(R.id.camera)
	ImageView buttonAddPicture ;
	@BindView(R.id.expiredRow)
	TableRow expiredRow;
	@BindView(R.id.expired_time)
	TextView expired_time;
	@BindView(R.id.fab_create_expense_name)
	ExtendedFloatingActionButton fabSync;
	/**
	 * Created in onCreate and handed to WalletSynchronizer by startSync; onPause, onBackPressed
	 * and onDestroy each dismiss it if it is still showing, so it does not outlive the screen.
	 */
	ProgressDialog progressDialog ;


	/**
	 * Request code passed to the picker's start call and checked in onActivityResult; an OK result
	 * carrying any other code is ignored.
	 */
	private static int PICK_IMAGE_REQUEST = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farm_account);
		// Must come right after setContentView and before any bound field is used, because it
		// assigns every @BindView field from the layout just inflated.
		ButterKnife.bind(this);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.my_account));
		setSupportActionBar(toolbar);

		// setSupportActionBar just installed the toolbar, so the action bar is available for the
		// calls below.
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();

		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		progressDialog = new ProgressDialog(this);

		// One blink animation is shared by every view flagged below: the sync error text, the
		// subscription error panel and the unsynced count.
		Animation blink = AnimationUtils.loadAnimation(this, R.anim.blink);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		tvName.setText(sp.getString(getString(R.string.key_user_name), "N/A"));
		String userRole = sp.getString(getString(R.string.key_user_role), null);
		String lastRefreshDate = WalletApplication.getLastRefreshDate();

		// The stored sync error lists pig tags flagged by an earlier sync; a missing or blank
		// value hides the panel, empties both texts and stops the blink.
		String syncErrors = sp.getString(getString(R.string.sync_error), null);
		if (!Utils2.isBlank(syncErrors)) {
			this.syncError.setVisibility(View.VISIBLE);
			this.syncErrorTv.setText(syncErrors.trim());
			this.syncErrorDesc.setText("The above pig tag(s) exist on the web version with different information and are marked as duplicates to prevent inconsistencies. Delete/edit these pig records and sync again!");
			this.syncErrorTv.startAnimation(blink);
		} else {
			this.syncError.setVisibility(View.GONE);
			this.syncErrorTv.setText("");
			this.syncErrorDesc.setText("");
			this.syncErrorTv.clearAnimation();
		}

		// Both roles get red not-active text and a blinking panel when the web subscription is
		// inactive, but only the super-user branch shows btnRenew, and only that branch hides it
		// when active; for other roles the button keeps its layout visibility.
		boolean isActive = WalletApplication.isSubscriptionWebActive();
		if (WalletApplication.isSuperUser()) {
			if (!isActive) {
			this.btnRenew.setVisibility(View.VISIBLE);
			this.subscriptionError.setVisibility(View.VISIBLE);
			this.expiryDate.setTextColor(getResources().getColor(R.color.bpRed)) ;
			this.expiryDate.setText(R.string.not_active);
			this.subscriptionError.startAnimation(blink);
			} else {
			this.btnRenew.setVisibility(View.GONE);
			this.subscriptionError.setVisibility(View.GONE);
			this.expiryDate.setTextColor(getResources().getColor(R.color.theme_primary)) ;

			this.expiryDate.setText(R.string.active);

			this.subscriptionError.clearAnimation();
		 }
		} else {
			if (!isActive) {
				this.subscriptionError.setVisibility(View.VISIBLE);
				this.subscriptionError.startAnimation(blink);
				this.expiryDate.setTextColor(getResources().getColor(R.color.bpRed));
				this.expiryDate.setText(R.string.not_active);
			} else {
				this.expiryDate.setTextColor(getResources().getColor(R.color.theme_primary));
				this.expiryDate.setText(R.string.active);
				this.subscriptionError.setVisibility(View.GONE);
				this.subscriptionError.clearAnimation();
			}
		}
		// the status holds two parts separated by "_____": the shown status and the expiry time
		String subscriptionStatus = WalletApplication.getSubscriptionStatus();
		// A non-blank status overrides the active or not-active text set above: a value such as
		// "Trial_____X" puts Trial in expiryDate and X, passed through Utils2.formatDateShort, in
		// expired_time.
		if (!Utils2.isBlank(subscriptionStatus)) {
			String expDate = subscriptionStatus.split("_____")[1];
			this.expired_time.setText(Utils2.formatDateShort(expDate));
			this.expiryDate.setText(subscriptionStatus.split("_____")[0]);
		}
		if (null != lastRefreshDate) {
			this.lastRefreshDate.setText(lastRefreshDate);
		} else {
			this.lastRefreshDate.setText("N/A");
		}
		// The role label is left as laid out when no role is stored; a super user is always shown
		// as farm owner whatever the stored role, otherwise "manager" maps to the manager label
		// and any other value to data entrant.
		if (userRole != null)
				this.tvRole.setText(WalletApplication.isSuperUser()? getString(R.string.farm_owner) :
						(userRole.equals("manager")?getString(R.string.role_farm_manager):getString(R.string.role_data_entrant)));



		this.tvEmail.setText(sp.getString(getString(R.string.key_user_email), "N/A"));
		this.tvFarmName.setText(sp.getString(getString(R.string.key_farm_name), "N/A"));
		this.tvCountry.setText(sp.getString(getString(R.string.key_farm_country), "--"));
		this.tvContact.setText(sp.getString(getString(R.string.key_farm_contact), "--"));

	   	 // Adds the unsynced counts of twelve local adapters; the total is computed only here in
	   	 // onCreate, and onResume does not recompute it.
	   	 int unSynced = BreedAdapter.getInstance().getUnSyncedCount()
				+FeedAdapter.getInstance().getUnSyncedCount()
				+ExpenseCategoryAdapter.getInstance().getUnSyncedCount()
				+ EventAdapter.getInstance().getUnSyncedCount()
				+ MassEventAdapter.getInstance().getUnSyncedCount()
				+ PigAdapter.getInstance().getUnSyncedCount()
				+ IncomeCategoryAdapter.getInstance().getUnSyncedCount()
				+ IncomeAdapter.getInstance().getUnSyncedCount()
				+ ExpenseAdapter.getInstance().getUnSyncedCount()
				+ FeedNameAdapter.getInstance().getUnSyncedCount()
				+ ReducedFeedsAdapter.getInstance().getUnSyncedCount()
				+ GroupAdapter.getInstance().getUnSyncedCount() ;

		this.numberNotUploaded.setText(unSynced + "")  ;
		// Any count above zero blinks in red; zero is shown still, in the theme colour.
		if(unSynced>0 ) {
			this.numberNotUploaded.startAnimation(blink) ;
			this.numberNotUploaded.setTextColor(Color.RED);
		} else {
			this.numberNotUploaded.clearAnimation();
			this.numberNotUploaded.setTextColor(getResources().getColor(R.color.theme_primary));
		}

		this.btnRenew.setOnClickListener(this::openSubscriptionPage);
		this.btnGuide.setOnClickListener(FarmAccountActivity::openGuideFromButton);
		this.subscriptionError.setOnClickListener(FarmAccountActivity::openGuideFromSubscriptionError) ;
		this.fabSync.setOnClickListener(this::startSync);

		// The stored avatar is a path appended to the server host; skipMemoryCache keeps an
		// in-memory bitmap from being reused for the same path, and a failed load shows the
		// no-internet drawable.
		String avatar = WalletApplication.getUserAvatar();
		if(!Utils2.isBlank(avatar)) {
			Glide
					.with(this)
					.load("https://farmapp.example/"+avatar)
					.error(ContextCompat.getDrawable(this, R.drawable.no_internet))
					.skipMemoryCache(true)
					.into(this.picture) ;
		}
		this.buttonAddPicture.setOnClickListener(this::pickPicture);
	}


	/**
	 * Opens the store's subscription management page for this app's package; reached from the
	 * cancel_subscription item, which onCreateOptionsMenu hides for anyone who is not a super
	 * user.
	 */
	private void openPlayStoreSubscriptions() {
		String packageName = WalletApplication.getAppContext().getPackageName();
		String url = "https://play.google.com/store/account/subscriptions?package=" + packageName;

		Utils2.openUrl(url);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.more, menu);
		if (!WalletApplication.isSuperUser()) {
			MenuItem closeItem = menu.findItem(R.id.cancel_subscription);
			closeItem.setVisible(false);
		}
		return true;
	}
	/**
	 * Gives the MIME type for the upload: for a file URI the extension is lower-cased and looked
	 * up, so photo.JPG becomes jpg and then image/jpeg; a content URI asks the ContentResolver;
	 * any other scheme returns null.
	 */
	private String getMimeType(Context context, Uri uri) {
		String extension;
		String scheme = uri.getScheme();
		switch (scheme) {
			case ContentResolver.SCHEME_FILE:
				String strUri = uri.toString();
				extension = MimeTypeMap.getFileExtensionFromUrl(strUri).toLowerCase(Locale.US);
				return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			case ContentResolver.SCHEME_CONTENT:
				return context.getContentResolver().getType(uri);
		}
		return null;
	}

	/**
	 * Bound to btnRenew, which onCreate shows only to a super user whose web subscription is
	 * inactive.
	 */
	private void openSubscriptionPage(View view  ) {
		startActivity(new Intent(this, SubscriptionActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}


	/**
	 * Static because it uses no activity state; openGuideFromSubscriptionError below opens the
	 * same page from the error panel.
	 */
	private static void openGuideFromButton(View view) {
		String url = "https://www.vendor.example/apps/farm-manager/user-guide/farm-account";
		Utils2.openUrl(url);
	}

	private static void openGuideFromSubscriptionError(View view) {
		String url = "https://www.vendor.example/apps/farm-manager/user-guide/farm-account";
		Utils2.openUrl(url);
	}

	/**
	 * A new synchronizer per tap; passing the shared progressDialog lets the lifecycle methods
	 * dismiss whatever dialog the sync left showing.
	 */
	private void startSync(View view) {
		WalletSynchronizer synchronizer = new WalletSynchronizer(this, progressDialog, false);
		synchronizer.sync();
	}

		/**
		 * Limits the gallery to PNG and JPEG, crops, compresses to about 2048 KB and caps the size
		 * at 1080 by 1080 before the result comes back to onActivityResult under
		 * PICK_IMAGE_REQUEST.
		 */
		private void pickPicture(View view) {
			String[] mimeTypes = {"image/png", "image/jpg", "image/jpeg"};
			ImagePicker.with(this)
					.galleryMimeTypes(mimeTypes)
					.crop()
					.compress(2048)
					.maxResultSize(1080, 1080)
					.start(PICK_IMAGE_REQUEST);
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK together with the picture request code starts an upload; every non-OK
		// result falls to the toast branch whatever its request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_IMAGE_REQUEST) {
				Uri uri = data.getData();
				// The URI's path is read as a local file; its name becomes the filename of the
				// multipart part and its MIME type comes from getMimeType.
				File file = new File(uri.getPath());
				String mime = getMimeType(this, uri);
				RequestBody requestFile = RequestBody.create(MediaType.parse(mime), file);

				MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

				// A dialog separate from progressDialog, given to ApiCallback with the uploading
				// message.
				ProgressDialog pd = new ProgressDialog(this);
				ApiClient.getInstance().getService().uploadPicture(WalletApplication.getAuthToken(), body)
						.enqueue(new ApiCallback<UploadResponse>(this, pd, "Uploading picture....") {
					@Override
					public void onError(String response) {
						// The connection timeout text is swapped for the message saying internet
						// is needed to upload a picture; any other error is shown as received.
						response = getString(R.string.connection_timeout).equals(response) ?
								getString(R.string.internet_needed_to_upload_picture) :
								response;
						Utils2.showWarningToast(response);
						if (pd.isShowing()) {
							pd.dismiss();
						}

					}

					@Override
					public void onSuccess(UploadResponse response) {
						// An empty avatar path leaves the stored value and the shown picture
						// unchanged; otherwise the path is saved under key_user_avatar and loaded
						// straight into the avatar view.
						if (!"".equals(response.getAvatar())) {
							Context context = WalletApplication.getAppContext();
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString(context.getString(R.string.key_user_avatar), response.getAvatar());
							editor.apply();

							Glide
									.with(FarmAccountActivity.this)
									.load("https://farmapp.example/" + response.getAvatar())
									.error(ContextCompat.getDrawable(FarmAccountActivity.this, R.drawable.no_internet))
									.skipMemoryCache(true)
									.into(picture);
						}
					}
				});
			}
		} else {
			// ImagePicker.RESULT_ERROR carries a picker error readable via ImagePicker.getError. Every other
			// non-OK code is reported as "Cancelled".
			String message = resultCode == ImagePicker.RESULT_ERROR ?
					ImagePicker.getError(data) :
					"Cancelled";
			Utils2.showWarningToast(message);
		}
	}


	/**
	 * After the default back handling, dismisses a showing sync dialog, then starts HomeActivity
	 * explicitly and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(this.progressDialog !=null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		finish();
	}
	@Override
	protected void onPause() {
		// Dismissing here keeps a sync dialog from staying attached to a window that is going to
		// the background.
		super.onPause();
		if(this.progressDialog !=null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.progressDialog !=null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * Up navigation sets RESULT_CANCELED before finishing; any item not listed returns false
	 * instead of deferring to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.cancel_subscription:
				this.openPlayStoreSubscriptions();
				return true ;
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return super.onOptionsItemSelected(item);
			case R.id.logout:
				this.logout();
				return true;
		}
		return false;
	}

	/**
	 * Clears only the stored token and farm name; other profile keys stay. Passes the MENU extra
	 * to LoginActivity and finishes this screen.
	 */
	public void clearSessionAndLogin() {
		Context context = WalletApplication.getAppContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(context.getString(R.string.key_token), null);
		editor.putString(context.getString(R.string.key_farm_name), null);
		editor.apply();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("MENU", "MENU");
		startActivity(intent);
		finish();
	}

	/**
	 * The session is cleared on success, or on an error whose message is exactly
	 * "Unauthenticated."; any other error only shows a toast and leaves the stored token as it
	 * was.
	 */
	public void logout() {
		ApiClient.getInstance().getService().logout(WalletApplication.getAuthToken())
				.enqueue(new ApiCallback<ApiResponse>(this, new ProgressDialog(this), "Logging you out..") {
			@Override
			public void onError(String message) {
				if(message.equals("Unauthenticated.")) {
					clearSessionAndLogin();
				}
				Utils2.showWarningToast(message);

			}

			@Override
			public void onSuccess(ApiResponse response) {
				clearSessionAndLogin();
			}
		});
	}

}
