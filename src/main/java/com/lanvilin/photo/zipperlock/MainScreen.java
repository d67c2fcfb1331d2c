/*
 * Shows the home screen with settings and rate buttons, a bottom banner ad and a grid of promoted
 * apps fetched from a server. On create, if the device is online, an AsyncTask posts the package
 * name to the catalog URL and parses the JSON "data" array into AdData entries. It then picks up
 * to two of them at random and signals the UI thread through a Handler, which inflates the grid
 * and binds it with GridViewAdapter. Tapping a grid item asks for confirmation and then opens the
 * Play Store. Each resume reschedules a repeating alarm broadcast to AlarmReceiver, and Back opens
 * ExitActivity and finishes this screen.
 */
package com.lanvilin.photo.zipperlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvilin.photo.zipperlock.TapToStartActivity.AdData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends Activity {

	/**
	 * Indices into arrAdData already chosen in the current pick, used to reject repeated draws.
	 */
	ArrayList<Integer> rands;
	TextView txtsetting, txtrateus, title;
	Typeface typeface;
	/**
	 * One holder shared by all grid rows; getView overwrites it on every call, so it holds only
	 * the holder of the row just bound.
	 */
	RecordHolder recordHolder;
	static boolean homeclick = true;
	AdView admob_banner_view_bottom;
	AdRequest banner_adRequest;
	GridView gridView;

	private Context mContext;

	String response;
	/**
	 * Catalog endpoint: the "feed.server" system property if set, otherwise the default host, with
	 * the list path appended.
	 */
	String staticlink = System.getProperty("feed.server", "https://promo.example") + "/catalog/list.php";
	/**
	 * Every entry parsed from the server response; getAdData only appends to it and never clears
	 * it.
	 */
	ArrayList<AdData> arrAdData = new ArrayList<AdData>();
	/**
	 * The random subset, at most two entries, that the handler passes to showAd.
	 */
	ArrayList<AdData> arraydata = new ArrayList<AdData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpage);
		admob_banner_view_bottom = (AdView) findViewById(R.id.main_adView_bottom);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view_bottom.loadAd(banner_adRequest);
		
		mContext = MainScreen.this;
		// The ImageLoader singleton must be initialised before GridViewAdapter calls displayImage;
		// this runs before the fetch starts, so the grid cannot bind first.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// The same placeholder is used while loading, for an empty URI and on failure; RGB_565
		// uses 2 bytes per pixel instead of 4, halving bitmap memory.
		image_loader_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.sample_loading) // resource
				.showImageForEmptyUri(R.drawable.sample_loading).showImageOnFail(R.drawable.sample_loading).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// When offline no fetch runs, so showAd is never called and no promoted apps appear.
		if (isOnline()) {
			new AdDataFetch().execute();
		}
	
		txtsetting = (TextView) findViewById(R.id.tvsettings);
		txtrateus = (TextView) findViewById(R.id.tvrateus);
		title = (TextView) findViewById(R.id.title);
		typeface = Typeface.createFromAsset(getAssets(), "Parkvane.ttf");
		txtrateus.setTypeface(typeface);
		title.setTypeface(typeface);
		txtsetting.setTypeface(typeface);

	}

	public void setting_click(View v) {
		Intent i = new Intent(getApplicationContext(), JeansSettingActivity.class);
		startActivity(i);
	}

	/**
	 * Opens this app's own store page through the market scheme; if nothing handles it, a toast is
	 * shown instead of the exception escaping.
	 */
	public void rateus_click(View v) {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
			overridePendingTransition(0, 0);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "unable to find market app", Toast.LENGTH_LONG).show();
		}

	}

	private void handleNotification() {
		Intent alarmIntent = new Intent(MainScreen.this, AlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
		// setRepeating replaces the earlier alarm rather than adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MainScreen.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so an hour of day above 23 rolls over into a later day
		// instead of throwing.
		calendar.set(Calendar.HOUR_OF_DAY, 43);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// The repeat interval is 43 × 60 × 60 × 1000 = 154,800,000 ms; RTC_WAKEUP wakes the device
		// at each trigger.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 43 * 60 * 60 * 1000, pendingIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, relying on the replacement of the same PendingIntent so alarms do
		// not pile up.
		handleNotification();
	}

	public boolean onKeyDown(int key, KeyEvent event) {

		if (key == KeyEvent.KEYCODE_BACK) {
			// Rewriting the key before calling super makes the superclass handle it as an ordinary
			// key rather than as Back; the method returns true, consuming every key.
			key = KeyEvent.KEYCODE_1;
			Intent i = new Intent(MainScreen.this, ExitActivity.class);
			startActivity(i);
			finish();
		}
		super.onKeyDown(key, event);
		return true;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// True only when an active network exists and reports connected or connecting, available
		// and connected; a null active network gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Reached on the UI thread through data_handler; each call inflates a new grid and adds it
	 * into main_fixad_layout.
	 */
	private void showAd(final ArrayList<AdData> data) {

		if (data.size() > 0) {
			boolean ad_show = true;

			if (ad_show) {
				RelativeLayout fixAdLayout = (RelativeLayout) findViewById(R.id.main_fixad_layout);
				fixAdLayout.setVisibility(View.VISIBLE);
				View gridLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adview_layout, null);
				fixAdLayout.addView(gridLayout);

				gridView = (GridView) gridLayout.findViewById(R.id.gridView1);
				GridViewAdapter adapter = new GridViewAdapter(mContext, R.layout.adview_listitem, data);
				gridView.setAdapter(adapter);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Position indexes the same list the adapter displays, so it selects the
						// tapped entry.
						gotoAppStore(data.get(position).getApp_name(), data.get(position).getPackage_name());
					}
				});
			}
		}

	}

	private void gotoAppStore(String app, final String packageName) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(app);
		// Not cancelable, so only the Yes or No button closes the dialog.
		builder.setCancelable(false);
		builder.setMessage("Are you sure you want to open " + app + " in Play Store?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, int id) {

						dialog.dismiss();
						try {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						} catch (ActivityNotFoundException anfe) {
							// Falls back to the web store page when no app handles the market
							// scheme.
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions image_loader_options;

	@SuppressLint("NewApi")
	private void getAdData() {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Relaxes StrictMode for the calling thread, here the AsyncTask worker, so the blocking
		// request is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		HttpPost httppost = new HttpPost(staticlink);
		try {
			// Only one form field, packagename, is sent.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			try {
				HttpResponse httpresponse = httpclient.execute(httppost);
				// A failed request is caught below and leaves response unchanged, so the parsing
				// that follows works on the previous value, or on null for the first call.
				response = EntityUtils.toString(httpresponse.getEntity());
			} catch (Exception ex) {
				ex.toString();
			}

			Log.i("Response : ", response);

			// Expects an object holding a "data" array whose items each have app_name,
			// package_name and app_icon; a missing key throws a JSONException, which is swallowed
			// and keeps the entries parsed before it.
			JSONObject json_data = new JSONObject(response);
			JSONArray jsonArray = json_data.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String app_name = jsonObject.getString("app_name");
				String package_name = jsonObject.getString("package_name");
				String app_icon = jsonObject.getString("app_icon");

				AdData m = new AdData();
				m.setApp_name(app_name);
				m.setPackage_name(package_name);
				m.setApp_icon(app_icon);
				arrAdData.add(m);

				// Stores the activity's list as AdData's static shared list, so readers of
				// AdData.getArrAdData see this same list object.
				AdData.setArrAdData(arrAdData);
			}
		} catch (JSONException e1) {

		} catch (IOException e) {

		}

	}

	/**
	 * Runs getAdData off the UI thread and hands the result back through data_handler rather than
	 * through onPostExecute.
	 */
	private class AdDataFetch extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				getAdData();

				if (arrAdData.size() > 0) {

					int index = 0;
					Random rand = new Random();
					arraydata = new ArrayList<AdData>(2);
					rands = new ArrayList<Integer>(2);
					// pick up to two distinct ads at random
					int wanted = Math.min(2, arrAdData.size());
					for (int cont = 0; cont < wanted;) {
						index = rand.nextInt(arrAdData.size());
						if (!rands.contains(index)) {
							rands.add(index);
							cont++;
							arraydata.add(arrAdData.get(index));
						}
					}

				}

				// Sent even when nothing was parsed; the handler checks the size before showing
				// anything.
				data_handler.sendMessage(data_handler.obtainMessage(0));

			} catch (Exception e) {
				// What 99 falls into the handler's default branch, so a failed fetch shows
				// nothing.
				data_handler.sendMessage(data_handler.obtainMessage(99));
			}
			return null;
		}

		protected void onPostExecute(Void paramVoid) {
			super.onPostExecute(paramVoid);

		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread, where showAd may touch views.
	 */
	private Handler data_handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				if (arraydata.size() > 0) {
					showAd(arraydata);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * View holder kept as each row's tag so findViewById runs only when a row is first inflated.
	 */
	static class RecordHolder {
		TextView appName;
		ImageView appIcon;
	}

	private class GridViewAdapter extends ArrayAdapter<AdData> {

		Context context;
		int layoutResourceId;
		ArrayList<AdData> data = new ArrayList<AdData>();

		public GridViewAdapter(Context context, int layoutResourceId, ArrayList<AdData> data) {

			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			// Inflates only when there is no recycled row; otherwise it reuses the holder stored
			// in the row's tag.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				recordHolder = new RecordHolder();
				recordHolder.appIcon = (ImageView) row.findViewById(R.id.appicon);
				recordHolder.appName = (TextView) row.findViewById(R.id.appname);
				row.setTag(recordHolder);
			} else {
				recordHolder = (RecordHolder) row.getTag();
			}

			AdData adata = data.get(position);
			// Loads the icon asynchronously into the view, showing the placeholder configured in
			// onCreate until it arrives.
			imageLoader.displayImage(adata.getApp_icon(), recordHolder.appIcon, image_loader_options);

			recordHolder.appName.setText(adata.getApp_name());

			// The font is loaded from assets again on every bind.
			Typeface face = Typeface.createFromAsset(context.getAssets(), "Aller_Rg.ttf");
			recordHolder.appName.setTypeface(face);
			recordHolder.appName.setTextSize(18);
			return row;
		}

	}

	@Override
	public void onBackPressed() {
		// Back also leads to ExitActivity, and this screen is finished so it does not stay beneath
		// it.
		super.onBackPressed();
		Intent i = new Intent(getApplicationContext(), ExitActivity.class);
		startActivity(i);
		finish();
	}
}
