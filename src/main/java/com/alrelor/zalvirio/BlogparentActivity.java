/*
 * Fragment that lists two fixed blog names and, when one is tapped, opens
 * SpecialSerivceReportActivity with a feed "URL" and a "filename" label for it. onCreateView
 * inflates the layout, hides its toolbar and stores the ListView. onViewCreated, which the
 * framework calls afterwards, attaches the adapter and the click listener to that stored list.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

public class BlogparentActivity extends Fragment {

	
	
	Context context = getActivity();
	ListView listview;
	ImageView back;
	/**
	 * The order must match the position checks in the click listener: index 0 is the first blog
	 * and index 1 is the second.
	 */
	String[] item={"Cell Leaders' Blog","Media Blog",
	};
	 Toolbar toolbar;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v =inflater.inflate(R.layout.blogs, container, false);
		toolbar=(Toolbar)v.findViewById(R.id.toolbar);
		// The toolbar is hidden here and hidden again in onResume each time the fragment returns
		// to the foreground.
		toolbar.setVisibility(View.GONE);
		listview = (ListView)v.findViewById(R.id.listviewblog);
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	}
	@Override
	public void onResume() {
		
		super.onResume();
		toolbar.setVisibility(View.GONE);
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		// listview is set in onCreateView, which always runs before onViewCreated.
		listview.setAdapter(new MyBaseAdapter());
		listview.setOnItemClickListener(new OnItemClickListener() {

		
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			
				// Both branches open the same activity. The URLs differ only in their category
				// code, and the label matches the tapped row's text.
				if(position==0){
				Intent intent = new Intent(getActivity(),SpecialSerivceReportActivity.class);
				intent.putExtra("URL", "http://www.church-portal.example/apps/webApi/portal2/index.php/jsonce/?cat_code=8");
				intent.putExtra("filename", "Cell Leaders' Blog");
				startActivity(intent);
				}
				else if(position==1){
					Intent intent = new Intent(getActivity(),SpecialSerivceReportActivity.class);
					intent.putExtra("URL", "http://www.church-portal.example/apps/webApi/portal2/index.php/jsonce/?cat_code=10");
					intent.putExtra("filename", "Media Blog");
					startActivity(intent);}
				 
				
			}
		});
	
	}

	/**
	 * Gives one row per entry in item, and each row makes its extra view visible.
	 */
	public class MyBaseAdapter extends BaseAdapter
	{	
		@Override
		public int getCount() {
			return item.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// getActivity() is available here because rows are only built while the fragment is
			// attached.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.rowblogparent, null);
			TextView tv=(TextView)view.findViewById(R.id.tv);
			
			TextView extra=(TextView)view.findViewById(R.id.extra);
			extra.setVisibility(View.VISIBLE);
			tv.setText(item[position]);
			return view;
		}
	}
}
