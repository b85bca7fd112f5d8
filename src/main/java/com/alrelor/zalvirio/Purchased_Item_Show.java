/*
 * Shows the files in one purchased package and downloads a file when its row is tapped.
 * onCreateView builds the views and the progress dialog and reads the package id from the
 * arguments. onViewCreated then requests the package's JSON from Constant.PackagePreLink plus that
 * id. The reply fills four parallel lists that ListAdapter reads by row position. A tap uses the
 * same position to build a DownloadManager request in DownloadFunction, which also registers the
 * completion receiver the first time; onDestroy undoes that registration.
 */
package com.alrelor.zalvirio;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alrelor.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchased_Item_Show extends Fragment {
AQuery aq;
ListView listView;
ProgressDialog dialog;
ListAdapter adapter;
Toolbar toolbar;
 String packageid;
/**
 * Parallel lists: index i in each holds one field of the same package file, so they must always
 * grow together and be read with the same position.
 */
ArrayList<String> title,size,link,type;
public Purchased_Item_Show() {
}
@Nullable
@Override
public View onCreateView(LayoutInflater inflater,
		@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	View view=inflater.inflate(R.layout.purchase_item_list, container,false);
	aq=new AQuery(getActivity(),view);
	listView=(ListView)view.findViewById(R.id.listview);
	toolbar=(Toolbar)view.findViewById(R.id.toolbar2);
	((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
	((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("E Store Items");
	((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	// The fragment must be given an arguments Bundle carrying "packageid", which onViewCreated
	// appends to Constant.PackagePreLink.
	packageid=getArguments().getString("packageid");
	title=new ArrayList<>();
	link=new ArrayList<>();
	size=new ArrayList<>();
	type=new ArrayList<>();
	dialog=new ProgressDialog(getActivity());
dialog.setMessage("Loading...");
// Not cancelable, so the dialog stays up until the ajax callback closes it, whether or not the
// request succeeded.
dialog.setCancelable(false);
	return view;
}
@Override
public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// The dialog is shown before the request starts and closed first thing in its callback.
	dialog.show();
listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// The row position indexes link, title and type together. The full URL is DownloadPreLink
		// followed by the row's folder_name, and the title becomes the download's notification
		// title.
		DownloadFunction(Constant.DownloadPreLink+link.get(position), title.get(position), type.get(position), "");
	}
});
	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Pops this fragment off the back stack, returning to the screen beneath it.
			getFragmentManager().popBackStack();
		}
	});
aq.ajax(Constant.PackagePreLink+packageid, JSONObject.class,new AjaxCallback<JSONObject>(){
	@Override
	public void callback(String url, JSONObject object,
			AjaxStatus status) {
// Closed before parsing, so a reply that fails to parse still releases the screen.
dialog.cancel();
		JSONArray array=null;
		// A failed request gives a null object, which is not parsed.
		if (object!=null) {
			try {
				// Re-parses the reply's text and takes its "query" array; a JSONException leaves
				// array null.
				array=new JSONObject(object.toString()).getJSONArray("query");
			} catch (JSONException e) {}
			try {
				new JSONObject(object.toString()).getString("Respond");
			} catch (JSONException e) {}
		}
		// No reply, or one without a "query" array, leaves the lists empty, so the adapter shows no rows.
		if (array!=null) {
			try {
				for(int i=0;i<array.length();i++){
					JSONObject ob=array.getJSONObject(i);
					// folder_name is the path part that the click handler appends to
					// Constant.DownloadPreLink. All four are read before any list grows, so a row
					// that lacks one ends the parse with the lists still in step.
					String folder=ob.getString("folder_name"),name=ob.getString("title"),mb=ob.getString("size"),kind=ob.getString("file_type");
					link.add(folder);
					title.add(name);
					size.add(mb);
					type.add(kind);

				}
			} catch (JSONException e) {
			}
		}
// The adapter is built only after the lists are filled, so getCount reports the final row count;
// each reply installs a fresh adapter.
adapter=new ListAdapter(getActivity());
listView.setAdapter(adapter);
	}
});
	
	
}
/**
 * Reads the fragment's lists directly. The context must be an Activity, because getView casts it
 * to reach the layout inflater.
 */
public class ListAdapter extends BaseAdapter{
	Context context;
	public ListAdapter(Context context) {
		this.context=context;
	}
	@Override
	public int getCount() {
		// Any of the four lists would do, since they grow in step.
		return size.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		// A new row is inflated and its two TextViews are cached in a Holder tag; a recycled row
		// reuses its tag and skips the lookups.
		if(convertView==null){
			convertView=((Activity)context).getLayoutInflater().inflate(R.layout.purchase_item_list_item, parent,false);
			holder=new Holder();
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.size=(TextView)convertView.findViewById(R.id.size);
			convertView.setTag(holder);
		}
		else{
			holder=(Holder)convertView.getTag();
		}
		holder.title.setText(title.get(position));
		// A size of "12" shows as "Size :12 MB".
		holder.size.setText("Size :"+size.get(position)+" MB");
		return convertView;
	}
	class Holder{
		TextView title,size;
	}
}
public void ddd(){
}
BroadcastReceiver broadcast = new BroadcastReceiver() {

    @Override
    public void onReceive(Context ctxt, Intent intent) {
    }
};
// Registered at the first file tap, unregistered when the fragment is destroyed.
boolean registered;
@Override
public void onDestroy() {
	// Unregistering a receiver that was never registered throws IllegalArgumentException, hence
	// the flag check.
	if (registered) {
		getActivity().unregisterReceiver(broadcast);
	}
	super.onDestroy();
}
public void DownloadFunction(String downloadLink,String fileName,String filetype,String desciption) {
    String url = downloadLink;
	// The MIME type comes from the URL's extension and is null when the extension is unknown.
	String mimeType=getMimeType(url);

    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    // The flag keeps repeated taps from registering the same receiver again.
    if (!registered) {
        getActivity().registerReceiver(broadcast, filter);
        registered = true;
    }

    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    request.setMimeType(mimeType);

    // Sends the cookies the WebView CookieManager holds for this URL with the download request.
    String cookie = CookieManager.getInstance().getCookie(url);
    request.addRequestHeader("cookie", cookie);

    request.setDescription("Downloading file...");
    request.setTitle(fileName);

    request.allowScanningByMediaScanner();
    // The system notification stays up while the file downloads and after it completes.
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    String directory = Environment.DIRECTORY_DOWNLOADS + "/" + URLUtil.guessFileName(url, desciption, mimeType);
    // Saves into the public Downloads directory, under a name guessed from the URL and the MIME
    // type.
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, desciption, mimeType));

    DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    // Enqueue hands the job to the system download service, which runs it apart from this
    // fragment.
    manager.enqueue(request);


}
/**
 * Resolves a MIME type through MimeTypeMap; for example a URL ending in ".pdf" yields
 * "application/pdf".
 */
public static String getMimeType(String url) {
	String type = null;
   String extension = MimeTypeMap.getFileExtensionFromUrl(url);
   if (extension != null) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
       type = mime.getMimeTypeFromExtension(extension);
   }
    return type;
}
}
