/*
 * Describes one test work order as a row stored by ORMLite: the targets and credentials for the
 * HTTP, ping and FTP tests, how and where the test runs, and the order's progress through its
 * states. Integer fields hold codes, and the public constants define which values belong to which
 * field. phone and is4G have no @DatabaseField, so they exist only in memory and are not written
 * to or read from the table.
 */
package com.rensalia.power.mobileservice.db.pojos;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

/**
 * 工单指令数据结构
 */
public class CmdData {

    /**
     * The database assigns this key on insert and ORMLite writes it back into the object, so it
     * stays 0 until the row has been created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int instanceId; //工单id

    @DatabaseField
    private int serialNum;

    @DatabaseField
    private int commCreatTime; //保存本次工单创建时间（第一次入库时间）

    /**
     * Defaults to 0 when no work-order type is set.
     */
    @DatabaseField
    private int appTestType = 0; //保存本次工单类型

    /**
     * Takes the TEST_MODE_* codes 1, 2, 8 or 9; the default 0 matches none of them.
     */
    @DatabaseField
    private int testMode; //保存本次测试模式

    /**
     * Takes the COMM_TYPE_* codes 1 to 3; an unset field stays 0, which matches none of them.
     */
    @DatabaseField
    private int commType; //保存本次工单来源

    /**
     * Not persisted, so an object loaded from the table has a null phone until setPhone is called.
     */
    private String phone;

    @DatabaseField
    private String appVersion = ""; // App版本号

    /**
     * The codes are inverted against a boolean reading: IS_AUTO is 0 and IS_NOT_AUTO is 1, so the
     * default 1 means a manual test.
     */
    @DatabaseField
    private int isAuto = 1; //保存本次测试是否是自动测试 0 自动测试 ， 1 手动测试

    /**
     * Matches IS_UNKNOW (0), IS_OUTDOOR (1) and IS_NOT_OUTDOOR (2).
     */
    @DatabaseField
    private int isOutDoor = 0; //保存本次测试是否室外测试 0 未知，1 室外，2 室内

    /**
     * Set from the TYPE_FTP_* constants; 3 means both upload and download are run.
     */
    @DatabaseField
    private int ftpTestType = 0; //保存本次FTP测试类型，0 不测试，1 仅上传，2仅下载，3上下均测 默认不测试

    @DatabaseField
    private String httpTar = "";//保存本次http测试地址

    @DatabaseField
    private String pingTar = "";//保存本次ping测试地址

    @DatabaseField
    private int pingSize;//保存本次ping测试流量大小

    @DatabaseField
    private String ftpTar = "";//保存本次ftp测试地址

    /**
     * Stays 0 unless a port is set; nothing here supplies a default FTP port.
     */
    @DatabaseField
    private int ftpPort; //保存本次ftp测试端口

    @DatabaseField
    private String ftpUpPath = "";//保存本次ftp上传路径

    @DatabaseField
    private String ftpDownPath = "";//保存本次ftp下载路径

    @DatabaseField
    private String ftpUser = "";//保存本次ftp用户名

    @DatabaseField
    private String ftpPasswd = "";//保存本次ftp密码

    /**
     * Both times start at 0, which stands for "not yet recorded".
     */
    @DatabaseField
    private long startTime = 0;//保存本次工单文件开始测试时间

    @DatabaseField
    private long endTime = 0; //保存本次工单文件结束测试时间

    @DatabaseField
    private int fileState = 0;
    /**
     * Each constant group belongs to one field: TYPE_FTP_* to ftpTestType, COMM_TYPE_* to
     * commType, STATE_* to state, IS_AUTO/IS_NOT_AUTO to isAuto, TEST_MODE_* to testMode, and
     * IS_OUTDOOR/IS_NOT_OUTDOOR/IS_UNKNOW to isOutDoor.
     */
    public static final int TYPE_FTP_NOT_TEST = 0;
    public static final int TYPE_FTP_ONLY_UP = 1;
    public static final int TYPE_FTP_ONLY_DOWN = 2;
    public static final int TYPE_FTP_UP_DOWN = 3;
    public static final int COMM_TYPE_USER = 1;
    public static final int COMM_TYPE_CMS = 2;
    public static final int COMM_TYPE_WEB = 3;
    /**
     * STATE_TEST_END_4G uses 5, which the state field's own comment does not list, and no constant
     * here uses 4.
     */
    public static final int STATE_CREAT_COMM = 0;
    public static final int STATE_TEST_END = 1;
    public static final int STATE_RP_FINISH = 2;
    public static final int STATE_DESTROY = 3;
    public static final int STATE_TEST_END_4G = 5;
    public static final int IS_AUTO = 0;
    public static final int IS_NOT_AUTO = 1;
    public static final int TEST_MODE_SINGLE = 1;
    public static final int TEST_MODE_DT = 2;
    public static final int TEST_MODE_NORMAL = 8;  //正常工单
    public static final int IS_OUTDOOR = 1;
    public static final int IS_NOT_OUTDOOR = 2;
    public static final int IS_UNKNOW = 0;
    public static final int TEST_MODE_COMPLAINT = 9; //用户投诉



