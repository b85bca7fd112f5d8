/*
 * Menu screen that lists three download categories: Video, Audio and Document. Tapping a row opens
 * StoresActivity with that category's page address under the extra URL and an upper-case label
 * under pagename. Both the toolbar's up arrow and the icon image close the screen.
 */
package com.alrelor.zalvirio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

public class DownloadCenterActivity extends AppCompatActivity {

	Context context = this;
	ListView listview;
	ImageView back;
	/**
	 * Row order matters because the click handler maps positions 0, 1 and 2 to the video, audio
	 * and document pages. Reordering this array without changing that handler would open the wrong
	 * pages.
	 */
	String[]item={"Video","Audio",
			"Document",};
    Toolbar toolbar;
   	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blogs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Download centre");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
		listview = (ListView) findViewById(R.id.listviewblog);
		// Reuses the blogs layout and replaces its heading text with this screen's name.
		listview.setAdapter(new MyBaseAdapter());
		((TextView) findViewById(R.id.text)).setText("Download centre");
		back = (ImageView) findViewById(R.id.icon);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});



		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Only positions 0 to 2 get extras; any other position would start StoresActivity
				// without them, though the adapter produces only three rows.
				Intent intent=new Intent(DownloadCenterActivity.this,StoresActivity.class);

				if(position==0)
				{
					intent.putExtra("URL", "http://apps.sample-ministry.example/download_center/video.php");
					intent.putExtra("pagename", "VIDEO");
				}
				else if(position==1)
				{
					intent.putExtra("URL", "http://apps.sample-ministry.example/download_center/audio.php");
					intent.putExtra("pagename", "AUDIO");	
				}
				else if(position==2)
				{
					intent.putExtra("URL", "http://apps.sample-ministry.example/download_center/duc.php");
					intent.putExtra("pagename", "DOCUMENT");

				}
				startActivity(intent);
			}
		});

	}

/**
 * Inflates a new row each time from rowblogparent. Each row shows the download icon, dark grey
 * 18sp text and the label at that position.
 */
public class MyBaseAdapter extends BaseAdapter{


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowblogparent, null);
		ImageView download_level=(ImageView)view.findViewById(R.id.blogno_comment);
		download_level.setImageResource(R.drawable.downloadicon);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		tv.setTextColor(Color.parseColor("#343434"));
		tv.setTextSize(18);
		tv.setText(item[position]);
		return view;
		}
	@Override
	public int getCount() {
		// The count is the length of item, which keeps positions within the three cases the click
		// handler handles.
		return item.length;
	}
	@Override
	public Object getItem(int postion) {
		return null;
	}
	@Override
	public long getItemId(int postion) {
		return 0;
	}
	
}
}
