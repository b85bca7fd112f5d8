/*
 * Supplies a list with one row per drawable in a fixed icon array. Each row is inflated from the
 * action_list layout, and its icon is picked by position.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrelor.R;

public class ActionAdapter extends BaseAdapter {
	
	/**
	 * The inflater of the Activity that made this adapter.
	 */
	private LayoutInflater inflater;
	
	/**
	 * Row order follows this array, so getCount returns 3 and positions 0, 1 and 2 show the
	 * download, streaming and logout icons.
	 */
	Integer[] social = {
			R.drawable.ic_download,
			R.drawable.ic_streamimg, 
			R.drawable.ic_logout
			};
	
	public ActionAdapter(Activity a) {
		inflater =(LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call, and convertView is not reused.
		View vi = inflater.inflate(R.layout.action_list, null);
		ImageView Logo = (ImageView) vi.findViewById(R.id.Logo);
		
		Logo.setImageResource(social[i]);
		
		return vi;
	}
	@Override
	public int getCount() {
		return social.length;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

}
