/*
 * Holds AdData, the model for one promoted app, plus two static lists shared across the process.
 * MainScreen fills AdData entries from the catalog response and stores its list through
 * setArrAdData.
 */
package com.lanvilin.photo.zipperlock;

import java.util.ArrayList;

/**
 * Serves only as an enclosing class; AdData is static, so it is created without an instance of
 * this class.
 */
public class TapToStartActivity {

	/** Class to model AD DATA */
	public static class AdData {

		/**
		 * Fields start as empty strings, so the getters return "" rather than null for anything
		 * never set.
		 */
		String app_name = "";
		String package_name = "";
		String app_icon = "";
		String app_desc = "";
		/**
		 * Static, so there is one list per process shared by every reader; the setters replace the
		 * reference rather than copying entries.
		 */
		public static ArrayList<AdData> arrAdData = new ArrayList<AdData>();
		public static ArrayList<AdData> arrAdDataExit = new ArrayList<AdData>();

		public static ArrayList<AdData> getArrAdData() {
			return arrAdData;
		}
		public static ArrayList<AdData> getArrAdDataExit() {
			return arrAdDataExit;
		}
		public static void setArrAdData(ArrayList<AdData> arrAdData) {
			AdData.arrAdData = arrAdData;
		}
		public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
			AdData.arrAdDataExit = arrAdDataExit;
		}

		public String getApp_desc() {
			return app_desc;
		}

		public String getApp_icon() {
			return app_icon;
		}

		public String getApp_name() {
			return app_name;
		}

		public String getPackage_name() {
			return package_name;
		}

		public void setApp_desc( String apk_desc ) {
			this.app_desc = apk_desc;
		}

		public void setApp_icon( String apk_icon ) {
			this.app_icon = apk_icon;
		}

		public void setApp_name( String apk_name ) {
			this.app_name = apk_name ;
		}

		public void setPackage_name( String package_name ) {
			this.package_name = package_name;
		}
	}
}
