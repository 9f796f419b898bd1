/*
 * Sends an SMS for each row of a delimited text file whose path arrives in the launching intent's
 * EXTRA_STREAM extra, using the field positions, separator, quote, skip count and encoding from
 * shared preferences. With preview on, onCreate parses the whole file into a checkable list, and
 * the send button opens a progress dialog whose ListMessageThread sends the checked rows.
 * Otherwise onCreate opens a dialog whose FileThread reads and sends the file line by line. Both
 * worker threads call processMessageOK, update the line and parse counters held on the activity,
 * and post a summary to handler. The handler shows that summary on the UI thread and turns the
 * button into a close action.
 */
package org.dalritro.csv;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.dalritro.app.groupsms2.R;
import org.dalritro.app.groupsms2.SMSWraper;
import org.dalritro.app.groupsms2.model.MessageEntry;
import org.dalritro.util.TemplateUtil;

public class SendCSVFile extends ListActivity {
	public static final int PREVIEW_LIST_DIALOG = 0;
	public static final int DIRECT_SEND_DIALOG = 1;
	
	/**
	 * Broadcast actions wrapped by the PendingIntents built in onResume and handed to each send.
	 */
	public static final String CMD_SMS_SENT = "SMS_SENT";
	public static final String CMD_SMS_DELIVERED = "SMS_DELIVERED";
	public static final String SENT = "sent";

	public static final String INFO_MESSAGE = "infos";

	/**
	 * An optional leading plus followed by one or more digits.
	 */
	public static String PHONE_PATTERN = "(^\\+?)[0-9]+";
	
	/**
	 * deliveredPI stays null unless delivery reports are enabled, so sends then ask for no
	 * delivery callback.
	 */
	private PendingIntent sentPI, deliveredPI; 
	private boolean deliveryReport;
	/**
	 * Set to 1 when the preview send starts; the button's close path shows a not-sent toast while
	 * it is still 0.
	 */
	private int sent=0;

	/**
	 * totalLineInFile counts lines read and totalParsedSMS counts those that gave a MessageEntry;
	 * worker threads write both and read them back for their reports.
	 */
	protected int totalLineInFile = 0;
	protected int totalParsedSMS = 0;
	protected ProgressDialog progressDialog;
	protected Thread progressThread;
	protected TextView txtReport;
	protected Button cmdSend;
	protected SimpleDateFormat dateFormat;
	protected TemplateUtil tu;

	// settings
	protected boolean previewContent, isSave;
	protected File uri;
	protected ContentValues values;

	protected int sourceType;
	protected String separator;
	protected int skipLine;
	protected String encoding;
	protected String quote;

	/**
	 * Zero-based column index, converted from the one-based preference value in loadConfiguration.
	 */
	private int senderPosition;

	private int contentPosition;

	/**
	 * True from onCreate until onResume when the screen is recreated, e.g. on rotation: the send
	 * already ran, so neither onCreate nor the restored dialog starts it again.
	 */
	private boolean isRecreated;

