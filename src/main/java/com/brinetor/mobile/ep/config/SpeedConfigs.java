package com.brinetor.mobile.ep.config;

/**
 * Compile-time constants are copied into every class that reads them, so a changed value needs
 * those classes rebuilt as well. The addresses are read from system properties (speed.*), these
 * values as defaults.
 */
public class SpeedConfigs {
	/**
	 * ping测试目的地址
	 */
	public static final String PING_TAR = System.getProperty("speed.ping.tar", "203.0.113.39");

	/**
	 * ping测试数据包大小
	 */
	public static final String PING_PACKAGE_SIZE = "32";

	/**
	 * 单次最大文件上传时间
	 */
	public static final int NUMER_FILE_TIME = 5;

	/**
	 * 上传到Http时的目的地址
	 */
	public static final String HTTP_TAR = System.getProperty("speed.http.tar", "203.0.113.39");

	/**
	 * 上传到ftp时的目的地址
	 */
	public static final String FTP_TAR = System.getProperty("speed.ftp.tar", "203.0.113.38");

	/**
	 * ftp 端口号
	 */
	public static final int FTP_PORT = 13021;

	/**
	 * ftp用户名
	 */
	public static final String FTP_USER = "ftpuser";

	/**
	 * ftp密码
	 */
	public static final String FTP_PASSWD = "FTP_PASSWORD_PLACEHOLDER";
	
	/**
	 * 优化过程日志开关
	 */
	public static final boolean DEBUG_LOG = false;
}
