/*
 * Listens to telephony callbacks and caches the latest radio readings in fields: call state, LTE
 * and GSM/CDMA signal values, and cell and area identifiers. Each field starts at DEFAULT_VALUE,
 * and INVALID LTE readings are mapped to it, so DEFAULT_VALUE means no usable reading. Getters
 * return the cached values, except getTac and getPci, which on 4G query getAllCellInfo directly
 * and fall back to the cache. getKpiResult combines these getters with a GPS fix and MobileUtil's
 * network information into one KpiResult, choosing the 2G/3G or the LTE fields by the current
 * network class.
 */
package com.rensalia.power.mobileservice.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.rensalia.power.mobileservice.db.pojos.KpiResult;
import com.rensalia.power.mobileservice.server.comm.bean.testresult.udp.GPSTlv;
import com.rensalia.power.mobileservice.util.MobileUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 可测指标
 * <p/>
 * 手机型号×
 * 系统版本×
 * IMEI √
 * IMSI √
 * 设备SIM信息：运营商、SIM状态 √
 * IP地址√
 * 网络类型 ×
 * <p/>
 * 信号强度RxPower √
 * 信号强度RSSI √
 * 信号强度RSRP √
 * 小区标识CellID √
 * 位置区编号LAC √
 * 物理小区标识PCI √
 * 跟踪区编号TAC √
 * 信号干扰RSRQ √
 * RxQual √
 * 误块率BLER √
 * 信干噪SINR √
 * 编码方式CQI √
 * <p/>
 * 3G:BER×、EC/NO×、DC_RSCP×
 * <p/>
 * 现网制式
 * <p/>
 * GNSS信息
 * 经度√
 * 纬度√
 * 海发√
 * 精度√
 * 速度√
 * 方向√
 * <p/>
 * 温度√
 * 电量√
 * 是否插电源√
 */
public class PhoneStateMonitor extends PhoneStateListener {

    /**
     * Equal to Result.DEFAULT_VALUE; every cached reading below starts at it.
     */
    public static final int DEFAULT_VALUE = -9999;

    /**
     * Unknown network class. {@hide}
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    /**
     * wifi class. {@hide}
     */
    public static final int NETWORK_CLASS_WIFI = 1;
    /**
     * 2G network class. {@hide}
     */
    public static final int NETWORK_CLASS_2_G = 2;

    /**
     * 3G network class. {@hide}
     */
    public static final int NETWORK_CLASS_3_G = 3;
    /**
     * 4G network class. {@hide}
     */
    public static final int NETWORK_CLASS_4_G = 4;

    /**
     * Integer.MAX_VALUE, the value Android's cell identity and signal getters report when a
     * reading is unavailable; the LTE reads below compare against it before storing a value.
     */
    public static final int INVALID = 0x7FFFFFFF;

    /**
     * Replaced by a fresh system-service lookup in getTac and getPci before each live query.
     */
    TelephonyManager mTelephonyManager;
    Context mContext;
    /**
     * mRssi is written only on the non-GSM signal path, and mLac, mCid and mPsc only by
     * onCellLocationChanged.
     */
    private int mRssi = DEFAULT_VALUE;
    private int mLac = DEFAULT_VALUE;
    private int mCid = DEFAULT_VALUE;
    private int mPsc = DEFAULT_VALUE;

    private int mRsrp = DEFAULT_VALUE;

    private int mRsrq = DEFAULT_VALUE;

    private int mSinr = DEFAULT_VALUE;

    /**
     * mPci and mTac are cached by onCellInfoChanged and serve as the fallback when the live reads
     * in getPci and getTac fail.
     */
    private int mPci = DEFAULT_VALUE;
    private int mCqi = DEFAULT_VALUE;
    private int mTac = DEFAULT_VALUE;
    /**
     * mRxpower changes only on the GSM signal path, and mENodeBID only when a GSM cell location
     * arrives on 4G.
     */
    private int mRxpower = DEFAULT_VALUE;
    private int mENodeBID = DEFAULT_VALUE;

    /**
     * {@link TelephonyManager#CALL_STATE_IDLE}
     */
    private int mCallState = TelephonyManager.CALL_STATE_IDLE;

