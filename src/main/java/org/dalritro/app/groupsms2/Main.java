/*
 * Shows the app's home list, which mixes saved templates from the content provider with recent
 * sent batches read through RecentContactAdapter, and routes taps, context menus and the options
 * menu to the send, schedule, edit and settings screens. onCreate points the activity's intent at
 * the templates URI, and later queries, inserts, edits and deletes all reuse that URI. Each
 * onResume rereads the recent-item preferences, builds a fresh adapter and rebuilds the whole
 * list; onPause only sets a flag so the next rebuild calls onContentChanged. Every list row is a
 * map holding ID, TYPE and text keys, and the menu and click handlers branch on its TYPE.
 */
package org.dalritro.app.groupsms2;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mivavan.common.activity.HtmlViewerActivity;
import com.mivavan.common.activity.anttekapps.MivaVanAppsActivity;
import com.mivavan.common.dialog.AdDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dalritro.ad.AdUtil;
import org.dalritro.app.groupsms2.adapter.SimpleSMSAdapter;
import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.app.groupsms2.model.RecentSentItem;
import org.dalritro.core.FileBrowser2;
import org.dalritro.core.Preferences;

public class Main extends ListActivity implements View.OnClickListener{
    /**
     * Used only as the log tag when a menu info cast fails.
     */
    static final String NAME = "org.dalritro.smsutils.Main";
    
    private RecentContactAdapter rcAdapter;
    /**
     * loadTemplates reads index 0 as the row id and index 2 as the template text; title is only
     * used for sorting.
     */
    private static final String[] PROJECTION = new String[] {
        "_id",
        "title",
        "tempate"
    };
    
    /**
     * Map keys for each list row; TEXT1 and TEXT2 are bound to the two text views of each row by
     * the adapter.
     */
    private static final String TEXT2 = "text2";
	private static final String TEXT1 = "text1";
	private static final String TYPE = "type";
	private static final String ID = "id";
	/**
	 * Rebuilt from scratch by every reloadListView call; list positions index straight into it
	 * through the adapter.
	 */
	ArrayList<HashMap<String, Object>> list;
	private SimpleSMSAdapter listAdapter;
    
    /**
     * Row kinds stored under TYPE; TYPE_SETTINGS marks the placeholder shown when there is no
     * recent history.
     */
    private static final int TYPE_TEMPLATE = 0;
    private static final int TYPE_RECENTITEM = 1;
    private static final int TYPE_SETTINGS = 2;
    
    /**
     * Preference holding the app_version string seen on the last launch.
     */
    private static final String PREFS_LAST_RUN = "lastrun";
	Button btn_compose;
	Button btn_schedule;

  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
    		super.onCreate(savedInstanceState);
    		// About 70% of launches show the first promotion dialog and the rest show the second.
    		if(Math.random() > 0.3) {
    			AdDialog.showPromotingSecretBoxDialog(this, AdUtil.hasAd());
    		} else {
    			AdDialog.showPromotingAppGuardDialog(this, AdUtil.hasAd());
    		}
    		// Keys typed while no menu is open are matched against menu item shortcuts.
    		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
    		setTitle(R.string.main_title);
    		setContentView(R.layout.main);
    		AdUtil.setup(this, R.id.ad_container);
    		// Always use our default content provider.
    		final Intent intent = getIntent();
    		
