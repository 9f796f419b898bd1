/*
 * Lets the user build a list of phone entries from the device contacts, either by ticking contacts
 * one at a time or by choosing contact groups. A contact tab lists every phone row sorted by name,
 * with fast-scroll sections. A group tab lists contact groups; ticking a group starts a background
 * task that adds or removes its members' numbers. All of these paths edit one shared selectedList,
 * which comes from the launching intent and is passed by reference to adapters, click listeners
 * and the task. The options menu can reload all contacts, or show a dialog that replaces the
 * contact list with members of the chosen groups.
 */
package org.dalritro.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dalritro.ad.AdUtil;
import org.dalritro.app.groupsms2.R;
import org.dalritro.app.groupsms2.model.ContactEntry;

public class ContactPicker5 extends Activity {
	/**
	 * Intent extra key under which the list of selected entries arrives and is stored.
	 */
	public static final String CONTACT = "contact";

	/**
	 * Preference key; when true, group queries keep only rows with group_visible=1.
	 */
	private static final String CONTACT_HIDE_INVISIBE_GROUP = "contact_hide_invisible_group";

	/**
	 * Preference key; when true, group queries keep only rows whose system_id is null.
	 */
	private static final String CONTACT_HIDE_SYSTEM_GROUP = "contact_hide_system_group";

	public static final String GROUP = "group";

	/**
	 * Menu item id that reloads every contact into the contact tab.
	 */
	private static final int LOAD_ALL = 3;

	/**
	 * Menu item id that opens the group selection dialog.
	 */
	private static final int LOAD_GROUPS = 4;

	/**
	 * Intent extra key that onCreate sets to 0 on the returned intent.
	 */
	static final String RESULT = "result";

	/**
	 * Backs the section methods of ContactEntryAdapter. Replaced by loadContactList when the phone
	 * query returns rows, and by loadGroupContacts after any group load that had a selection; null
	 * until one of these runs.
	 */
	AlphabetIndexer alphaIndexer;

	private ListView contacts;

	private ListView groups;
	/**
	 * Rows of the group tab; the click listener looks them up by list position, so order must
	 * match the adapter.
	 */
	private ArrayList<GroupItem> items;

	private TabHost myTabHost;

	/**
	 * The single selection list shared by the contact adapter, each checkbox listener and
	 * LoadContactInGroupTask; entries are only added when not already contained.
	 */
	private ArrayList<ContactEntry> selectedList;

	boolean hideSysGroup = false;

	boolean hideinvisibleGroup = false;
	/**
	 * How a ticked group picks numbers: 1 asks the user, 2 takes mobile numbers, any other value
	 * takes the primary number.
	 */
	private int selector = 2;

	/**
	 * Filled by loadGroupNames with one entry per dialog row; loadSelectedGroups reads the
	 * selected flags, then sets it back to null.
	 */
	ArrayList<GroupInfo> groupInfo = null;

	/**
	 * Parallel to groupInfo: index i of the dialog, of this array and of groupInfo is the same
	 * group.
	 */
	private String[] groupNames = null;

