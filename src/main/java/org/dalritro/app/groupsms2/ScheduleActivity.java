/*
 * Lists stored message schedules and lets the user delete, edit or inspect one. Rows come from
 * DbHelper.querySchedule and are drawn by ScheduleAdapter with recipients, status text, send-type
 * icon and formatted time. A tap or long press stores the row's entry in mSchedule, and
 * onContextItemSelected later acts on that shared field. Delete cancels the entry's alarm intent
 * and removes its database rows. Edit opens SendActivity and, on RESULT_OK, reloads the whole
 * list.
 */
package org.dalritro.app.groupsms2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.dalritro.ad.AdUtil;
import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.db.DbHelper;
import org.dalritro.schedule.ScheduleEntry;
import org.dalritro.service.AlarmService;

public class ScheduleActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Request code for SendActivity; onActivityResult reloads the list only when the result
	 * carries this code.
	 */
	private final int SEND_ACTIVITY_RESULT = 1;

	private ListView mList;

	private ArrayList<ScheduleEntry> mSchedules;
	private ScheduleAdapter mAdapter;

	/**
	 * Entry picked by the latest tap or long press; each context menu action reads it, so it must
	 * be set before a menu item is chosen.
	 */
	private ScheduleEntry mSchedule;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_schedule_activity);

		AdUtil.setup(this, R.id.ad_container);

		setTitle(getString(R.string.schedule_title));

		mList = (ListView) findViewById(R.id.listview);
		mList.setOnItemClickListener(this);
		mList.setOnItemLongClickListener(this);
		mList.setEmptyView(findViewById(R.id.empty));

		// Every entry in context_menu is offered for every row; the chosen row reaches the
		// handlers through mSchedule rather than through menuInfo.
		mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.context_menu, menu);
			}
		});
		setAdapter();
	}

	/**
	 * Replaces both the list and the adapter with a fresh database read, so changes made in
	 * SendActivity appear without patching single rows.
	 */
	private void setAdapter() {
		mSchedules = DbHelper.querySchedule(this, null, null, false);
		mAdapter = new ScheduleAdapter(this, mSchedules);
		mList.setAdapter(mAdapter);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mList == parent) {
			// The menu opens asynchronously, so mSchedule is assigned before the user can pick an
			// item from it.
			mList.showContextMenu();
			mSchedule = (ScheduleEntry) parent.getItemAtPosition(position);
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mList == parent) {
			mSchedule = (ScheduleEntry) parent.getItemAtPosition(position);
		}
		// Returning false leaves the long press unconsumed, so the list goes on to show the
		// context menu.
		return false;
	}

	public boolean onContextItemSelected(MenuItem item){
		if(item.getItemId()== R.id.delete){
			remove_schedule(mSchedule);
		}else if(item.getItemId()==	R.id.edit){
			editAndfinish(mSchedule);
		}else if(item.getItemId()==	R.id.view){
			viewDetails(mSchedule);
		}
		return true;
	}

	private void editAndfinish(ScheduleEntry schedule){
		Intent intent=new Intent(ScheduleActivity.this,SendActivity.class);
		intent.setAction(Intent.ACTION_EDIT);
		intent.putExtra("_id", schedule.getId());
		startActivityForResult(intent, SEND_ACTIVITY_RESULT);
	}

	/**
	 * PendingIntent lookup matches on component and action, so putting the schedule id into the
	 * action selects that one schedule's service intent to cancel. Both the schedule row and its
	 * contact rows are deleted by the same id. Finally the adapter drops the entry so the list
	 * updates without a reload.
	 */
	private void remove_schedule(ScheduleEntry schedule){
		Intent intent=new Intent(ScheduleActivity.this,AlarmService.class);
		String action=String.format(getString(R.string.action_schedule_none), schedule.getId());
		intent.setAction(action);
		PendingIntent pending_intent=PendingIntent.getService(ScheduleActivity.this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		pending_intent.cancel();
		DbHelper.deleteSchedule(this, String.valueOf(schedule.getId()));
		DbHelper.deleteContact(this, String.valueOf(schedule.getId()));
		mAdapter.removeAndNotify(schedule);
	}

	/**
	 * Each label is "name - number", or just the number when the name is empty. For example, name
	 * "Home" with number "123" gives "Home - 123".
	 */
	private void viewDetails(ScheduleEntry schedule){
		final ArrayList<ContactEntry> contacts = schedule.getContacts();
		String[] items = new String[contacts.size()];
		for (int i = 0; i < contacts.size(); i++)
		{
			if (!TextUtils.isEmpty(contacts.get(i).name))
			{
				items[i] = contacts.get(i).name;
				items[i] += " - " + contacts.get(i).number;
			}
			else
			{
				items[i] = contacts.get(i).number;
			}
		}
		EditText edit_message = new EditText(ScheduleActivity.this);
		EditText edit_schedule = new EditText(ScheduleActivity.this);
		LinearLayout layout = new LinearLayout(ScheduleActivity.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		edit_message.setText(getString(R.string.message)+": "+ schedule.getMessage());
		edit_schedule.setText(getString(R.string.schedule_date)+": "+dateFormat(schedule.getSchedule_time()));

		// Disabled fields show the message and time read-only while keeping the EditText look.
		edit_message.setEnabled(false);
		edit_schedule.setEnabled(false);
		edit_message.setLines(2);
		layout.addView(edit_message);
		layout.addView(edit_schedule);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Total :" +String.valueOf(contacts.size()));
		builder.setIcon(R.drawable.icon);
		builder.setView(layout);
		// A null listener means tapping a recipient triggers no action of its own.
		builder.setItems(items, null);
		builder.show();
	}

	/**
	 * ArrayAdapter keeps the passed list itself, so array_schedule and the adapter's remove() work
	 * on the same ArrayList as mSchedules.
	 */
	private class ScheduleAdapter extends ArrayAdapter<ScheduleEntry> {
		ArrayList<ScheduleEntry> array_schedule;
		Context mContext;

		public ScheduleAdapter(Context context, ArrayList<ScheduleEntry> array_schedule) {
			super(context, R.layout.list_schedule_item, array_schedule);
			this.array_schedule = array_schedule;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View hView = convertView;
			ViewHolder holder;
			// View-holder pattern: a new row is inflated and its child views are cached in the tag
			// once. Recycled rows reuse that cache instead of calling findViewById again.
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				hView = inflater.inflate(R.layout.list_schedule_item, parent, false);
				holder = new ViewHolder();

				holder.txtMessage = (TextView)hView.findViewById(R.id.textMessage);
				holder.txtDate = (TextView)hView.findViewById(R.id.txtDateSchedule);
				holder.txtNumber = (TextView)hView.findViewById(R.id.txtToNumber);
				holder.txtStatus = (TextView)hView.findViewById(R.id.textStatus);
				holder.image = (ImageView)hView.findViewById(R.id.image);
				hView.setTag(holder);
			} else {
				holder = (ViewHolder) hView.getTag();
			}

			ScheduleEntry scheduleEntry = array_schedule.get(position);
			ArrayList<ContactEntry> contacts = scheduleEntry.getContacts();
			// Builds "To (n): " followed by "name(number), " for each contact. For two contacts
			// this gives "To (2): A(1), B(2), ", keeping the trailing separator.
			StringBuffer buff = new StringBuffer(String.format("To (%d): ", contacts.size()));
			for (int i = 0; i < contacts.size(); i++)
				buff.append(contacts.get(i).name + "(" +  contacts.get(i).number + "), ");

			// Maps the four AlarmService status codes to labels. Any other code leaves txtStatus
			// as it was.
			if(scheduleEntry.getStatus()==AlarmService.STATUS_NONE_SEND)
				holder.txtStatus.setText(mContext.getString(R.string.scheduled));
			else if (scheduleEntry.getStatus()==AlarmService.STATUS_SEND_OK)
				holder.txtStatus.setText(mContext.getString(R.string.sent));
			else if(scheduleEntry.getStatus()==AlarmService.STATUS_SEND_FAILED)
				holder.txtStatus.setText(mContext.getString(R.string.fails));
			else if(scheduleEntry.getStatus()==AlarmService.STATUS_PASS_NOT_SEND)
				holder.txtStatus.setText(mContext.getString(R.string.pass_not_send));

			// Only the SMS send type gets the SMS icon; every other type value gets the ic_gv
			// icon.
			if(scheduleEntry.getType_sent()==SendActivity.SMS)
				holder.image.setImageResource(R.drawable.ic_sms);
			else
				holder.image.setImageResource(R.drawable.ic_gv);

			holder.txtMessage.setText(scheduleEntry.getMessage());
			holder.txtNumber.setText(buff);
			holder.txtDate.setText(dateFormat(scheduleEntry.getSchedule_time()));
			return hView;
		}

		/**
		 * ArrayAdapter.remove takes the entry out of the shared list by equals(). The explicit
		 * notify then redraws the rows.
		 */
		public void removeAndNotify(ScheduleEntry schedule) {
			remove(schedule);
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView txtMessage;
		TextView txtDate;
		TextView txtNumber;
		TextView txtStatus;
		ImageView image;
	}

	/**
	 * Formats epoch milliseconds in the device's default time zone and locale. The output is an
	 * abbreviated month, a two-digit day, a comma, a four-digit year and 24-hour hours:minutes.
	 */
	private String dateFormat(long time){
		String DATE_FORMAT = "MMM dd,yyyy HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return sdf.format(cal.getTime());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == SEND_ACTIVITY_RESULT) {
			setAdapter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