	@Override
	protected void onResume() {
		super.onResume();
		isRecreated = false;
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(CMD_SMS_SENT), 0);
		if (deliveryReport) {
			deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(
					CMD_SMS_DELIVERED), 0); 
		}
	}

	/**
	 * Returns 1 when the send and, if enabled, the save finish without throwing, else 0. Any
	 * Throwable is swallowed, including one from saving after the send, so one bad row doesn't
	 * stop the batch. Callers add the result to their sent count.
	 */
	public int processMessageOK(MessageEntry me) {
		int ret = 0;
		try {
			SMSWraper sms = SMSWraper.getInstance();
			sms.sendSMS(me.number, me.message, sentPI, deliveredPI);
			if (isSave) {
				tu.saveMessage(getContentResolver(), me, values);
			}
			ret = 1;
		} catch (Throwable t) {
		}
		return ret;
	}
	
	/**
	 * Returns 0 for a line that parseLine rejects; only accepted lines raise totalParsedSMS.
	 */
	public int handleFileLine(String line) {
		int ret = 0;
		MessageEntry me = parseLine(line);
		if (me != null) {
			totalParsedSMS++;
			ret = processMessageOK(me);
		}
		return ret;
	}

	public void initialize() {
		
		setContentView(R.layout.csv_activity);
		txtReport = (TextView)findViewById(R.id.csvReport);
		txtReport.setTextSize(20);
		setTitle(R.string.csv_send_title);
		cmdSend = (Button)findViewById(R.id.cmdSend);
		cmdSend.setText(R.string.send_sms);
	}

	public MessageEntry parseLine(String line) {
		MessageEntry me;
		// Example with quote " and separator comma: the line "012-34","Hi there" loses its outer
		// quotes and becomes 012-34","Hi there. It then splits on "," into 012-34 and Hi there,
		// and with positions 0 and 1 gives number 01234 and message Hi there.
		String sep = quote + separator + quote;
		// The quotes around the whole line are the first field's opening and the last one's closing.
		if (line.length() >= 2 * quote.length() && line.startsWith(quote) && line.endsWith(quote))
			line = line.substring(quote.length(), line.length() - quote.length());
		// String.split treats sep as a regular expression and drops trailing empty fields, so a
		// row whose last columns are empty can come out shorter than the positions require.
		String[] items = line.split(sep);
		int len = items.length;
		
		me = new MessageEntry();
		// A row lacking either column, or with an empty number, yields null; it is counted as a
		// line but not as an SMS.
		if ((senderPosition < len) && (contentPosition < len)) {
			
			me.number = items[senderPosition];
			if (TextUtils.isEmpty(me.number)) {
				me = null;
			} else {
				me.number = me.number.replaceAll("-", "");
				me.message = items[contentPosition];
		    	me.date = System.currentTimeMillis();
			}
				
		} else {
			me = null;
		}
		return me;
	}
	
	public void setProgressDialogTitle(ProgressDialog progressDialog) {
		progressDialog.setMessage(getString(R.string.sending));
	}
	
	public void loadConfiguration() throws Exception {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		previewContent = p.getBoolean(getString(R.string.csv_preview), false);
		
		separator = p.getString(getString(R.string.csv_separator), ",");
		quote = p.getString(getString(R.string.csv_quote), "\"");
		// Positions are stored one-based, so the defaults 1 and 2 mean the first and second
		// columns. A non-numeric value throws NumberFormatException, which onCreate reports, and
		// the fields read after it keep their Java defaults; for example encoding stays null,
		// which means the platform charset.
		senderPosition = Integer.parseInt(p.getString(getString(R.string.csv_sender_position), "1")) - 1;
		contentPosition = Integer.parseInt(p.getString(getString(R.string.csv_content_position), "2")) - 1;
		skipLine =  Integer.parseInt(p.getString(getString(R.string.csv_skip_lines), "0"));
		deliveryReport = p.getBoolean(getString(R.string.PREF_DELIVERY_REPORT), true);
		encoding = p.getString(getString(R.string.encoding), "UTF-8");
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being restored.
		isRecreated = savedInstanceState != null;
		
		initialize();
		try {
			loadConfiguration();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), 
					"Load setting faied. Pls review your settings, code: " + e.getMessage() , 
					Toast.LENGTH_SHORT).show();
		}
		// Direct mode opens the dialog at once, and onCreateDialog starts the FileThread while it
		// builds the dialog.
		if (previewContent) {
			loadListView();
		} else if (!isRecreated) {
			showDialog(DIRECT_SEND_DIALOG);
		}

		cmdSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In preview mode the first press starts sending the checked rows; once the
				// handler clears previewContent, the next press closes the screen.
				if (previewContent) {
					showDialog(PREVIEW_LIST_DIALOG);
					Toast.makeText(getBaseContext(), getString(R.string.csv_sent), 
							Toast.LENGTH_SHORT).show();
					sent = 1;
				} else {
					if (sent==0) {
						Toast.makeText(getBaseContext(), getString(R.string.csv_not_sent), 
								Toast.LENGTH_SHORT).show();
					}
					SendCSVFile.this.finish();
				}
			}
		});
	}
	
	private void loadListView() {
		// The extra holds a file path string, not a content URI.
		uri = new File(getIntent().getStringExtra(Intent.EXTRA_STREAM));
		
		InputStream is = null;
		ArrayList<MessageEntry> messages = new ArrayList<MessageEntry>();
		totalLineInFile = 0;
		totalParsedSMS = 0;
		
		try {
			is = new FileInputStream(uri.getPath());
			BufferedReader reader;
			String line;
			if (TextUtils.isEmpty(encoding)) {
					reader = new BufferedReader(new InputStreamReader(is));
			} else {
				reader = new BufferedReader(new InputStreamReader(is, encoding));
			}

			MessageEntry me;
			// Skipped lines are read here but not counted, unlike in FileThread, which counts them
			// in totalLineInFile.
			for (int i=0;i<skipLine;i++)
				reader.readLine();

			while ((line = reader.readLine()) != null) {
				me = parseLine(line);
				if (me != null) {
					totalParsedSMS++;
					messages.add(me);
				}
				totalLineInFile++;
			}
			StringBuffer info = new StringBuffer("");
			info.append(getString(R.string.csv_report_file, uri.getPath())).append(getString(R.string.line_separator));
			info.append(getString(R.string.csv_report_linecount, totalLineInFile)).append(getString(R.string.line_separator));
			info.append(getString(R.string.csv_report_parsedsms, totalParsedSMS));
			txtReport.setText(info.toString());
			// With nothing to send, the button falls through to closing the screen.
			if (totalParsedSMS==0) {
				previewContent = false;
			}
		} catch (IOException e) {
			txtReport.setText("Error while parsing uri: " + uri.getPath());
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		
		// ArrayAdapter shows each entry through its toString; every row starts checked, so by
		// default all rows are sent.
		ArrayAdapter<MessageEntry> mAdapter = new ArrayAdapter<MessageEntry>(this, android.R.layout.simple_list_item_multiple_choice,
				messages.toArray(new MessageEntry[0]));
		setListAdapter(mAdapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < totalParsedSMS; i++) {
			getListView().setItemChecked(i, true);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		ProgressDialog progressDialog=null;
		// Returning null on restore keeps the dialog, and so the worker thread, from being created
		// a second time.
		if (isRecreated)
			return progressDialog;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// isSave, tu and values must be set before the thread starts, because processMessageOK
		// reads them.
		isSave = pref.getBoolean(getString(R.string.PREF_SAVE_SMS), true);
		tu = new TemplateUtil(this);
		values = new ContentValues();
		switch (id) {
		case PREVIEW_LIST_DIALOG: {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			setProgressDialogTitle(this.progressDialog);
			progressThread = new ListMessageThread(this, this.progressDialog, handler);
			progressThread.start();
			progressDialog = this.progressDialog;
			break;
		}
		case DIRECT_SEND_DIALOG:
			totalLineInFile = 0;
			totalParsedSMS = 0;
			uri = new File(getIntent().getStringExtra(Intent.EXTRA_STREAM));
			
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setMessage(getString(R.string.sending));
			progressThread = new FileThread(this, 
					this.progressDialog, handler, uri);
			progressThread.start();
			progressDialog = this.progressDialog;
			break;
		}
		
		return progressDialog;
	}

	/**
	 * Created while the activity is built, so it is bound to the main thread's looper and
	 * handleMessage may touch views; the worker threads send it their report instead of setting
	 * views themselves.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String inf = msg.getData().getString(INFO_MESSAGE);
			txtReport.setText(inf);
			cmdSend.setText("Close");
			// Clearing previewContent makes the next button press close the activity.
			previewContent = false;
		}
	};

	public class FileThread extends Thread {

		Handler mHandler;

		SendCSVFile activity;

		File uri;

		private ProgressDialog progressDialog;

		public FileThread(SendCSVFile activity, ProgressDialog progressDialog, Handler handler, File file) {
			mHandler = handler;
			this.activity = activity;
			uri = file;
			this.progressDialog = progressDialog;
		}

		@Override
		public void run() {
			InputStream is = null;
			StringBuffer info = new StringBuffer("");
			int sentCount = 0;
			try {
				File file = new File(uri.getPath());
				is = new FileInputStream(file);
				BufferedReader reader;
				String line;
				if (TextUtils.isEmpty(activity.encoding)) {
						reader = new BufferedReader(new InputStreamReader(is));
				} else {
					reader = new BufferedReader(new InputStreamReader(is, activity.encoding));
				}

				// progress is estimated from the characters read against the file size
				long total = file.length();
				long done = 0;
				if (total >= 0) {
					progressDialog.setMax(100);
					progressDialog.setProgress(0);
					// Stops early if the file has fewer lines than skipLine.
					for (int i=0;i<activity.skipLine;i++) {
						line = reader.readLine();
						if (line == null) break;
						done+=line.length();
						activity.totalLineInFile++;
					}
					while ((line = reader.readLine()) != null) {
						done+=line.length();
						// done counts characters without line terminators, while total is the file
						// length in bytes, so the ratio is an estimate; for example, 250
						// characters of a 1000-byte file shows 25. The multiplication is done in
						// long, so large files don't overflow it.
						progressDialog.setProgress((int)(100*done/total));

						sentCount += activity.handleFileLine(line);
						activity.totalLineInFile++;
					}
				}
			} catch (IOException e) {
				info.append("Error while parsing uri: " + uri.getPath());
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// After an IOException, info already holds the error text, so the summary is left out.
			if (info.length() < 1) {
				info.append(activity.getString(R.string.csv_report_file, activity.uri.getPath())).append(activity.getString(R.string.line_separator));
				info.append(activity.getString(R.string.csv_report_linecount, activity.totalLineInFile)).append(activity.getString(R.string.line_separator));
				info.append(activity.getString(R.string.csv_report_parsedsms, activity.totalParsedSMS)).append(activity.getString(R.string.line_separator));
				info.append(activity.getString(R.string.csv_report_sendsms, sentCount));
			}
			b.putString(INFO_MESSAGE, info.toString());
			msg.setData(b);
			mHandler.sendMessage(msg);
			// Dismissed from the worker thread after the report has been queued.
			progressDialog.dismiss();
		}
	};

	public class ListMessageThread extends Thread {

		Handler mHandler;

		SendCSVFile activity;

		private ProgressDialog progressDialog;

		public ListMessageThread(SendCSVFile activity, ProgressDialog progressDialog, Handler handler) {
			mHandler = handler;
			this.activity = activity;
			this.progressDialog = progressDialog;
		}

		@Override
		public void run() {
			ListView lv = activity.getListView();
			// Only checked rows are sent. Progress is set to each row's index, so the bar reaches
			// at most lvCount minus one before the dialog closes.
			int lvCount = lv.getCount();
			progressDialog.setMax(lvCount);
			progressDialog.setProgress(0);
			
			StringBuffer info = new StringBuffer("");
			int sentCount = 0;
			for (int i = 0; i < lvCount; i++) {
				// Exceptions from one row are swallowed, so the loop continues with the next row.
				try {
					if (lv.isItemChecked(i)) {
						progressDialog.setProgress(i);
						MessageEntry me = (MessageEntry) lv.getItemAtPosition(i);
						sentCount += activity.processMessageOK(me);
					}
				} catch (Throwable t) {
				}
			}
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// The file name and counts come from loadListView's earlier pass, not from this loop.
			info.append(activity.getString(R.string.csv_report_file, activity.uri.getPath())).append(activity.getString(R.string.line_separator));
			info.append(activity.getString(R.string.csv_report_linecount, activity.totalLineInFile)).append(activity.getString(R.string.line_separator));
			info.append(activity.getString(R.string.csv_report_parsedsms, activity.totalParsedSMS)).append(activity.getString(R.string.line_separator));
			info.append(activity.getString(R.string.csv_report_sendsms, sentCount));

			b.putString(INFO_MESSAGE, info.toString());
			msg.setData(b);
			mHandler.sendMessage(msg);
			progressDialog.dismiss();
		}
	}

}
