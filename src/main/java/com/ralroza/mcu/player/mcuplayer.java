/*
 * Acts as the facade the app uses to drive playback. Static init stores the platform session and
 * address. Each start method builds a fresh cPlayerJniWrapper, copies the listener and token into
 * it, and starts it. Later calls such as stop, pause, seek and record go to the most recently
 * created wrapper, so a start method must come first. setMcuative must precede a start call,
 * because the listener is copied at that moment.
 */
package com.ralroza.mcu.player;

import android.util.Log;

import com.ralroza.jniwrapper.cPlayerJniWrapper;

public class mcuplayer
{
	private final String TAG = "mcuplayer";
	
	/**
	 * Held statically so every instance started after init() hands the same session and address to
	 * its wrapper.
	 */
	private static String m_sessionId;
    private static String m_platformIp;
    private static String m_platformPort;
    /**
     * The m_playType codes that cPlayerJniWrapper.run branches on.
     */
    public static int PLAY_PLAYBACK_TYPE_lOCAL = 0;
    public static int PLAY_PLAYBACK_TYPE_PLATFORM = 1;
    public static int PLAY_PLAYBACK_TYPE_FRONT = 2;
    public static int PLAY_TYPE_PREVIEW_BYID = 3;
    public static int PLAY_PLAYBACK_TYPE_BYURL = 6;
    public static int PLAY_TYPE_PREVIEW_BYURL = 5;
    
	/**
	 * Replaced by each start method, so control calls reach only the newest player.
	 */
	private cPlayerJniWrapper m_playerJniWrapper;
	public MCUActive m_mcuative = null;
	/**
	 * Only stores the values; nothing native runs until startVideo or startRecordPlay passes them
	 * to the wrapper's init.
	 */
	public static int init(String sessionId, String platformIp, String platformPort)
	{
		Log.i("mcuplayer", "init() sessionId:" + sessionId+" platformIp = "+platformIp+"  platformPort = "+platformPort);
		m_sessionId = sessionId;
		m_platformIp = platformIp;
		m_platformPort = platformPort;
		return 0;
	}
     
    public static int destroy()
    {
    	Log.i("mcuplayer", "destroy()");
    	return 0;
    }
    
    /**
     * Sets the wrapper's mute flag: true makes onAudioData drop incoming audio, and false resumes
     * writing it.
     */
    public void closeAudio(boolean mute)
	{
    	m_playerJniWrapper.m_mute = mute;
	}
    
    public void setMcuative(MCUActive mcuative)
    {
    	Log.i("mcuplayer", "setMcuative()");
    	m_mcuative = mcuative;
    }
     
	public int startVideo(String cameraId, String checkToken)
	{
		Log.i("mcuplayer", "startVideo() cameraId = " + cameraId);
		m_playerJniWrapper = new cPlayerJniWrapper();
		m_playerJniWrapper.init(m_sessionId, m_platformIp, m_platformPort);
		m_playerJniWrapper.m_mcuactive = m_mcuative;
		m_playerJniWrapper.m_checkToken = checkToken;
		m_playerJniWrapper.startVideo(cameraId);
		return 0;
	}
	
	public int stop()
	{
		Log.i("mcuplayer", "stopVideo()");
		m_playerJniWrapper.stop();
		return 0;
	}
	
	public int captureImage(String path)
	{
		Log.i("mcuplayer", "captureImage() path = " + path);
		m_playerJniWrapper.captureImage(path);
		return 0;
	}
	
	public int startRecord(String path)
	{
		Log.i("mcuplayer", "startRecord() path = " + path);
		m_playerJniWrapper.startRecord(path);
		return 0;
	}
	
	public int stopRecord()
	{
		Log.i("mcuplayer", "stopRecord()");
		m_playerJniWrapper.stopRecord();
		return 0;
	}

	public int startRecordPlay(int playType, String cameraId, String fileName, String checkToken)
	{
		Log.i("mcuplayer", "startRecordPlay() playType = "+playType+"   fileName = " + fileName);
		m_playerJniWrapper = new cPlayerJniWrapper();
		m_playerJniWrapper.init(m_sessionId, m_platformIp, m_platformPort);
		m_playerJniWrapper.m_mcuactive = m_mcuative;
		m_playerJniWrapper.m_checkToken = checkToken;
		m_playerJniWrapper.startRecordPlay(playType, cameraId, fileName);
		return 0;
	}
	
	public int pauseRecordPlay()
	{
		Log.i("mcuplayer", "pauseRecordPlay()");
		m_playerJniWrapper.pauseRecordPlay();
		return 0;
	}
	
	public int resumeRecordPlay()
	{
		Log.i("mcuplayer", "resumeRecordPlay()");
		m_playerJniWrapper.resumeRecordPlay();
		return 0;
	}

    public int getRecordPlayPosition()
    {
    	int percent = m_playerJniWrapper.getRecordPlayPosition();
    	Log.i("mcuplayer", "getRecordPlayPosition() percent = " + percent);
    	return percent;
    }
	
    public int setRecordPlayPosition(int seek)
    {
    	Log.i("mcuplayer", "setRecordPlayPosition() seek = " + seek);
    	m_playerJniWrapper.setRecordPlayPosition(seek);
    	return 0;
    }
 
    /**
     * Unlike the id-based starts, this does not call the wrapper's init or set a token, so only
     * the URL reaches native code.
     */
    public int playByUrl(String url)
    {
    	Log.i("mcuplayer", "playByUrl()  url = " + url);
    	m_playerJniWrapper = new cPlayerJniWrapper();
    	m_playerJniWrapper.m_mcuactive = m_mcuative;
    	m_playerJniWrapper.play(url);
    	return 0;
    }
    
    public int playBackByUrl(String url)
    {
    	Log.i("mcuplayer", "playBackByUrl() url = " + url);
    	m_playerJniWrapper = new cPlayerJniWrapper();
    	m_playerJniWrapper.m_mcuactive = m_mcuative;
    	// Playback by URL always uses transport 0 from here.
    	m_playerJniWrapper.playBackByUrl(url, 0);
    	return 0;
    }
}
