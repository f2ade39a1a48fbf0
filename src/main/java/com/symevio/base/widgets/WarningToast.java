/*
 * Short toast that shows a custom warning layout. Both setText overloads write into that layout's
 * text view instead of using the base toast's text handling.
 */
package com.symevio.base.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.symevio.base.R;

public class WarningToast extends Toast {

    private LayoutInflater mInflater;
    private TextView textView;
    private Context mContext;

    @SuppressLint("InflateParams")
    public WarningToast(Context context) {
        super(context);

        this.mContext = context;
        // Must be set before getLayoutInflater is called below, or the inflate would hit a null
        // inflater.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so root layout params are not applied, which is why the lint
        // warning is suppressed.
        View view = getLayoutInflater().inflate(R.layout.toast_warning, null, false);

        setDuration(Toast.LENGTH_SHORT);
        setView(view);

        textView = (TextView) view.findViewById(R.id.text);
    }

    protected Context getContext() {
        return mContext;
    }

    private LayoutInflater getLayoutInflater() {
        return mInflater;
    }


    @Override
    public void setText(int resId) {
        textView.setText(getContext().getText(resId));
    }

    @Override
    public void setText(CharSequence s) {
        textView.setText(s);
    }
}
