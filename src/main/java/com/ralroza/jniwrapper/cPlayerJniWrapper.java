/*
 * Bridges Java callers to a native RTSP player library. Each public start method records a play
 * mode, target and transport flag in fields, then starts a thread on this object whose run() calls
 * the matching native start routine. The private on* methods receive events from the native
 * player. They size a shared pixel buffer and Bitmap for video, and a shared PCM buffer and
 * AudioTrack for audio, then forward most events to the MCUActive listener. The fields must be set
 * before the thread starts, and m_mcuactive must be set before any forwarding callback fires. A
 * heartbeat thread runs while mPlaying is true.
 */
package com.ralroza.jniwrapper;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.ralroza.mcu.player.MCUActive;
import com.ralroza.mcu.player.mcuplayer;

import java.nio.ByteBuffer;

public class cPlayerJniWrapper implements Runnable
{
	private final String TAG = "cPlayerJniWrapper";
	/**
	 * Keeps the heartbeat loop started in onPlayStart running; onPlayFinish and onPlayFailed clear
	 * it, and the loop ends after its current 3-second sleep.
	 */
	protected boolean mPlaying;
	/**
	 * Frame array handed to native code by onWillDisplay, two bytes per pixel to match RGB_565.
	 */
	private byte[] mPixel = null;
	/**
	 * Wraps mPixel so copyPixelsFromBuffer reads the bytes native code wrote, with no extra copy.
	 */
	private ByteBuffer buffer = null;
	private Bitmap VideoBit = null;
	/**
	 * Set only after the pixel buffer and Bitmap exist, so onUpdateDisplay ignores frame updates
	 * that arrive before onWillDisplay.
	 */
	private boolean bReady = false;
	/**
	 * 0 selects the default transport and 1 selects TCP for URL preview; the other modes pass it
	 * to native code unchanged.
	 */
	private int m_rtpOverTcp = 0;
	private String m_sessionId;
	public String rtspURL;
	/**
	 * Listener that the display, progress, play-state, snapshot and record callbacks forward to,
	 * without a null check.
	 */
	public MCUActive m_mcuactive = null;
	// 3: preview by camera id
	private int m_playType = mcuplayer.PLAY_TYPE_PREVIEW_BYID;
	private String m_filePath;
	private String m_cameraId;
	public boolean m_mute = false;
	/**
	 * Last position reported by onDisplayProcess; getRecordPlayPosition returns it without asking
	 * native code.
	 */
	private int m_position;
	
	/**
	 * Handed to native code by startVideo and startRecordPlay before the play thread starts.
	 */
	public String m_checkToken;
	
	/**
	 * PCM array shared with native code; onAudioData plays its first len bytes.
	 */
	public byte[] audio = null;
	public ByteBuffer audioByteBuffer = null;
	
	/**
	 * Format values as last reported by onAudioMetaData; only the sample rate is used to build the
	 * track.
	 */
	public int sampleRateInHz;
	public int encoding;
	public int streamType;
	
	public AudioTrack m_audioPlayer;
	
