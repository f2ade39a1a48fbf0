/*
 * Shows a leanback error screen whose message and result code come from fragment arguments, and
 * also holds a small spinner fragment for progress. The factory packs the code and message into a
 * Bundle, and the show helpers add a new instance over android.R.id.content. onCreate reads the
 * code back, and onStart takes the host activity as listener. onStart also schedules the screen
 * content to be filled one second later, and onStop undoes both. The dismiss button hands the
 * stored code to the listener.
 */
package com.symevio.fragments.tv;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.ErrorFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.symevio.R;
import com.symevio.base.warnings.BaseException;
import com.symevio.classes.OnErrorActionListener;

public class BrowseErrorFragment extends ErrorFragment {
    private static final boolean TRANSLUCENT = true;
    private static final int TIMER_DELAY = 1000;
    private static final String ARG_ERROR_MESSAGE = "ARG_ERROR_MESSAGE";
    private static final String ARG_ERROR_CODE = "ARG_ERROR_CODE";
    private final Handler mHandler = new Handler();
    private OnErrorActionListener mOnErrorActionListener;
    private int mResultCode = BaseException.CODE_UNKNOWN;


    public static BrowseErrorFragment newInstance(int code, String message) {
        final BrowseErrorFragment fragment = new BrowseErrorFragment();

        final Bundle args = new Bundle();
        args.putString(ARG_ERROR_MESSAGE, message);
        args.putInt(ARG_ERROR_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always passes CODE_UNKNOWN, so dismissing reports the unknown code, and the transaction is
     * not put on the back stack.
     */
    public static void showNewInstance(final FragmentManager fm, final String message) {
        fm.beginTransaction()
                .add(android.R.id.content, BrowseErrorFragment.newInstance(BaseException.CODE_UNKNOWN, message))
                .commit();
    }

    /**
     * Same as the single-message helper, but addToBackStack(null) lets the Back key pop this
     * transaction and remove the fragment.
     */
    public static void showNewInstanceWithBack(final FragmentManager fm, final String message) {
        fm.beginTransaction()
                .add(android.R.id.content, BrowseErrorFragment.newInstance(BaseException.CODE_UNKNOWN, message))
                .addToBackStack(null)
                .commit();
    }


    public static void showNewInstance(final FragmentManager fm, final int code, final String message) {
        fm.beginTransaction()
                .add(android.R.id.content, BrowseErrorFragment.newInstance(code, message))
                .commit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always stores this key, so the default set on the field is replaced here.
        mResultCode = getArguments().getInt(ARG_ERROR_CODE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is set only when the host activity implements the interface; otherwise the
        // button click does nothing.
        if (getActivity() instanceof OnErrorActionListener) {
            mOnErrorActionListener = (OnErrorActionListener) getActivity();
        }
        // Content appears one second after start, and onStop cancels this post, so a stop inside
        // that second leaves the content unset until the next start posts it again.
        mHandler.postDelayed(() -> setErrorContent(), TIMER_DELAY);
    }

    @Override
    public void onStop() {
        super.onStop();
        mOnErrorActionListener = null;
        // A null token removes every pending callback and message on this handler, including the
        // delayed setErrorContent.
        mHandler.removeCallbacksAndMessages(null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void setErrorContent() {
        // The two-argument getDrawable with a theme needs API 21, which the TargetApi annotation
        // marks.
        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud, null));
        setMessage(getArguments().getString(ARG_ERROR_MESSAGE));
        setDefaultBackground(TRANSLUCENT);
        setButtonText(getResources().getString(R.string.dismiss_error));
        setButtonClickListener(view -> {
            // The listener is read at click time, so a click after onStop, when the field is null,
            // is ignored.
            if (mOnErrorActionListener != null) {
                mOnErrorActionListener.onErrorActionDismiss(mResultCode);
            }
        });
    }

    /**
     * Fragment to display a spinner when progress is occurring.
     */
    public static class SpinnerFragment extends Fragment {
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            final ProgressBar progressBar = new ProgressBar(container.getContext());
            // Only a FrameLayout parent gets the fixed spinner size centred by gravity; other
            // containers leave the ProgressBar with its default layout.
            if (container instanceof FrameLayout) {
                final Resources res = getResources();
                final int width = res.getDimensionPixelSize(R.dimen.spinner_width);
                final int height = res.getDimensionPixelSize(R.dimen.spinner_height);
                final FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                progressBar.setLayoutParams(layoutParams);
            }
            return progressBar;
        }
    }
}