    public PhoneStateMonitor(Context ct) {
        mContext = ct;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public int getCallState() {
        return mCallState;
    }

    @SuppressLint("NewApi")
    public int getTac() {
        // Outside 4G this returns DEFAULT_VALUE without consulting mTac. On 4G the loop returns
        // the TAC of the first LTE entry anywhere in the list, so an INVALID TAC yields
        // DEFAULT_VALUE, not the cache. The cached mTac is used only when no entry is LTE or the
        // query throws, including the NullPointerException from iterating a null list. Example:
        // [GSM cell, LTE cell with TAC 4321] returns 4321.
        int tac = DEFAULT_VALUE;
        if (MobileUtil.getNetworkClass(mContext) == NETWORK_CLASS_4_G) {
            try {
                mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                List<CellInfo> mCellInfoList = mTelephonyManager.getAllCellInfo();
                do {
                    for (CellInfo cellInfo : mCellInfoList) {
                        if (cellInfo instanceof CellInfoLte) {
                            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                            CellIdentityLte identityLte
                                    = cellInfoLte.getCellIdentity();
                            tac = identityLte.getTac();
                            tac = tac == INVALID ? DEFAULT_VALUE : tac;

                            return tac;
                        }
                    }
                } while (false);
            } catch (Exception e) {
                //
            }
            tac = mTac;
        }
        return tac;
    }

    public int getRxpower() {
        return mRxpower;
    }

    /**
     * @see {@link SignalStrength#getLteRsrp()}
     */
    public int getRsrp() {
        return mRsrp;
    }

    /**
     * @return (int) CellID / 256
     */
    public int getENodeBID() {
        return mENodeBID;
    }


    /**
     * @see {@link SignalStrength#getLteRsrq()}
     */
    public int getRsrq() {
        return mRsrq;
    }

    /**
     * @see {@link SignalStrength#getLteRssnr()}
     */
    public int getSinr() {
        return mSinr;
    }

    /**
     * 只看第一个小区：为LTE时返回其PCI，否则返回DEFAULT_VALUE；列表为空或出错时返回缓存值
     */
    @SuppressLint("NewApi")
    public int getPci() {
        int pci = DEFAULT_VALUE;
        // Outside 4G the result is DEFAULT_VALUE, and the cached mPci is not consulted.
        if (MobileUtil.getNetworkClass(mContext) == NETWORK_CLASS_4_G) {
            try {
                mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                List<CellInfo> mCellInfoList = mTelephonyManager.getAllCellInfo();
                do {
                    for (CellInfo cellInfo : mCellInfoList) {
                        if (cellInfo instanceof CellInfoLte) {
                            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                            CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                            pci = identityLte.getPci();
                            pci = pci == INVALID ? DEFAULT_VALUE : pci;
                        }
                        return pci;
                    }
                } while (false);
            } catch (Exception e) {
                //
            }
            pci = mPci;
        }
        return pci;
    }

    /**
     * @see {@link SignalStrength#getLteCqi()}
     */
    public int getCqi() {
        return mCqi;
    }

    /**
     * @see {@link SignalStrength#getEvdoDbm()}
     */
    public int getRssi() {
        return mRssi;
    }

    public int getLac() {
        return mLac;
    }

    /**
     * @see {@link GsmCellLocation#getCid()}
     */
    public int getCid() {
        return mCid;

    }

    public int getPsc() {
        return mPsc;
    }

    /**
     * {@link TelephonyManager#CALL_STATE_IDLE}
     * {@link TelephonyManager#CALL_STATE_OFFHOOK}
     * {@link TelephonyManager#CALL_STATE_RINGING}
     */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Kept as the raw TelephonyManager constant, which getCallState returns unchanged.
        mCallState = state;
    }

