/*
 * Array adapter that draws each Download as a row showing the file name, a 0–100 progress bar, the
 * speed and a progress or status line. Rows are read from its own public objects array, while
 * ArrayAdapter counts rows from the array given to the constructor. Every view in a row is made
 * non-clickable and non-focusable so taps reach the ListView's item click listener.
 */
package com.alrelor.zalvirio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrelor.R;

import dev.env.videodownloader.download.Download;

import java.util.ArrayList;

public class DownloadsListAdapter extends ArrayAdapter<Download> {

	ListView list;
	Download SelectedItem;
	
	public DownloadsListAdapter(Context context, int textViewResourceId, Download[] objects,ListView list) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.list = list;
	}
	/**
	 * Read by getView and getItemAtPosition and reassigned directly by DownloadManager.UpdateUI.
	 */
	public Download[] objects;
	
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// The cast requires the adapter to be built with an Activity as its context.
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		Download temp = objects[pos];
		
		// The recycled view is never reused; each call inflates a new row.
		convertView = inflater.inflate(R.layout.custom_notification_layout, parent, false);
		convertView.setId(pos);
		convertView.findViewById(R.id.imageView1).setVisibility(View.GONE);//hide unwanted item
		
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		TextView txtProgress = (TextView) convertView.findViewById(R.id.txtProgress);
		TextView txtSpeed = (TextView) convertView.findViewById(R.id.txtSpeed);
		ProgressBar pgDownload = (ProgressBar)convertView.findViewById(R.id.pgDownload);
		
		// A maximum of 100 lets Percent() be used directly as the progress value.
		if(pgDownload.getMax() < 100)
			pgDownload.setMax(100);
		
		ArrayList<View> all = getAllChildren(convertView);
		for(View child : all){
			child.setClickable(false);
			child.setFocusable(false);
		}
		
		// Shows the text after the last slash, e.g. /sdcard/a.mp4 shows a.mp4; with no slash,
		// lastIndexOf gives -1 and the whole name shows.
		txtName.setText( temp.FileName.substring(temp.FileName.lastIndexOf("/") + 1,temp.FileName.length()));
			
		if(pgDownload.getProgress() != temp.Percent()){
			pgDownload.setProgress(temp.Percent());
		}

		txtSpeed.setText(Utils.ConvertByte(temp.Speed) + "/s");

		// An empty TStatus selects the computed line, such as 42% (downloaded / total); any other
		// TStatus is shown as it is.
		if("".equals(temp.TStatus)){Log.i("percenr",""+temp.Percent());
			txtProgress.setText(temp.Percent()+ "%" + " (" + Utils.ConvertByte(temp.Downloaded) + " / " + Utils.ConvertByte(temp.TotalBytes) + ")");
		}else
			txtProgress.setText(temp.TStatus);
		
		// Because each row is freshly inflated, the speed is hidden only for status 1 rows.
		if(temp.Status == 1){			
			txtSpeed.setVisibility(View.GONE);
		}
		
		pgDownload.setProgress(temp.Percent());
		
		return convertView;
	}

	/**
	 * A non-group returns a list holding itself; for a group, v is added once before each child's
	 * subtree, so an empty group yields an empty list.
	 */
	private ArrayList<View> getAllChildren(View v) {

	    if (!(v instanceof ViewGroup)) {
	        ArrayList<View> viewArrayList = new ArrayList<View>();
	        viewArrayList.add(v);
	        return viewArrayList;
	    }

	    ArrayList<View> result = new ArrayList<View>();

	    ViewGroup vg = (ViewGroup) v;
	    for (int i = 0; i < vg.getChildCount(); i++) {

	        View child = vg.getChildAt(i);

	        ArrayList<View> viewArrayList = new ArrayList<View>();
	        viewArrayList.add(v);
	        viewArrayList.addAll(getAllChildren(child));

	        result.addAll(viewArrayList);
	    }
	    return result;
	}
	/**
	 * Indexes objects directly, so a position outside it throws ArrayIndexOutOfBoundsException.
	 */
	public Download getItemAtPosition(int position) {
		return objects[position];
	}
}
