/*
 * Shows a fixed menu of six feature entries in a list and opens the matching screen when one is
 * tapped. onCreateView inflates the layout and keeps the ListView, and onViewCreated then attaches
 * an adapter over the item array and a click handler, so the list field must be set before
 * onViewCreated runs. The first three entries all open the same report screen and differ only in
 * the page name and category code passed as extras. The last three open their own screens with no
 * extras.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

public class SpecialFeaturesActivity extends Fragment {

  Context context = getActivity();
  ListView listview;
  ProgressDialog dialog;
  /**
   * Labels in display order. The click handler maps positions 0 to 5 to these same entries, so
   * reordering them here needs the same change there.
   */
  String[] item = {"Special Service Report","Prophecies","Did you know?","Ministry News","Resource centre","Upcoming Events"};
  ImageView back;
  @Nullable
  @Override

  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {

    View rootView=inflater.inflate(R.layout.activity_special_features, container, false);
    listview= (ListView) rootView.findViewById(R.id.listviewSpecial);
    super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    MyBaseAdapter obj = new MyBaseAdapter();
    listview.setAdapter(obj);

    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Built on every tap but used only by positions 0 to 2. The report screen reads "filename"
        // as its page title and "URL" as the feed it downloads.
        Intent i	= new Intent(getActivity(), SpecialSerivceReportActivity.class);
        if(position==0)
        {
          i.putExtra("filename", "Special Service Report");
          // The number appended as cat_code selects which feed the report screen loads, and each
          // of the three entries sends a different code.
          i.putExtra("URL","http://www.ministry.example/apps/webApi/feed2/index.php/json/?cat_code="+1);
          startActivity(i);
        }
        else if(position==1)
        {
          i.putExtra("filename", "Prophecies");
          i.putExtra("URL","http://www.ministry.example/apps/webApi/feed2/index.php/json/?cat_code="+4);
          startActivity(i);
        }
        else if(position==2)
        {
          i.putExtra("filename", "Did you know");
          i.putExtra("URL","http://www.ministry.example/apps/webApi/feed2/index.php/json/?cat_code="+6);
          startActivity(i);
        }
        else if(position==3)
        {
          startActivity(new Intent(getActivity(),MinistryNewActivity.class));
        }
        else if(position==4)
        {
          startActivity(new Intent(getActivity(), Resource_center_Activity.class));
        }
        else if(position==5)
        {
          startActivity(new Intent(getActivity(), UpcomingEventsActivity.class));
        }
      }
    });
  }

  /**
   * Serves the item labels as rows. getCount follows the array length, and getItem and getItemId
   * return placeholders because the click handler works from the position alone.
   */
  public class MyBaseAdapter extends BaseAdapter
  {

    @Override
    public int getCount() {
      return item.length;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row view is inflated on each call, and its single text view gets the label at this
      // position.
      LayoutInflater inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView=inflater.inflate(R.layout.row_special_features, null);
      TextView tv = (TextView) convertView.findViewById(R.id.tv);
      tv.setText(item[position]);
      return convertView;
    }
  }
}
