/*
 * Holds one test record: device and network identifiers, test-type codes, a GPS position and the
 * FTP, HTTP and Ping statistics of a run. It is stored as a row of an ORMLite table and rendered
 * as a JSON object by toJsonObject. Callers fill the public fields directly, and every measured
 * value starts at DEFAULT_VALUE until set. The nested NoValue annotation decides what reaches
 * JSON: id, cmdId, testName, state, netType and isWifi are stored but not serialized, while
 * listKpiResult is not a column yet is written under the key tcc.
 */
package com.rensalia.power.mobileservice.db.pojos;

import android.os.Build;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No table name is given, so ORMLite derives it from the class, and each field marked
 * DatabaseField becomes a column.
 */
@DatabaseTable
public class Result implements Serializable {

    //去除序列化属性
    @NoValue
    private static final long serialVersionUID = -4577029541402455084L;

    /**
     * Sentinel for a metric that was never measured; the location and every FTP, HTTP and Ping
     * field start with it, and it carries NoValue so the reflection in toJsonObject does not emit
     * it.
     */
    @NoValue
    public static final int DEFAULT_VALUE = -9999;

    /**
     * 自增主键，不写入json
     */
    @DatabaseField(generatedId = true)
    @NoValue
    public int id;

    @DatabaseField
    @NoValue
    public int cmdId;

    /**
     * 显示给用户看的测试名称
     */
    @DatabaseField
    @NoValue
    public String testName = "本地测试";

    @DatabaseField
    public String phone = "";

    /**
     * Has no initial value, so it stays null until set; org.json's put removes the key for a null
     * value, so an unset imei is absent from the JSON rather than written as null.
     */
    @DatabaseField
    public String imei;

    @DatabaseField
    public String datsor = "wnms";

    @DatabaseField
    public String imsi = "";

    /**
     * 运营商
     */
    @DatabaseField
    public String rgopt = "";

    /**
     * 手机类型
     */
    @DatabaseField
    public String pt = Build.MODEL;

    /**
     * 应用类型。
     * 前台，后台
     */
    @DatabaseField
    public int aptp = 3;

    /**
     * 测试类型。
     * 本地，手工
     */
    @DatabaseField
    public int tetp = 8;

    /**
     * 命令类型。
     * 探测
     */
    @DatabaseField
    public int cmdtp = 1;

    /**
     * 电话状态类型。
     * 正在通话
     */
    @DatabaseField
    public int phtp = 2;

    /**
     * 坐标类型。
     * wgs84
     */
    @DatabaseField
    public int ltgt = 1;

    /**
     * 纬度
     */
    @DatabaseField
    public float lat = DEFAULT_VALUE;

    /**
     * 经度
     */
    @DatabaseField
    public float lng = DEFAULT_VALUE;

    /**
     * 精度
     */
    @DatabaseField
    public float acur = DEFAULT_VALUE;

    /**
     * 海发
     */
    @DatabaseField
    public float atud = DEFAULT_VALUE;

    /**
     * 速度
     */
    @DatabaseField
    public float sped = DEFAULT_VALUE;

    /**
     * 走向
     */
    @DatabaseField
    public int tanc = DEFAULT_VALUE;

    /**
     * 版本
     */
    @DatabaseField
    public String vsin = "2.0.3c";

    /**
     * 是否为本地测试
     */
    @DatabaseField
    public int lfix = 1;

    /**
     * true为上行
     */
    @DatabaseField
    public int curl = 1;

    @DatabaseField
    public long sti;

    @DatabaseField
    public long eti;

    /**
     * CodeRate上行连接状态。
     * HSDPA
     */
    @DatabaseField
    public int fttp = 3;
    @DatabaseField
    public int secr;
    @DatabaseField
    @NoValue
    public int state;
    /**
     * 网络类型
     */
    @DatabaseField
    @NoValue
    public int netType;

    /**
     * 是否是Wifi环境
     */
    @DatabaseField
    @NoValue
    public boolean isWifi;

