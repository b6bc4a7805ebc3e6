/*
 * Stand-in for the native side of cPlayerJniWrapper (libRalroZaRtspPlayer.so with libgnustl_shared,
 * which cannot be had): the same calls, in Java. A live camera or rtsp:// URL gives a generated
 * RGB_565 picture (colour bars moving per frame, tinted by the camera id or URL) at 10 frames/s
 * until stopped; recordings written by startRecord play back from their file. It calls the
 * wrapper's private callbacks by reflection, on the thread that the real library would use.
 * cPlayerJniWrapper's native methods reach it through ShadowPlayerJniWrapper (stubs/robolectric).
 */
package com.ralroza.jniwrapper;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;

public class RtspPlayerNative
{
	public static final int WIDTH = 352;
	public static final int HEIGHT = 288;
	public static final int FRAME_MS = 100;

	private static final Map<Object, RtspPlayerNative> PLAYERS = new WeakHashMap<Object, RtspPlayerNative>();

	/** The native state of one wrapper object. */
	public static synchronized RtspPlayerNative of(Object wrapper)
	{
		RtspPlayerNative player = PLAYERS.get(wrapper);
		if (player == null)
		{
			player = new RtspPlayerNative(wrapper);
			PLAYERS.put(wrapper, player);
		}
		return player;
	}

	private final Object wrapper;
	private String sessionId;
	private String platformIp;
	private String checkToken;
	private int cacheFlag;
	private int playerType;
	private volatile byte[] display;
	private int width = WIDTH;
	private int height = HEIGHT;
	private volatile boolean stopped;
	private volatile boolean paused;
	private volatile int seek = -1;
	private long lastHeart;
	private DataOutputStream record;

	private RtspPlayerNative(Object wrapper)
	{
		this.wrapper = wrapper;
	}

	public void init(String sessionId, String ip, String port)
	{
		this.sessionId = sessionId;
		this.platformIp = ip;
	}

	public void setCheckToken(String token)
	{
		checkToken = token;
	}

	public void setCachDataFlag(int flag)
	{
		cacheFlag = flag;
	}

	public void setPlayerType(int type)
	{
		playerType = type;
	}

	public void registDisplayBuffer(byte[] buffer)
	{
		display = buffer;
	}

	public synchronized void checkHeart()
	{
		lastHeart = System.currentTimeMillis();
	}

	public synchronized long getLastHeart()
	{
		return lastHeart;
	}

	/** Live picture of a platform camera: needs init (session, platform) and a check token. */
	public void startVideo(String cameraId, int rtpOverTcp)
	{
		if (isEmpty(sessionId) || isEmpty(platformIp))
			callback("onPlayFailed", "not logged in to the video platform");
		else if (isEmpty(checkToken))
			callback("onPlayFailed", "no check token");
		else if (isEmpty(cameraId))
			callback("onPlayFailed", "no camera id");
		else
			live(cameraId);
	}

	public void play(String url)
	{
		if (url == null || !url.startsWith("rtsp://"))
			callback("onPlayFailed", "not an rtsp url: " + url);
		else
			live(url);
	}

	/** Playback of a recording: a file written by startRecord. */
	public void playBack(String file)
	{
		if (file != null && file.startsWith("file://"))
			file = file.substring(7);
		if (file == null || !new File(file).isFile())
		{
			callback("onPlayFailed", "no recording: " + file);
			return;
		}
		DataInputStream in = null;
		try
		{
			in = new DataInputStream(new FileInputStream(file));
			int w = in.readInt();
			int h = in.readInt();
			width = w;
			height = h;
			int frameSize = w * h * 2;
			int frames = (int) ((new File(file).length() - 8) / frameSize);
			callback("onWillDisplay", w, h);
			callback("onPlayBackDuration", frames * FRAME_MS / 1000);
			callback("onPlayStart");
			byte[] frame = new byte[frameSize];
			for (int i = 0; i < frames && !stopped; i++)
			{
				if (seek >= 0)
				{
					// seek is a percentage of the recording.
					in.close();
					in = new DataInputStream(new FileInputStream(file));
					i = Math.min(frames - 1, frames * seek / 100);
					in.skip(8 + (long) i * frameSize);
					seek = -1;
				}
				in.readFully(frame);
				showFrame(frame);
				callback("onDisplayProcess", frames == 0 ? 100 : (i + 1) * 100 / frames);
				pace();
			}
			callback("onPlayFinish");
		}
		catch (IOException e)
		{
			callback("onPlayFailed", "bad recording: " + e.getMessage());
		}
		finally
		{
			close(in);
		}
	}

