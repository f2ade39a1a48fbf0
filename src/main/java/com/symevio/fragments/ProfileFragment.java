/*
 * Shows the signed-in account's profile and offers sign-out. onViewCreated wires the views, hides
 * the content behind a progress indicator, subscribes to the profile and logout-result streams
 * from getSovokCenter(), then requests the profile. Each later profile emission goes to
 * fillFields, which fills the personal fields, rebuilds the service list and then reveals the
 * content. A sign-out click flashes the card and calls logout. A successful result clears the
 * stored auth and cookie and requests the profile again. A one-second timer also makes the
 * sign-out card visible on the main thread.
 */
package com.symevio.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevio.R;
import com.symevio.base.App;
import com.symevio.base.classes.AuthIOElement;
import com.symevio.base.classes.UI;
import com.symevio.base.parse.elements.AccountElement;
import com.symevio.base.parse.elements.AuthElement;
import com.symevio.base.parse.elements.ServiceElement;
import com.symevio.base.ui.BaseSupportFragment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ProfileFragment extends BaseSupportFragment {

    /**
     * Built in onViewCreated; clickListener starts it, so a click before onViewCreated has run
     * would find it null.
     */
    private ValueAnimator colorAnimation;

    /**
     * The colour flash and the logout request both start at once; the stored credentials are
     * cleared only when logoutResult reports success.
     */
    private final View.OnClickListener clickListener = v -> {
        colorAnimation.start();
        getSovokCenter().logout();
    };

    private View llContent;
    private View llPersonal;
    private View llServices;
    private LinearLayout llServicesContent;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hidden test button: replaces the stored auth with dummy credentials
        view.findViewById(R.id.btnTest).setOnClickListener(v -> {
            getAppSettings().setCookie(null);
            getAppSettings().setAuth(new AuthIOElement("qwe", "qewq"));
        });
        // The test button is wired but always hidden, so its listener cannot be reached from the
        // UI.
        view.findViewById(R.id.btnTest).setVisibility(View.GONE);

        // setup background color animation ++start
        final int colorFrom = ContextCompat.getColor(getActivity(), R.color.button_normal);
        final int colorTo = ContextCompat.getColor(getActivity(), R.color.button_danger);

        CardView cvSingOut = (CardView) view.findViewById(R.id.cvSingOut);
        cvSingOut.setOnClickListener(clickListener);
        // Focus sets the colour directly, so a focused card stays in the danger colour until focus
        // leaves.
        cvSingOut.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((CardView) v).setCardBackgroundColor(colorTo);
            } else {
                ((CardView) v).setCardBackgroundColor(colorFrom);
            }
        });

        // Three keyframes make the card go from the normal to the danger colour and back over the
        // 250 ms duration, ending where it started.
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo, colorFrom);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(animator -> cvSingOut.setCardBackgroundColor((Integer) animator.getAnimatedValue()));
        // setup background color animation ++end

        llServicesContent = UI.get(view, R.id.llServicesContent);
        llPersonal = UI.get(view, R.id.llPersonal);
        llServices = UI.get(view, R.id.llServices);

        llContent = UI.get(view, R.id.llContent);
        // Content stays hidden until fillFields has populated every field and calls UI.show at its
        // end.
        UI.gone(llContent);

        // show
        setProgressVisible(true);

        // 1s timer
        Observable.timer(1, TimeUnit.SECONDS).map(aLong -> View.VISIBLE).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(cvSingOut::setVisibility);

        // skip(1) drops the first item the stream emits, so only a later emission, such as the one
        // answering obtainProfile below, fills the fields.
        getSovokCenter().profile().skip(1).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(account -> fillFields(account));
        // filter passes only true results, so a failed logout leaves the stored auth and cookie
        // untouched.
        getSovokCenter().logoutResult().skip(1).filter(value -> value).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(success -> {
            getAppSettings().setAuth(null);
            getAppSettings().setCookie(null);
            saveAppSettings();
            // Asking for the profile again pushes a fresh emission through the profile
            // subscription above.
            getSovokCenter().obtainProfile();
        });

        // Both subscriptions are made before this request, so the answer it triggers is not
        // missed.
        getSovokCenter().obtainProfile();
    }

    private String getPrettyValue(String source) {
        // Null and empty strings both become the same fixed placeholder text.
        return TextUtils.isEmpty(source) ? "Не указано" : source;
    }

    private String getPrettyValue(String source, String affix) {
        // The affix is appended only to a non-empty value; an empty one gives the bare
        // placeholder.
        return TextUtils.isEmpty(source) ? "Не указано" : source + affix;
    }

    @SuppressLint("InflateParams")
    final void fillFields(AuthElement account) {
        // Views are looked up on every call, so fillFields needs the fragment's view to exist; it
        // runs on the main thread through observeOn.
        TextView tvUsername = UI.get(getView(), R.id.tvUsername);
        TextView tvEmail = UI.get(getView(), R.id.tvEmail);
        TextView tvRegDate = UI.get(getView(), R.id.tvRegDate);
        TextView tvBalance = UI.get(getView(), R.id.tvBalance);

        TextView tvFirstname = UI.get(getView(), R.id.tvFirstname);
        TextView tvLastname = UI.get(getView(), R.id.tvLastname);
        TextView tvBirthday = UI.get(getView(), R.id.tvBirthday);
        TextView tvCountry = UI.get(getView(), R.id.tvCountry);
        TextView tvCity = UI.get(getView(), R.id.tvCity);

        // fill
        boolean isTrial = getAppSettings().isTrialAccount();

        AccountElement profile = account.getAccount();
        tvUsername.setText(getPrettyValue(profile.getLogin()));

        // Trial accounts get the placeholder instead of their mail, and the personal section is
        // hidden.
        if (!isTrial) {
            tvEmail.setText(getPrettyValue(profile.getMail()));
            UI.show(llPersonal);
        } else {
            tvEmail.setText(getPrettyValue(null));
            UI.gone(llPersonal);
        }

        SimpleDateFormat regDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", App.LOCALE);
        // Registration time is shown in GMT, for example "2015-03-07 14:05", whatever the device's
        // time zone.
        regDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        tvRegDate.setText(regDateFormat.format(profile.getReg_date()));
        // The balance text is followed by the euro string resource, for example "12.5" plus that
        // suffix.
        tvBalance.setText(getPrettyValue(String.valueOf(profile.getBalance()), getResources().getString(R.string.s_euro)));

        tvFirstname.setText(getPrettyValue(profile.getFirst_name()));
        tvLastname.setText(getPrettyValue(profile.getLast_name()));
        // The birth date is formatted first, so the placeholder shows only if UI.formatDate
        // returns null or empty.
        tvBirthday.setText(getPrettyValue(UI.formatDate(profile.getBirth_date())));
        tvCountry.setText(getPrettyValue(profile.getCountry()));
        tvCity.setText(getPrettyValue(profile.getCity()));

        // services
        List<ServiceElement> services = account.getAccount().getServices();
        if (services != null && services.size() != 0) {
            // Clearing old rows first stops repeated profile emissions from stacking duplicate
            // service rows.
            llServicesContent.removeAllViews();

            for (ServiceElement sItem : services) {
                // A null parent means the row's root layout parameters are dropped; the
                // SuppressLint above covers this lint warning.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.li_service, null);

                TextView tvTitle = UI.get(view, R.id.tvTitle);
                TextView tvCode = UI.get(view, R.id.tvCode);
                TextView tvType = UI.get(view, R.id.tvType);
                TextView tvExpire = UI.get(view, R.id.tvExpire);

                tvTitle.setText(sItem.getName());
                tvCode.setText(getString(R.string.text_code) + " " + sItem.getId());
                // Only types 1, 2, 4 and 5 set a label; any other type keeps whatever text the row
                // layout supplies.
                switch (sItem.getType()) {
                    case 1:
                        tvType.setText(getString(R.string.text_package_of_channels));
                        break;
                    case 2:
                        tvType.setText(getString(R.string.text_playlist));
                        break;
                    case 4:
                        tvType.setText(getString(R.string.text_multi_subscription));
                        break;
                    case 5:
                        tvType.setText(getString(R.string.text_server_access));
                        break;
                }
                tvExpire.setText(getString(R.string.text_service_will_be_expiring) + " " + UI.formatDate(sItem.getExpire()));

                llServicesContent.addView(view);
            }
            UI.show(llServices);

        } else {
            // With no services the section is hidden, but rows from an earlier fill stay in
            // llServicesContent.
            UI.gone(llServices);
        }

        // hide
        setProgressVisible(false);

        // Shown only after every field and the service list are filled, matching the hide in
        // onViewCreated.
        UI.show(llContent);
    }
}