	/**
	 * Dispatches on m_playType. Only camera-id preview sets the cache-data flag to 1. For example,
	 * type 4 matches no branch, reaches the final else, sets the flag to 0 and starts nothing.
	 */
	public void run()
	{
		Log.i("cPlayerJniWrapper", "begin play playTyp = "+m_playType+"  cameraId = "+m_cameraId+" filepath = " + m_filePath);
		// 5: preview by URL
		if(m_playType == mcuplayer.PLAY_TYPE_PREVIEW_BYURL)
		{
			 nativeSetCachDataFlag(0);

			 nativeSetPlayerType(0);
			 // play() leaves any earlier m_rtpOverTcp value in place; only playByrtpOverTcp sets
			 // it to 1.
			 if(m_rtpOverTcp == 0)
				nativePlay(rtspURL);
			 else
				nativePlayByTcp(rtspURL);
			 
			 Log.i("cPlayerJniWrapper", " end play playTyp = "+m_playType+"  cameraId = "+m_cameraId+" filepath = " + m_filePath);
		}
		// 6: playback by URL
		else if(m_playType == mcuplayer.PLAY_PLAYBACK_TYPE_BYURL)
		{
			nativeSetCachDataFlag(0);

			nativeSetPlayerType(0);
			// The third argument is the cache flag, fixed at 0 here.
			nativePlayBack(rtspURL, m_rtpOverTcp, 0);
			Log.i("cPlayerJniWrapper", " end play playTyp = "+m_playType+"  cameraId = "+m_cameraId+" filepath = " + m_filePath);
		}
		// 3: preview by camera id
		else if(m_playType == mcuplayer.PLAY_TYPE_PREVIEW_BYID)
		{
			nativeSetCachDataFlag(1);
			nativeStartVideo(m_cameraId, m_rtpOverTcp);
			Log.i("cPlayerJniWrapper", " end play playTyp = "+m_playType+"  cameraId = "+m_cameraId+" filepath = " + m_filePath);
		}
		else
		{
			nativeSetCachDataFlag(0);
			// 1: playback from platform
			if(m_playType == mcuplayer.PLAY_PLAYBACK_TYPE_PLATFORM)
			{
				nativestartRecordPlayPlatform(m_cameraId, m_filePath, m_rtpOverTcp);
				Log.i("cPlayerJniWrapper", " end play playTyp = "+m_playType+"  cameraId = "+m_cameraId+" filepath = " + m_filePath);
			}
			// 2: playback from front end
			else if(m_playType == mcuplayer.PLAY_PLAYBACK_TYPE_FRONT)
			{
				nativestartRecordPlayFront(m_cameraId, m_filePath, m_rtpOverTcp);
				Log.i("cPlayerJniWrapper", " end play playTyp = "+m_playType+"  cameraId = "+m_cameraId+" filepath = " + m_filePath);
			}
			// 0: local playback
			else if(m_playType == mcuplayer.PLAY_PLAYBACK_TYPE_lOCAL)
			{
				// Local playback uses only the file path; camera id and transport are not passed.
				nativestartRecordPlayLocal(m_filePath);
				Log.i("cPlayerJniWrapper", " end play playTyp = "+m_playType+"  cameraId = "+m_cameraId+" filepath = " + m_filePath);
			}
		}
	}
     
	/**
	 * Loads the shared C++ runtime and then the player library once, at class initialisation, so
	 * the native methods resolve before any instance calls them.
	 */
	static 
	{
		Log.i("cPlayerJniWrapper", "load jni library");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("RalroZaRtspPlayer");
	}
	
	/**
	 * Returns at once; start, progress and failure arrive later through the listener callbacks.
	 */
	public void play(String url)
	{
		Log.d(TAG, "...enter play...");
		m_playType = mcuplayer.PLAY_TYPE_PREVIEW_BYURL;
		rtspURL = url;
		new Thread(this).start();
		Log.d(TAG, "...exit play...");
	}
	
	public void playByrtpOverTcp(String url)
	{
		Log.d(TAG, "...enter play...");
		m_playType = mcuplayer.PLAY_TYPE_PREVIEW_BYURL;
		rtspURL = url;
		m_rtpOverTcp = 1;
		new Thread(this).start();
		Log.d(TAG, "...exit play...");
	}
	     
	public void playBackByUrl(String url, int rtpOverTcp)
	{
		Log.d(TAG, "...enter playBackByUrl...");
		m_playType = mcuplayer.PLAY_PLAYBACK_TYPE_BYURL;
		rtspURL = url;
		m_rtpOverTcp = rtpOverTcp;
		new Thread(this).start();
		Log.d(TAG, "...exit playBackByUrl.........");
	}

	/**
	 * Stops native playback and releases the AudioTrack if one was created by onAudioMetaData.
	 */
	public void stop() 
	{
		Log.d(TAG, "...enter stop...");
		nativeStop();
		if (m_audioPlayer != null)
			m_audioPlayer.release();
		Log.d(TAG, "...exit stop...");
	} 

	/**
	 * Receives the source frame size before frames arrive. It allocates two bytes per pixel and
	 * registers the array with native code, then sets bReady. A 352x288 source gives 202752 bytes.
	 */
	private void onWillDisplay(int srcw, int srch) 
	{
		Log.i(TAG, "onWillDisplay width:" + srcw + " height:" + srch);
		mPixel = new byte[srcw * srch * 2];
		for (int i = 0; i < mPixel.length; i++) 
			mPixel[i] = 0X00;
		buffer = ByteBuffer.wrap(mPixel);  
		VideoBit = Bitmap.createBitmap(srcw, srch, Bitmap.Config.RGB_565);
		nativeRegistDisplayBuffer(mPixel); 
		bReady = true;
	}

