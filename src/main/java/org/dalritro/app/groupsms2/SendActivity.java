/*
 * Composes one text message for a list of contacts and sends it at once, sends it through a Voice
 * client, or stores it as a schedule. onCreate wires the widgets and calls loadConfig, which
 * copies settings from Config and, for an ACTION_EDIT intent, loads an existing schedule's
 * message, time and contacts. The shared contacts list is the state every path reads: the
 * dropdown, the picker activity, the clear dialog and the send tasks all change or read it. Both
 * send tasks expand the group template once per batch and the person template once per contact.
 * Each send ends by recording a recent-sent item, and scheduling stores the schedule and its
 * contacts in DbHelper before finishing.
 */
package org.dalritro.app.groupsms2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mivavan.common.activity.HtmlViewerActivity;
import com.mivavan.common.dialog.AdDialog;
import com.ixnezo.server.voice.Voice;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.dalritro.ad.AdUtil;
import org.dalritro.app.groupsms2.model.Config;
import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.core.ContactPickerWrapper;
import org.dalritro.db.DbHelper;
import org.dalritro.schedule.Alarm;
import org.dalritro.schedule.ScheduleEntry;
import org.dalritro.schedule.Time;
import org.dalritro.service.AlarmService;
import org.dalritro.util.Utils;

/**
 * Keeps the contact list, message text and picked date and time as activity state, and shows
 * progress and results in txtInfo with the newest line on top.
 */
public class SendActivity extends Activity implements View.OnClickListener {
	/**
	 * Per-contact outcomes passed through publishProgress; only the two SEND values are produced
	 * in this class.
	 */
	public static final int STATUS_SEND_OK = 0;
	public static final int STATUS_SEND_FAILED = 1;
	public static final int STATUS_LOGGIN_OK = 2;
	public static final int STATUS_LOGGIN_FAILED = 3;

	/**
	 * Send types handed to mSchedule.setType_sent and stored on the ScheduleEntry, so a schedule
	 * records which button created it.
	 */
	public static final int SMS = 0;
	public static final int SMS_GV = 1;
	private static final String MSG_TOO_LONG = "message is too long";

	private static final int MENU_SETTING = 0;
	private final static int PICK_CONTACT = 0;
	private final static int PICK_RECENT = 1;
	public static final String DATE = "date";
	public static final String ADDRESS = "address";
	public static final String BODY = "body";
	public static final String STATUS = "status";
	public static final String PERSON = "person";
	public static final String READ = "read";
	public static final String SMS_TYPE = "type";
	/**
	 * Bundle keys; CONTACT_LIST is read both from the saved state and from the launching intent's
	 * extras.
	 */
	public static final String CONTACT_LIST = "contactlist";
	public static final String MESSAGE = "message";
	
	
	/**
	 * Intent extra flag; when true, the options menu gains a "Main" entry.
	 */
	public static final String FROM_SHORTCUT = "shortcutes";

	/**
	 * Message-box type values written to the SMS provider's type column; the send tasks here pass
	 * only TYPE_SENT.
	 */
	public static final int TYPE_INBOX = 1;
	public static final int TYPE_SENT = 2;
	public static final int TYPE_DRAFT = 3;
	public static final int TYPE_OUTBOX = 4;
	public static final String CMD_SMS_SENT = "SMS_SENT";
	public static final String CMD_SMS_DELIVERED = "SMS_DELIVERED";
	private Button btnSend, btnPreview;
	private Button btnSchedule, btnScheduleGV;
	private ImageButton btnPhoneNo;
	private ImageButton btnClear;
	ContactListAdapter adapter;

	private ProgressBar progressSend;
	private EditText txtMessage;
	private Button edit_Time;
	private Button edit_Date;
	private TextView txtInfo, txtSelectedContact;
	private AutoCompleteTextView txtContact;
	private LinearLayout layout_schedule;
	private CheckBox check_schedule;

	private Config mConf;
	private AlarmManager mAlarm;
	private Alarm mSchedule;

	protected Button btnGVSend;
	private String username, password;
	private boolean isGVEnable;
	boolean deliveryReport;
	private boolean isSaveSMS, isSplit;

	private ArrayList<ContactEntry> contacts;
	Resources res;
	Utils utils;

	int sentCount;
	int sentOKCount = 0;
	int sentFailedCount = 0;
	private boolean fromShortcut = false;

