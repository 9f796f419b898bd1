/*
 * Stores and reads the recent-sent history in two tables of the database opened through
 * SMSUtilsProvider.DatabaseHelper: sentitems holds one row per sent batch and contacts holds its
 * recipients, linked by sentitem_id. open() must be called before any query or write, since it is
 * the only place db is assigned, and close() afterwards; Main pairs them around each call. The
 * item limit comes from the recent_number preference, read once in the constructor, and
 * getRecentSentItems enforces it by deleting older batches.
 */
package org.dalritro.app.groupsms2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.app.groupsms2.model.RecentSentItem;

public class RecentContactAdapter {
    private final Context context;
    private SMSUtilsProvider.DatabaseHelper dbHelper;
    private SQLiteDatabase db;
	/**
	 * Maximum number of batches kept; 0 disables recording, and an unreadable setting falls back
	 * to 5.
	 */
	int numberOfItem; 
    public RecentContactAdapter(Context ctx) {
        this.context = ctx;
        dbHelper = new SMSUtilsProvider.DatabaseHelper(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
    	try {
        	String numberItems = pref.getString("recent_number", "5");//5 is default
        	numberOfItem = Integer.parseInt(numberItems);
    	} catch (Throwable e) {
    		numberOfItem = 5;//5 is default
    		Toast.makeText(ctx, "Recent sent settings incorrect, Plz review your settings", Toast.LENGTH_LONG).show();
    	}
    	
    }
    
    public RecentContactAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
        dbHelper.close();
    }
    public void insertRecentSentItem(String nameList, String sms, ArrayList<ContactEntry> contactlist) {
    	// With the history turned off, nothing is written.
    	if(numberOfItem == 0)
    		return;
    	ContentValues initialValues = new ContentValues();
        initialValues.put("sms", sms);
        initialValues.put("shorttext", nameList);
        initialValues.put("created", System.currentTimeMillis());
        initialValues.put("count", contactlist.size());
        // The new row id links each recipient row below to this batch.
        long sentItemID = db.insert("sentitems", null, initialValues);
        // One values object is reused; every put overwrites the same three keys, so each insert
        // writes exactly the current contact.
        ContentValues initialValues2 = new ContentValues();
        for (ContactEntry ce : contactlist) {
			initialValues2.put("sentitem_id", sentItemID);
			initialValues2.put("name", ce.name);
			initialValues2.put("number", ce.number);
			db.insert("contacts", null, initialValues2);
		}
    }
    // return recent sent item list and auto clear last item out of number of item specified
    public List<RecentSentItem> getRecentSentItems() {
        // Newest first, so the rows kept are the most recent ones and the rows past the limit are
        // the oldest.
        Cursor cr = db.query(
        		"sentitems",
                new String[]{"_id", "sms", "shorttext", "created", "count"}, 
                null, 
                null, 
                null, 
                null, 
                "created DESC");
        
        List<RecentSentItem> list = new ArrayList<RecentSentItem>();
        // Check if we got results.
        if (cr != null && cr.getCount() > 0) {
        	int count = cr.getCount();
            cr.moveToFirst();
            int i = 0;
            // Stops at the limit; with a limit of 5 and 7 stored rows, rows 1 to 5 are returned
            // and the cursor is left on row 6.
            for(; i < count && i < numberOfItem; i++) {
            	RecentSentItem item = new RecentSentItem();
            	item.id = cr.getLong(0);//ID
            	item.sms = cr.getString(1);//SMS
            	item.shortText = cr.getString(2);//SHORTTEXT
            	item.date = cr.getLong(3);//DATE
            	item.count = cr.getInt(4);//COUNT
            	list.add(item);
            	cr.moveToNext();
            }
            if(i < count) {
            	//remove old data from contact table and sentitem table
            	for(; i < count; i++) {
            		try {
                    	long id = cr.getLong(0);
                    	String selection = "_id=" + id;
                    	db.delete("sentitems", selection, null);
                    	db.delete("contacts", "sentitem_id=" + id, null);
            			cr.moveToNext();
					} catch (Throwable e) {
						e.printStackTrace();
					}
            	}
            }
            
        }
		cr.close();
        
        return list;
    }
    
    
    /**
     * Returns an empty list when the batch has no recipients; results are sorted by name.
     */
    public ArrayList<ContactEntry> getContactList(long sentitemid) {
        Cursor cr = db.query(
        		"contacts",
                new String[]{"_id", "name", "number"}, 
                "sentitem_id=" + sentitemid, 
                null, 
                null, 
                null, 
                "name ASC");
        
        ArrayList<ContactEntry> list = new ArrayList<ContactEntry>();
        // Check if we got results.
        if (cr != null && cr.getCount() > 0) {
        	int count = cr.getCount();
            cr.moveToFirst();
            ContactEntry ce;
            for(int i = 0; i < count; i++) {
            	ce = new ContactEntry();
            	ce.name = cr.getString(1);//NAME
            	ce.number = cr.getString(2);//NUMBER
            	list.add(ce);
            	cr.moveToNext();
            }
        }
        if (cr != null)
            cr.close();

        return list;
    }

	/**
	 * Removes the batch and all its recipient rows, matched by sentitem_id.
	 */
	public void deleteItem(Long itemID) {
    	String selection = "_id=" + itemID;
    	db.delete("sentitems", selection, null);
    	selection = "sentitem_id=" + itemID;
    	db.delete("contacts", selection, null);
		
	}
}
