/*
 * Exit screen that shows app promotions fetched from two server endpoints and lets the user either
 * leave the app or go back to the main screen. When a network is available, onCreate wires the
 * buttons and starts two background tasks. One posts this package name to the exit endpoint, keeps
 * the entries naming other packages and picks up to three of them at random for the list. The
 * other takes the first entry from the second endpoint for a fixed slot. Each task fills its part
 * of the UI in onPostExecute, and tapping any promotion asks for confirmation before opening its
 * Play Store page.
 */
package com.lanvilin.photo.zipperlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilin.photo.zipperlock.TapToStartActivity.AdData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExitActivity extends Activity implements View.OnClickListener {

	ImageView btnYes, btnNo;

	ListView listView;

	/**
	 * Every entry parsed from the exit endpoint that names another package; the fixed-slot fetch
	 * also appends its entry here.
	 */
	ArrayList<AdData> arrAdData = new ArrayList<AdData>();

	/**
	 * The random subset of arrAdData handed to the list adapter; it stays the initial empty list
	 * when nothing was parsed.
	 */
	ArrayList<AdData> arraydata = new ArrayList<AdData>();

	/**
	 * Indices into arrAdData already picked, used to keep the random selection free of repeats.
	 */
	ArrayList<Integer> rands;

	/**
	 * Holder of the row most recently bound by the adapter; one field shared by all rows and
	 * reassigned on each getView call.
	 */
	RecordHolder recordHolder;

	private Context mContext;

	int success = 0;

	/**
	 * Entry for the fixed slot, set only when the second fetch parses at least one item; showAd()
	 * checks it for null.
	 */
	AdData fixAdData;

	/**
	 * Both endpoints take the feed.server system property as their base and fall back to the
	 * default host when it is not set.
	 */
	String exitlink = System.getProperty("feed.server", "http://ads.example") + "/apps/exit.php";

	String fixlink = System.getProperty("feed.server", "http://ads.example") + "/apps/PhotoZipperLock/photozipperlock.php";

	/**
	 * pkgname holds this app's own package name and is used to drop entries that promote this app.
	 */
	String response, pkgname;

	DisplayImageOptions image_loader_options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout must be in place before setContentView() below, because that method looks up
		// the buttons in it.
		setContentView(R.layout.exit_app_layout);
		mContext = this;

		setContentView();

		// The tasks started above touch the UI only in onPostExecute, which runs on the main
		// thread after onCreate returns, so the loader and these options are ready by then. The
		// options show the loading drawable while fetching, for empty URIs and on failure.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		image_loader_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.sample_loading)
				.showImageForEmptyUri(R.drawable.sample_loading)
				.showImageOnFail(R.drawable.sample_loading)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void callWhenAdNotVisible() {
	}

	/**
	 * Requires an active network that is connected or connecting, reports itself available and is
	 * connected; with no active network it returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	private void setContentView() {
		btnYes = (ImageView) findViewById(R.id.app_img_exit);
		btnNo = (ImageView) findViewById(R.id.app_exit_img_cancel);

		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		// Offline, neither fetch starts, so both ad areas stay empty and only the alert appears.
		if (isOnline()) {
			new AdDataExitFetch().execute();
			new ADFixDataExitFetch().execute();
		} else {
			String mess = "Please Check Internet Connection!!!!";
			dialog_message(mess);
		}

	}

	/**
	 * Fills the fixed ad slot. fixAdData stays null if that fetch or its parsing failed, and the
	 * slot then stays empty.
	 */
	private void showAd() {
		if (fixAdData == null) {
			return;
		}

		RelativeLayout fixlink_lay = (RelativeLayout) findViewById(R.id.fixlink_lay);
		ImageView fixicon = (ImageView) findViewById(R.id.fix_appicon);
		TextView fixappname = (TextView) findViewById(R.id.fix_appname);
		TextView fixappdesc = (TextView) findViewById(R.id.fix_appdescription);
		ImageView rating = (ImageView) findViewById(R.id.fix_apprating);

		String appname = fixAdData.getApp_name();
		String appdesc = fixAdData.getApp_desc();
		fixappname.setText(appname);
		fixappdesc.setText(appdesc);
		imageLoader.displayImage(fixAdData.getApp_icon(), fixicon, image_loader_options);

		fixlink_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoAppStore(fixAdData.getApp_name(),
						fixAdData.getPackage_name());

			}
		});
	}

	/**
	 * Binds the chosen ads to the list. The click handler reads from the same list the adapter
	 * shows, so the position maps to the tapped row.
	 */
	private void showAd(final ArrayList<AdData> data) {

		boolean show = true; // true for showing Ad and false for not showing

		if (show) {

			listView = (ListView) findViewById(R.id.listView_new);
			ListViewAdapter adapter = new ListViewAdapter(
					ExitActivity.this, R.layout.exit_app_listitem, data);

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					gotoAppStore(data.get(position).getApp_name(), data.get(position).getPackage_name());

				}
			});

		} else
			callWhenAdNotVisible();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel returns to the main screen and closes this one.
		case R.id.app_exit_img_cancel:
			Intent i = new Intent(getApplicationContext(), MainScreen.class);
			startActivity(i);
			finish();
			break;
		// Exit sends the task to the background, finishes this activity and then ends the whole
		// process.
		case R.id.app_img_exit:
			moveTaskToBack(true);
			finish();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			System.exit(0);
		default:
			break;
		}

	}

	private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			showAd(arraydata);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getAdDataExit();

			// With no entries parsed, arraydata stays the empty list it was initialised with, so
			// the list shows no rows.
			if (arrAdData.size() > 0) {

				Random rand = new Random();

				int n;
				arraydata = new ArrayList<AdData>(4);
				rands = new ArrayList<Integer>(4);

				// pick up to three distinct ads at random
				for (int i = 0; i < 3 && i < arrAdData.size(); i++) {
					n = rand.nextInt(arrAdData.size());

					// A repeated index retries the same slot by undoing the increment. The bound i
					// < size ends the loop even with fewer than three entries; e.g. two entries
					// yield both, in random order.
					if (rands.contains(n)) {
						i--;
						continue;
					}
					rands.add(n);

					arraydata.add(arrAdData.get(n));
				}
				return null;
			} else {
				return null;
			}
		}
	}

	private class ADFixDataExitFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			showAd();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			getADFixDataExit();

			return null;
		}
	}

	private void getAdDataExit() {

		// Runs on the background thread. response is shared with the other fetch, so a failed
		// request returns before parsing.
		if (!exitlink.equals("")) {
			DefaultHttpClient httpclient = new DefaultHttpClient();

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpPost httppost = new HttpPost(exitlink);

			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);

				// The server receives this app's package name as the packagename form field.
				nameValuePairs.add(new BasicNameValuePair("packagename",
						mContext.getPackageName()));

				UrlEncodedFormEntity en = new UrlEncodedFormEntity(nameValuePairs);
				httppost.setEntity(en);

				try {
					HttpResponse httpResponse = httpclient.execute(httppost);
					HttpEntity entity = httpResponse.getEntity();

					response = EntityUtils.toString(entity);

				} catch (Exception e) {
					e.toString();
					return;
				}

				JSONObject json;

				json = new JSONObject(response); // convert String to
													// json
				JSONArray jArray = json.getJSONArray("data"); // fetch
																// JSONArray
																// named
																// data

				for (int i = 0; i < jArray.length(); i++) {

					// fetch JSONObject from JSONArray
					JSONObject obj = jArray.getJSONObject(i);
					// An entry missing any of these four keys throws JSONException, which abandons
					// the rest of the array; entries added before it are kept.
					String app_name = obj.getString("app_name");
					String app_desc = obj.getString("app_desc");
					String package_name = obj.getString("package_name");
					String app_icon = obj.getString("app_icon");

					pkgname = this.getPackageName().trim();

					// Entries naming this very app are skipped, compared case-insensitively.
					if (!package_name.equalsIgnoreCase(pkgname)) {
						AdData arrData = new AdData();
						arrData.setApp_name(app_name);
						arrData.setApp_desc(app_desc);
						arrData.setPackage_name(package_name);
						arrData.setApp_icon(app_icon);
						arrAdData.add(arrData);
						// Passes the list to AdData again after each added entry.
						AdData.setArrAdDataExit(arrAdData);

					}
				}

			} catch (JSONException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			}
		}
	}

	private void getADFixDataExit() {

		if (!fixlink.equals("")) {
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpParams httpParameters = new BasicHttpParams();
			// http.connection.timeout
			HttpConnectionParams.setConnectionTimeout(httpParameters, 0);
			// http.socket.timeout
			HttpConnectionParams.setSoTimeout(httpParameters, 0);

			DefaultHttpClient client = new DefaultHttpClient(httpParameters);

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpPost httppost = new HttpPost(fixlink);

			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);

				nameValuePairs.add(new BasicNameValuePair("packagename",
						mContext.getPackageName()));

				UrlEncodedFormEntity en = new UrlEncodedFormEntity(
						nameValuePairs);
				httppost.setEntity(en);

				try {
					HttpResponse httpResponse = httpclient.execute(httppost);
					HttpEntity entity = httpResponse.getEntity();

					response = EntityUtils.toString(entity);

				} catch (Exception e) {
					e.toString();
					return;
				}

				JSONObject json;

				json = new JSONObject(response); // convert String to
													// json
				JSONArray jArray = json.getJSONArray("data"); // fetch
																// JSONArray
																// named
																// data

				// fetch JSONObject from JSONArray
				JSONObject obj = jArray.getJSONObject(0);
				// Only the first item of data is used. When the array is empty, the call above
				// throws JSONException and fixAdData is never set.
				String app_name = obj.getString("app_name");
				String app_desc = obj.getString("app_desc");
				String package_name = obj.getString("package_name");
				String app_icon = obj.getString("app_icon");

				{
					fixAdData = new AdData();
					fixAdData.setApp_name(app_name);

					fixAdData.setApp_desc(app_desc);
					fixAdData.setPackage_name(package_name);
					fixAdData.setApp_icon(app_icon);

					// The fixed entry is also appended to arrAdData, the pool the random list
					// picks from.
					arrAdData.add(fixAdData);
				}

			} catch (JSONException e) {
				e.toString();
			} catch (IOException e) {
				e.toString();
			}
		}
	}

	/**
	 * Cached child views of one list row, stored as the row's tag so that a recycled row skips
	 * findViewById.
	 */
	static class RecordHolder {
		ImageView appIcon;
		ImageView appRating;
		TextView appName;
		TextView appDescription;
	}

	/**
	 * Adapter over the randomly chosen ads, inflating the layout id it is given for each new row.
	 */
	private class ListViewAdapter extends ArrayAdapter<AdData> {

		Context context;
		int layoutResourceId;
		ArrayList<AdData> data = new ArrayList<AdData>();

		public ListViewAdapter(Context mcontext, int layoutResourceId,
				ArrayList<AdData> newdata) {
			super(mcontext, layoutResourceId, newdata);
			this.layoutResourceId = layoutResourceId;
			this.context = mcontext;
			data = newdata;
		}

		/**
		 * A recycled row takes its own holder back from its tag.
		 */
		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			View row = convertView;

			if (row == null) {

				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				recordHolder = new RecordHolder();

				recordHolder.appIcon = (ImageView) row
						.findViewById(R.id.appicon);
				recordHolder.appRating = (ImageView) row
						.findViewById(R.id.apprating);
				recordHolder.appName = (TextView) row.findViewById(R.id.appname);
				recordHolder.appDescription = (TextView) row
						.findViewById(R.id.appdescription);

				row.setTag(recordHolder);
			} else {
				recordHolder = (RecordHolder) row.getTag();
			}

			AdData adata = data.get(position);

			imageLoader.displayImage(adata.getApp_icon(), recordHolder.appIcon, image_loader_options);

			recordHolder.appName.setText(adata.getApp_name());
			recordHolder.appDescription.setText(adata.getApp_desc());

			// The font is loaded from the asset Aller_Rg.ttf each time a row is bound.
			Typeface type = Typeface.createFromAsset(context.getAssets(),
					"Aller_Rg.ttf");

			recordHolder.appName.setTypeface(type);
			recordHolder.appDescription.setTypeface(type);

			recordHolder.appName.setTextSize(18);
			recordHolder.appDescription.setTextSize(12);

			recordHolder.appRating.setImageResource(R.drawable.app_ad_star1);

			// nextInt(2) returns 0 or 1, so each bind shows app_ad_star3 or app_ad_star2 at
			// random, and a row's image may change when it is rebound.
			int rating = (new Random()).nextInt(2);
			switch (rating) {
			case 0:
				recordHolder.appRating.setImageResource(R.drawable.app_ad_star3);
				break;

			case 1:
				recordHolder.appRating.setImageResource(R.drawable.app_ad_star2);
				break;

			case 2:
				recordHolder.appRating.setImageResource(R.drawable.app_ad_star1);
				break;

			default:
				recordHolder.appRating.setImageResource(R.drawable.app_ad_star3);
				recordHolder = (RecordHolder) row.getTag();
				break;
			}

			return row;
		}
	}

	/**
	 * title is the ad's app name and link its package name; nothing opens until the user confirms
	 * with Yes.
	 */
	private void gotoAppStore(final String title, final String link) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(title);
		dialog.setCancelable(false);
		dialog.setMessage(
				"Are you sure you want to open " + title + " in Play Store?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								try {
									// Tries the market: scheme first, and if no installed app
									// handles it, falls back to the web page for the same package.
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ link)));
								} catch (ActivityNotFoundException anfe) {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ link)));
								}
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = dialog.create();
		alert.show();

	}

	/**
	 * Shows a non-cancelable alert whose only button dismisses it.
	 */
	public void dialog_message(String msg) {

		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		{
			alertDialog.setTitle("Alert !");
			alertDialog.setMessage(msg);
			alertDialog.setCancelable(false);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Back behaves like the exit button: after the default handling it moves the task back,
	 * finishes and ends this process.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		moveTaskToBack(true);
		finish();
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);

	}
}
