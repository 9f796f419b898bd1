/*
 * Lets the user browse the file system and return a chosen file or folder path to the calling
 * activity. Callers start it through the static helpers, which put the pick mode, an optional
 * regular-expression name filter and the last-folder flag into the intent. onCreate reads these
 * and opens external storage, the root, or the saved last folder. Each getDir call rebuilds the
 * entry list and adapter and records the shown folder. Tapping a folder descends into it, tapping
 * a file finishes with that file, and in folder mode only directories are listed and the pick
 * button returns the current one.
 */
package com.mivavan.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.dialog.Toast;
import com.mivavan.common.pref.MCStringPreference;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static String ACTION_PICK_FOLDER = "com.mivavan.common.action.PICK_FOLDER";
	public static String ACTION_PICK_FILE = "com.mivavan.common.action.PICK_FILE";

	/**
	 * Read as the action only when the intent carries no action of its own.
	 */
	public static String EXTRA_CMD = "com.mivavan.common.cmd";
	/**
	 * Holds a regular expression that each listed name must match as a whole.
	 */
	public static String EXTRA_FILE_FILTER = "com.mivavan.common.filter";
	public static String EXTRA_USE_LAST_FOLDER = "com.mivavan.common.use_last_folder";

	/**
	 * Result extra holding the absolute path of the chosen file or folder.
	 */
	public static String EXTRA_SELECTED_FILE = "com.mivavan.common.selectedfile";

	private static String ROOT = "/";
	ListView list;
	private File mCurrentDir;
	/**
	 * Entries in adapter order; when hasParent is set, index 0 is the parent folder rather than a
	 * child.
	 */
	private ArrayList<File> item = null;
	Button picker = null;
	private boolean pickFolder = false;
	private String fileFilter = null;
	private boolean useLastBrowseFolder = false;
	private MCStringPreference lastFolderPref;

	/**
	 * Every shorter overload ends here, passing a null filter and/or false for the last-folder
	 * flag.
	 */
	public static void startFilePickerActivityForResult(Activity context, int requestCode, boolean pickFolder,
			String filter, boolean useLastFolder) {
		Intent intent = new Intent(context, FilePickerActivity.class);
		intent.setAction(pickFolder ? ACTION_PICK_FOLDER : ACTION_PICK_FILE);
		intent.putExtra(EXTRA_FILE_FILTER, filter);
		intent.putExtra(EXTRA_USE_LAST_FOLDER, useLastFolder);
		context.startActivityForResult(intent, requestCode);
	}

	public static void startFilePickerActivityForResult(Activity context, int requestCode, boolean pickFolder,
			String filter) {
		startFilePickerActivityForResult(context, requestCode, pickFolder, filter, false);
	}

	public static void startFilePickerActivityForResult(Activity context, int requestCode, boolean pickFolder) {
		startFilePickerActivityForResult(context, requestCode, pickFolder, null);
	}

	public static void startFilePickerActivityForResult(Activity activity, int requestCode, boolean pickFolder,
			boolean useLastFolder) {
		startFilePickerActivityForResult(activity, requestCode, pickFolder, null, useLastFolder);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_picker_activity);

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// A null action falls back to EXTRA_CMD, so a caller may pass the command as an extra
			// instead.
			if (action == null)
				action = intent.getStringExtra(EXTRA_CMD);

			if (ACTION_PICK_FOLDER.equals(action))
				pickFolder = true;

			fileFilter = intent.getStringExtra(EXTRA_FILE_FILTER);

			useLastBrowseFolder = intent.getBooleanExtra(EXTRA_USE_LAST_FOLDER, false);

		}

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);

		picker = (Button) findViewById(R.id.button_pick);
		picker.setOnClickListener(this);

		// The pick button appears only in folder mode; in file mode a choice is made by tapping a
		// file.
		picker.setVisibility(pickFolder ? View.VISIBLE : View.GONE);

		lastFolderPref = new MCStringPreference(this, FilePickerActivity.class.getName() + ".last_folder");

		// Starting folder is external storage if available, else the root; with the last-folder
		// flag the saved preference is read with that path passed as its default.
		String defaultPath = ROOT;
		File file = Environment.getExternalStorageDirectory();
		if (null != file)
			defaultPath = file.getAbsolutePath();
		if (useLastBrowseFolder)
			defaultPath = lastFolderPref.getValue(defaultPath);

		getDir(new File(defaultPath));
	}

	/**
	 * True when item[0] is the parent-folder entry, false at the file system root.
	 */
	private boolean hasParent = true;

	private void getDir(File f) {
		item = new ArrayList<File>();

		if (f.isDirectory()) {
			File[] files = f.listFiles(new FileFilter() {

				@Override
				public boolean accept(File f) {
					// Folder mode drops plain files; with a filter set, each name, directories
					// included, must match it fully, so ".*\\.txt" keeps notes.txt but drops
					// notes.txt.bak.
					return !(pickFolder && f.isFile())
							&& (TextUtils.isEmpty(fileFilter) || Pattern.matches(fileFilter, f.getName()));
				}
			});
			// A folder the app may not read lists as empty.
			if (files == null)
				files = new File[0];

			// Directories come first, then files, each group ordered by name.
			Arrays.sort(files, new FileComparator());

			// the first entry leads to the parent folder, except at the file system root
			if (!ROOT.equals(f.getAbsolutePath())) {
				item.add(f.getParentFile());
				hasParent = true;
			} else {
				hasParent = false;
			}

			int size = files.length;
			for (int i = 0; i < size; i++) {
				File file = files[i];
				item.add(file);
			}

			setTitle(f.getPath());

			FileAdapter fileList = new FileAdapter(this, item, hasParent);
			list.setAdapter(fileList);

			// Only set after a successful listing, so the pick button returns the last directory
			// actually shown. It is also saved as the last folder for useLastBrowseFolder.
			mCurrentDir = f;
			lastFolderPref.setValue(f.getAbsolutePath());
		} else
			Toast.showToast(this, R.string.cannot_load_folder_content);
	}

	/**
	 * Only the pick button reacts, returning the folder currently shown.
	 */
	@Override
	public void onClick(View v) {
		// With no directory shown yet there is nothing to pick.
		if (v.getId() == R.id.button_pick && mCurrentDir != null) {
			finishWithResult(mCurrentDir);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes item directly, so tapping the parent entry at 0 opens the parent
		// folder.
		File file = item.get(position);
		if (file.isDirectory())
			getDir(file);
		else
			finishWithResult(file);
	}

	/**
	 * Returns the absolute path with RESULT_OK and closes the picker.
	 */
	private void finishWithResult(File file) {
		Intent data = new Intent();
		data.putExtra(EXTRA_SELECTED_FILE, file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}

	static class ViewHolder {
		ImageView image;
		TextView text;
	}

	private class FileAdapter extends ArrayAdapter<File> {
		ArrayList<File> directoryEntries;
		Context mContext;
		boolean hasParent;

		public FileAdapter(Context context, ArrayList<File> directoryEntries, boolean hasParent) {
			super(context, R.layout.file_picker_item, directoryEntries);
			this.directoryEntries = directoryEntries;
			this.mContext = context;
			this.hasParent = hasParent;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.file_picker_item, parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.name);
				holder.image = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			File dirEntry = directoryEntries.get(position);
			if (dirEntry.isFile())
				holder.image.setImageResource(R.drawable.ic_file);
            else
                holder.image.setImageResource(R.drawable.ic_folder);
            // Row 0 shows a go-to-parent label instead of the parent folder's own name.
            if (position == 0 && hasParent)
                holder.text.setText(R.string.go_to_parent);
            else
                holder.text.setText(dirEntry.getName());

			return convertView;
		}
	}

	class FileComparator implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			// A negative result puts lhs first: a directory sorts before a file, and two of the
			// same kind compare by String.compareTo, which is case-sensitive, so "Zeta" precedes
			// "alpha".
			if (!lhs.isDirectory() && rhs.isDirectory())
				return 1;
			else if (lhs.isDirectory() && !rhs.isDirectory())
				return -1;
			else {
				return lhs.getName().compareTo(rhs.getName());
			}
		}

	}

}
