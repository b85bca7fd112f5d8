/*
 * Shows a grid of actions. onCreateView inflates the layout and keeps its GridView. onViewCreated,
 * which the fragment framework calls afterwards, gives the grid an ActionAdapter for the host
 * activity and an ActionBar_ClickListener for taps.
 */
package com.alrelor.zalvirio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alrelor.R;

public class MoreLinks extends Fragment {
    GridView gridView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View layoutView = inflater.inflate(R.layout.more_links, container, false);
        gridView = (GridView) layoutView.findViewById(R.id.gridView1);
        super.onCreateView(inflater, container, savedInstanceState);
        return layoutView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        gridView.setAdapter(new ActionAdapter(getActivity()));
        gridView.setOnItemClickListener(new ActionBar_ClickListener());
        super.onViewCreated(view, savedInstanceState);
    }
}
