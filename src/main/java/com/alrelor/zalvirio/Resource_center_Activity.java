/*
 * Lists four fixed resource titles and opens the matching bundled HTML page in WebViewActivity
 * when one is tapped. The title array feeds both the adapter rows and the page name passed on. The
 * file array, at the same index, gives the asset page to load. Both the toolbar's up arrow and the
 * icon image finish the activity.
 */
package com.alrelor.zalvirio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

public class Resource_center_Activity extends AppCompatActivity {
	
	/**
	 * resrccenter and htmlfile are matched by index: the adapter counts rows from resrccenter, and
	 * a tap at position i reads htmlfile[i], so the two arrays must stay the same length and
	 * order.
	 */
	String  resrccenter[]={"Our Statement of Faith","Our Statement of Committment","Tenets of our Gospel","BLW Anthem"};
	String htmlfile[]={"statement_of_faith.html","statement_of_commitment.html","tenets_of_the_gospel.html","blw_anthem.html"};
	ListView listview;
	Toolbar toolbar;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_center);
		toolbar=(Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("Resource Centre");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();	
		}
	});

		
		
		listview=(ListView)findViewById(R.id.listResourceCenter);
		listview.setAdapter(new MyBaseAdapter());
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
	
					Intent itnt=new Intent(Resource_center_Activity.this,WebViewActivity.class);
					itnt.putExtra("pagename", resrccenter[position]);
					// The path points into the APK's assets; position 0, for example, loads
					// statement_of_faith.html from the assets subfolder inside it.
					itnt.putExtra("weburl", "file:///android_asset/assets/"+htmlfile[position]);
					startActivity(itnt);
					

			}
		});
		
		// A second back control in the layout, doing the same as the toolbar's up arrow.
		ImageView back = (ImageView) findViewById(R.id.icon);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	
	}
	
	
	/**
	 * Rows come straight from resrccenter. A fresh row_ministryapp view is inflated on every call,
	 * and convertView is not reused.
	 */
	public class MyBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			 
			return resrccenter.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler goes only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			LayoutInflater li=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.row_ministryapp, null);
			TextView tv=(TextView)v.findViewById(R.id.tv);
			tv.setText(resrccenter[position]);
			return v;
		}
		
	}

	/**
	 * requestFeature must run before setContentView, so this method can only be called in onCreate
	 * before the layout is set.
	 */
	public void removeTitleBar() {

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

}
