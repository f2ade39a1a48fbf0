/*
 * Builds the SovokFacade with cookie-backed session storage and preference-backed user storage,
 * then links its centers together. A favorite change reloads the favorite channel group, and a
 * stream change either sets or releases the schedule's channel. getSovokFacade returns null until
 * create has been called.
 */
package com.symevio.base;

import android.content.Context;

import com.symevio.api.impl.AppUserStorage;
import com.symevio.api.impl.CookieBox;
import com.symevio.api.impl.SovokFacade;
import com.symevio.api.impl.SovokPreferences;
import com.symevio.base.classes.StreamInfo;
import com.symevio.base.parse.ChannelsGroup;
import com.symevio.base.parse.elements.ChannelFavoriteElement;

import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class SovokContext {
    private SovokFacade facade;

    public void create(Context context, SovokPreferences sovokPreferences) {
		facade = new SovokFacade.Builder()
				.sessionStorage(new CookieBox(sovokPreferences))
				.userStorage(new AppUserStorage(sovokPreferences))
				.build();

		getSovokFacade().getSovokCenter().obtainTrialDays();
		// skip(1) ignores the first emitted value, and debounce merges changes made within one
		// second into a single reload of the favorites group.
		getSovokFacade().getSovokCenter().changeFavoriteChannelResult()
				.skip(1)
				.debounce(1, TimeUnit.SECONDS)
				.subscribe((ChannelFavoriteElement fav) ->
						getSovokFacade().getChannelCenter().obtainChannelsByGroup(ChannelsGroup.FAVORITE_ID));
		
		// The handler runs on an io thread. A null StreamInfo means the schedule center is
		// released, and any other value sets the schedule center's channel id.
		getSovokFacade().getPlaybackCenter().streamInfo()
				.skip(1)
				.observeOn(Schedulers.io())
				.subscribe((StreamInfo si) -> {
					if (si == null) {
						getSovokFacade().getPlaybackScheduleCenter().release();
					} else {
						getSovokFacade().getPlaybackScheduleCenter().setChannelId(si.getChannelId());
					}
				});
	}

    public SovokFacade getSovokFacade() {
        return facade;
    }
}