	/**
	 * copyPixelsFromBuffer advances the buffer position, so clear() resets it to 0 and the next
	 * frame is read from the start again.
	 */
	private void onUpdateDisplay() 
	{
		if (bReady) 
		{
			VideoBit.copyPixelsFromBuffer(buffer);  
			buffer.clear();
			m_mcuactive.onUpdateDisplay(VideoBit);
		}
	}

	/**
	 * Sets mPlaying and starts a heartbeat thread that calls nativeCheckHeart every 3 seconds
	 * until mPlaying is cleared, then notifies the listener.
	 */
	private void onPlayStart() 
	{   
		Log.i(TAG, "========enter onPlayStart======== " + m_mcuactive);
		mPlaying = true;
		new Thread(new Runnable(){  
			public void run() 
			{   
				while(mPlaying)
				{
				    nativeCheckHeart();   
				    try 
					{ 
				    	Thread.sleep(3000);
					} 
					catch (InterruptedException e) 
					{
						Log.i(TAG, e.getMessage());
					}
				}
			}
		}).start();
		
		m_mcuactive.onPlayStart();
    	Log.i(TAG, "========exit onPlayStart========");
	}

	private void onPlayFinish() 
	{
		Log.i(TAG, "========enter onPlayFinish========");
		mPlaying = false;
		if (m_audioPlayer != null)
			m_audioPlayer.release();
		m_mcuactive.onPlayFinish();
	}

	private void onPlayFailed(String msg) 
	{
		Log.i(TAG, "========exit onPlayFailed========");
		Log.d(TAG, msg);
		mPlaying = false;
		if (m_audioPlayer != null)
			m_audioPlayer.release();
		m_mcuactive.onPlayFailed(msg);
		Log.i(TAG, "========exit onPlayFailed========");
	}

	/**
	 * Stores the position for getRecordPlayPosition before forwarding it.
	 */
	private void onDisplayProcess(int position) 
	{
		m_position = position;
		m_mcuactive.onDisplayProcess(position);
		Log.i(TAG, "onDisplayProcess len = " + position);
	}

	private void onPlayBackDuration(int duration) 
	{
		m_mcuactive.onPlayBackDuration(duration);
		Log.i(TAG, "onPlayBackDuration duration = " + duration);
	}
	
	/**
	 * Expects m_audioPlayer to exist already, so onAudioMetaData must come first. While muted, the
	 * bytes are dropped rather than queued.
	 */
	private void onAudioData(int len)
	{
		if(m_mute == false)
			m_audioPlayer.write(audio, 0, len);
	}
	
	/**
	 * Creates the shared 6144-byte audio array and registers it before building the track.
	 * sampleSize and sampleType are only stored in the public fields.
	 */
	private void onAudioMetaData(int sampleRate, int sampleSize, int sampleType)
	{
		sampleRateInHz = sampleRate;
		encoding = sampleSize;
		streamType = sampleType;
		audio = new byte[6144];
		for (int i = 0; i < audio.length; i++) 
			audio[i] = 0X00;
		nativeRegistAudioBuffer(audio);
		
	   // A stream that reports its format again replaces the track; the old one is released.
	   if (m_audioPlayer != null)
		   m_audioPlayer.release();
	   //计算最小缓冲区
		int bufsize = AudioTrack.getMinBufferSize(sampleRate, 
	    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    //创建AudioTrack
	   m_audioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, bufsize * 2, AudioTrack.MODE_STREAM);
		
	   // The track above plays the reported sample rate as mono 16-bit PCM with twice the minimum
	   // buffer.
	   m_audioPlayer.setStereoVolume(AudioTrack.getMaxVolume(),AudioTrack.getMaxVolume());
	   m_audioPlayer.play();
	}

	private void onSnapResult(int result)
	{
		m_mcuactive.onSnapResult(result);
	}
	
	private void onStartRecord(int result)
	{
		m_mcuactive.onStartRecord(result);
	}
	
	private void onStopRecord(int result)
	{
		m_mcuactive.onStopRecord(result);
	}
	
    /**
     * Passes the platform session and address to native code and returns 0 whatever native code
     * does.
     */
    public int init(String sessionId, String platformIp, String platformPort)
    {
    	Log.i(TAG, "init() sessionId:" + sessionId);
    	nativeInit(sessionId, platformIp, platformPort);
    	return 0;
    }
    