    /**
     * FtpUpload上行最大传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double fumxp = DEFAULT_VALUE;
    /**
     * FtpUpload上行最小传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double fumip = DEFAULT_VALUE;
    /**
     * FtpUpload上行平均传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double fuavp = DEFAULT_VALUE;
    /**
     * FtpDownload下行最大传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double fdmxp = DEFAULT_VALUE;
    /**
     * FtpDownload下行最小传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double fdmip = DEFAULT_VALUE;
    /**
     * FtpDownload下行平均传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double fdavp = DEFAULT_VALUE;
    /**
     * HttpDownload最大响应时间，单位：毫秒。
     */
    @DatabaseField
    public int hmxt = DEFAULT_VALUE;
    /**
     * HttpDownload最小响应时间，单位：毫秒。
     */
    @DatabaseField
    public int hmit = DEFAULT_VALUE;
    /**
     * HttpDownload平均响应时间，单位：毫秒。
     */
    @DatabaseField
    public int havt = DEFAULT_VALUE;
    /**
     * HttpDownload成功率。
     */
    @DatabaseField
    public double hpcr = DEFAULT_VALUE;
    /**
     * HttpDownload最大传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double hdmx = DEFAULT_VALUE;
    /**
     * HttpDownload最小传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double hdmi = DEFAULT_VALUE;
    /**
     * HttpDownload平均传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double hdav = DEFAULT_VALUE;
    /**
     * HttpUpload最大传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double humx = DEFAULT_VALUE;
    /**
     * HttpUpload最小传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double humi = DEFAULT_VALUE;
    /**
     * HttpUpload平均传输速率，单位：字节/秒。
     */
    @DatabaseField
    public double huav = DEFAULT_VALUE;
    /**
     * Ping最大延时，单位：毫秒。
     */
    @DatabaseField
    public int pmxd = DEFAULT_VALUE;
    /**
     * Ping最小延时，单位：毫秒。
     */
    @DatabaseField
    public int pmid = DEFAULT_VALUE;
    /**
     * Ping平均时延，单位：毫秒。
     */
    @DatabaseField
    public int pavd = DEFAULT_VALUE;
    /**
     * Ping总丢包率，单位：百分比。
     */
    @DatabaseField
    public double plost = DEFAULT_VALUE;

    /**
     * 指定不是数据库中的字段
     */
    @NoValue
    public List<KpiResult> listKpiResult;

    /**
     * ORMLite creates objects through this no-argument constructor before setting the column
     * fields.
     */
    public Result() {

    }

    /**
     * 将当前对象转为json对象
     */
    public JSONObject toJsonObject() {
        Class<?> mClass = this.getClass();
        // Reads the runtime class's declared fields, static ones included, which is why
        // serialVersionUID and DEFAULT_VALUE carry NoValue.
        Field[] mFields = mClass.getDeclaredFields();

        JSONObject mJsonObject = new JSONObject();

        // Any exception, such as a JSONException from put, ends the filling silently, and the
        // partly built object is still returned.
        try {
            for (int i = 0; i < mFields.length; i++) {
                Field mField = mFields[i];
                NoValue noValue = mField.getAnnotation(NoValue.class);
                // Every field that passes this check is public, so Field.get needs no
                // setAccessible call; the field name becomes the JSON key and its current value
                // the JSON value.
                if (noValue == null) {
                    mJsonObject.put(mField.getName(), mField.get(this));
                }
            }

            // The KPI list is added separately because it carries NoValue; a null list still
            // yields an empty tcc array, and each element is converted by its own toJsonObject.
            JSONArray mJsonArray = new JSONArray();
            if (listKpiResult != null) {
                for (int i = 0; i < listKpiResult.size(); i++) {
                    KpiResult kpiResult = listKpiResult.get(i);
                    mJsonArray.put(kpiResult.toJsonObject());
                }
            }
            mJsonObject.put("tcc", mJsonArray);
        } catch (Exception e) {
        }

        return mJsonObject;
    }


    /**
     * 不写入json的字段
     */
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface NoValue {

    }
}
