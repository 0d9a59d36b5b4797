package com.mirero.ecloud.model;

/**
 * One notice of the broadcast (notice) list, a row of im_broadcast: sender, time (seconds), title,
 * content and read flag.
 */
public class Broadcast {
	public int Id;
	public String SendUser;
	public int SendTime;
	public String Title;
	public String Content;
	public String read_flag;
}
