/*
 * Shows a fixed access-denied error screen whose button reports the access-denied code to the
 * host. It follows the same lifecycle as the browse error screen. onStart takes the activity as
 * listener when it implements OnErrorActionListener and posts the content fill one second later.
 * onStop clears the listener and every pending post. The message comes from UI.errorMessage for
 * CODE_ACCESS_DENIED, and the button label is the change-account string.
 */
package com.symevio.fragments.tv;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.ErrorFragment;

import com.symevio.R;
import com.symevio.base.classes.UI;
import com.symevio.base.warnings.BaseException;
import com.symevio.classes.OnErrorActionListener;

    public class TvErrorAccessDeniedFragment extends ErrorFragment {
        private static final boolean TRANSLUCENT = true;
        private static final int TIMER_DELAY = 1000;
        private final Handler mHandler = new Handler();
        private OnErrorActionListener mOnErrorActionListener;

        /**
         * Private, so showNewInstance is the only way to create one; the bundle stays empty
         * because the content does not vary.
         */
        private static TvErrorAccessDeniedFragment newInstance() {
            final TvErrorAccessDeniedFragment fragment = new TvErrorAccessDeniedFragment();
            final Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        public static void showNewInstance(final FragmentManager fm) {
            // Not added to the back stack, so Back does not pop this fragment through the stack.
            fm.beginTransaction()
                    .add(android.R.id.content, TvErrorAccessDeniedFragment.newInstance())
                    .commit();
        }

        @Override
        public void onStart() {
            super.onStart();

            if (getActivity() instanceof OnErrorActionListener) {
                mOnErrorActionListener = (OnErrorActionListener) getActivity();
            }
            // One-second delay before the content is set; onStop removes it if the fragment stops
            // first.
            mHandler.postDelayed(() -> setErrorContent(), TIMER_DELAY);
        }

        @Override
        public void onStop() {
            super.onStop();
            mOnErrorActionListener = null;
            mHandler.removeCallbacksAndMessages(null);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        final void setErrorContent() {
            setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud, null));
            setMessage(UI.errorMessage(getActivity(), BaseException.CODE_ACCESS_DENIED));
            setDefaultBackground(TRANSLUCENT);
            setButtonText(getResources().getString(R.string.action_change_account));
            setButtonClickListener(view -> {
                if (mOnErrorActionListener != null) {
                    // The code is fixed rather than read from arguments, so the host always
                    // receives CODE_ACCESS_DENIED.
                    mOnErrorActionListener.onErrorActionDismiss(BaseException.CODE_ACCESS_DENIED);
                }
            });
        }
    }
