package com.symevio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symevio.fragments.tv.TvSearchChannelsFragment;

/**
 * Hosts the channel search, which needs a TvActivity as its host.
 */
public class TvSearchActivity extends TvActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, TvSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new TvSearchChannelsFragment())
                    .commit();
        }
    }
}
