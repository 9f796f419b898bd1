/*
 * Keeps app settings in one shared instance backed by the default SharedPreferences. init stores
 * the context, fetches the preferences and copies every stored value into public fields, applying
 * defaults for missing keys. Callers read and change those fields directly. saveConfig persists
 * only the schedule type and the default folder. saveUpgrade and saveConfig use pref, so init must
 * run before either of them.
 */
package org.dalritro.app.groupsms2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class Config
{
	public static final String IMAGE2="mImage2";
	private static final String TYPE_SCHEDULE="type_schedule";
	private static final String GV_ENABLE="gvenable";
	private static final String SAVESMS="Save sent SMS to Inbox";
	private static final String SPLIT="Split Long SMS";
	private static final String VIBRATE="vibrate";
	private static final String GV_USERNAME="gvusername";
	private static final String GV_PASSWORD="gvpassword";
	private static final String DELIVERY_REPORT="DELIVERY_REPORT";
	private static final String DEFAULT_FOLDER="Default folder";
	private static final String UPGRADE="upgrade";
	private static final String PERIOD="period";
	private static Context mcontext;

	private SharedPreferences pref;

	public int mType_schedule;
	public boolean isGVEnable;
	public boolean isSaveSMS;
	public boolean isSplit;
	public boolean isVibrate;
	public String mGv_username;
	public String mGv_password;
	public boolean mDeliveryReport;
	public String mGetpath_folder;

	private static Config instance = null;
	/**
	 * Creates the single instance lazily on first call. Until init runs, its fields hold Java
	 * defaults and pref is null.
	 */
	public static Config getInstance()
	{
		if (instance == null)
		{
			instance = new Config();
		}
		return instance;
	}

	public void init(Context c){
		mcontext=c;
		pref=PreferenceManager.getDefaultSharedPreferences(mcontext);
		loadConfig();
	}

	/**
	 * commit() writes synchronously; its success flag is ignored. This key is never read back by
	 * loadConfig.
	 */
	public void saveUpgrade(boolean upgrade){
		SharedPreferences.Editor e=pref.edit();
		e.putBoolean(UPGRADE, upgrade);
		e.commit();
	}
	
	/**
	 * The local pref shadows the field but points at the same default preferences. Defaults for
	 * missing keys: schedule type 0, GV off, save-to-inbox and split on, vibrate off, delivery
	 * report on, username and password null, and the folder set to the external storage root path.
	 */
	private void loadConfig() {
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(mcontext);
		mType_schedule=pref.getInt(TYPE_SCHEDULE, 0);
		isGVEnable=pref.getBoolean(GV_ENABLE, false);
		isSaveSMS=pref.getBoolean(SAVESMS, true);
		isSplit=pref.getBoolean(SPLIT, true);
		isVibrate=pref.getBoolean(VIBRATE, false);
		mGv_username=pref.getString(GV_USERNAME, null);
		mGv_password=pref.getString(GV_PASSWORD, null);
		mDeliveryReport=pref.getBoolean(DELIVERY_REPORT, true);
		mGetpath_folder=pref.getString(DEFAULT_FOLDER, Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * Only mType_schedule and mGetpath_folder are persisted. Changes to the other public fields
	 * are lost when the next init reloads values.
	 */
	public void saveConfig() {
		SharedPreferences.Editor e=pref.edit();
		e.putInt(TYPE_SCHEDULE, mType_schedule);
		e.putString(DEFAULT_FOLDER, mGetpath_folder);
		e.commit();
	}
}
