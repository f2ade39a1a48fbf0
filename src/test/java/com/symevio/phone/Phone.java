package com.symevio.phone;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.symevio.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads the phone screens. */
final class Phone {

    private Phone() {
    }

    /** The tiles of a group's page: "channel name / current programme" each. */
    static List<String> grid(Activity main, int groupId) {
        List<String> tiles = new ArrayList<>();
        if (page(main, groupId) == null) {
            return tiles;
        }
        RecyclerView grid = page(main, groupId).getView().findViewById(R.id.rvCollection);
        for (int i = 0; i < grid.getChildCount(); i++) {
            tiles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvTitle)).getText() + " / "
                    + ((TextView) grid.getChildAt(i).findViewById(R.id.tvProgramTitle)).getText());
        }
        return tiles;
    }

    /** The page of a group, while it has a view; null otherwise. */
    static Fragment page(Activity main, int groupId) {
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && f.getArguments().getInt("ARG_GROUP_INDEX") == groupId) {
                return f;
            }
        }
        return null;
    }

    /** Pulls the page down: SwipeRefreshLayout hands a finished pull to its listener. */
    static void pull(Activity main, int groupId) throws Exception {
        SwipeRefreshLayout swipe = page(main, groupId).getView().findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