	public void stop()
	{
		stopped = true;
		paused = false;
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}

	public void setPosition(int percent)
	{
		seek = Math.max(0, Math.min(100, percent));
	}

	/** Writes the picture on screen as a JPEG. */
	public void captureImage(String path)
	{
		byte[] frame = display;
		int result = -1;
		if (frame != null)
		{
			FileOutputStream out = null;
			try
			{
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame.clone()));
				out = new FileOutputStream(path);
				result = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
			}
			catch (IOException e)
			{
				result = -1;
			}
			finally
			{
				close(out);
			}
		}
		callback("onSnapResult", result);
	}

	/** Appends every shown frame to path (width, height, then raw RGB_565 frames). */
	public synchronized void startRecord(String path)
	{
		int result = -1;
		if (record == null && display != null)
		{
			try
			{
				record = new DataOutputStream(new FileOutputStream(path));
				record.writeInt(width);
				record.writeInt(height);
				result = 0;
			}
			catch (IOException e)
			{
				record = null;
			}
		}
		callback("onStartRecord", result);
	}

	public synchronized void stopRecord()
	{
		int result = -1;
		if (record != null)
		{
			try
			{
				record.close();
				result = 0;
			}
			catch (IOException e)
			{
				result = -1;
			}
			record = null;
		}
		callback("onStopRecord", result);
	}

	/** Blocks the play thread, sending frames until stop. */
	private void live(String source)
	{
		width = WIDTH;
		height = HEIGHT;
		callback("onWillDisplay", WIDTH, HEIGHT);
		if (display == null)
		{
			callback("onPlayFailed", "no display buffer");
			return;
		}
		callback("onPlayStart");
		int tint = source.hashCode();
		byte[] frame = new byte[WIDTH * HEIGHT * 2];
		for (int n = 0; !stopped; n++)
		{
			drawBars(frame, n, tint);
			showFrame(frame);
			pace();
		}
		stopRecordQuietly();
		callback("onPlayFinish");
	}

	private void showFrame(byte[] frame)
	{
		byte[] target = display;
		if (target != null && target.length == frame.length)
		{
			System.arraycopy(frame, 0, target, 0, frame.length);
			callback("onUpdateDisplay");
		}
		synchronized (this)
		{
			if (record != null)
			{
				try
				{
					record.write(frame);
				}
				catch (IOException e)
				{
					stopRecordQuietly();
				}
			}
		}
	}

	/** Eight vertical colour bars moving one column per frame; RGB_565, little-endian. */
	static void drawBars(byte[] frame, int n, int tint)
	{
		int[] bars = { 0xFFFF, 0xFFE0, 0x07FF, 0x07E0, 0xF81F, 0xF800, 0x001F, 0x0000 };
		int mix = tint & 0x18E3;
		for (int x = 0; x < WIDTH; x++)
		{
			int c = bars[((x + n) % WIDTH) * bars.length / WIDTH] ^ mix;
			for (int y = 0; y < HEIGHT; y++)
			{
				int i = (y * WIDTH + x) * 2;
				frame[i] = (byte) c;
				frame[i + 1] = (byte) (c >> 8);
			}
		}
	}

	private void pace()
	{
		try
		{
			do
			{
				Thread.sleep(FRAME_MS);
			}
			while (paused && !stopped);
		}
		catch (InterruptedException e)
		{
			stopped = true;
		}
	}

	private synchronized void stopRecordQuietly()
	{
		close(record);
		record = null;
	}

	private void callback(String name, Object... args)
	{
		for (Method m : wrapper.getClass().getDeclaredMethods())
		{
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
			{
				try
				{
					m.setAccessible(true);
					m.invoke(wrapper, args);
				}
				catch (Exception e)
				{
					throw new RuntimeException(name, e);
				}
				return;
			}
		}
		throw new IllegalStateException("no callback " + name);
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	private static void close(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				// nothing left to do with a stream that fails to close
			}
		}
	}
}
