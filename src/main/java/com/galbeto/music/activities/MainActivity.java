/*
 * Hosts the app's home screen, which binds to the playback service, starts a background service,
 * shows ad banners and an optional rating prompt, and forwards a specific view action to the
 * external-file player. Buttons and menu items open search, the local library, the player,
 * sharing, feedback and an about dialog. The back key opens a quit dialog instead of closing the
 * screen. exitApp performs the real shutdown: it stops playback and services, re-arms the prompt
 * flag that MusicSearchActivity reads on an item tap, and finishes.
 */
package com.galbeto.music.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortanor.music.util.Mp3MarketSharedPre;
import com.tortanor.music.util.Mp3UninstallWatcher;
import com.galbeto.music.ads.AirpushWrapper;
import com.galbeto.music.ads.PSSCenter;
import com.galbeto.music.core.ApplicationUtil;
import com.galbeto.music.core.Config;
import com.galbeto.music.core.MP3MusicAppliction;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MediaPlaybackService;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.view.AboutDialog;
import com.service.promotion.model.topapps.listener.NewMarkStateListener;
import com.service.promotion.service.PSServicesHelper;

import free.mp3.music.download.pro.R;

import my.providers.downloads.DownloadService;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		NewMarkStateListener {

	/**
	 * Its background is an animation set in setupViews and started in onResume. Clicking it passes
	 * the new-mark visibility to the top-app handler.
	 */
	private ImageView mHomeImageView;
	/**
	 * Visibility is toggled by showNewMark and hideNewMark and read in onClick.
	 */
	private ImageView mNewMarkImageView;
	private AirpushWrapper airpush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before the layout is built so the hardware volume keys adjust the music stream, not
		// the ringer, while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		setupViews();
		if (Config.getInstance().checkShowRateDiaog()) showRateDialog();

		// Paired with the unbind in onDestroy and in exitApp.
		MusicUtils.bindToService(this);

		PSSCenter.startPSService(this);

		airpush = new AirpushWrapper(this);
		// The banner is placed inside the layout's ad_root container. The wrapper is released in
		// onDestroy.
		airpush.initBanner((ViewGroup) findViewById(R.id.ad_root));
		airpush.loadFullScreenAd();
		Intent it = getIntent();
		// Handles the intent that launched the activity. Later intents arrive through onNewIntent
		// and take the same path.
		openExternalMusic(it);
		
		Mp3UninstallWatcher.getInstance(this.getApplicationContext()).startWatchServerAsync();
	}

	private void setupViews() {
		findViewById(R.id.btn_home_search).setOnClickListener(this);
		findViewById(R.id.btn_home_share).setOnClickListener(this);
		findViewById(R.id.btn_home_local).setOnClickListener(this);
		findViewById(R.id.btn_home_rating).setOnClickListener(this);

		mHomeImageView = (ImageView) findViewById(R.id.image_home);
		mHomeImageView.setOnClickListener(this);
		// The cast in onResume requires this resource to inflate to an AnimationDrawable.
		mHomeImageView.setBackgroundResource(R.anim.home_top_app);

		mNewMarkImageView = (ImageView) findViewById(R.id.TopAppNewImageView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// run top app gif animation
		mHomeImageView.post(new Runnable() {
			public void run() {
				((AnimationDrawable) mHomeImageView.getBackground()).start();
			}
		});
		PSServicesHelper.refreshNewIconVisibility();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openExternalMusic(intent);
	}

	/**
	 * check if external caller try to open a music file to play and open it
	 */
	private void openExternalMusic(Intent it) {
		if (it == null) {
			return;
		}
		String act = it.getAction();
		// Only this exact action is handled. Any other action, or a null action, leaves the intent
		// ignored, and only the data URI is carried over to the player screen.
		if ("great.app.luckv3.action.download.view".equals(act)) {
			Intent intent = new Intent();

			intent.setData(it.getData());

			intent.setClass(this, OpenExternalMusicFileActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		airpush.destroy();
		MusicUtils.unbindFromService(this);

		// Detaches this activity so the helper stops calling showNewMark and hideNewMark on a
		// destroyed screen.
		PSServicesHelper.removeNewMarkStateListener(this);

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home_search:
			Intent intent = new Intent(this, MusicSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_home_share:
			doShare();
			break;
		case R.id.btn_home_local:
			Intent it = new Intent(this, LocalActivity.class);
			startActivity(it);
			break;
		case R.id.btn_home_rating:
			ApplicationUtil.sendFeedbackEmail(this);
			break;
		case R.id.image_home:
			// The second argument is true only while the new-mark badge is shown.
			PSServicesHelper.handleTopAppClickEvent(this,
					mNewMarkImageView.getVisibility() == View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.playback:
			startActivity(new Intent(this, MediaPlaybackActivity.class));
			break;
		case R.id.share:
			doShare();
			break;
		case R.id.about:
			showAboutDialog();
			break;
		}

		// Every branch, including unknown items, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	private void showAboutDialog() {
		AboutDialog aboutDialog = new AboutDialog(this);
		aboutDialog.setButton1(getString(R.string.about_rate_app),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationUtil.doRating(MainActivity.this,
								MainActivity.this.getPackageName());

					}
				});
		aboutDialog.setButton2(getString(R.string.about_more_apps), null);

		aboutDialog.show();
	}

	private void doShare() {

		MP3MusicAppliction.share(this, getText(R.string.share_title)
				.toString(), getText(R.string.share_msg).toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;

		// Returns true without calling super, so the back key is consumed and the activity stays
		// open until the quit dialog leads to exitApp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			PSSCenter.showPSQuitDialog(this);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	public void exitApp(Context context) {

		// Playback is stopped before unbinding and stopping the service, so the service is idle
		// when it is shut down.
		MusicUtils.stop();

		MusicUtils.unbindFromService(context);
		context.stopService(new Intent(context, DownloadService.class));
		context.stopService(new Intent(context, MediaPlaybackService.class));
		// Sets the flag back to true so the next tap on a search result again runs the prompt
		// logic in MusicSearchActivity.onItemClick, which clears it.
		Mp3MarketSharedPre.SetShowDialog(context, true);

		finish();
	}

	private void showRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getText(R.string.rate_title));
		builder.setMessage(getText(R.string.rate_msg));
		builder.setPositiveButton(getText(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// set rated already
						Config.getInstance().saveRate();

						ApplicationUtil.doRating(MainActivity.this,
								MainActivity.this.getPackageName());

					}
				});
		// A null listener lets Cancel just dismiss the dialog, so the prompt can appear again.
		builder.setNegativeButton(getText(android.R.string.cancel), null);
		builder.create().show();
	}

	@Override
	public void showNewMark() {
		mNewMarkImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideNewMark() {
		// INVISIBLE keeps the badge's layout space, so the surrounding views do not shift when it
		// toggles.
		mNewMarkImageView.setVisibility(View.INVISIBLE);
	}
}
