/*
 * Stand-in for the JNI binding of libRalroZaRtspPlayer.so under Robolectric: serves
 * cPlayerJniWrapper's native methods with RtspPlayerNative (stubs/java). Test-scope source; needs
 * robolectric.properties "instrumentedPackages=com.ralroza" (no-op loadLibrary) and
 * "shadows=com.ralroza.jniwrapper.ShadowPlayerJniWrapper". Natives not listed here are never called
 * by the Java side and keep Robolectric's default no-op.
 */
package com.ralroza.jniwrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Forwards each native call to RtspPlayerNative.of(realWrapper), the wrapper instance Robolectric
 * injects.
 */
@Implements(value = cPlayerJniWrapper.class, isInAndroidSdk = false)
public class ShadowPlayerJniWrapper
{
	@RealObject
	private cPlayerJniWrapper realWrapper;

	private RtspPlayerNative player()
	{
		return RtspPlayerNative.of(realWrapper);
	}

	@Implementation
	protected void nativeRegistDisplayBuffer(byte[] buffer)
	{
		player().registDisplayBuffer(buffer);
	}

	@Implementation
	protected void nativeInit(String sessionId, String platformIp, String platformPort)
	{
		player().init(sessionId, platformIp, platformPort);
	}

	@Implementation
	protected void nativeSetCheckToken(String checkToken)
	{
		player().setCheckToken(checkToken);
	}

	@Implementation
	protected void nativeSetCachDataFlag(int cacheflag)
	{
		player().setCachDataFlag(cacheflag);
	}

	@Implementation
	protected void nativeSetPlayerType(int playerType)
	{
		player().setPlayerType(playerType);
	}

	@Implementation
	protected void nativeStartVideo(String cameraId, int rtpOverTcp)
	{
		player().startVideo(cameraId, rtpOverTcp);
	}

	@Implementation
	protected void nativePlay(String url)
	{
		player().play(url);
	}

	/**
	 * TCP and plain play both reach the same play call, so the transport choice is dropped.
	 */
	@Implementation
	protected void nativePlayByTcp(String url)
	{
		player().play(url);
	}

	/**
	 * rtpOverTcp and cacheflag are ignored, and the three record-play natives below likewise keep
	 * only the file path.
	 */
	@Implementation
	protected void nativePlayBack(String url, int rtpOverTcp, int cacheflag)
	{
		player().playBack(url);
	}

	@Implementation
	protected void nativestartRecordPlayPlatform(String cameraId, String filePath, int rtpOverTcp)
	{
		player().playBack(filePath);
	}

	@Implementation
	protected void nativestartRecordPlayFront(String cameraId, String filePath, int rtpOverTcp)
	{
		player().playBack(filePath);
	}

	@Implementation
	protected void nativestartRecordPlayLocal(String filePath)
	{
		player().playBack(filePath);
	}

	@Implementation
	protected void nativeStop()
	{
		player().stop();
	}

	@Implementation
	protected void nativeStopVideo()
	{
		player().stop();
	}

	@Implementation
	protected void nativeCheckHeart()
	{
		player().checkHeart();
	}

	@Implementation
	protected void nativeCaptureImage(String path)
	{
		player().captureImage(path);
	}

	@Implementation
	protected void nativeStartRecord(String path)
	{
		player().startRecord(path);
	}

	@Implementation
	protected void nativeStopRecord()
	{
		player().stopRecord();
	}

	@Implementation
	protected void nativepauseRecordPlay()
	{
		player().pause();
	}

	@Implementation
	protected void nativeresumeRecordPlay()
	{
		player().resume();
	}

	@Implementation
	protected void nativesetRecordPlayPosition(int seek)
	{
		player().setPosition(seek);
	}
}
