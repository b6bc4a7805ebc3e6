/*
 * ORMLite row of the click_log table: one click on btnId by phoneNumber at ctime, which
 * DBUtil.saveClickLog sets to epoch milliseconds, with a generated id. ORMLite builds rows through
 * the no-argument constructor.
 */
package com.brinetor.mobile.job.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次按钮点击记录，用于统计任务步骤的完成次数。
 */
@DatabaseTable(tableName = "click_log")
public class ClickLog {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(columnName = "phoneNumber")
	public String phoneNumber;
	@DatabaseField(columnName = "btnId")
	public String btnId;
	@DatabaseField(columnName = "ctime")
	public long ctime;

	public ClickLog() {
	}
}