    /**
     * A new order starts in STATE_CREAT_COMM (0) and moves forward through the STATE_* codes as it
     * is tested and reported.
     */
    @DatabaseField //0:创建工单   1：测试结束   2：上报结束   3：废文件
    private int state = 0;

    @DatabaseField
    private int spacialCmd = 0;

    @DatabaseField
    private int isRepay = 0; //0: not replay; 1: replay

    @DatabaseField
    private int netWorkType = 0;  //0:  android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;   1 : android.telephony.TelephonyManager.NETWORK_TYPE_GPRS  ; 2：android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
    // 3 : android.telephony.TelephonyManager.NETWORK_TYPE_UMTS ; 4 : android.telephony.TelephonyManager.NETWORK_TYPE_CDMA; 5 : android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0 ;
    //6 : android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;  7 : android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
    // 8 : android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA; 9 : android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
    // 10 : android.telephony.TelephonyManager.NETWORK_TYPE_HSPA; 11 : android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
    // 12 : android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B; 13 : android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
    // 14 : android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD; 15 : android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;

    @DatabaseField
    private int isWifi = 1; // 保存本次是否为wifi测试 0：wifi  1：蜂窝数据
    /**
     * In-memory flag only; it reads false again on any object loaded from the table.
     */
    private boolean is4G = false;

    public String getPhone() {
        return phone;
    }

    /**
     * Null and empty input both become "", so after any setPhone call getPhone never returns null;
     * e.g. setPhone(null) stores "".
     */
    public void setPhone(String phone) {
        if (!TextUtils.isEmpty(phone)){
            this.phone = phone;
        }else {
            this.phone = "";
        }
    }

    public boolean is4G() {
        return is4G;
    }

    public void setIs4G(boolean is4G) {
        this.is4G = is4G;
    }

    /**
     * Returns 0 for an object that has not been inserted yet.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public int getCommCreatTime() {
        return commCreatTime;
    }

    public void setCommCreatTime(int commCreatTime) {
        this.commCreatTime = commCreatTime;
    }

    public int getAppTestType() {
        return appTestType;
    }

    public void setAppTestType(int appTestType) {
        this.appTestType = appTestType;
    }

    public int getTestMode() {
        return testMode;
    }

    public void setTestMode(int testMode) {
        this.testMode = testMode;
    }

    public int getCommType() {
        return commType;
    }

    public void setCommType(int commType) {
        this.commType = commType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(int isAuto) {
        this.isAuto = isAuto;
    }

    public int getIsOutDoor() {
        return isOutDoor;
    }

    public void setIsOutDoor(int isOutDoor) {
        this.isOutDoor = isOutDoor;
    }

    public int getFtpTestType() {
        return ftpTestType;
    }

    public void setFtpTestType(int ftpTestType) {
        this.ftpTestType = ftpTestType;
    }

    public String getHttpTar() {
        return httpTar;
    }

    public void setHttpTar(String httpTar) {
        this.httpTar = httpTar;
    }

    public String getPingTar() {
        return pingTar;
    }

    public void setPingTar(String pingTar) {
        this.pingTar = pingTar;
    }

    public int getPingSize() {
        return pingSize;
    }

    public void setPingSize(int pingSize) {
        this.pingSize = pingSize;
    }

    public String getFtpTar() {
        return ftpTar;
    }

    public void setFtpTar(String ftpTar) {
        this.ftpTar = ftpTar;
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpUpPath() {
        return ftpUpPath;
    }

    public void setFtpUpPath(String ftpUpPath) {
        this.ftpUpPath = ftpUpPath;
    }

    public String getFtpDownPath() {
        return ftpDownPath;
    }

    public void setFtpDownPath(String ftpDownPath) {
        this.ftpDownPath = ftpDownPath;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpPasswd() {
        return ftpPasswd;
    }

    public void setFtpPasswd(String ftpPasswd) {
        this.ftpPasswd = ftpPasswd;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public int getState() {
        return state;
    }

    /**
     * Stores any int without checking it against the STATE_* codes.
     */
    public void setState(int state) {
        this.state = state;
    }

    public int getSpacialCmd() {
        return spacialCmd;
    }

    public void setSpacialCmd(int spacialCmd) {
        this.spacialCmd = spacialCmd;
    }

    public int getIsRepay() {
        return isRepay;
    }

    public void setIsRepay(int isRepay) {
        this.isRepay = isRepay;
    }

    public int getNetWorkType() {
        return netWorkType;
    }

    /**
     * Stores any int; the meaning of each code is given in the comment on the field.
     */
    public void setNetWorkType(int netWorkType) {
        this.netWorkType = netWorkType;
    }

    public int getIsWifi() {
        return isWifi;
    }

    /**
     * 0 means Wi-Fi and 1 means cellular, so the default 1 marks a cellular test.
     */
    public void setIsWifi(int isWifi) {
        this.isWifi = isWifi;
    }
}
