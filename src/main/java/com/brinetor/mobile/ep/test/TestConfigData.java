/*
 * Immutable holder that pairs the default test settings with the report and score server entries;
 * TestConfigUtil.getTestConfigData builds it and saveDefaultConfigs writes it. The three parts are
 * passed through unchecked.
 */
package com.brinetor.mobile.ep.test;

import com.rensalia.power.mobileservice.db.pojos.ConfigsData;
import com.rensalia.power.mobileservice.db.pojos.ModelData;

/** 缺省测试配置：测试参数和两个服务器（100 数据上报，105 评分） */
public class TestConfigData {
	private final ConfigsData configs;
	private final ModelData reportModel;
	private final ModelData scoreModel;

	public TestConfigData(ConfigsData configs, ModelData reportModel, ModelData scoreModel) {
		this.configs = configs;
		this.reportModel = reportModel;
		this.scoreModel = scoreModel;
	}

	public ConfigsData getConfigs() { return configs; }
	public ModelData getReportModel() { return reportModel; }
	public ModelData getScoreModel() { return scoreModel; }
}