	/**
	 * Boxes the group id and flag as Object params; doInBackground casts them back as Long then
	 * Boolean in this order. Each click starts a new task.
	 */
	public void callLoadContactTask(long id, boolean checked) {
		new LoadContactInGroupTask().execute(id, checked);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		hideSysGroup = pref.getBoolean(CONTACT_HIDE_SYSTEM_GROUP, false);
		hideinvisibleGroup = pref.getBoolean(CONTACT_HIDE_INVISIBE_GROUP,
				false);
		// The selector preference is stored as a string; a value that is not an integer makes
		// parseInt throw here and onCreate fail.
		selector = Integer.parseInt(pref
				.getString(getString(R.string.PREF_CONTACT_SELECTOR),
						"2"));

		contacts = new ListView(this);

		groups = new ListView(this);
		Intent intent = getIntent();

		// If the caller sent no list, an empty one is created and stored in the intent, so the
		// intent handed back as the result carries the key.
		selectedList = intent.getParcelableArrayListExtra(CONTACT);
		if (selectedList == null) {
			selectedList = new ArrayList<ContactEntry>();
			intent.putParcelableArrayListExtra(CONTACT, selectedList);
		}

		intent.putExtra(RESULT, 0);

		setContentView(R.layout.contact_picker);

		AdUtil.setup(this, R.id.ad_container);

		myTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must run before tabs are added to a TabHost found by id.
		myTabHost.setup();

		TabHost.TabSpec ts = myTabHost.newTabSpec("contact");
		ts.setIndicator(createTabView(this, "Contact"));
		// TabHost calls this factory when it needs the tab's view, so the contact query runs then
		// rather than at tab creation.
		ts.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				loadContactList();
				return contacts;
			}
		});
		myTabHost.addTab(ts);

		TabHost.TabSpec ts1 = myTabHost.newTabSpec("group");
		ts1.setIndicator(createTabView(this, "Group"));
		// Same deferred building for the group list, which is loaded when its content is first
		// requested.
		ts1.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				loadGroupList();
				return groups;
			}
		});

		myTabHost.addTab(ts1);

	}

	/**
	 * Inflates the tab indicator layout and sets its label text.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	/**
	 * Builds the dialog data for loadGroups. With both preferences on, the filter becomes
	 * "group_visible=1 AND system_id IS NULL "; with neither, it is null and every group is
	 * returned, sorted by title.
	 */
	private void loadGroupNames() {
		groupInfo = new ArrayList<GroupInfo>();

		String where = null;
		if (hideinvisibleGroup)
			where = "group_visible=1";
		if (hideSysGroup) {
			if (TextUtils.isEmpty(where))
				where = "system_id IS NULL ";
			else
				where += " AND system_id IS NULL ";
		}

		String[] GROUP_PROJECTION = new String[] { Groups._ID, Groups.TITLE,
				Groups.ACCOUNT_NAME

		};

		Cursor cursor = managedQuery(Groups.CONTENT_URI, GROUP_PROJECTION,
				where, null, Groups.TITLE + " ASC");
		if (cursor != null) {
			// The cursor is released and closed only inside the branch that read rows; an empty
			// cursor stays managed by the activity. groupNames is sized from getCount, so an empty
			// result gives an empty dialog.
			startManagingCursor(cursor);
			groupNames = new String[cursor.getCount()];
			int index = 0;
			if (cursor != null && cursor.moveToFirst()) {

				do {
					GroupInfo gi = new GroupInfo();
					gi.id = cursor.getLong(0);
					gi.name = cursor.getString(1);
					gi.source = cursor.getString(2);
					gi.selected = false;
					groupInfo.add(gi);
					// index advances with each row, so groupNames[i] is the title of
					// groupInfo.get(i).
					groupNames[index++] = gi.name;

				} while (cursor.moveToNext());

				stopManagingCursor(cursor);
				cursor.close();
			}
		}

	}

	/**
	 * Builds the group tab with the same visibility and system filters as loadGroupNames, then
	 * binds a GroupAdapter and a listener that toggles groups.
	 */
	protected void loadGroupList() {
		String where = null;
		if (hideinvisibleGroup)
			where = "group_visible=1";
		if (hideSysGroup) {
			if (TextUtils.isEmpty(where))
				where = "system_id IS NULL ";
			else
				where += " AND system_id IS NULL ";
		}

		String[] GROUP_PROJECTION = new String[] { Groups._ID, Groups.TITLE,
				Groups.ACCOUNT_NAME

		};

		Cursor cursor = managedQuery(Groups.CONTENT_URI, GROUP_PROJECTION,
				where, null, Groups.TITLE + " ASC");
		// A fresh list on each call; the click listener reads the field, so it always sees the
		// rows last bound.
		items = new ArrayList<GroupItem>();

		if (cursor != null && cursor.moveToFirst()) {

			do {
				GroupItem item = new GroupItem();
				item.id = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.account = cursor.getString(2);
				items.add(item);

			} while (cursor.moveToNext());

			stopManagingCursor(cursor);
			cursor.close();
		}

		ListAdapter adapter = new GroupAdapter(getApplicationContext(), items);

		groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The item's checked flag is the state GroupAdapter draws, so it is toggled first;
				// the visible CheckedTextView is also set directly so the row updates without a
				// rebind.
				GroupItem item = items.get(position);
				item.checked = !item.checked;
				CheckedTextView text = (CheckedTextView) view
						.findViewById(android.R.id.text1);
				text.setChecked(item.checked);
				// The new state picks whether the task adds or removes this group's members'
				// numbers.
				callLoadContactTask(item.id, item.checked);

			}
		});
		groups.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		groups.setAdapter(adapter);
		groups.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		groups.setScrollContainer(true);
		groups.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
		groups.setFastScrollEnabled(true);

	}

	/**
	 * Runs after setContentView in onCreate, so RESULT_OK with the launching intent is set before
	 * any selection is made; later edits to selectedList need no further setResult call.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		Intent result = getIntent();
		setResult(RESULT_OK, result);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Submenus with no items serve as plain entries; their ids are matched in
		// onOptionsItemSelected.
		menu.addSubMenu(Menu.NONE, LOAD_GROUPS, 0, "Load Groups");
		menu.addSubMenu(Menu.NONE, LOAD_ALL, 0, "Load All Contacts");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case LOAD_ALL:
			loadContactList();
			break;
		case LOAD_GROUPS:
			loadGroups();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists every phone row with a non-null name and number, sorted by name, so a contact with two
	 * numbers gives two rows. The cursor stays open because the AlphabetIndexer reads it.
	 */
	private void loadContactList() {

		final ArrayList<ContactEntry> contactList = new ArrayList<ContactEntry>();

		String selection = Phone.DISPLAY_NAME + " IS NOT NULL AND "
				+ Phone.NUMBER + " IS NOT NULL";
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
						Phone.TYPE }, selection, null,
				Phone.DISPLAY_NAME + " ASC");
		if (cursor != null)
			startManagingCursor(cursor);

		if (cursor != null && cursor.moveToFirst()) {

			// The indexer keeps reading this cursor for fast-scroll sections, so the cursor stays
			// open until the activity closes it. Its rows match contactList position for position
			// because every row is copied in order.
			alphaIndexer = new AlphabetIndexer(cursor, 1, // DISPLAY_NAME column
					" ABCDEFGHIJKLMNOPQRSTUVWXYZ");

			do {
				ContactEntry ce = new ContactEntry(cursor.getString(1), cursor
						.getString(2));
				ce.type = cursor.getInt(3);
				contactList.add(ce);

			} while (cursor.moveToNext());
		}

		// The adapter is rebuilt even when the query returned no rows; in that case alphaIndexer
		// keeps its previous value.
		ContactEntryAdapter contactsAdapter = new ContactEntryAdapter(this,
				R.layout.contact_picker_item, contactList, selectedList);
		contacts.setAdapter(contactsAdapter);
		contacts.setScrollContainer(true);
		contacts.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
		contacts.setFastScrollEnabled(true);
		contacts.setTextFilterEnabled(true);
		contacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	}

	/**
	 * Rebuilds groupInfo and groupNames, then shows a multi-choice dialog with nothing
	 * preselected. Ticks write straight to groupInfo by index; OK hands them to
	 * loadSelectedGroups.
	 */
	private void loadGroups() {
		loadGroupNames();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select groups").setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						loadSelectedGroups();

						dialog.dismiss();
					}
				});

		builder.setMultiChoiceItems(groupNames, null,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						groupInfo.get(which).selected = isChecked;
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Does nothing when no groups were loaded. The contact adapter is replaced only when the
	 * chosen groups gave at least one entry, so an empty result leaves the current list on screen.
	 */
	protected void loadSelectedGroups() {
		if (groupInfo == null || groupInfo.size() == 0)
			return;
		ArrayList<ContactEntry> contactList = loadGroupContacts(groupInfo);
		if (contactList != null && contactList.size() > 0) {
			ContactEntryAdapter contactsAdapter = new ContactEntryAdapter(this,
					R.layout.contact_picker_item, contactList, selectedList);
			contacts.setAdapter(contactsAdapter);
		}

		// Cleared so each dialog starts from a freshly queried group list.
		groupInfo = null;
	}

	/**
	 * Builds one membership query for all selected groups. For selected ids 4 and 9 the clause
	 * becomes "( GROUP_ROW_ID=4 OR GROUP_ROW_ID=9 ) AND MIMETYPE='group membership type'". Each
	 * matching raw contact's phone rows are then queried one by one.
	 */
	private ArrayList<ContactEntry> loadGroupContacts(
			ArrayList<GroupInfo> ids) {

		final ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();

		String[] cols = new String[] { Data._ID, GroupMembership.GROUP_ROW_ID,
				Data.RAW_CONTACT_ID };

		String where = " ( ";

		// Starts at -1 so the first selected group makes it 0 and gets no " OR " before it; still
		// -1 afterwards means nothing was selected.
		int count = -1;
		for (int i = 0; i < ids.size(); i++) {
			GroupInfo ge = ids.get(i);
			if (ge.selected) {
				count++;
				if (count > 0)
					where += " OR ";
				where += GroupMembership.GROUP_ROW_ID + "=" + ids.get(i).id;

			}

		}
		// With no selection the empty list returns before any query, and alphaIndexer is left
		// unchanged.
		if (count == -1)
			return contacts;

		where += " ) AND " + Data.MIMETYPE + "='"
				+ GroupMembership.CONTENT_ITEM_TYPE + "'";
		Cursor cursor = getContentResolver().query(Data.CONTENT_URI, cols,
				where, null, "display_name asc");

		if (cursor != null && cursor.moveToFirst()) {
			String[] contactCols = new String[] { Phone.NUMBER, Phone.TYPE,
					Phone.DISPLAY_NAME };
			do {
				Cursor c = getContentResolver().query(Phone.CONTENT_URI,
						contactCols,
						ContactsContract.Data.RAW_CONTACT_ID + "="
								+ cursor.getLong(2), null, null);
				if (c != null && c.moveToFirst()) {

					do {
						ContactEntry ce = new ContactEntry(
								c.getString(2), c.getString(0));
						ce.type = c.getInt(1);

						// Skips entries already gathered, judged by ContactEntry equality, so a
						// contact in two chosen groups is listed once.
						if (!contacts.contains(ce))
							contacts.add(ce);

					} while (c.moveToNext());
					c.close();
				} else if (c != null)
					c.close();

			} while (cursor.moveToNext());

			cursor.close();
		}

		// The indexer reads the names of the loaded list, row for row, not the closed group cursor.
		MatrixCursor names = new MatrixCursor(new String[] { Data._ID, Phone.DISPLAY_NAME });
		// Row ids are list positions, so the indexer's positions match the adapter's.
		for (int i = 0; i < contacts.size(); i++)
			names.addRow(new Object[] { i, contacts.get(i).name });
		alphaIndexer = new AlphabetIndexer(names, 1,
				" ABCDEFGHIJKLMNOPQRSTUVWXYZ");

		return contacts;
	}

	/**
	 * Draws each entry with a checkbox ticked when selectedList contains it, and answers
	 * fast-scroll queries from the activity's alphaIndexer.
	 */
	private class ContactEntryAdapter extends ArrayAdapter<ContactEntry> implements SectionIndexer {
		private ArrayList<ContactEntry> items;
		private ArrayList<ContactEntry> selectedList;

		private LayoutInflater mInflater;

		public ContactEntryAdapter(Context context, int textViewResourceId,
				ArrayList<ContactEntry> items,ArrayList<ContactEntry> selectedList) { 
			super(context, textViewResourceId, items);
			this.mInflater = LayoutInflater.from(context);
			this.items = items;
			this.selectedList=selectedList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null)
				v = mInflater.inflate(R.layout.contact_picker_item, null);
			ContactEntry ce = items.get(position);
			if (ce != null) {
				CheckBox chkName = (CheckBox) v.findViewById(R.id.chkName);
				TextView txtNumberType = (TextView) v
						.findViewById(R.id.txtNumberType);
				TextView txtNumber = (TextView) v.findViewById(R.id.txtNumber);
				// Recomputed on each bind because rows are recycled; a reused view would otherwise
				// keep the previous entry's tick.
				chkName.setChecked(selectedList.contains(ce));
				chkName.setText(ce.name);
				// A new listener on each bind ties the recycled checkbox to the entry it now
				// shows.
				chkName.setOnClickListener(new MyOnClickListener(selectedList, ce));
				txtNumber.setText(ce.number);
				String numberType = getStringByType(ce.type);
				txtNumberType.setText(numberType);
			}
			return v;
		}

		public int getPositionForSection(int section) {
			return ContactPicker5.this.alphaIndexer
					.getPositionForSection(section);
		}

		public int getSectionForPosition(int position) {
			return ContactPicker5.this.alphaIndexer
					.getSectionForPosition(position);
		}

		/**
		 * Any exception from the indexer, including a null alphaIndexer before the first load,
		 * gives null sections.
		 */
		public Object[] getSections() {
			Object[] os = null;
			try {
			os = ContactPicker5.this.alphaIndexer
					.getSections();}
			catch (Exception e) {
				 
			}
			return os;
		}

	}

	/**
	 * Binds group rows through a view holder: the title goes in a CheckedTextView drawn from the
	 * item's checked flag, the account name in the second line.
	 */
	class GroupAdapter extends org.dalritro.app.groupsms2.adapter.ArrayAdapter<GroupItem> {

		private LayoutInflater inflater;

		public GroupAdapter(final Context context, final List<GroupItem> objects) {
			super(context, objects);

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final TwoLineViewHolder holder;

			// if no convert view were passed
			if (convertView == null) {
				// create a new view holder
				holder = new TwoLineViewHolder();
				// inflate a new view and setup the view holder for future use
				convertView = inflater
						.inflate(R.layout.simple_list_item_2, null);
				holder.text1 = (CheckedTextView) convertView
						.findViewById(android.R.id.text1);
				holder.text2 = (TextView) convertView
						.findViewById(android.R.id.text2);
				convertView.setTag(holder);
			} else {
				// get view holder back...much faster than inflate

				holder = (TwoLineViewHolder) convertView.getTag();
			}
			// get the current group item
			final GroupItem data = this.getItem(position);
			// set the group name
			holder.text1.setText(data.name);
			// Taken from the data rather than the recycled view, so toggled groups stay ticked
			// after scrolling.
			holder.text1.setChecked(data.checked);

			// set the account name
			holder.text2.setText(data.account);

			return convertView;

		}

		private class TwoLineViewHolder {
			public CheckedTextView text1;
			public TextView text2;

		}
	}

	/**
	 * One row of the group tab; checked is flipped by the tab's click listener.
	 */
	class GroupItem {
		String name;
		String account;

		long id;

		boolean checked;
	}

	/**
	 * Adds or removes the members of one group in selectedList off the UI thread. Params are the
	 * group id and the new checked state; onProgressUpdate and onPostExecute return to the UI
	 * thread for the picker dialog and the list refresh.
	 */
	class LoadContactInGroupTask extends AsyncTask<Object, Object, Object> {
		Cursor pickCursor;

		@Override
		protected Object doInBackground(Object... params) {
			long groupid = (Long) params[0];
			boolean isChecked = (Boolean) params[1];

			String where = GroupMembership.GROUP_ROW_ID + "=" + groupid
					+ " AND " + Data.MIMETYPE + "='"
					+ GroupMembership.CONTENT_ITEM_TYPE + "'";
			// Finds group-membership data rows for this group; each row's RAW_CONTACT_ID
			// identifies one member.
			Cursor cursor = getContentResolver().query(Data.CONTENT_URI, null,
					where, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int personIdx = cursor
						.getColumnIndex(Data.RAW_CONTACT_ID);
				do {
					getNumbersForContact(cursor.getLong(personIdx), isChecked);
				} while (cursor.moveToNext());
				cursor.close();
			} else if (cursor != null)
				cursor.close();
			return null;

		}

		/**
		 * Unticking always removes every number of the contact, whatever the selector chose when
		 * it was added.
		 */
		private void getNumbersForContact(long contactId, boolean selected) {

			if (selected) {
				// 1: let the user pick a number, 2: mobile number, otherwise the primary number
				switch (selector) {
				case 1:
					selectNumberForContact(contactId);
					break;
				case 2:
					selectMobileNumber(contactId);
					break;
				default:
					selectPrimaryNumber(contactId);
					break;

				}

			} else {
				removeNumberForContact(contactId);
			}

		}

		/**
		 * Removes one entry per phone row of the raw contact; removal matches by ContactEntry
		 * equality with the name and number built here.
		 */
		private void removeNumberForContact(long contactId) {
			Cursor cursor = getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.TYPE,
							Phone.DISPLAY_NAME },
					ContactsContract.Data.RAW_CONTACT_ID + "=" + contactId,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int phoneColumn = cursor.getColumnIndex(Phone.NUMBER);
				int nameColumn = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				do {
					ContactEntry me = new ContactEntry(
							cursor.getString(nameColumn), cursor
									.getString(phoneColumn));
					selectedList.remove(me);

				} while (cursor.moveToNext());
				cursor.close();
			} else if (cursor != null)
				cursor.close();
		}

		/**
		 * Adds only phone rows flagged primary; a contact with none adds nothing.
		 */
		private void selectPrimaryNumber(long contactId) {

			Cursor cursor = getContentResolver().query(
					Phone.CONTENT_URI,

					new String[] { Phone.NUMBER, Phone.TYPE,
							Phone.DISPLAY_NAME },

					Phone.IS_PRIMARY + "<>0 AND "
							+ ContactsContract.Data.RAW_CONTACT_ID + "="
							+ contactId, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int phoneColumn = cursor.getColumnIndex(Phone.NUMBER);
				int nameColumn = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				do {
					ContactEntry me = new ContactEntry(
							cursor.getString(nameColumn), cursor
									.getString(phoneColumn));
					if (!selectedList.contains(me))
						selectedList.add(me);

				} while (cursor.moveToNext());
				cursor.close();
			} else if (cursor != null)
				cursor.close();

		}

		/**
		 * Adds every mobile-type number of the contact; a contact without one adds nothing.
		 */
		private void selectMobileNumber(long contactId) {
			Cursor cursor = getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.TYPE,
							Phone.DISPLAY_NAME },
					Phone.TYPE + "="
							+ Phone.TYPE_MOBILE + " AND "+ ContactsContract.Data.RAW_CONTACT_ID + "=" + contactId,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int phoneColumn = cursor.getColumnIndex(Phone.NUMBER);
				int nameColumn = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				do {
					ContactEntry me = new ContactEntry(
							cursor.getString(nameColumn), cursor
									.getString(phoneColumn));
					if (!selectedList.contains(me))
						selectedList.add(me);

				} while (cursor.moveToNext());
				cursor.close();

			} else if (cursor != null)
				cursor.close();
		}

		private void selectNumberForContact(long contactId) {
			// Handed on with publishProgress, because onProgressUpdate builds its picker dialog
			// from this same cursor. It is not closed here; startManagingCursor hands its
			// lifetime to the activity.
			pickCursor = getContentResolver().query(
					Phone.CONTENT_URI,
					new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE,
							Phone.DISPLAY_NAME },

					ContactsContract.Data.RAW_CONTACT_ID + "=" + contactId,
					null, null);
			startManagingCursor(pickCursor);

			if (pickCursor != null && pickCursor.moveToFirst()) {

				int nameColumn = pickCursor.getColumnIndex(Phone.DISPLAY_NAME);
				String name = pickCursor.getString(nameColumn);

				// moveToFirst succeeded, so this branch means exactly one number, which is added
				// without asking; column 1 is NUMBER in this projection.
				if (pickCursor.getCount() <= 1) {
					ContactEntry ce = new ContactEntry(name, pickCursor
							.getString(1));
					if (!selectedList.contains(ce)) {
						selectedList.add(ce);

					}
				} else
					this.publishProgress(name, pickCursor);

			}

		}

		@Override
		protected void onPostExecute(Object result) {
			// Rebinds the contact rows, whose check states were drawn before the task changed
			// selectedList.
			if (contacts.getAdapter() != null)
				((ArrayAdapter<?>) contacts.getAdapter()).notifyDataSetChanged();
		}

		/**
		 * Runs on the UI thread once for each member that has several numbers, so selecting such a
		 * group can open several dialogs in a row.
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			String name = (String) values[0];
			// The cursor comes with the name: the field may already hold the next member's.
			final Cursor pickCursor = (Cursor) values[1];

			AlertDialog.Builder builder = new AlertDialog.Builder(
					ContactPicker5.this);
			builder.setTitle(name).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			// Each dialog row shows the NUMBER column; a tap moves the cursor to that row and adds
			// an entry built from DISPLAY_NAME (column 3) and NUMBER (column 1).
			builder.setCursor(pickCursor, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					pickCursor.moveToPosition(which);
					ContactEntry me = new ContactEntry(pickCursor.getString(3),
							pickCursor.getString(1));
					if (!selectedList.contains(me))
						selectedList.add(me);
					
					
				}
			}, Phone.NUMBER);

			AlertDialog alert = builder.create();

			alert.show();

		}

	}
	/**
	 * Maps the home, mobile and work phone types to labels; every other type, including custom
	 * ones, reads "Other".
	 */
	public String getStringByType(int type) {
		 
		String numberType = "Other";
		switch (type) {
		case Phone.TYPE_HOME:
			numberType = "Home";
			break;
		case Phone.TYPE_MOBILE:
			numberType = "Mobile";
			break;
		case Phone.TYPE_WORK:
			numberType = "Work";
			break;
		 

		}
		return numberType;
	}
	/**
	 * Static, so it holds only the list and the entry passed in. onClick runs after the checkbox
	 * has toggled itself, so isChecked is the new state: ticked adds the entry if absent, unticked
	 * removes it.
	 */
	public static final class MyOnClickListener implements View.OnClickListener {

		public MyOnClickListener(ArrayList<ContactEntry> selectedList, ContactEntry contactEntry) { 
				ce = contactEntry;
				this.selectedList=selectedList;
				
			}
		ContactEntry ce;
		private ArrayList<ContactEntry> selectedList;
		@Override
		public void onClick(View v) {
			CheckBox checkbox = (CheckBox) v;
			if (checkbox.isChecked()) {
				if (!selectedList.contains(ce)) { 
					selectedList.add(ce);

				}
			} else {
				selectedList.remove(ce);

			} 
			
		}
		
	}
	

}