    /**
     * 第一个小区为LTE时缓存其TAC和PCI
     */
    @SuppressLint("NewApi")
    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        super.onCellInfoChanged(cellInfo);
        // An empty or null list, or a first cell that is not LTE, leaves the cached TAC and PCI as
        // they were.
        if (cellInfo != null && cellInfo.size() != 0) {
            CellInfo mCellInfo = cellInfo.get(0);
            if (mCellInfo instanceof CellInfoLte) {
                CellIdentityLte identifyLte = ((CellInfoLte) mCellInfo).getCellIdentity();
                // INVALID is mapped to DEFAULT_VALUE here too, as in the live reads of getTac and
                // getPci.
                mTac = identifyLte.getTac() == INVALID ? DEFAULT_VALUE : identifyLte.getTac();
                mPci = identifyLte.getPci() == INVALID ? DEFAULT_VALUE : identifyLte.getPci();
            }
        }
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // The four LTE values are refreshed on every callback whatever the network; each helper
        // returns DEFAULT_VALUE when its read fails or reports INVALID.
        mCqi = getLteCqi(signalStrength);
        mRsrp = getLteRsrp(signalStrength);
        mRsrq = getLteRsrq(signalStrength);
        mSinr = getLteRssnr(signalStrength);
        if (signalStrength.isGsm()) {
            int strength = signalStrength.getGsmSignalStrength();
            // On one device model the hidden getWcdmaRscp method is invoked by reflection and its
            // result is stored as the Rxpower; if that throws, mRxpower keeps its previous value.
            if (Build.MODEL.equalsIgnoreCase("HUAWEI P7-L00")) {
                // 协议不同
                try {
                    Method getWcdmaRscp
                            = signalStrength.getClass().getDeclaredMethod("getWcdmaRscp");
                    getWcdmaRscp.setAccessible(true);
                    mRxpower = (int) getWcdmaRscp.invoke(signalStrength);
                } catch (Exception e) {
                    //
                }
            } else {
                // Converts the GSM ASU reading to dBm as 2 × ASU − 113, so ASU 20 gives −73. A
                // reading of 99 or more becomes −113 and is then stored as DEFAULT_VALUE, and a
                // reading of 0 leaves mRxpower unchanged.
                if (strength != 0) {
                    mRxpower = strength < 99 ? strength * 2 - 113 : -113;
                    mRxpower = mRxpower == -113 ? DEFAULT_VALUE : mRxpower;
                }
            }
        } else {
            int cdmaDbm = signalStrength.getEvdoDbm();
            // getEvdoDbm is in dBm already and kept as it is; a value that is not negative (such
            // as INVALID) becomes DEFAULT_VALUE, as does −113. A value of 0 keeps the previous mRssi.
            if (cdmaDbm != 0) {
                mRssi = cdmaDbm < 0 ? cdmaDbm : -113;
                mRssi = mRssi == -113 ? DEFAULT_VALUE : mRssi;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCellLocationChanged(CellLocation cellLocation) {
        super.onCellLocationChanged(cellLocation);
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsmLoc = (GsmCellLocation) cellLocation;
            try {
                // Off 4G the CID is cut to its low 16 bits, and a result of 65535 (for example
                // from a getCid of −1) forces LAC to 65535 as well. On 4G the CID is split into an
                // eNodeB ID (CID / 256) and a cell number (CID % 256): 1715004 gives eNodeB 6699
                // and cell 60, while LAC is stored as reported.
                if (MobileUtil.getNetworkClass(mContext) != NETWORK_CLASS_4_G) {
                    mCid = gsmLoc.getCid() & 0xffff;
                    mLac = mCid != 65535 ? gsmLoc.getLac() : 65535;
                } else {
                    mCid = gsmLoc.getCid() % 256;
                    mLac = gsmLoc.getLac();
                    mENodeBID = gsmLoc.getCid() / 256;
                }
                // The reflective lookup gates the getPsc call; if it throws, the catch leaves mPsc
                // unchanged while mCid and mLac are already updated.
                Method getPsc = GsmCellLocation.class.getDeclaredMethod("getPsc");
                if (getPsc != null) {
                    mPsc = gsmLoc.getPsc();
                }
            } catch (Exception e) {
                //
            }
        } else if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdmaLoc = (CdmaCellLocation) cellLocation;
            try {
                // For CDMA the base station ID serves as CID, the system ID as LAC and the network
                // ID as PSC; a base station ID of zero or below sets both CID and LAC to 65535.
                mCid = cdmaLoc.getBaseStationId();
                mLac = cdmaLoc.getSystemId();
                if (mCid <= 0) {
                    mLac = 65535;
                    mCid = 65535;
                }
                mPsc = cdmaLoc.getNetworkId();
            } catch (Exception e) {
                //
            }
        }
    }