	/**
	 * The checkbox listener is registered before loadConfig, so the setChecked(true) done there
	 * for an edited schedule runs the listener and shows the schedule controls. Contacts are
	 * taken, in order of precedence, from saved state, then the edited schedule loaded by
	 * loadConfig, then the intent's CONTACT_LIST extra, and finally an empty list, so later code
	 * never sees null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose);

		mSchedule = new Alarm(this);

		AdUtil.setup(this, R.id.ad_container);

		fromShortcut = getIntent().getBooleanExtra(FROM_SHORTCUT, false);

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		btnGVSend = (Button) findViewById(R.id.btnGoogleVoiceSend);
		btnGVSend.setOnClickListener(this);
		btnPhoneNo = (ImageButton) findViewById(R.id.btnPhoneNo);
		btnPhoneNo.setOnClickListener(this);
		btnPhoneNo.setImageResource(android.R.drawable.ic_input_add);

		btnClear = (ImageButton) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(this);
		btnPreview = (Button) findViewById(R.id.btnPreview);

		btnPreview.setOnClickListener(this);

		btnSchedule = (Button) findViewById(R.id.btnSchedule);
		btnSchedule.setOnClickListener(this);

		btnScheduleGV = (Button) findViewById(R.id.btnScheduleGV);
		btnScheduleGV.setOnClickListener(this);

		progressSend = (ProgressBar) findViewById(R.id.progressSend);
		progressSend.setVisibility(View.GONE);
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		txtMessage.setText(getIntent().getStringExtra("tempate"));

		edit_Time = (Button) findViewById(R.id.edit_Time);
		edit_Time.setOnClickListener(this);
		edit_Time.setInputType(InputType.TYPE_NULL);

		edit_Date = (Button) findViewById(R.id.edit_Date);
		edit_Date.setOnClickListener(this);
		edit_Date.setInputType(InputType.TYPE_NULL);

		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtSelectedContact = (TextView) findViewById(R.id.txtSelectedContact);
		txtSelectedContact.setMovementMethod(new ScrollingMovementMethod());

		txtContact = (AutoCompleteTextView) findViewById(R.id.txtContact);

		layout_schedule = (LinearLayout) findViewById(R.id.layout_schedule);
		check_schedule = (CheckBox) findViewById(R.id.check_schedule);
		check_schedule
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// When AdUtil.hasAd() is true, ticking the box shows the go-pro dialog and
						// unticks it, so the schedule layout stays hidden.
						if (AdUtil.hasAd()) {
							AdDialog.showGoProDialog(SendActivity.this, getString(R.string.pro_pkg));
							check_schedule.setChecked(false);
						}else 

						if (isChecked) {
							layout_schedule.setVisibility(View.VISIBLE);
							btnSend.setVisibility(View.GONE);
							btnSchedule.setVisibility(View.VISIBLE);
							// The Voice buttons are only toggled when Voice is enabled; otherwise
							// btnGVSend stays hidden by the check near the end of onCreate.
							if (isGVEnable) {
								btnScheduleGV.setVisibility(View.VISIBLE);
								btnGVSend.setVisibility(View.GONE);
							}
						} else {
							layout_schedule.setVisibility(View.GONE);
							btnSend.setVisibility(View.VISIBLE);
							btnSchedule.setVisibility(View.GONE);
							if (isGVEnable) {
								btnScheduleGV.setVisibility(View.GONE);
								btnGVSend.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		loadConfig();

		if (savedInstanceState != null) {
			contacts = savedInstanceState.getParcelableArrayList(CONTACT_LIST);
			txtMessage.setText(savedInstanceState.getString(MESSAGE));
		}

		if (contacts == null) {
			contacts = getIntent().getParcelableArrayListExtra(CONTACT_LIST);
		}

		if (contacts == null)
			contacts = new ArrayList<ContactEntry>();

		txtMessage.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				setMessageCharCount();
			}
		});

		// The adapter owns the contact cursor from ContactHelper; onDestroy releases it.
		adapter = new ContactListAdapter(this, ContactHelper.getInstance(this)
				.getContactCursor());
		txtContact.setAdapter(adapter);

		txtContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectAContact(position);
				showContacts();
			}
		});
		
		showContacts();
		
		// Starts the report area with a summary of the current settings, for example "Split long
		// SMS (> 160 chars) is ON".
		StringBuffer buff = new StringBuffer();
		if (!isGVEnable) {
			btnGVSend.setVisibility(View.GONE);
			buff.append("Google Voice SMS is OFF\n");
		}
		buff.append("Split long SMS (> 160 chars) is " + (isSplit ? "ON" : "OFF") + "\n");
		buff.append("Save sent SMS to Inbox is " + (isSaveSMS ? "ON" : "OFF") + "\n");
		addReport(buff.toString());
	}

	/**
	 * Hour and minute come from the deprecated Date getters and the date parts from Calendar, both
	 * in the device's local zone; the fields then feed the pickers, the button labels and
	 * setSchedule.
	 */
	public void initTime(long time) {
		Date date = new Date(time);
		mMinute = date.getMinutes();
		mHourOfDay = date.getHours();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		mYear = cal.get(Calendar.YEAR);
		mMonthOfYear = cal.get(Calendar.MONTH);
		mDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		setTime();
		setDateInput();
	}

