/*
 * Shows a full-screen menu of fourteen image tiles and, on a tap, opens PRC_DetailActivity with a
 * NAME extra that names the tapped tile's section. onCreate registers the activity itself as the
 * click listener for every id in prc, and onClick maps the clicked view's id to its label.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alrelor.R;

public class PRCActivity extends Activity implements View.OnClickListener{

	ImageView prcbtn;
	/**
	 * View ids of the menu tiles. Each must name an ImageView in activity_prc, because onCreate
	 * casts every view it finds, and each has a matching label case in onClick.
	 */
	Integer[] prc={R.id.About_us,R.id.Post_Insp,R.id.Awards,R.id.Blog,R.id.TransportionInformation,R.id.AccessControl,R.id.HealthandSafety,
	R.id.Faq,R.id.Highlights,R.id.EventUpdates,R.id.ConferenceSchedule,R.id.ShareExpectation,R.id.HotelInformation,R.id.Gallery};

	 
    @Override
    public void onBackPressed() {
	super.onBackPressed();
	
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects requestWindowFeature once
		// content has been set.
		removeTitleBar();
		setContentView(R.layout.activity_prc);
		
		for (Integer img:prc) 
		{
			// prcbtn is reused, so after the loop it holds only the last tile, Gallery.
			prcbtn=(ImageView)findViewById(img);
			prcbtn.setOnClickListener(this);
		}
		
	}
	public void removeTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(PRCActivity.this, PRC_DetailActivity.class);
		// Every id registered in onCreate has a case here, so each tap sends a NAME. The label can
		// differ from the id: HealthandSafety sends Medical Aid.
		switch (v.getId()) {
			case R.id.About_us:
				intent.putExtra("NAME", "About ICLC");
				break;

			case R.id.EventUpdates:
				intent.putExtra("NAME", "Event updates");
				break;
			case R.id.Post_Insp:
				intent.putExtra("NAME", "Post an Inspiration");
				break;
			case R.id.Awards:
				intent.putExtra("NAME", "ICLC Awards");
				break;
			case R.id.Blog:
				intent.putExtra("NAME", "ICLC Blog");
				break;
			case R.id.Faq:
				intent.putExtra("NAME", "FAQ");
				break;
			case R.id.Gallery:
				intent.putExtra("NAME", "Gallery");
				break;
			case R.id.Highlights:
				intent.putExtra("NAME", "Highlight");
				break;
			case R.id.ConferenceSchedule:
				intent.putExtra("NAME", "Conference Schedule");
				break;
			case R.id.AccessControl:
				intent.putExtra("NAME", "Access Control");
				break;
			case R.id.HotelInformation:
				intent.putExtra("NAME", "Hotel Information");
				break;
			case R.id.TransportionInformation:
				intent.putExtra("NAME", "Transportation Information");
				break;
			case R.id.HealthandSafety:
				intent.putExtra("NAME", "Medical Aid");
				break;
			case R.id.ShareExpectation:
				intent.putExtra("NAME", "Share Expectation");
				break;
		}
		startActivity(intent);

	}
	

}
