/*
 * Builds a default test configuration and stores whichever parts the local database lacks.
 * getTestConfigData reads three test counts and both server addresses and port ranges from
 * NetProperties, falling back to the given defaults, and fixes every other setting.
 * saveDefaultConfigs then writes the config row and each server entry only where none exists yet,
 * so it can be called repeatedly and never replaces stored values.
 */
package com.brinetor.mobile.ep.test;

import android.content.Context;

import com.brinetor.mobile.ep.config.SpeedConfigs;
import com.rensalia.power.mobileservice.config.NetProperties;
import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;
import com.rensalia.power.mobileservice.db.util.DBUtil;

/**
 * 缺省测试配置，未注册时写入，使测速和评分在注册应答之前也能进行。服务器地址和端口取自
 * NetProperties（键见下，可由系统属性改指向），缺省为 FTP 服务器 SpeedConfigs.FTP_TAR
 * （数据上报服务器与 FTP 同址）。
 */
public class TestConfigUtil {

	public static TestConfigData getTestConfigData(Context context) {
		NetProperties p = NetProperties.getInstance(context);
		ConfigsData c = new ConfigsData();
		// Only the idle, ping and http counts can be overridden by properties; the FTP counts,
		// user level, intervals and test limits below are fixed.
		c.setIdleCount(p.getIntProperty("test.idle.count", 3));
		c.setPingTestCount(p.getIntProperty("test.ping.count", 5));
		c.setHttpTestCount(p.getIntProperty("test.http.count", 3));
		c.setFtpTestUpCount(5);
		c.setFtpTestDownCount(5);
		c.setUserLevel(1);
		c.setInterval1(30);
		c.setInterval2(60);
		c.setInterval3(120);
		c.setMaxNormalTestCount(10);
		c.setMaxSpecialTestCount(5);
		c.setCmsFtpUser(SpeedConfigs.FTP_USER);
		c.setCmsFtpPwd(SpeedConfigs.FTP_PASSWD);
		// The start and stop ports default to the same value, which gives a single-port range
		// unless the properties set them apart.
		ModelData report = new ModelData(ModelData.TYPE_REPORT,
				p.getStringProperty("report.server.ip", SpeedConfigs.FTP_TAR),
				p.getIntProperty("report.server.start.port", 13022),
				p.getIntProperty("report.server.stop.port", 13022));
		ModelData score = new ModelData(ModelData.TYPE_SCORE,
				p.getStringProperty("score.server.ip", SpeedConfigs.FTP_TAR),
				p.getIntProperty("score.server.start.port", 13023),
				p.getIntProperty("score.server.stop.port", 13023));
		return new TestConfigData(c, report, score);
	}

	/** 写入缺省配置；已有的（注册得到的）配置不覆盖 */
	public static void saveDefaultConfigs(Context context, TestConfigData data) {
		// Each of the three parts is checked on its own, so a database that already has a config
		// row but lacks a server entry still gets the missing entry.
		if (DBUtil.getConfigsData(context) == null) {
			DBUtil.saveConfigsData(context, data.getConfigs());
		}
		if (DBUtil.getModelData(context, ModelData.TYPE_REPORT) == null) {
			DBUtil.saveModelData(context, data.getReportModel());
		}
		if (DBUtil.getModelData(context, ModelData.TYPE_SCORE) == null) {
			DBUtil.saveModelData(context, data.getScoreModel());
		}
	}
}
