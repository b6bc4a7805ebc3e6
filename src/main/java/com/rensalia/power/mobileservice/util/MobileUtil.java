/*
 * Static helpers shared across the app. They cover connectivity and telephony queries that each
 * fetch a system manager from the given Context, and mapping of network type and operator codes to
 * display labels. They also cover an RC4-style byte transformation, zero padding, date and
 * timestamp conversion, random numbers, file moves and writes, and array copies. The methods hold
 * no state and do not depend on one another, apart from a few overloads and isOnline, which
 * combines the two availability checks.
 */
package com.rensalia.power.mobileservice.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rensalia.power.mobileservice.log.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MobileUtil {
	private static final String TAG = "MobileUtil";
	/**
	 * Return codes of getNetworkClass; for 2G to 4G the number matches the generation.
	 */
	public static final int NETWORK_CLASS_2_G =2;
	public static final int NETWORK_CLASS_3_G =3;
	public static final int NETWORK_CLASS_4_G =4;
	public static final int NETWORK_CLASS_UNKNOWN = 0;
	public static final int NETWORK_CLASS_WIFI = 1;
	
	public static boolean isWifi(Context ct) {
		ConnectivityManager connMgr = (ConnectivityManager) ct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		// Requires the active network to be Wi-Fi and then also asks the Wi-Fi network whether it
		// is available; any other active network, or none, gives false.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			NetworkInfo mWiFiNetworkInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return mWiFiNetworkInfo.isAvailable();
		}

		return false;
	}
	
	public static String getWifiName(Context ct) {
		String wifiName = "";
		try {
			WifiManager wifiManager = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
			// 获取当前已连接的wifi信息
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				wifiName = "";
			} else {
				wifiName = wifiInfo.getSSID();
			}
		} catch (Exception e) {
			wifiName = "";
		}

		return wifiName;
	}
	
	public static int getNetworkClass(Context ct) {
		TelephonyManager mTelephonyManager = (TelephonyManager)ct.
				getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = mTelephonyManager.getNetworkType();
		// Groups radio types into generation classes. Example: HSPAP yields NETWORK_CLASS_3_G and
		// LTE yields NETWORK_CLASS_4_G; any type not listed, including unknown, yields
		// NETWORK_CLASS_UNKNOWN.
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:

			return NETWORK_CLASS_2_G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EVDO_B: 
		case TelephonyManager.NETWORK_TYPE_EHRPD: 
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return NETWORK_CLASS_3_G;
		case TelephonyManager.NETWORK_TYPE_LTE: 
			return NETWORK_CLASS_4_G;
		default:
			return NETWORK_CLASS_UNKNOWN;
		}
	}
	
	public static int getNetworkType(Context ct) {
		TelephonyManager mTelephonyManager = (TelephonyManager)ct.
				getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getNetworkType();
	}

	public static String getIMEI(Context ct) {
		TelephonyManager mTelephonyManager = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
		
		return mTelephonyManager.getDeviceId();
	}

	public static String getIMSI(Context ct) {
		TelephonyManager mTelephonyManager = (TelephonyManager) ct.
				getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyManager.getSubscriberId();
	}

	public static String getOperator(Context ct) {
		TelephonyManager mTelephonyManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = mTelephonyManager.getNetworkOperator();
		// Compares the operator numeric code case-insensitively against a fixed list per carrier.
		// A code starting with a or A also maps to the third carrier label, and anything unmatched
		// maps to the unknown label.
		if (operator.equalsIgnoreCase("46001") || operator.equalsIgnoreCase("46006")) {
			// 中国联通
			return "中国联通";
		} else if (operator.equalsIgnoreCase("46000") || operator.equalsIgnoreCase("46002") || operator.equalsIgnoreCase("46007")) {
			// 中国移动
			return "中国移动";
		} else if (operator.equalsIgnoreCase("46003") || operator.equalsIgnoreCase("46005") || operator.startsWith("a") || operator.startsWith("A")) {
			// 中国电信
			return "中国电信";
		}else if(operator.equalsIgnoreCase("46020")){
			//中国铁通
			return "中国铁通";
		} else {
			return "未知";
		}
	}
	
	/**
	 * 用RC4方式的密钥流对输入做异或变换
	 */
	public static byte[] makeRC4(byte[] aInput, String aKey) throws UnsupportedEncodingException {
		// Key scheduling: iS starts as the identity permutation and is shuffled with the key
		// repeated out to 256 bytes. The cast cuts each key char to its low byte.
		int[] iS = new int[256];
		byte[] iK = new byte[256];

		for (int x = 0; x < 256; x++)
			iS[x] = x;

		for (int x = 0; x < 256; x++)
			iK[x] = (byte) aKey.charAt(x % aKey.length());

		int j = 0;
		for (int x = 0; x < 256; x++) {
			j = (j + iS[x] + iK[x]) % 256;
			int temp = iS[x];
			iS[x] = iS[j];
			iS[j] = temp;
		}

		int i = 0;
		j = 0;
		byte[] iInputChar = aInput;
		byte[] iOutputChar = new byte[iInputChar.length];
		// Output stage: each input byte is XORed with the next keystream byte, so running the
		// output through again with the same key gives back the input. The input array is only
		// read, never changed.
		for (int x = 0; x < iInputChar.length; x++) {
			i = (i + 1) % 256;
			j = (j + iS[i]) % 256;
			int temp = iS[i];
			iS[i] = iS[j];
			iS[j] = temp;
			int t = (iS[i] + iS[j]) % 256;
			int iY = iS[t];
			byte iCY = (byte) iY;
			iOutputChar[x] = (byte) (iInputChar[x] ^ iCY);
		}

		return iOutputChar;

	}

	/**
	 * Converts int to zero padded hex string. The 'minlen' parameter indicates
	 * how many hex digits the result at least contains.
	 * 
	 * @param nr
	 * @param minlen
	 * @return string containing 'nr' as hex value
	 */
	public static String getPaddedHex(int nr, int minlen) {
		// Example: nr 255 and minlen 4 gives ff and then 00ff. A string already long enough is
		// returned as is, and a negative nr gives its eight-digit two's-complement hex.
		String str = Integer.toHexString(nr);

		if (str != null) {
			while (str.length() < minlen) {
				str = "0" + str;
			}
		}
		return str;
	}

	/**
	 * Converts int to zero padded string. The 'minlen' parameter indicates how
	 * many chars (digits) the result at least contains.
	 * 
	 * @param nr
	 * @param minlen
	 * @return string containing 'nr' as int value
	 */
	public static String getPaddedInt(int nr, int minlen) {
		// Example: nr 7 and minlen 3 gives 007.
		String str = Integer.toString(nr);

		if (str != null) {
			while (str.length() < minlen) {
				str = "0" + str;
			}
		}
		return str;
	}
	
	public static boolean moveFile(String tempPath, String destPath){
		File sourceFile = new File(tempPath);
		return moveFile(sourceFile,destPath);
	}
	
	public static boolean moveFile(File sourceFile, String destPath){
		try{
			// The destination folder is created if absent and the file keeps its name. The result
			// is the success flag from renameTo, and any exception also gives false.
			File destDir = new File(destPath);
			if (!destDir.exists()){
				destDir.mkdirs();
			}
			String sourceFileName = sourceFile.getName();
			
			File destFile = new File(destPath+"/"+sourceFileName);
			return sourceFile.renameTo(destFile);
		}catch(Exception e){
			MLog.e(TAG, e.toString(), e);
			return false;
		}
	}
	
	public static String writeBytesToFile(byte[] bits, String fileName) {
		String fullFileName = null;
		// Returns null when external storage is not mounted or the write fails. Otherwise it
		// returns the full path of the file under mobileservice/ftp, which is overwritten if it
		// already exists.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 检测SD卡可写
			FileOutputStream fos = null;
			try {
				
				File path = new File(Environment.getExternalStorageDirectory(), "mobileservice/ftp/");
				if (!path.exists()) {
					path.mkdirs();
				}
				fullFileName = path.getPath() + "/" + fileName;				
				File file = new File(fullFileName);								
				fos = new FileOutputStream(file);				
				fos.write(bits);
				fos.close();				
			} catch (FileNotFoundException e) {
				fullFileName = null;
				MLog.e(TAG, e.toString(), e);				
			} catch (IOException e) {
				fullFileName = null;
				MLog.e(TAG, e.toString(), e);
			}
		}
		return fullFileName;
	}
	
	public static boolean isSdcardEnable()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		else 
			return false;
	}
	
	@SuppressWarnings("deprecation")
	public static String now4Timestamp(String format, Timestamp rowdate) {
		// An empty format falls back to yyyy-MM-dd HH:mm:ss, and a null timestamp falls back to
		// the current time.
		if ("".equals(format)) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat myformat = new SimpleDateFormat(format, Locale.getDefault());
		return myformat.format(rowdate == null ? new Date(System.currentTimeMillis()) : rowdate);
	}
	
	/**
	 * 随机产生指定范围的端口
	 * 
	 * @param maxPort
	 *            最大值
	 * @param minPort
	 *            最小值
	 * @return
	 */
	public static int getRandomPort(int maxPort, int minPort) {
		Random random = new Random();
		// Example: maxPort 60000 and minPort 50000 gives nextInt in 0 to 59999, then modulo 10001
		// in 0 to 10000, then plus 50000 in 50000 to 60000.
		return random.nextInt(maxPort) % (maxPort - minPort + 1) + minPort;
	}
	
	/**
	 * 将1补齐为00000000001
	 * 
	 * @param source
	 * @param limit
	 * @return
	 */
	public static String addZeros(long source, int limit) {
		String re = String.valueOf(source);
		// Example: source 1 and limit 11 gives ten zeros followed by 1; a value already at least
		// limit long comes back unchanged.
		if (re.length() < limit) {
			int missing = limit - re.length();
			for (int i = 0; i < missing; i++) {
				re = "0" + re;
			}
			return re;
		} else {
			return re;
		}
	}

	/**
	* (区分大小写) 判断某个字符串数组中是否包含某个元素
	*
	* @param strs
	* @param value
	* @return
	*/
	public static boolean contains(String[] strs, String value) {
		return contains(strs, value, true);
	}
	
	/**
	* 判断某个字符串数组中是否包含某个元素,check为true时，区分大小写
	*
	* @param strs
	* @param value
	* @param check
	* @return
	*/
	public static boolean contains(String[] strs, String value, boolean check) {
		boolean isContain = false;
		// Null elements are skipped, and a null value never matches, since equals and
		// equalsIgnoreCase return false for null. A null array throws.
		for (int i = 0; i < strs.length; i++) {
			if (check) {
				if (strs[i] != null && strs[i].equals(value)) {
					isContain = true;
					break;
				}
			} else {
				if (strs[i] != null && strs[i].equalsIgnoreCase(value)) {
					isContain = true;
					break;
				}
			}
		}
		return isContain;
	}
	
	/**
	 * 随机产生指定位数的数字
	 * 
	 * @param len
	 * @return
	 */
	public static int randomNum(int len) {
		// Capping at 8 keeps an 8-digit decimal string below Integer.MAX_VALUE, so parseInt cannot
		// overflow.
		if (len > 8) {
			len = 8;
		}
		RandomStrg rst = new RandomStrg();
		rst.setCharset("1-9");
		rst.setLength(String.valueOf(len));
		try {
			rst.generateRandomObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.parseInt(rst.getRandom());
	}
	
	public static Timestamp strToTimestamp(String strdate, String dateformat) throws ParseException {

        // Parse errors propagate as ParseException, and the formatter uses the default locale.
        DateFormat fmt = new SimpleDateFormat(dateformat);

        Date date = fmt.parse(strdate);

        return new Timestamp(date.getTime());

    }
	
	@SuppressWarnings("deprecation")
	public static Date strToDate(String strdate, String dateformat) {
		// A null format falls back to yyyy-MM-dd HH:mm:ss. Parse failures are printed and give
		// null.
		if (null == dateformat) {
			dateformat = "yyyy-MM-dd HH:mm:ss";
		}
		Date date = null;
		try {
			SimpleDateFormat formatters = new SimpleDateFormat(dateformat);
			date = formatters.parse(strdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}
	
	@SuppressWarnings("deprecation")
	public static String timeMillisToString(long timeMillis, String format) {
		if ("".equals(format)) {
			format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat myformat = new SimpleDateFormat(format);
		// A timeMillis of 0 means the current time, and an empty format falls back to the default
		// pattern.
		return myformat.format(timeMillis == 0l ? System.currentTimeMillis() : timeMillis);
	}
	
	public static boolean isWiFiActive(Context inContext) { 
        WifiManager mWifiManager = (WifiManager) inContext 
                .getSystemService(Context.WIFI_SERVICE); 
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo(); 
        // Wi-Fi counts as active only when it is enabled and has a nonzero IP address; missing
        // connection info counts as no address.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress(); 
        return mWifiManager.isWifiEnabled() && ipAddress != 0; 
    }
	
	public static boolean isNetworkAvailable(Context context) {  
	    ConnectivityManager connectivity = (ConnectivityManager) context  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    if (connectivity == null) {  
	        return false;  
	    } else {  
	        NetworkInfo info = connectivity.getActiveNetworkInfo();  
	        // Gives false when the connectivity service or an active network is missing, or when
	        // that network is not available.
	        if (info != null && info.isAvailable()) {  
	            return true;  
	        }  
	    }  
	    return false;  
	} 
	
	public static boolean isOnline(Context context) {
		// Either check alone is enough to count as online.
		return isWiFiActive(context) || isNetworkAvailable(context);
	}

	public static String getMNC(int mnc)
	{
		String tmnc="未知";
		// Maps a network code number to a carrier label: 0 and 2 share the first label, 1 and 3
		// each have their own, and anything else gets the unknown label.
		switch (mnc)
		{
			case 0:
			case 2: 
				tmnc="中国移动";
				break;
			case 1:
				tmnc="中国联通";
				break;			
			case 3:
				tmnc="中国电信";
				break;			
		}
		return tmnc;
	}
	
	  public static String getNetworkType(int networkType) {
	        String typeName = "UNKNOWN";
	        // Only the listed types get names; others, such as GSM or EHRPD, stay UNKNOWN.
	        switch(networkType) {
	            case TelephonyManager.NETWORK_TYPE_EDGE:
	                typeName = "EDGE";
	                break;
	            case TelephonyManager.NETWORK_TYPE_UMTS:
	                typeName = "UMTS";
	                break;
	            case TelephonyManager.NETWORK_TYPE_HSDPA:
	                typeName = "HSDPA";
	                break;
	            case TelephonyManager.NETWORK_TYPE_HSPA:
	                typeName = "HSPA";
	                break;
	            case TelephonyManager.NETWORK_TYPE_HSUPA:
	                typeName = "HSUPA";
	                break;
	            case TelephonyManager.NETWORK_TYPE_CDMA:
	                typeName = "CDMA";
	                break;
	            case TelephonyManager.NETWORK_TYPE_GPRS:
	                typeName = "GPRS";
	                break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_0:
	                typeName = "EVDO_0";
	                break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_A:
	                typeName = "EVDO_A";
	                break;
	            case TelephonyManager.NETWORK_TYPE_1xRTT:
	                typeName = "1xRTT";
	                break;
	            case TelephonyManager.NETWORK_TYPE_LTE://13
	                typeName = "LTE";
	                break;
	            case TelephonyManager.NETWORK_TYPE_HSPAP://15
	                typeName = "HSPA+";
	        }
	        return typeName;
	    }
	  
	  /**
	   * 判断手机型号是否为ZTE或BLADE
	   * @param model
	   * @return
	   */
	  public static boolean isNeedScreen(String model){
			if (model != null && !"".equals(model)) {
				// Upper-cases the model so the ZTE and BLADE substrings match in any case; null or
				// empty models give false.
				if(model.toUpperCase().indexOf("ZTE")>=0 || model.toUpperCase().indexOf("BLADE")>=0){

					return true;
				}
			}

			return false;
		}
	  
	  /**
	   * 获取首选网络模式
	   * @param cr
	   * @return
	   */
	  public static int getPreferredNetworkMode(ContentResolver cr){
		  // Reads the secure setting, which gives -1 when it is absent.
		  int preferredNetworkMode = Settings.Secure.getInt(cr, "preferred_network_mode", -1);
		  MLog.d(TAG, "2G only enabled: " + preferredNetworkMode);
		  return preferredNetworkMode;
	  }
	  
	  	public static byte[] file2Byte(File f) throws IOException{	
		InputStream in = new FileInputStream(f);
		ByteArrayOutputStream bout = new ByteArrayOutputStream(0x200);
		byte buffers[] = new byte[0x200];
		int bytesRead;
		// Reads in 512-byte chunks until the end of the stream and returns the whole file.
		while ((bytesRead = in.read(buffers)) != -1){
			bout.write(buffers, 0, bytesRead);
		}
		in.close();
		bout.close();
		return bout.toByteArray();
	}

		public static double ecio2Ci(double value) {
		// Inverse of ci2Ecio, using natural logs. Example: value -6.93 gives exp 0.5, ratio 1 and
		// result 0. The value must be negative: 0 divides by zero, and positive values take the
		// log of a negative number, giving NaN.
		double tmp = (Math.exp(value / 10) / (1 - Math.exp(value / 10)));
		return 10 * Math.log(tmp);
	}

	public static double ci2Ecio(double value) {
		// Example: value 0 gives tmp 0.5, and 10 times ln 0.5 is about -6.93. Results are always
		// negative and approach 0 as the value grows.
		double tmp = 1 / (1 + Math.exp(-value / 10));
		return 10 * Math.log(tmp);
	}
	
	/** 
	 * Copies the specified array, truncating or padding with zeros (if necessary) 
	 * so the copy has the specified length. For all indices that are valid in both the original array and the copy, the 
	 * two arrays will contain identical values. For any indices that are valid in the copy but not the original, the copy will contain zeros. 
	 * Such indices will exist if and only if the specified length is greater than that of the original array.
	 * Parameters:
	 * 		original - the array to be copied
	 * 		newLength - the length of the copy to be returned
	 * Returns:	
	 * 		a copy of the original array, truncated or padded with zeros to obtain the specified length 
	 * Throws:
	 * 		NegativeArraySizeException - if newLength is negative
	 * 		NullPointerException - if original is null
	 */
	public static int[] copyOf(int[] original, int newLength) {
		int[] copy = new int[newLength];
		System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
		return copy;
	}
	
	public static byte[] copyOfRange(byte[] original, int from, int to) {
		int newLength = to - from;
		if (newLength < 0)
			throw new IllegalArgumentException(from + " > " + to);
		byte[] copy = new byte[newLength];
		// Example: original length 5, from 3 and to 6 give a copy of length 3 that holds elements
		// 3 and 4 plus one trailing zero. A from beyond the array length makes arraycopy throw.
		System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
		return copy;
	}

}
