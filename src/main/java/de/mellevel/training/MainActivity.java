/*
 * Runs an interval-training timer screen: a lead-in countdown, then alternating practice and pause
 * countdowns for a chosen number of stations, with horn sounds at each phase change. onCreate
 * builds the spinners, prepares the three sound players and calls Refresh, whose background thread
 * wakes every SLEEPTIME ms and posts one UI-thread step that checks the shared static Timer,
 * switches phases and redraws. StartStop and that step share the phase flags start, ispractice,
 * shortplayed and stationcount, and the button text doubles as the idle or running state. A
 * Network request made at startup may supply a message that the step shows once as a toast.
 */
package de.mellevel.training;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MainActivity extends AppCompatActivity {
 
    private TextView timedisplay;
    private TextView stationsdisplay;
    private ImageView logo;
    private Button startstop;
    private Spinner practice;
    private Spinner pause;
    private Spinner stations;
                    
    private final String url_home = "http://www.rowing-club.example";
    private final String url_logo = System.getProperty("training.server", "http://training.rowing-club.example") + "/applogo.png";
    private final String url_sound1 = "http://training.rowing-club.example/horn.mp3";
    private final String url_sound2 = "http://training.rowing-club.example/horn2.mp3";
    private final String url_sound3 = "http://training.rowing-club.example/start.mp3";
    
    private MediaPlayer horn_long;
    private MediaPlayer horn_short;
    private MediaPlayer horn_start;
    
    private String nr;
    
    private Thread refreshThread;
    /**
     * Used by both StartStop and the refresh step; onCreate replaces it with a new Timer each time
     * it runs.
     */
    private static Timer globalTimer;
    /**
     * True while the current countdown is the lead-in or a practice phase, false during a pause;
     * it picks the next phase and the display colour.
     */
    private boolean ispractice;
    /**
     * True only during the lead-in after START; the first phase end clears it and starts the first
     * practice.
     */
    private boolean start;
    /**
     * Stations still to go; it drops when a pause ends, and the session stops once a practice ends
     * while it is 1.
     */
    private int stationcount = 10;
    /**
     * Limits the warning horn to one play per phase; cleared whenever a phase ends.
     */
    private boolean shortplayed;
    
    long SLEEPTIME = 10;
    /**
     * A countdown counts as finished once fewer than this many ms remain, so the phase switch
     * happens on the 10 ms tick that gets close to zero.
     */
    long SOUNDTIME = 200;
    
    private Network network;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock keyguardLock;
    
    /**
     * Brightness saved at START and written back on stop; it stays at its last value if reading
     * the setting throws.
     */
    int brightness = 1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Screen-on flag, partial wake lock and disabled keyguard keep the countdown visible and
        // running during a session; onDestroy undoes all three.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TeamTraining");
        wl.acquire();
        
        final KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);

        keyguardLock =  keyguardManager.newKeyguardLock("keyguard");

        keyguardLock.disableKeyguard(); 
        
        globalTimer = new Timer();
        start = false;
        
        timedisplay = findViewById(R.id.timedisplay);
        stationsdisplay = findViewById(R.id.stationsdisplay);
        
        logo = findViewById(R.id.imageView);
        new DownloadImageFromInternet(logo).execute(url_logo);   
        logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    HomePage();
			}
		});
        
        startstop = findViewById(R.id.startstop);
        startstop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 StartStop();
			}
		});     
	    
        // Practice and pause labels run from 0 to 180 s in 5 s steps (37 entries), so a position
        // times 5000 is that phase's length in ms, which the refresh step relies on.
        List<String> list_practice = new ArrayList<String>();
        for (int i=0; i<=180; i+=5) {
    		list_practice.add(String.format("%02ds \u00fcben", i));
        }  
        List<String> list_pause = new ArrayList<String>();
        for (int i=0; i<=180; i+=5) {
  		    list_pause.add(String.format("%02ds pause", i));
        } 
        
        // Station labels run from 1 to 30, so the count is the selected position plus 1.
        List<String> list_stations = new ArrayList<String>();
        for (int i=1; i<=30; i++) {
  		    list_stations.add(String.format("%02d Stationen", i));
        } 
        
        practice = findViewById(R.id.practice);
        ArrayAdapter<String> dataAdapter_practice = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_practice);
        dataAdapter_practice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        practice.setAdapter(dataAdapter_practice);
        practice.setOnItemSelectedListener(new OnTimeSelectedListener());
        
        pause = findViewById(R.id.pause);
        ArrayAdapter<String> dataAdapter_pause = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_pause);
        dataAdapter_pause.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pause.setAdapter(dataAdapter_pause);
        pause.setOnItemSelectedListener(new OnTimeSelectedListener());
        
        stations = findViewById(R.id.stations);
        ArrayAdapter<String> dataAdapter_stations = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_stations);
        dataAdapter_stations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stations.setAdapter(dataAdapter_stations);
        stations.setOnItemSelectedListener(new OnTimeSelectedListener());
        
        // Defaults: position 6 is 30 s of practice and 30 s of pause, and position 9 is 10
        // stations.
        practice.setSelection(6);
        pause.setSelection(6);
        stations.setSelection(9);
        
        // Each horn streams from the server and is prepared asynchronously; an IOException from
        // setDataSource is ignored.
        horn_long = new MediaPlayer();
        horn_long.setAudioStreamType(AudioManager.STREAM_MUSIC); 
        try {
			horn_long.setDataSource(url_sound1);
	        horn_long.prepareAsync();
		} catch (IOException e) {}
        horn_short = new MediaPlayer();
        horn_short.setAudioStreamType(AudioManager.STREAM_MUSIC); 
        try {
        	horn_short.setDataSource(url_sound2);
        	horn_short.prepareAsync();
		} catch (IOException e) {}
        horn_start = new MediaPlayer();
        horn_start.setAudioStreamType(AudioManager.STREAM_MUSIC); 
        try {
        	horn_start.setDataSource(url_sound3);
        	horn_start.prepareAsync();
		} catch (IOException e) {}

        startstop.setText("START");
        
        Refresh();
        
        // Sends the maker, model and build id to the server; any reply arrives later through
        // Network's flags, and a thrown exception is ignored.
        try {
	        network = new Network();
	        network.readMessageFromServer(Build.MANUFACTURER+" "+Build.MODEL+" ("+Build.ID+")");
	    } catch(Exception e){}
    }

    @Override
    protected void onDestroy() {
        // Interrupting makes the thread's sleep throw, which ends its loop; steps already queued
        // are held off by the isDestroyed check in Refresh.
        refreshThread.interrupt();
        horn_long.release();
        horn_short.release();
        horn_start.release();
        wl.release();
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }
    
    private void HomePage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_home));
        startActivity(browserIntent);  
    }
    
    private void StartStop() {
    	// The button text is the session state: START means idle and STOP means running.
    	if (startstop.getText().equals("START")) {
    		// Start
    		final int countdown = 15000;
            // A fixed 15000 ms lead-in comes before the first practice; stationcount is read again
            // here, so the current station choice counts.
            shortplayed = false;
            ispractice = true;
            start = true;
            stationcount = stations.getSelectedItemPosition()+1;
    		globalTimer.SetCountdown(countdown);
    		globalTimer.Start();
    		startstop.setText("STOP");
        	horn_start.start();
        	try {
    			// Saves the current brightness, then forces manual mode at level 1 for the
    			// session; if these settings calls throw, the session still starts.
    			brightness = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
                Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, 1);
        	} catch (Exception e) {};
    	} else {
    		// Stop
    		globalTimer.Reset();
    		// After Reset the timer is not running, so the refresh step plays no horn; brightness
    		// returns to automatic mode with the saved value.
    		startstop.setText("START");
    		try {
    			Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    			Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
    		} catch (Exception e) {};
    	}
    }
    
    public void Refresh() {
        
         // The background thread only sleeps and posts; timer checks, horns and view updates all
         // happen in the posted runnable on the UI thread.
         refreshThread = new Thread(new Runnable() {
	    	   public void run() {
	    	       while(true) {
	    	    	   try {
	    	    		   Thread.sleep(SLEEPTIME);
	    	    	   } catch (InterruptedException ex) {
	    	    		   Logger.getLogger(MainActivity.class.getName()).log(Level.SEVERE, null, ex);
	    	    		   return;
	    	    	   }
	    	    	   runOnUiThread(new Runnable() {
	    	    		   public void run() {
	    	    			   // Steps queued before onDestroy can still run afterwards; returning
	    	    			   // here keeps them away from the released players.
	    	    			   if (isDestroyed()) return;
	    	    			   
	    		    			// Phase end: stop the timer, sound the long horn and start the
	    		    			// next countdown. The order is lead-in, practice, pause, practice
	    		    			// and so on, with lengths read from the spinners at each switch,
	    		    			// so a mid-session change applies from the next phase; position 6
	    		    			// gives 6 * 5000 = 30000 ms.
	    		    			if (globalTimer.GetTime()<SOUNDTIME && globalTimer.isRunning()) {
	    		    				globalTimer.Stop();
			    	    	        horn_long.start();
			    	    	        shortplayed = false;
		    	    		        if (start) {
		    	    		        	start = false;
		    	    		        	final int countdown = practice.getSelectedItemPosition() * 5000;
		    	    		            ispractice = true;
		    	    		    		globalTimer.SetCountdown(countdown);
		    	    		    		globalTimer.Start();
		    	    		        } else {
		    	    		    		// A finished practice starts a pause, and a finished pause
		    	    		    		// starts the next practice and counts off one station.
		    	    		    		if (ispractice) {
		    	    		    			final int countdown = pause.getSelectedItemPosition() * 5000;
		    	    		    			ispractice = false;
		    	    		    			globalTimer.SetCountdown(countdown);
		    	    		    			globalTimer.Start();
		    	    		    		} else {
		    	    		                final int countdown = practice.getSelectedItemPosition() * 5000;
		    	    		                ispractice = true;
		    	    		    			globalTimer.SetCountdown(countdown);
		    	    		    			globalTimer.Start();
		    	    		    			stationcount--;
		    	    		    		}
		    	    		    		// Ends the session when a practice finishes at the last
		    	    		    		// station, cutting off the pause that just began. With 2
		    	    		    		// stations the order is lead-in, practice (2 left), pause,
		    	    		    		// practice (1 left), stop; with 1 station only one
		    	    		    		// practice runs.
		    	    		    		if (stationcount == 1 && !ispractice) {
		    	    		    			globalTimer.Reset();
		    	    		    			startstop.setText("START");
					    		            try {
					    	    		       	Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
					    	    		       	Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, brightness);
					    	    		    } catch (Exception e) {};
					    	    		}
		    	    		        }
	    		    			}
	    		    			
	    		    			// Warning horn once per phase when under 5200 ms remain; a 0 s
	    		    			// phase is already below both limits, so it sounds at once and
	    		    			// ends on the next step.
	    		    			if (globalTimer.GetTime()<SOUNDTIME+5000 && !shortplayed && globalTimer.isRunning()) {
	    		    				   shortplayed = true;
	    		    				   horn_short.start();
	    		    			}

	    		    			timedisplay.setText(globalTimer.GetFormattedTime());
	    		    			
	    		    			// The lead-in shows dark grey and the lead-in text; practice shows
	    		    			// red, a pause green, plus the stations left.
	    		    			if (start) {
	    		    				timedisplay.setTextColor(Color.DKGRAY);
	    		    				stationsdisplay.setText("gleich gehts los");
	    		    			} else {
	    		    				if (ispractice) {
	    		    					timedisplay.setTextColor(Color.RED);
	    		    				} else {
	    		    					timedisplay.setTextColor(Color.GREEN);
	    		    				}
	    		    				stationsdisplay.setText("noch "+stationcount+" Stationen");
	    		    			}
	    		    			
	    		    			// getMessage clears the flag, so each server message is toasted
	    		    			// once.
	    		    			if (network.isShowMessage()) {
	    							Toast.makeText(getApplicationContext(), network.getMessage(), Toast.LENGTH_LONG).show();
	    						}

	    	    		   }
	    	    	   });
	    	       }
	    	   }
         });
         refreshThread.start(); 
    }

    /**
     * Attached to all three spinners; while idle it copies the station choice into stationcount so
     * the display is current before START, and during a session it changes nothing.
     */
    private class OnTimeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (startstop.getText().equals("START")) {
                stationcount = stations.getSelectedItemPosition()+1;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * Loads the logo off the UI thread; on an IOException or undecodable data the result is null,
     * and onPostExecute then sets a null bitmap, leaving the view empty.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        private final ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
