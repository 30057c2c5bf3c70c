/*
 * Measures elapsed or remaining time from wall-clock milliseconds. With a countdown of 0, GetTime
 * counts up from Start; otherwise it returns countdown minus elapsed, which goes below zero until
 * someone stops it. The countdown is read on every GetTime call, so changing it mid-run shifts the
 * remaining time. While stopped, GetTime returns the last stored value, and the minute, second and
 * hundredth getters all derive from it.
 */
package de.mellevel.training;

import android.app.Application;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Timer extends Application {
	
	private Calendar c = Calendar.getInstance();
	private Long startTime = 0L;
	private Long currentTime = 0L;
	private Boolean running = false;
	private Long countdown = 0L;

	public Timer() {

	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	}

	public void Start() {
		c = Calendar.getInstance();
		running = true;
		startTime = c.getTimeInMillis();
	}
		
	public void Stop() {
        c = Calendar.getInstance();
        running = false;
        // In countdown mode stopping stores 0 instead of the remaining time, so the display reads
        // 00:00,00.
        if (countdown == 0L) currentTime = c.getTimeInMillis() - startTime;
        else currentTime = 0L;
	}
    
	public void Reset() {
		running = false;
		currentTime = 0L;
	}
    
	public long GetTime() {
		c = Calendar.getInstance();
		long time = c.getTimeInMillis();
		if (countdown == 0L) {
			if (running) currentTime = time-startTime;
		} else {
			if (running) currentTime = countdown-(time-startTime);
		}
		return currentTime;
	}
    
    public String GetFormattedTime() {
    	long time = GetTime();
    	long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) -  TimeUnit.MINUTES.toSeconds(minutes);
        // The last field is hundredths of a second: 83456 ms gives 1 min, 23 s and (83456 - 60000
        // - 23000) / 10 = 45, so "01:23,45".
        long milliseconds = (time - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds))/10;
    	return String.format("%02d:%02d,%02d", minutes,seconds,milliseconds);
    }
    
    public int GetMinutes() {
    	long time = GetTime();
    	long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
    	return (int)minutes;
    }
    
    public int GetSeconds() {
    	long time = GetTime();
    	long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) -  TimeUnit.MINUTES.toSeconds(minutes);
    	return (int)seconds;
    }
    
    public int GetMilliSeconds() {
    	long time = GetTime();
    	long minutes = TimeUnit.MILLISECONDS.toMinutes(time);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) -  TimeUnit.MINUTES.toSeconds(minutes);
        long milliseconds = (time - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.SECONDS.toMillis(seconds))/10;
    	return (int)milliseconds;
    }
    
    public void SetCountdown(long countdown) {
    	this.countdown = countdown;
    }
    
    public long GetCountdown() {
    	return countdown;
    }
    
    public boolean isRunning() {
    	return running;
    }
}