	/**
	 * The contact most recently picked from the dropdown, used by isSelectAContact to add or
	 * remove it.
	 */
	ContactEntry ceContact = null;

	/**
	 * The message is stored with putSerializable but read back in onCreate with getString, which
	 * works because the value is a String.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(MESSAGE, txtMessage.getText().toString());
		outState.putParcelableArrayList(CONTACT_LIST, contacts);
	}

	/**
	 * Shows the length and the number of whole 160-character blocks: 350 characters gives "Send
	 * SMS (350/2)", 100 gives "(100/0)".
	 */
	protected void setMessageCharCount() {
		int len = txtMessage.getText().length();
		btnSend.setText(String.format("Send SMS (%s/%s)", len, len / 160));
	}

	/**
	 * On focus loss, a non-empty contact box adds the last dropdown pick if it is not yet listed,
	 * and an empty box removes that pick from the list.
	 */
	protected void isSelectAContact(boolean hasFocus) {
		if (!hasFocus) {
			if (!TextUtils.isEmpty(txtContact.getText())) {
				if (ceContact != null && !contacts.contains(ceContact)) {
					contacts.add(ceContact);
					showContacts();
				}
			} else {
				if (ceContact != null) {
					contacts.remove(ceContact);
					showContacts();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the contact cursor handed to the adapter in onCreate.
		adapter.changeCursor(null);
	}

	/**
	 * Builds the entry from cursor columns 5 and 3, the same columns the dropdown shows, skips it
	 * if contains already finds it, and empties the text box so another contact can be typed.
	 */
	private void selectAContact(int pos) {
		Cursor cursor = (Cursor) adapter.getItem(pos);
		if (cursor != null) {
			ceContact = new ContactEntry(cursor.getString(5), cursor
					.getString(3));
			if (!contacts.contains(ceContact))
				contacts.add(ceContact);
			clearContactBox();
		}
	}

	/**
	 * Must run after the widgets are bound, since the edit path writes to txtMessage,
	 * check_schedule and the date and time buttons.
	 */
	private void loadConfig() {
		Bundle editBundle = getIntent().getExtras();

		mConf = Config.getInstance();
		mConf.init(getApplicationContext());

		utils = new Utils(this);
		isGVEnable = mConf.isGVEnable;
		username = mConf.mGv_username;
		password = mConf.mGv_password;
		deliveryReport = mConf.mDeliveryReport;

		isSaveSMS = mConf.isSaveSMS;
		isSplit = mConf.isSplit;

		try {
			// An edit intent must carry the schedule's "_id" in its extras; without extras the
			// lookup throws and the catch falls back to the current time.
			if (Intent.ACTION_EDIT.equals(getAction())) {
				Log.e("group scheduler", "getAction(): " + getAction());

				mschedule_id = editBundle.getLong("_id");

				ArrayList<ScheduleEntry> schedules = DbHelper.querySchedule(
						this, "_id = ?", new String[] { String
								.valueOf(mschedule_id) }, true);

				check_schedule.setChecked(true);

				// The query is by primary key, so at most one row is expected; if several came
				// back, the last would win for message, time and contacts.
				for (int i = 0; i < schedules.size(); i++) {

					ScheduleEntry schedule = schedules.get(i);

					txtMessage.setText(schedule.getMessage());

					initTime(schedule.getSchedule_time());

					contacts = schedule.getContacts();
				}
				// Returns early so the schedule's own time is not overwritten by the current time
				// below.
				return;
			}

			initTime(System.currentTimeMillis());

		} catch (Exception ex) {
			// Any failure while loading an edited schedule still leaves the pickers at the current
			// time.
			initTime(System.currentTimeMillis());
			ex.printStackTrace();
		}
	}

	/**
	 * Id of the schedule being edited, set only on the ACTION_EDIT path, and used by schedule_none
	 * to remove the old schedule.
	 */
	private long mschedule_id;

	/**
	 * Rebuilds the same action string that schedule_none gave the alarm's intent, so mSchedule can
	 * find and cancel that alarm by id.
	 */
	private void cancelSchedule(long id) {
		String action = String.format(getString(R.string.action_schedule_none),
				id);

		mSchedule.cancel(action);
	}

	private String getAction() {
		Intent intent = getIntent();
		return intent.getAction();
	}

	private void clearContactBox() {
		txtContact.setText("");
	}

	/**
	 * Dispatches by view id; the two schedule buttons differ only in the send type set before
	 * setSchedule.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.btnSend) {
			send();
		} else if (v.getId() == R.id.btnGoogleVoiceSend) {
			sendGV();
		} else if (v.getId() == R.id.btnPhoneNo) {
			pickContacts();
		} else if (v.getId() == R.id.btnPreview) {
			doPreview();
		} else if (v.getId() == R.id.btnClear) {
			dialogClear();
		} else if (v.getId() == R.id.btnSchedule) {
			mSchedule.setType_sent(SMS);
			setSchedule();
		} else if (v.getId() == R.id.btnScheduleGV) {
			mSchedule.setType_sent(SMS_GV);
			setSchedule();
		} else if (v.getId() == R.id.edit_Time) {
			// The picker uses 24-hour mode and starts from the current fields; timeSetListener
			// writes the choice back.
			TimePickerDialog timePicker = new TimePickerDialog(this,
					timeSetListener, mHourOfDay, mMinute, true);
			timePicker.show();
		} else if (v.getId() == R.id.edit_Date) {
			DatePickerDialog datePicker = new DatePickerDialog(this,
					dateSetListener, mYear, mMonthOfYear, mDayOfMonth);
			datePicker.show();
		}
	}

	/**
	 * Zero-pads to two digits: 7 gives "07", 12 gives "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	protected void setTime() {
		edit_Time.setText(new StringBuilder().append(pad(mHourOfDay))
				.append(":").append(pad(mMinute)).toString());
	}

	/**
	 * Shows day/month/year, adding 1 because Calendar months start at 0; month index 0 shows as
	 * "01".
	 */
	protected void setDateInput() {
		edit_Date.setText(new StringBuilder().append(pad(mDayOfMonth))
				.append("/").append(pad((mMonthOfYear + 1))).append("/")
				.append(mYear).toString());
	}

	/**
	 * Returns false after a toast if the message is empty, or if the list is empty and nothing is
	 * typed. With an empty list and typed text, that text becomes one contact used for both
	 * constructor arguments, so the list is changed as a side effect.
	 */
	private boolean reviewContacts() {
		String message = txtMessage.getText().toString();
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, "Please enter message", Toast.LENGTH_LONG)
					.show();
			return false;
		}

		if (contacts.size() <= 0) {
			String contact = txtContact.getText().toString();
			if (TextUtils.isEmpty(contact)) {
				Toast.makeText(getApplicationContext(),
						"Please select contacts", Toast.LENGTH_LONG).show();
				return false;
			}

			contacts.add(new ContactEntry(contact, contact));
			showContacts();
		}
		return true;
	}

	/**
	 * Passes only when the picked time is not in the past; the success path ends in schedule_none,
	 * which closes the activity.
	 */
	private void setSchedule() {
		if (reviewContacts()) {
			// dateFormat also loads the picked time into mSchedule, which the next lines repeat
			// before comparing.
			String date = dateFormat();

			Time time = new Time(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay,
					mMinute);
			mSchedule.setCalendar2(time);

			final Calendar now = Calendar.getInstance();
			// Compares in milliseconds against the local clock; a time earlier than now only shows
			// the warning and nothing is stored.
			if (now.getTimeInMillis() > mSchedule.getCalendar()
					.getTimeInMillis()) {
				Toast.makeText(SendActivity.this,
						getString(R.string.warning_schedule), Toast.LENGTH_LONG)
						.show();

			} else {
				schedule_none(mPos);
				Toast.makeText(SendActivity.this, "Set schedule at " + date,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private int mPos = 1;

	/**
	 * Formats month before day, unlike the date button, and the leading space separates it from
	 * the "Set schedule at" text.
	 */
	private String dateFormat() {

		String DATE_FORMAT = " HH:mm MM/dd/yyyy";

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

		Time time = new Time(mYear, mMonthOfYear, mDayOfMonth, mHourOfDay,
				mMinute);
		mSchedule.setCalendar2(time);

		return sdf.format(mSchedule.getCalendar().getTime());
	}

	/**
	 * Also fetches the AlarmManager into mAlarm; schedule_none calls this first and then hands
	 * mAlarm to mSchedule, so that order must be kept.
	 */
	private long addSchedule(ScheduleEntry schedule) {
		schedule.setMessage(txtMessage.getText().toString());

		mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		return DbHelper.addSchedule(this, schedule);
	}

	/**
	 * The new schedule row is stored first because its generated id is needed for the alarm's
	 * content, the intent action and each contact row.
	 */
	private void schedule_none(int interval) {
		ScheduleEntry schEntry = new ScheduleEntry();

		schEntry.setSchedule_time(mSchedule.getCalendar().getTimeInMillis());

		schEntry.setType_sent(mSchedule.getType_sent());
		schEntry.setStatus(AlarmService.STATUS_NONE_SEND);

		// When editing, the old alarm, schedule row and contact rows are removed once the new
		// schedule has passed the checks, before it is created. Any failure here is ignored so the
		// new schedule is still attempted.
		try {
			if (Intent.ACTION_EDIT.equals(getAction())) {
				cancelSchedule(mschedule_id);
				DbHelper.deleteSchedule(this, String.valueOf(mschedule_id));
				DbHelper.deleteContact(this, String.valueOf(mschedule_id));
			}
		} catch (Exception ex) {

		}

		// The id returned by DbHelper names the alarm action and links the contact rows below.
		long schedule_id = addSchedule(schEntry);

		mSchedule.setContent(schedule_id, txtMessage.getText().toString());
		// The action text embeds the schedule id in the same format cancelSchedule builds, which
		// lets a later edit cancel this alarm.
		mSchedule.setIntent(String.format(
				getString(R.string.action_schedule_none), schedule_id));
		mSchedule.setAlarm(mAlarm);

		mSchedule.schedule();

		ContactEntry contact;
		// Each contact is tagged with the new schedule id before being stored, which also changes
		// the entries in the in-memory list.
		for (int i = 0; i < contacts.size(); i++) {
			contact = contacts.get(i);
			contact.setSchedule_id(schedule_id);
			DbHelper.addContact(this, contact);
		}
		// RESULT_OK tells the caller a schedule was created or replaced.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * "All" empties the list and the text box; "Last" removes the entry at the end of the list,
	 * which is the most recently added one, and does nothing on an empty list.
	 */
	private void dialogClear() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirmation")
				.setMessage("Remove selected contact(s)?")
				.setPositiveButton("All",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								contacts.clear();
								clearContactBox();
								showContacts();
							}
						})
				.setNeutralButton("Last",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								int size = contacts.size();
								if (size > 0) {
									contacts.remove(size - 1);
									showContacts();
								}
							}
						}).setNegativeButton("Cancel", null).show();
	}

	/**
	 * Without contacts only the group template is expanded; otherwise the first contact also fills
	 * the person fields, so the preview matches what that contact would receive.
	 */
	private void doPreview() {
		String template = txtMessage.getText().toString();

		if (contacts.size() < 1) {
			template = utils.processGroupTemplate(template, System
					.currentTimeMillis());
			setReport(template);
		} else {
			ContactEntry ce = contacts.get(0); // get the first one
			template = utils.processGroupTemplate(template, System
					.currentTimeMillis());
			template = utils.processPersonTemplate(template, ce);

			setReport(template);
		}
	}

	public void setReport(String msg) {
		txtInfo.setText(msg);
	}

	/**
	 * Sends the current list to the picker under the "contact" key so it can start with those
	 * selections.
	 */
	private void pickContacts() {
		Intent intent = new Intent(this,
				ContactPickerWrapper.getContactSelector());
		intent.putParcelableArrayListExtra("contact", contacts);
		startActivityForResult(intent, PICK_CONTACT);
		
	}

	/**
	 * A result carrying "contact" replaces the whole list; the list is redrawn even when the
	 * picker returns no data.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case PICK_CONTACT:
			if (data != null && data.hasExtra("contact"))
				contacts = data.getParcelableArrayListExtra("contact");
			showContacts();
			break;
		}
	}

	/**
	 * Builds a one-line summary such as "To (2): A(1), B(2), " with a trailing separator after the
	 * last entry.
	 */
	private void showContacts() {
		int size = contacts.size();
		StringBuffer buff = new StringBuffer(String.format("To (%d): ", size));
		for (int i = 0; i < size; i++) {
			buff.append(contacts.get(i).name).append(
					"(" + contacts.get(i).number + "), ");
		}
		txtSelectedContact.setText(buff.toString());
	}

	/**
	 * The dialog built for this id uses a 12-hour picker and mTimeSetListener, which updates the
	 * hour and minute fields without relabelling edit_Time.
	 */
	private static final int DIALOG_TIME_PICKER = 3;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TIME_PICKER:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHourOfDay,
					mMinute, false);
			break;
		}
		return dialog;

	}

	/**
	 * The "Main" entry with MENU_SETTING is added only when the activity was opened from a
	 * shortcut.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		if(fromShortcut)
			menu.add(0, MENU_SETTING, 1,"Main").setIcon(android.R.drawable.ic_menu_manage);
		
		menu.add(0, 3, 0, R.string.menu_insert_macro).setShortcut('2', 'm')
				.setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, 2, 1, "Help").setIcon(android.R.drawable.ic_menu_help);
		return true;
	}

	/**
	 * Items 2 and 3 are the help and macro entries added in onCreateOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == 2) {
			HtmlViewerActivity.showActivity(this, R.raw.guide);
		} else if (item.getItemId() == 3) {
			insertMacro();
		} else if(item.getItemId() == MENU_SETTING) {
			startActivityForResult(new Intent(this, Main.class), PICK_RECENT);
		}else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Shows the keywords from R.array.template_keywords and inserts the chosen one at the cursor
	 * position of the message box.
	 */
	private void insertMacro() {
		final CharSequence[] items = getResources().getStringArray(
				R.array.template_keywords);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick marco");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				CharSequence s = items[item];
				int pos = Selection.getSelectionStart(txtMessage.getText());
				txtMessage.getEditableText().insert(pos, s);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Stores the 24-hour picker result and refreshes the time button.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHourOfDay = hourOfDay;
			mMinute = minute;
			setTime();
		}
	};

	/**
	 * Stores the picked date with its 0-based month and refreshes the date button.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonthOfYear = monthOfYear;
			mDayOfMonth = dayOfMonth;

			setDateInput();
		}

	};

	/**
	 * The picked schedule time; mMonthOfYear is 0-based like Calendar's month.
	 */
	protected int mHourOfDay;
	protected int mMonthOfYear;
	protected int mDayOfMonth;
	protected int mYear;
	protected int mMinute;
	TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHourOfDay = hourOfDay;
			mMinute = minute;
		}
	};

	/**
	 * Writes only when the save setting is on; the row is marked read with status -1 and the given
	 * type, so TYPE_SENT files it as a sent message.
	 */
	private void saveMessage(ContentResolver cr, ContactEntry ce, long date,
			int type, String message) {
		if (isSaveSMS) {

			// Reuses the shared values object; every call sets the same keys, so each row
			// overwrites the previous contact's values.
			values.put(ADDRESS, ce.number);
			values.put(DATE, date);
			values.put(READ, 1);
			values.put(STATUS, -1);
			values.put(SMS_TYPE, type);

			values.put(BODY, message);
			
			// store the message in the SMS provider
			cr.insert(Uri.parse("content://sms"), values);
		}
	}

	/**
	 * One ContentValues instance shared by all saveMessage calls.
	 */
	ContentValues values = new ContentValues();

	/**
	 * Prepends, so the newest report line is shown on top.
	 */
	private void addReport(String s) {
		txtInfo.setText(s + "\n" + txtInfo.getText());
	}

	/** addReport from a worker thread: the report view may only change on the main thread. */
	private void postReport(final String s) {
		runOnUiThread(new Runnable() {
			public void run() {
				addReport(s);
			}
		});
	}

	/**
	 * Repeats the checks of reviewContacts. Missing Voice credentials only show a toast; the task
	 * still starts and its login attempt reports the failure.
	 */
	private void sendGV() {
		String message = txtMessage.getText().toString();
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, "Please enter message", Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (contacts.size() <= 0) {
			String contact = txtContact.getText().toString();
			if (TextUtils.isEmpty(contact)) {
				Toast.makeText(getApplicationContext(),
						"Please select contacts", Toast.LENGTH_LONG).show();
				return;
			}

			contacts.add(new ContactEntry(contact, contact));
			showContacts();
		}

		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast
					.makeText(this, "Please set up Google Voice Account",
							Toast.LENGTH_LONG).show();
		}

		// Hides the keyboard so the report and progress bar are visible during the send.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtMessage.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		new SendGVTask().execute();
	}

	/**
	 * Nothing is sent unless reviewContacts passes.
	 */
	private void send() {
		if (reviewContacts()) {
			
			new SendSMSTask().execute();
		}
	}

	/**
	 * onPreExecute builds the Voice client on the main thread; if that fails, voice stays null and
	 * doInBackground returns at once, so the batch ends with zero counts.
	 */
	private class SendGVTask extends AsyncTask<Void, Integer, Void> {

		private Voice voice = null;
		private SMSWraper sms;
		String template;

		/**
		 * Failure reason of the current contact, written in doInBackground and read in
		 * onProgressUpdate.
		 */
		String reason = "";

		/**
		 * Counters are reset and the group template expanded once here, so each contact only needs
		 * the person template in doInBackground.
		 */
		protected void onPreExecute() {
			sentFailedCount = 0;
			sentOKCount = 0;

			sms = SMSWraper.getInstance();

			template = txtMessage.getText().toString();
			template = utils.processGroupTemplate(template, System
					.currentTimeMillis());

			sentCount = 0;

			try {
				addReport("Sending via Google Voice SMS is still in BETA. Feel free to report bugs to support@sender.example. Thanks!\n");

				// The buttons are hidden only after the client is built, so a failed start leaves
				// them usable.
				voice = new Voice(username, password);

				addReport("Google Voice logged in");

				progressSend.setVisibility(View.VISIBLE);
				progressSend.setMax(contacts.size());
				progressSend.setProgress(0);

				btnSend.setVisibility(View.GONE);
				btnPreview.setVisibility(View.GONE);
				btnGVSend.setVisibility(View.GONE);

			} catch (IOException e) {
				addReport("IO error creating voice: " + e.getMessage());
				voice = null;
			} catch (ArrayIndexOutOfBoundsException e) {
				addReport("We're not yet open for users outside the US, but are planning to expand our service to additional countries in the future.");
				voice = null;
			} catch (Throwable t) {
				addReport("Can not initialize Google Voice service");
				voice = null;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (voice == null)
				return null;

			// Logs in lazily; a login failure posts a report and ends the batch before any contact
			// is tried.
			if (!voice.isLoggedIn()) {
				try {
					voice.login();
					postReport("Google Voice logged in");
				} catch (Throwable t) {
					postReport("Can not log in Google Voice service, please review your setting");
					return null;
				}
			}

			int sendstatus;
			ContactEntry ce;
			int size = contacts.size();
			String message;
			for (int i = 0; i < size; i++) {
				sendstatus = STATUS_SEND_OK;
				ce = contacts.get(i);
				message = template;
				message = utils.processPersonTemplate(message, ce);
				reason = "";
				try {
					// With splitting on, a message over 160 characters is sent as the parts from
					// divideSMS, for example a 400-character text as several messages in order; a
					// failure on any part marks that contact as failed.
					if(isSplit && message.length() > 160) {
						ArrayList<String> parts = sms.divideSMS(message);
						for(String msg: parts) {
							voice.sendSMS(ce.number, msg);
						}
					}else
						voice.sendSMS(ce.number, message);
					
					// Saving to the SMS provider stores the full text, and an error there does not
					// change the contact's sent status.
					try {
						saveMessage(getContentResolver(), ce, System
								.currentTimeMillis(), TYPE_SENT, message);
					} catch (Throwable t) {

					}
				} catch (Throwable t) {
					// A failed message longer than 160 characters is given the "too long" reason;
					// shorter ones fail with no reason.
					sendstatus = STATUS_SEND_FAILED;

					if (message.length() > 160) {
						reason = MSG_TOO_LONG;
					}
				}

				// Sends the contact index and status to the main thread, where the counters and
				// report are updated.
				publishProgress(i, sendstatus);
			}
			return null;
		}

		/**
		 * Runs on the main thread, so the counters and report view are changed only here.
		 */
		protected void onProgressUpdate(Integer... values) {
			int contactIndex = values[0];
			int sentstatus = values[1];

			// Progress is set to the 0-based index, so the last contact of a list of n sets it to
			// n - 1.
			progressSend.setProgress(contactIndex);

			StringBuffer buff = new StringBuffer();
			if (sentstatus == STATUS_SEND_OK) {
				buff.append(contacts.get(contactIndex).name + "... sent");
				sentOKCount++;
			} else {
				buff.append(contacts.get(contactIndex).name + "... failed");
				if (!TextUtils.isEmpty(reason)) {
					buff.append(", reason: " + reason);
				}
				sentFailedCount++;
			}

			addReport(buff.toString());
		}

		/**
		 * The Voice button comes back only when Voice is enabled, the same rule onCreate applies.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressSend.setVisibility(View.GONE);

			btnSend.setVisibility(View.VISIBLE);
			btnPreview.setVisibility(View.VISIBLE);

			if (isGVEnable)
				btnGVSend.setVisibility(View.VISIBLE);

			// One batch per send, as SendSMSTask does; a send that reached no contact stores none.
			if (sentOKCount + sentFailedCount > 0)
				saveSentItem();

			addReport(String.format(
					"%d sent OK and %d failed\n", sentOKCount, sentFailedCount));
		}
	}

	/**
	 * Delivery is handed to AlarmService through alarms set for the current time, so every contact
	 * counts as "sent" once its alarm is set, and no failure status is produced here.
	 */
	private class SendSMSTask extends AsyncTask<Void, Integer, Void> {

		String template;

		String reason = "";

		/**
		 * Unlike the Voice task, this clears the report area before starting.
		 */
		protected void onPreExecute() {
			sentFailedCount = 0;
			sentOKCount = 0;

			template = txtMessage.getText().toString();
			template = utils.processGroupTemplate(template, System
					.currentTimeMillis());

			sentCount = 0;

			progressSend.setVisibility(View.VISIBLE);
			progressSend.setMax(contacts.size());
			progressSend.setProgress(0);

			btnSend.setVisibility(View.GONE);
			btnGVSend.setVisibility(View.GONE);
			btnPreview.setVisibility(View.GONE);
			txtInfo.setText("");
		}

		/**
		 * Each contact gets its own PendingIntent carrying the number and personalised text under
		 * the "send" action.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			ContactEntry ce;
			int size = contacts.size();
			String message;
			for (int i = 0; i < size; i++) {
				int sendstatus = STATUS_SEND_OK;
				ce = contacts.get(i);
				message = template;
				message = utils.processPersonTemplate(message, ce);

				// the actual sending is done by AlarmService, triggered right away
				Intent intent = new Intent(getApplicationContext(),
						AlarmService.class);
				intent.setAction("send");
				intent.putExtra("number", ce.getNumber());
				intent.putExtra("sms", message);

				// The request code i keeps each contact's PendingIntent distinct; with one shared
				// code, FLAG_UPDATE_CURRENT would replace the earlier number and text with the
				// later ones.
				PendingIntent pending = PendingIntent.getService(
						getApplicationContext(), i, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// RTC_WAKEUP at the current time makes each alarm due at once, even if the device
				// is asleep.
				mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				mAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
						pending);

				publishProgress(i, sendstatus);
			}

			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			int contactIndex = values[0];
			int sentstatus = values[1];

			progressSend.setProgress(contactIndex);

			StringBuffer buff = new StringBuffer();
			if (sentstatus == STATUS_SEND_OK) {
				buff.append(contacts.get(contactIndex).name + "... sent");
				sentOKCount++;
			} else {
				buff.append(contacts.get(contactIndex).name + "... failed"
						+ ", reason:" + reason);
				sentFailedCount++;
			}

			addReport(buff.toString());
		}

		/**
		 * Reads isGVEnable from mConf, the same setting the isGVEnable field copies in loadConfig.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progressSend.setVisibility(View.GONE);

			btnSend.setVisibility(View.VISIBLE);
			btnPreview.setVisibility(View.VISIBLE);

			if (mConf.isGVEnable)
				btnGVSend.setVisibility(View.VISIBLE);

			// Stores a recent-sent item after every batch, including one with no contacts.
			saveSentItem();

			addReport(String.format(
					"%d sent OK and %d failed\n", sentOKCount, sentFailedCount));
		}
	}

	/**
	 * Opens the recent-contact store, inserts one item and closes it, so each call stands alone.
	 */
	protected void saveSentItem() {
		RecentContactAdapter rcAdapter = new RecentContactAdapter(
				SendActivity.this);
		rcAdapter.open();
		// The label joins at most seven names with ", "; ten contacts give a label of the first
		// seven, while the full list is still stored.
		int max = contacts.size();
		if (max > 7)
			max = 7;
		StringBuffer buff = new StringBuffer("");
		for (int i = 0; i < max; i++) {
			if (i > 0)
				buff.append(", ");

			buff.append(contacts.get(i).name);
		}

		rcAdapter.insertRecentSentItem(buff.toString(), txtMessage.getText()
				.toString(), contacts);
		rcAdapter.close();
	}

	/**
	 * Sets RESULT_OK and finishes so the caller receives a result however the screen is left.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	/**
	 * Dropdown adapter for the contact box: each row shows cursor columns 5 and 3 as "col5(col3)",
	 * and filtering queries ContactHelper unless a FilterQueryProvider is set.
	 */
	public static class ContactListAdapter extends CursorAdapter implements
			Filterable {

		Activity ctx;

		public ContactListAdapter(Activity context, Cursor c) {
			super(context, c);
			ctx = context;
		}

		/**
		 * The text is also set here because newView is used for rows that bindView later
		 * refreshes.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			TextView view = (TextView) LayoutInflater.from(context).inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
			view.setText(cursor.getString(5) + "(" + cursor.getString(3) + ")");
			return view;
		}

		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view).setText(cursor.getString(5) + "("
					+ cursor.getString(3) + ")");
		}

		/**
		 * Column 5 is what goes into the text box when a row is chosen; selectAContact then
		 * empties the box.
		 */
		@Override
		public String convertToString(Cursor cursor) {
			return cursor.getString(5);
		}

		/**
		 * Runs off the main thread while the user types; a FilterQueryProvider takes precedence
		 * over ContactHelper's filtered query.
		 */
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			if (getFilterQueryProvider() != null) {
				return getFilterQueryProvider().runQuery(constraint);
			}
			
			return ContactHelper.getInstance(ctx).queryFilter(constraint);
		}
	}
}