    /**
     * 将网络类型映射为网络等级（2G/3G/4G）
     */
    public static int getNetworkClass(int networkType) {
        // Groups TelephonyManager network types by generation. Any type not listed, including
        // NETWORK_TYPE_UNKNOWN, gives NETWORK_CLASS_UNKNOWN, and this method never returns
        // NETWORK_CLASS_WIFI.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_CLASS_2_G;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * 通过反射读取LteRsrp，无效值返回DEFAULT_VALUE
     */
    private int getLteRsrp(SignalStrength signalStrength) {
        // getLteRsrp is looked up on SignalStrength by reflection and made accessible before it is
        // invoked; a missing method or a failed call leaves DEFAULT_VALUE.
        int lteRsrp = DEFAULT_VALUE;
        try {
            Method getLteRsrp = SignalStrength.class.getDeclaredMethod("getLteRsrp");
            getLteRsrp.setAccessible(true);
            lteRsrp = (int) getLteRsrp.invoke(signalStrength);
            lteRsrp = lteRsrp == INVALID ? DEFAULT_VALUE : lteRsrp;
        } catch (Exception e) {
            //
        }
        return lteRsrp;
    }

    /**
     * Same reflective read as getLteRsrp, here for RSRQ.
     */
    private int getLteRsrq(SignalStrength signalStrength) {
        int lteRsrq = DEFAULT_VALUE;
        try {
            Method getLteRsrq = SignalStrength.class.getDeclaredMethod("getLteRsrq");
            getLteRsrq.setAccessible(true);
            lteRsrq = (int) getLteRsrq.invoke(signalStrength);
            lteRsrq = lteRsrq == INVALID ? DEFAULT_VALUE : lteRsrq;
        } catch (Exception e) {
            //
        }
        return lteRsrq;
    }

    private int getLteCqi(SignalStrength signalStrength) {
        int cqi = DEFAULT_VALUE;
        try {
            // On one device model, CQI is taken from the thirteenth space-separated token of
            // SignalStrength.toString(); too few tokens or a non-numeric token throws and yields
            // DEFAULT_VALUE.
            if (Build.MODEL.equalsIgnoreCase("HUAWEI P7-L00")) {
                // 协议不同
                String ss = signalStrength.toString();
                cqi = Integer.parseInt(ss.split(" ")[12]);
            } else {
                Method getLteCqi = SignalStrength.class.getDeclaredMethod("getLteCqi");
                getLteCqi.setAccessible(true);
                cqi = (int) getLteCqi.invoke(signalStrength);
            }
            cqi = cqi == INVALID ? DEFAULT_VALUE : cqi;
        } catch (Exception e) {
            cqi = DEFAULT_VALUE;
        }
        return cqi;
    }

    private int getLteRssnr(SignalStrength signalStrength) {
        int lteRssnr = DEFAULT_VALUE;
        try {
            // On the same model, SINR is the twelfth space-separated token of toString(); a parse
            // failure keeps DEFAULT_VALUE.
            if (Build.MODEL.equalsIgnoreCase("HUAWEI P7-L00")) {
                // 协议不同
                String ss = signalStrength.toString();
                lteRssnr = Integer.parseInt(ss.split(" ")[11]);
            } else {
                Method getLteRssnr = SignalStrength.class.getDeclaredMethod("getLteRssnr");
                getLteRssnr.setAccessible(true);
                lteRssnr = (int) getLteRssnr.invoke(signalStrength);
            }
            // The raw value is divided by 10 with integer division, truncating toward zero: 125
            // gives 12 and −35 gives −3.
            lteRssnr = lteRssnr == INVALID ? DEFAULT_VALUE : lteRssnr / 10;
        } catch (Exception e) {
            //
        }

        return lteRssnr;
    }

    /**
     * Prefers the GSM Rxpower and falls back to the CDMA/EVDO mRssi, which may itself be
     * DEFAULT_VALUE.
     */
    public int getShowRxpower() {
        return mRxpower == DEFAULT_VALUE ? mRssi : mRxpower;
    }

    /**
     * gpsInfo must not be null, since its coordinates are read at once and narrowed to float. Only
     * the 2G/3G group or the LTE group of signal fields is set, so the other group keeps whatever
     * default KpiResult gives it.
     */
    public KpiResult getKpiResult(int datp, int resultId, GPSTlv gpsInfo) {
        KpiResult mResult = new KpiResult();


        int type = MobileUtil.getNetworkType(mContext);
        int nts = MobileUtil.getNetworkClass(mContext);

        mResult.mbtm = System.currentTimeMillis();
        mResult.lat = (float) gpsInfo.getLatitude();
        mResult.lng = (float) gpsInfo.getLongitude();
        mResult.datp = datp;
        mResult.ntst = nts;
        mResult.resultId = resultId;
        mResult.wfna = MobileUtil.getWifiName(mContext);

        mResult.ns = type;

        // 非4G读取2G/3G指标，4G读取LTE指标
        if (nts != NETWORK_CLASS_4_G) {
            mResult.lac = getLac();
            mResult.cid = getCid();
            mResult.rxp = getRxpower();
            mResult.rssi = getRssi();
            mResult.psc = getPsc();
        } else {
            // On 4G the cid slot receives the cell number (CID % 256) stored by
            // onCellLocationChanged, and the lac slot receives the TAC.
            mResult.cid = getCid();
            mResult.lac = getTac();
            mResult.rsrp = getRsrp();
            mResult.rsrq = getRsrq();
            mResult.sinr = getSinr();
            mResult.pci = getPci();
            mResult.cqi = getCqi();
        }

        // Wi-Fi overrides the class written to ntst earlier, while the signal fields above were
        // already chosen from nts.
        mResult.wfst = MobileUtil.isWifi(mContext) ? 1 : 0;

        if (MobileUtil.isWifi(mContext)) {
            mResult.ntst = NETWORK_CLASS_WIFI;
        }

        return mResult;
    }
}
