/*
 * Gives a LeanbackSettingsFragment RxJava lifecycle bindings. Every framework callback feeds its
 * FragmentEvent into one BehaviorSubject, from which the two bind methods build transformers that
 * complete a stream at the closing event. Set-up events follow the super call and teardown events
 * precede it. The three preference-navigation callbacks are left as no-ops that start no screen,
 * so a subclass must decide when and which preference fragment appears. This means no settings
 * show until that subclass acts, for instance once its data have loaded.
 */
package com.symevio.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v14.preference.PreferenceFragment;
import android.support.v17.preference.LeanbackSettingsFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;

import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.FragmentLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * A LeanbackSettingsFragment with the rxlifecycle fragment bindings. Every lifecycle callback
 * pushes its FragmentEvent, so bindToLifecycle() ends a subscription at the matching event and
 * bindUntilEvent() at the given one.
 */
public class RxLeanbackSettingsFragment extends LeanbackSettingsFragment implements FragmentLifecycleProvider {

    /**
     * Keeps the latest lifecycle event for replay, so a subscriber bound late still learns the
     * current state.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindToLifecycle() {
        // The transformer ends the stream at the matching teardown event: bound after START it
        // ends at STOP, bound after ATTACH it ends at DETACH.
        return RxLifecycle.bindFragment(lifecycleSubject);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    /**
     * Starts nothing: the subclass starts its preference screen itself once its data arrive.
     */
    @Override
    public void onPreferenceStartInitialScreen() {
    }

    /**
     * Not handled: the settings are a single screen.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false tells the leanback settings code that this fragment started no
        // sub-screen for the tapped preference.
        return false;
    }

    /**
     * Not handled: the settings are a single screen.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // The same false answer applies to nested preference screens, so no second screen is
        // pushed.
        return false;
    }
}