    		// Replaces whatever data the launching intent carried, so template queries, inserts,
    		// edits and deletes all go to the templates provider.
    		intent.setData(SMSUtils.Templates.CONTENT_URI);
    		btn_compose = (Button)findViewById(R.id.btn_compose);
    		btn_compose.setOnClickListener(this);
    		btn_schedule = (Button)findViewById(R.id.btn_schedule);
    		btn_schedule.setOnClickListener(this);
    		findViewById(R.id.btn_market).setOnClickListener(this);
    		// Registers this activity so long-pressing a row calls onCreateContextMenu.
    		getListView().setOnCreateContextMenuListener(this);
    		
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    		String lastRun = preferences.getString(PREFS_LAST_RUN, "");
    		String currentVersion = getString(R.string.app_version);
    		// On a first run the stored value is "", so the change log is shown once for each new
    		// app_version; the new version is saved before the viewer starts.
    		if (!lastRun.equals(currentVersion)) {
    			SharedPreferences.Editor editor = preferences.edit();
    			editor.putString(PREFS_LAST_RUN, currentVersion);
    			editor.commit();
    			HtmlViewerActivity.showAsChangeLogActivity(this, R.raw.change_logs, 10);
    		}
    	} catch (Throwable e) {
    		// Any failure during setup ends in a toast and a stack trace rather than a crash,
    		// leaving the screen partly set up.
    		Toast.makeText(getBaseContext(), "SMS Pro loading error due to unexpected problem! Contact dev to investigate the issue", Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    	}
    }
    /**
     * Mirrors the recent_number preference; 0 leaves the recent section out of the list entirely.
     */
    private int recent_numberItems = 0;
    private boolean recent_isSaveContent = false;
    private boolean recent_isItemsFirst = false;
    protected void onResume() {
    	super.onResume();
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	try {
        	// The preference is stored as a string, so a non-numeric value is caught below and
        	// replaced by 5.
        	String numberItems = pref.getString("recent_number", "5");//5 is default
    		recent_numberItems = Integer.parseInt(numberItems);
    	} catch (Throwable e) {
    		recent_numberItems = 5;//5 is default
    		Toast.makeText(getBaseContext(), "Recent sent settings incorrect, Plz review your settings", Toast.LENGTH_LONG).show();
    	}
		recent_isSaveContent = pref.getBoolean("recent_save_content", recent_isSaveContent);
		recent_isItemsFirst = pref.getBoolean("recent_sms_first", recent_isItemsFirst);
		// A new adapter is built on each resume because the adapter reads its own item limit only
		// when it is constructed.
		rcAdapter = new RecentContactAdapter(this);
		reloadListView();
    }
    protected void onPause() {
    	super.onPause();
    	// Makes the next reloadListView, run from onResume, call onContentChanged.
    	isForceRefresh = true;
    }
    private boolean isForceRefresh = false;
    /**
     * hh is the 12-hour clock, so the pattern carries the AM/PM marker.
     */
    private SimpleDateFormat dateformat = new SimpleDateFormat("hh:mm a - EEE MM/dd");
    /**
     * Builds a new row list in the order chosen by the recent_sms_first preference, then installs
     * a new adapter over it.
     */
    private void reloadListView() {
    	
    	list = new ArrayList<HashMap<String,Object>>();
    	if(recent_isItemsFirst) {
    		// recent sent items before templates
    		loadRecentSentItems();
    		loadTemplates();
    	} else {
    		loadTemplates();
    		loadRecentSentItems();
    	}
        listAdapter = new SimpleSMSAdapter(this, list,
				R.layout.main_item, new String[] {TEXT1,TEXT2}, new int[] { android.R.id.text1, android.R.id.text2});
				setListAdapter(listAdapter);
		// Only runs on a resume that follows a pause; the flag is cleared so a later reload from a
		// delete does not repeat it.
		if(isForceRefresh) {
			onContentChanged();
			isForceRefresh = false;
		}
    }
    
    private void loadTemplates() {
		// Get all templates.
		Cursor cur = getContentResolver().query(getIntent().getData(), PROJECTION, null, null,
			    "title ASC");

		// Check if we got results.
		if (cur != null && cur.getCount() > 0) {
			// Loop each template.
			cur.moveToFirst();
			HashMap<String, Object> item;
			final int count = cur.getCount();
			for(int i = 0; i < count; i++) {
		    	item = new HashMap<String, Object>();
		    	// Stored as a boxed Long, which onMenuItemSelected later casts back for template
		    	// rows.
		    	item.put(ID, cur.getLong(0));
		    	item.put(TYPE, TYPE_TEMPLATE);
				// Template rows carry only TEXT1, so their second text view gets no value from the
				// map.
				item.put(TEXT1, cur.getString(2));
			    list.add(item);
			    cur.moveToNext();
			}
			
		}    
		// Closed whether or not it returned rows; a null cursor is skipped.
		if (cur != null)
			cur.close();

    }
    private void loadRecentSentItems() {
    	// Calling getRecentSentItems also deletes stored batches beyond the adapter's limit, so
    	// loading the list trims the history.
    	if(recent_numberItems > 0) {
    		rcAdapter.open();
			List<RecentSentItem> items = rcAdapter.getRecentSentItems();
        	rcAdapter.close();
        	// An empty history still yields one row, and tapping that row opens the settings
        	// screen.
        	if(items.size() <= 0) {
            	HashMap<String, Object> item;
            	item = new HashMap<String, Object>();
            	// Stored as an Integer; the handlers cast ID to Long only for template and recent
            	// rows, never for this one.
            	item.put(ID, -1);
            	item.put(TYPE, TYPE_SETTINGS);
        	    item.put(TEXT1, "No recent sent item");
        	    item.put(TEXT2,  "Press menu/settings to set up recent sent options");
        	    list.add(item);
        	} else {
    			HashMap<String, Object> item;
    			String str;
    			for(RecentSentItem i : items) {
    		    	item = new HashMap<String, Object>();
    		    	item.put(ID, i.id);
    		    	item.put(TYPE, TYPE_RECENTITEM);
    		    	Date ts = new Date(i.date);
        			// For a batch of 3 recipients TEXT1 reads "Sent @ <time> (3 contacts)", with
        			// the time formatted by dateformat.
        			str = String.format("Sent @ %s (%d contacts)", dateformat.format(ts), i.count);
    		    	item.put(TEXT1, str);
    				item.put(TEXT2, i.shortText);
    				// Keeps the full message under the same key that SendActivity intents use, so
    				// a resend can reuse it.
    				item.put("tempate", i.sms);
    			    list.add(item);
    			}
        	}
    	}
    }
	protected void doSettings() {
		startActivity(new Intent(this, Preferences.class));
	}
	
	/**
	 * Versions that show ads get an upgrade dialog instead of the file browser.
	 */
	protected void doSendFile() {
		if(AdUtil.hasAd()) {
			AdDialog.showGoProDialog(this, getString(R.string.pro_pkg));
		} else {
			Intent i = new Intent(this, FileBrowser2.class);
			startActivity(i);
		}
	}
	/**
	 * Inserts against the templates URI set in onCreate.
	 */
	protected void addTemplate() {
		startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
	}
    /**
     * needIcon is true for the options menu, which gets the global actions; false builds the
     * context menu of a template row, which adds only Send next to Edit and Delete.
     */
    private void createMenu(Menu menu, boolean needIcon) {
    	menu.add(Menu.NONE, MENU_ITEM_EDIT, 2, R.string.resolve_edit).setIcon(android.R.drawable.ic_menu_edit);
        menu.add(Menu.NONE, MENU_ITEM_DELETE, 4, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
        if(needIcon) {
        	menu.add(Menu.NONE, MENU_ITEM_INSERT, 0, R.string.menu_insert).setIcon(android.R.drawable.ic_menu_add);
        	menu.add(1, MENU_ITEM_SEND_FROM_FILE, 101, R.string.send_from_file).setIcon(R.drawable.ic_csv_send);
			// Items with an attached intent have no case in onMenuItemSelected, so it returns
			// false and the framework starts the attached market intent.
			menu.add(1, MENU_ITEM_SMS_REMOVAL, 101, "SMS Limit Removal").setIcon(R.drawable.sms_limit_removal)
			.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", "com.infinit.sms"))));
			if(AdUtil.hasAd()) {
				menu.add(1, MENU_ITEM_BLACKLIST, 102, "Black List")
				.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", "org.dalritro.app.blacklist"))));
				menu.add(1, MENU_ITEM_APP3, 101, "Ultimate App Guard Free")
				.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", "com.mivavan.appguard"))));
				menu.add(1, MENU_ITEM_APP4, 101, "Ultimate Secret Box Free")
				.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", "com.mivavan.secretbox"))));
				// The order value differs between the two branches, which moves Settings within
				// its group.
				menu.add(1, MENU_ITEM_PREFERENCE, 102, R.string.menu_preference).setIcon(android.R.drawable.ic_menu_preferences)
				.setIntent(new Intent(this, Preferences.class));
			} else {
				menu.add(1, MENU_ITEM_PREFERENCE, 101, R.string.menu_preference).setIcon(android.R.drawable.ic_menu_preferences)
				.setIntent(new Intent(this, Preferences.class));
			}
			menu.add(1, MENU_ITEM_HELP, 102, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
        } else {
        	menu.add(Menu.NONE, MENU_ITEM_SEND, 0, R.string.menu_send).setIcon(android.R.drawable.ic_menu_send);
         }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Options menu shows in the order values given by createMenu, with Add at 0.
        super.onCreateOptionsMenu(menu);
        createMenu(menu, true);
        return true;
    }
    
    /**
     * Offset far above the other ids so the context menu items of recent rows never clash with
     * them.
     */
    private static final int MENU_HISTORY_ITEM_DELETE = Menu.FIRST + 999;
    private static final int MENU_HISTORY_ITEM_SEND = Menu.FIRST + 1000;
	    /** Menu item index for deleting the template (used with Intents). */
	    public static final int MENU_ITEM_DELETE = Menu.FIRST;
	
	    /** Menu item index for inserting a new template (used with Intents). */
	    public static final int MENU_ITEM_INSERT = Menu.FIRST + 1;
	
	    /** Menu item index for sending the message. */
	    public static final int MENU_ITEM_SEND = Menu.FIRST + 2;
	    
	    /** Menu item index for sending list from file. */
	    public static final int MENU_ITEM_SEND_FROM_FILE = Menu.FIRST + 3;
	    
	    /** Menu item index for editing tempates. */
	    public static final int MENU_ITEM_EDIT = Menu.FIRST + 4;
	
	    /** Menu item index for changing application settings. */
	    public static final int MENU_ITEM_PREFERENCE = Menu.FIRST + 6;
	
	    /** Menu item index for application Help  */
	    public static final int MENU_ITEM_HELP = Menu.FIRST + 7;
	    
	    public static final int MENU_ITEM_BLACKLIST = Menu.FIRST + 8;
	    
	    private static final int MENU_ITEM_SMS_REMOVAL = Menu.FIRST + 9;
	    
		private static final int MENU_ITEM_APP3 = Menu.FIRST +10;
		
		private static final int MENU_ITEM_APP4 = Menu.FIRST +11;
	    
    /**
     * Shared by both menus: options items act on the selected row (getSelectedItemPosition),
     * context items on the row given by the menu info. The row's map supplies its TYPE and, for
     * template and recent rows, its id; with no row selected the type stays TYPE_SETTINGS and the
     * id Long.MIN_VALUE, so template-only actions show a warning instead. Returns true when the
     * item was handled here.
     */
    private boolean onMenuItemSelected(MenuItem item, boolean isOptionMenu) {
    	AdapterView.AdapterContextMenuInfo info;
        try {
            // Returns an AdapterView.AdapterContextMenuInfo
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e(NAME, "bad menuInfo", e);
            return false;
        }
        
        // In touch mode nothing is selected and getSelectedItemPosition returns -1, which skips
        // the row lookup below.
        int pos = (int) (isOptionMenu? getSelectedItemPosition(): info.id);
        HashMap<String, Object> _data = null;
        long _idItem = Long.MIN_VALUE;
        int _type = TYPE_SETTINGS;// no item selected context
        if(pos >= 0) {
        	_data = (HashMap<String, Object>)getListAdapter().getItem(pos);
        	if(_data == null) 
        		return false;
        	_type = (Integer)_data.get(TYPE);
        	if(TYPE_TEMPLATE == _type || TYPE_RECENTITEM == _type)
            	_idItem = (Long)_data.get(ID);
        	
        }
        
        // Built even when no template is selected; only the cases that have checked the id and
        // type use it.
        Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), _idItem);
        String msg = "";
        long id = _idItem;
        // true when the menu item was handled
        boolean isOK = false;
        ArrayList<ContactEntry> cl = new ArrayList<ContactEntry>();
        switch (item.getItemId()) {
        // Only template rows can be deleted here; recent rows use MENU_HISTORY_ITEM_DELETE.
        case MENU_ITEM_DELETE: {
            // Delete the template that the context menu is for
        	if(id != Long.MIN_VALUE && TYPE_TEMPLATE == _type) {
	            getContentResolver().delete(noteUri, null, null);
	            reloadListView();
        	} else {
        		warnSelectTemplate();
        	}
            isOK = true;
            break;
        }

        case MENU_ITEM_INSERT: {
         	addTemplate();
            isOK = true;
            break;
        }
        case MENU_HISTORY_ITEM_DELETE: {
    		if(_data != null && _type == TYPE_RECENTITEM) {
    			Long itemID = (Long)_data.get(ID);
    			// Boxed Long compared with int -1 unboxes, so this is a numeric comparison.
    			if(itemID != -1) {
    				rcAdapter.open();
    				rcAdapter.deleteItem(itemID);
    				rcAdapter.close();
    			}
    			// The row list is rebuilt so the deleted batch disappears.
    			reloadListView();
    		}
        	isOK = true;
            break;
        }
        case MENU_HISTORY_ITEM_SEND: {
    		if(_data != null && _type == TYPE_RECENTITEM) {
    			Long itemID = (Long)_data.get(ID);
    			if(itemID != -1) {
    				rcAdapter.open();
    				cl = rcAdapter.getContactList(itemID);
    				rcAdapter.close();
    			}
    			// The stored message is forwarded only when recent_save_content is on; otherwise
    			// an empty message is sent with the recipients.
    			if(recent_isSaveContent) {
    				msg = (String)_data.get("tempate");
    			}
    			Intent intent = new Intent(this, SendActivity.class);
    			intent.putExtra("tempate", msg);
    			intent.putExtra("contactlist", cl);
        		
        		startActivity(intent);
    		}
        	isOK = true;
            break;
        }
        case MENU_ITEM_SEND: {
        	if(id != Long.MIN_VALUE && TYPE_TEMPLATE == _type) {
        		Intent intent = new Intent(this, SendActivity.class);
        		// Passes the template text itself, read from TEXT1.
        		intent.putExtra("tempate", (String)_data.get(TEXT1));
        		startActivity(intent);
        	} else {
        		warnSelectTemplate();
        	}
            isOK = true;
            break;
        }
        case MENU_ITEM_SEND_FROM_FILE: {
        	doSendFile();
            isOK = true;
            break;
        }
        case MENU_ITEM_PREFERENCE: {
        	doSettings();
            isOK = true;
            break;
        }
        case MENU_ITEM_EDIT: {
        	if(id != Long.MIN_VALUE && TYPE_TEMPLATE == _type) {
        		// Editing goes through the provider URI of the selected template.
        		startActivity(new Intent(Intent.ACTION_EDIT, noteUri));
        	} else {
        		warnSelectTemplate();
        	}
            isOK = true;
            break;
        }
        case MENU_ITEM_HELP: {
        	HtmlViewerActivity.showActivity(this, R.raw.guide);
            isOK = true;
            break;
        }
        }
        
        return isOK;
    }

    private void warnSelectTemplate() {
    	Toast.makeText(getBaseContext(), R.string.main__list_warning, Toast.LENGTH_SHORT).show();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemSelected(item, true);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
    	AdapterView.AdapterContextMenuInfo info;
        try {
            // Returns an AdapterView.AdapterContextMenuInfo
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(NAME, "bad menuInfo", e);
            return;
        }
        
        // Context menu rows are looked up by position; other row types, such as the placeholder,
        // get no menu items.
        HashMap<String, Object> _data = (HashMap<String, Object>)getListAdapter().getItem(info.position);
        if(_data != null) {
        	int type = (Integer)_data.get(TYPE);
        	if(type == TYPE_TEMPLATE) {
                menu.setHeaderTitle((String)_data.get(TEXT1));
                createMenu(menu, false);
        	} else if(TYPE_RECENTITEM == type) {
                menu.setHeaderTitle((String)_data.get(TEXT1));
                menu.add(Menu.NONE, MENU_HISTORY_ITEM_SEND, 2, "Send");
                menu.add(Menu.NONE, MENU_HISTORY_ITEM_DELETE, 2, R.string.menu_delete);
        	}
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return onMenuItemSelected(item, false);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id); 
        
        // Tapping a template opens the send screen with its text and no contacts; tapping a recent
        // row opens it with that batch's recipients and, if saving content is on, its message;
        // tapping the placeholder opens settings.
        HashMap<String, Object> _data = (HashMap<String, Object>)getListAdapter().getItem(position);
        if(_data == null)
        	return;
        
        int _type = (Integer)_data.get(TYPE);
        String msg = null;
        ArrayList<ContactEntry> cl = null;
        if(_type == TYPE_TEMPLATE) {
        	msg = (String)_data.get(TEXT1);
		} else if(TYPE_RECENTITEM == _type) {
			Long itemID = (Long)_data.get(ID);
			// The ID read here is the Long stored by loadRecentSentItems.
			if(itemID != -1) {
				rcAdapter.open();
				cl = rcAdapter.getContactList(itemID);
				rcAdapter.close();
			}
			if(recent_isSaveContent) {
				msg = (String)_data.get("tempate");
			}
		} else {
			if( TYPE_SETTINGS == _type) {
	    		doSettings();
			}
    		// Non-send rows return here, so the send screen only opens for templates and recent
    		// items.
    		return;
		}
        Intent intent = new Intent(this, SendActivity.class);
        intent.putExtra("tempate", msg);
        intent.putExtra("contactlist", cl);
		
		startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		// use to handle btn_compose, btn_schedule
		int id = v.getId();
		// Routes the three buttons wired up in onCreate by view id; other ids are ignored.
		if(id == R.id.btn_schedule) {
			Intent intent = new Intent(this, ScheduleActivity.class);
			startActivity(intent);
		} else if(id == R.id.btn_compose) {
			Intent intent = new Intent(this, SendActivity.class);
			startActivity(intent);
		} else if(id == R.id.btn_market) {
			MivaVanAppsActivity.startMivaVanAppsActivity(this);
		}
		
	}


}
