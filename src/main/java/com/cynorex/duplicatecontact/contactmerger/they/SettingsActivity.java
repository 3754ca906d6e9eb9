/*
 * Shows a settings screen in a transparent, undimmed window where the user toggles saving to the
 * SD card, then writes the three static settings to the default SharedPreferences when OK is
 * pressed. The static fields are shared state: they seed the checkbox on open, the checkbox writes
 * back into them, and only saveSettings persists them. An interstitial ad is attempted on open and
 * again on back press, so the first call can start loading and the later one can show it.
 */
package com.cynorex.duplicatecontact.contactmerger.they;

import a.AccountAdapter;
import app.ads.core.ContactSource;
import com.google.android.gms.ads.AdRequest;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.InterstitialAd;
import a.NetworkHelper;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynorex.duplicatecontact.contactmerger.R;
import com.cynorex.duplicatecontact.contactmerger.helper.MyApp;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity{

	/**
	 * Process-wide values that keep these defaults until something assigns them; changes here
	 * outlive this activity instance.
	 */
	public static boolean removePref = false;
	public static boolean saveToSdCard = true;
	public static String prefAccountSave = null;
	NetworkHelper networkHelper = null;
    private MyApp myApp = null;



 	
	/**
	 * Stores all three statics together under fixed keys, so any later reader of these keys sees a
	 * consistent set.
	 */
	private void saveSettings() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		editor.putBoolean("SAVESDCARD", saveToSdCard);
		editor.putBoolean("REMOVEPREF", removePref);
		editor.putString("PREFACCOUNTSAVE", prefAccountSave);
		// commit writes synchronously, so the values are stored before the OK handler calls
		// finish.
		editor.commit();
		
	}

	 /**
	  * Runs only when online and MyApp.instance.isThird is set. The request and ad live on the MyApp
	  * instance and are created once, so the first call starts loading and a later call shows the
	  * ad once it has loaded.
	  */
	 private void showInterstitialAd(){
	    	if (networkHelper.isConnected()){
	    		MyApp.getInstance(this);
	    		if (MyApp.instance.isThird){
	    			if (MyApp.getInstance(this).adRequest==null){
	    				MyApp.getInstance(this).adRequest = new AdRequest.Builder().build();
	    			}
	    			try {
	    				if (MyApp.getInstance(this).interstitialAd == null){
	        				MyApp.getInstance(this).interstitialAd=new InterstitialAd(this);
	        				MyApp.getInstance(this).interstitialAd.setAdUnitId(getString(R.string.inter_ad));
	        			}
	    				// Three cases: not loaded and not loading starts a load, loaded shows it,
	    				// and loading does nothing so no second request is made.
	    				if (MyApp.getInstance(this).interstitialAd != null && !MyApp.getInstance(this).interstitialAd.isLoaded() && !MyApp.getInstance(this).interstitialAd.isLoading()){
	    					MyApp.getInstance(this).interstitialAd.loadAd(MyApp.getInstance(this).adRequest);
	    				}else if (MyApp.getInstance(this).interstitialAd.isLoaded()){
	    					MyApp.getInstance(this).interstitialAd.show();
	    				}
	    			}catch (Exception e) {
	    			}
	    		}
	    	}
	    }
	
	  @Override
	    public void onBackPressed() {
	    	// Called before super because super's default back handling finishes the activity.
	    	showInterstitialAd();
	    	super.onBackPressed();
	    }
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		networkHelper = new NetworkHelper(this);
        myApp = (MyApp) getApplication();

		CheckBox checkBox = findViewById(R.id.checkBox1);
		// Reflects the current static value, so reopening shows the last choice made in this
		// process even after a cancel.
		checkBox.setChecked(saveToSdCard);
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the in-memory static changes here; nothing is written until OK runs
				// saveSettings.
				saveToSdCard = ((CheckBox) v).isChecked();
			}
		});
		TextView textView = findViewById(R.id.textRate);

        Button okButton = findViewById(R.id.okButton);
		Button cancelButton = findViewById(R.id.cancelButton);

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				saveSettings();
				// RESULT_OK tells the caller the settings were saved before the screen closes.
				setResult(RESULT_OK);
				finish();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The static saveToSdCard is not restored here, so a toggled value stays in memory
				// though it was never persisted.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
        // Ripple drawables are used on API 21 and above; older versions fall back to the selector
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            okButton.setBackground(ContextCompat.getDrawable(this,R.drawable.ripple));
            cancelButton.setBackground(ContextCompat.getDrawable(this,R.drawable.ripple));
        } else {
            okButton.setBackgroundResource(R.drawable.image_selector);
            cancelButton.setBackgroundResource(R.drawable.image_selector);

        }
		ArrayList<ContactSource> itemList = new ArrayList<ContactSource>();
		// The first entry stands for all accounts with a null third argument, followed by each
		// ContactSource from MainActivity.accountMap in the map's iteration order.
		itemList.add(new ContactSource(this, getString(R.string.all_accounts),null));
		int i = 0;
		for (ContactSource item : MainActivity.accountMap.values()) {
			i++;
			itemList.add(item);
			if (prefAccountSave != null && prefAccountSave.equals(ContactSource.getAccountName(item))) {
			}
		}

		AccountAdapter dataAdapter = new AccountAdapter(this, itemList);
        // On a first open this usually only starts the load, which lets the back press show the ad
        // later.
        showInterstitialAd();
	}
	
	
	
}
