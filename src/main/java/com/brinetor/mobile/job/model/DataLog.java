/*
 * ORMLite row of the data_log table with a generated id, holding a ctime for a jobId and stepId
 * pair and a phoneNumber; DBUtil registers it with the job.db helper. ORMLite builds rows through
 * the no-argument constructor.
 */
package com.brinetor.mobile.job.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 任务步骤最后一次计数的点击时间。
 */
@DatabaseTable(tableName = "data_log")
public class DataLog {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(columnName = "jobId")
	public String jobId;
	@DatabaseField(columnName = "stepId")
	public String stepId;
	@DatabaseField(columnName = "phoneNumber")
	public String phoneNumber;
	@DatabaseField(columnName = "ctime")
	public long ctime;

	public DataLog() {
	}
}
