/*
 * Pairs a file name with the Packet to be written under it; plain getters and setters with no
 * checks or defaults.
 */
package com.rensalia.power.mobileservice.server.comm.packet;

/** 待写入并 FTP 上传的数据文件 */
public class FtpPacket {
	private String fileName;
	private Packet packet;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public Packet getPacket() { return packet; }
	public void setPacket(Packet packet) { this.packet = packet; }
}
