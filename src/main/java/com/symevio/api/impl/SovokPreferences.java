/*
 * Loads the app settings from settings.json in internal storage with Gson, keeps them as one
 * shared in-memory object, and writes them back asynchronously. Loading is lazy behind the
 * synchronized getter and is also started on an io thread at creation, and any read failure falls
 * back to default settings. Saves serialize the object on an io thread under the same lock,
 * logging write failures instead of throwing.
 */
package com.symevio.api.impl;

import com.google.gson.Gson;
import com.symevio.base.App;
import com.symevio.base.ErrorHandle;
import com.symevio.base.interfaces.IAppSettingsAccessor;
import com.symevio.base.parse.elements.AppSettingsElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class SovokPreferences 
	implements IAppSettingsAccessor {
	
	/**
	 * Null until the first getAppSettings call loads it, and never reset to null here; the storage
	 * classes mutate this same object and then call saveAppSettings.
	 */
	private AppSettingsElement settings;

    private SovokPreferences() {

    }

    /**
     * Returns before the settings are loaded. They load on the io scheduler, or on the first
     * getAppSettings call that comes sooner, which waits for them.
     */
    public static SovokPreferences newInstance() {

        final SovokPreferences instance = new SovokPreferences();

        // Emits one dummy value so that map runs the load off the calling thread.
        Observable
                .just(1)
                .map(new Func1<Integer, Object>() {
                    @Override
                    public Object call(Integer unused) {

                        instance.getAppSettings();

                        // The result is discarded; the map exists only for its side effect.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();

        return instance;
    }

	private void setup() {

		FileInputStream fis = null;
		BufferedReader br = null;
		
		try {
			
            File settingsFile = new File(
                    App.getInternalStoragePath(), "settings.json");
            
            if (!settingsFile.exists() || !settingsFile.canRead()) 
            	settings = new AppSettingsElement();
            
            // A missing or unreadable file fails here and falls back to defaults below
            fis = new FileInputStream(settingsFile);
            
            Gson gson = new Gson();
            
            br = new BufferedReader(new InputStreamReader(fis));
            
            settings = gson.fromJson(br,
            		AppSettingsElement.class);
            
            // An empty file yields no object
            if (settings == null)
            	settings = new AppSettingsElement();
		}
		catch (Exception e) {
			
			Timber.w("Read settings failed. Error: %s", e.getMessage());
			
			// Any failure, including malformed JSON, leaves defaults, so once setup ends settings
			// is never null.
			settings = new AppSettingsElement();
		}
		finally {
			
			try {
				
				// Closing the reader also closes the stream beneath it, so the second close has no
				// effect; close errors are ignored.
				if (br != null) 
					br.close();
				
				if (fis != null)
					fis.close();
				
			}
			catch (Exception eo) {}
		}
	}

	@Override
	public synchronized AppSettingsElement getAppSettings() {

		// The check and setup run under the instance lock, so setup runs once even when the
		// background load and a caller arrive together.
		if (settings == null)
			setup();
		return settings;
	}

	@Override
	public void saveAppSettings() {
		
		// Captures the reference held now and returns at once; the write happens later on an io
		// thread.
		Observable
			.just(settings)
			.observeOn(Schedulers.io())
			.subscribe(new Action1<AppSettingsElement>() {
                @Override
                public void call(AppSettingsElement appSettingsElement) {

                    // One write at a time, each with the settings as they are when it runs, so an
                    // earlier save that finishes late cannot overwrite a later one.
                    synchronized (SovokPreferences.this) {
                        FileOutputStream fos = null;
                    
                        try {
                        
                            Gson gson = new Gson();
                        
                            String json = gson.toJson(appSettingsElement);
                        
                            File file = new File(App.getInternalStoragePath());
                            // Creates the storage directory if it is missing, since
                            // FileOutputStream does not create parent folders.
                            file.mkdirs();
                            file = new File(App.getInternalStoragePath(), "settings.json");
                        
                            fos = new FileOutputStream(file);
                            // Replaces the file's whole content; getBytes uses the platform
                            // default charset.
                            fos.write(json.getBytes());
                        }
                        catch (Exception e) {
                        
                            Timber.w("Save settings to file failed. Error: %s", e.getMessage());
                        }
                        finally {
                        
                            try {
                            
                                if(fos != null) 
                                    fos.close();
                            }
                            catch (Exception e) {}
                        }
                    }
                }
            }, new Action1<Throwable>() {
				// Reached only for errors outside the file write, since write failures are caught
				// and logged above.
				@Override
				public void call(Throwable t) { 
					
					ErrorHandle.handle("saveSettings", t);
				}
			});
	}
}
