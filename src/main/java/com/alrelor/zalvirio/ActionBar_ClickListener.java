/*
 * Handles taps on a list hosted by HomeActivity by matching the tapped position against fixed
 * values. Most branches start another activity. One branch opens a feedback dialog whose rows
 * launch an email intent, and another clears stored credentials and returns to login. Every tap
 * first plays a short fade-in on the tapped view. The dialog builder, dialog and preference editor
 * are kept in fields, so each tap that reaches those branches replaces the previous ones.
 */
package com.alrelor.zalvirio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrelor.R;

@SuppressLint("NewApi")
public class ActionBar_ClickListener implements OnItemClickListener {
	
	AlertDialog.Builder feedbackform;
	/**
	 * The inner row listener dismisses this dialog. It is assigned at create() before show(), so
	 * it is already set by the time any row can be tapped.
	 */
	AlertDialog feedbackformdisplay;
	
	SharedPreferences preference;
	Editor edit;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// The view's context is cast to HomeActivity, so this listener only works in lists hosted by
		// that activity.
		final Context mContext = view.getContext();
		 HomeActivity dashboardactivity  = (HomeActivity) mContext;
		 
		 
		 
		 // Credentials live in the private "ZALVIRIO" preferences, which are cleared by the logout
		 // branch.
		 preference = mContext.getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE);
		 
		//Animation
		Animation anim = AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_in);
		// A 10 ms duration makes the fade almost instant.
		anim.setDuration(10);
		view.startAnimation(anim);
		
		 //Profile
		if (position == 50) {
			dashboardactivity.startActivity(new Intent(dashboardactivity, Profile_Activity.class));
		}
		//media center
		else if (position == 0) {
			// Positions 0, 1 and 2 line up with the icon order in ActionAdapter: download,
			// streaming, logout.
			dashboardactivity.startActivity(new Intent(dashboardactivity, DownloadCenterActivity.class));
		}
		//Ministry app
		else if (position == 73) 
		{
			dashboardactivity.startActivity(new Intent(dashboardactivity, MinistryAppActivity.class));
		}
		//Feedback
		else if (position == 84) {
		
			final View feedbackView = dashboardactivity.getLayoutInflater().inflate(R.layout.feedback,(ViewGroup) dashboardactivity.findViewById(R.id.Feedback_Alert));

	    	final ListView lv_feedback = (ListView)feedbackView.findViewById(R.id.listfeedback);
	    	// The tapped row's text becomes the email subject, looked up by its position. All
	    	// three choices go to the same address.
	    	final String[] listarray = {"Mail Admin","Mail Pastor Daniel","Suggestion Box"};
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(dashboardactivity,android.R.layout.simple_list_item_1,listarray);
	    	lv_feedback.setAdapter(adapter);
	    	
	    	lv_feedback.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					
					HomeActivity dashboardactivity = (HomeActivity)mContext;
					
					feedbackformdisplay.dismiss();
					
					Intent email = new Intent(Intent.ACTION_SEND);
					String emailid = "info@fellowship-portal.example";
					Log.i("Emailid", emailid);
					email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailid});
					//Subject
					email.putExtra(Intent.EXTRA_SUBJECT, listarray[position]);
					//Explicitly state the Content type
					email.setType("message/rfc822");
					
					// The message/rfc822 type limits the choice to apps that handle email.
					dashboardactivity.startActivity(email);

				}
			});
	    	
	    	feedbackform = new AlertDialog.Builder(dashboardactivity);
	        feedbackform.setTitle("FEEDBACK");
	        feedbackform.setView(feedbackView);
	        feedbackformdisplay = feedbackform.create();
	        feedbackformdisplay.show();
	          
		}
		//Live stream
		else if (position == 1) 
		{
		    dashboardactivity.startActivity(new Intent(dashboardactivity, LiveStreamActivity.class));
		}
		//Send Message
		else if (position == 8434)
		{
			dashboardactivity.startActivity(new Intent(dashboardactivity, SendMessagetoEveryone.class));
		}
		//Resource Center
		else if (position == 24) 
		{
			dashboardactivity.startActivity(new Intent(dashboardactivity, Resource_center_Activity.class));	
		}
		//Logout
    	else if (position == 2) 
    	{
    		
    		edit = preference.edit();
			
			edit.remove("USERNAME");
			edit.remove("PASSWORD");
			// commit writes synchronously, so the removals are stored before the activity
			// finishes.
			edit.commit();
    		
			// HomeActivity is finished before login starts, so it is no longer on the back stack
			// to return to.
			dashboardactivity.finish();
			dashboardactivity.startActivity(new Intent(dashboardactivity, LoginActivity.class));
		}
	}
}