    public int destroy()
    {
    	Log.i(TAG, "destroy()");
    	return 0;
    }
    
    /**
     * Sets the token on the native side before the thread starts, so it is in place when run()
     * calls nativeStartVideo.
     */
    public int startVideo(String cameraId)
    {
    	Log.i(TAG, "startVideo() cameraId = "+cameraId+"checkToken = "+m_checkToken);
    	m_playType = mcuplayer.PLAY_TYPE_PREVIEW_BYID;
    	m_cameraId = cameraId;
    	nativeSetCheckToken(m_checkToken);
    	new Thread(this).start();
    	return 0;
    }
    
    public int stopVideo()
    {
    	Log.i(TAG, "stopVideo()");
    	nativeStopVideo();
    	return 0;
    }
    
    public int captureImage(String path)
    {
    	Log.i(TAG, "captureImage() path = " + path);
    	nativeCaptureImage(path);
    	return 0;
    }
    
    public int startRecord(String path)
    {
    	Log.i(TAG, "startRecord() path = " + path);
    	nativeStartRecord(path);
    	return 0;
    }
    
    public int stopRecord()
    {
    	Log.i(TAG, "stopRecord()");
    	nativeStopRecord();
    	return 0;
    }

    /**
     * playType selects the branch in run(). Values 0, 1 and 2 start local, platform or front-end
     * playback. Values 3, 5 and 6 reuse the preview and URL branches with whatever URL and
     * transport the fields hold.
     */
    public int startRecordPlay(int playType, String cameraId, String fileName)
    {
    	Log.i(TAG, "startRecordPlay() playType = "+playType+"   fileName = " + fileName+" checktoken = "+m_checkToken);
    	m_playType = playType;
    	m_cameraId = cameraId;
    	m_filePath = fileName;
    	nativeSetCheckToken(m_checkToken);
    	new Thread(this).start();
    	return 0;
    }
    
    public int pauseRecordPlay()
    {
    	Log.i(TAG, "pauseRecordPlay()");
    	nativepauseRecordPlay();
    	return 0;
    }
    
    public int resumeRecordPlay()
    {
    	Log.i(TAG, "resumeRecordPlay()");
    	nativeresumeRecordPlay();
    	return 0;
    }

    /**
     * Returns the last position stored by onDisplayProcess, or 0 before any report.
     */
    public int getRecordPlayPosition()
    {
    	int percent = m_position;
    	Log.i(TAG, "getRecordPlayPosition() percent = " + percent);
    	
    	return percent;
    }
    
    public int setRecordPlayPosition(int seek)
    {
    	Log.i(TAG, "setRecordPlayPosition() seek = " + seek);
    	nativesetRecordPlayPosition(seek);
    	return 0;
    }
    
    native void nativeRegistDisplayBuffer(byte[] buffer);
    private native void nativeRegistAudioBuffer(byte[] buffer);
    private native void nativeDestroy();
    private native void nativeInit(String sessionId, String platformIp, String platformPort);
    private native void nativeStartVideo(String cameraId, int rtpOverTcp);
    private native void nativePlay(String url);       
    private native void nativePlayByTcp(String url);
    private native void nativePlayBack(String url, int rtpOverTcp, int cacheflag);   
    private native void nativeStop();
    private native void nativeStopVideo();
    private native void nativeSetCachDataFlag(int cacheflag);
    private native void nativeSetCheckToken(String checkToken);
    private native void nativeCheckHeart();
    private native void nativeStartRecord(String path);
    private native void nativeStopRecord();
    private native void nativeCaptureImage(String path);
      
    private native void nativePtzInit(String cameraId, int lockFlag, String alarm, String head);
    private native void nativePtzStartTurn(int direction);
    private native void nativePtzStopTurn();
    
    private native void nativestartRecordPlayFront(String cameraId, String filePath, int rtpOverTcp);
    private native void nativestartRecordPlayPlatform(String cameraId, String filePath, int rtpOverTcp);
    private native void nativestartRecordPlayLocal(String filePath);
    private native void nativepauseRecordPlay();
    private native void nativeresumeRecordPlay();
    private native void nativegetRecordPlayPosition();
    private native void nativesetRecordPlayPosition(int seek);
    private native void nativestopRecordPlay();
    private native void nativePlayBackSeek(int position);  
    private native void nativeSetPlayerType(int playerType); 
    
    
}
