package dev.env.videodownloader.download;

/**
 * One row of the Downloads table.
 */
public class Download {
	public int NotifyID;
	public String VideoID;
	public String URL;
	public String Title;
	public String FileName;
	public int Status;
	public int TotalBytes;
	public int Downloaded;
	public String TStatus;
	public int Speed;
	public int Quality;

	/** Downloaded bytes in percent of TotalBytes; 0 while the size is unknown. */
	public int Percent() {
		return TotalBytes > 0 ? (int) ((long) Downloaded * 100 / TotalBytes) : 0;
	}
}
