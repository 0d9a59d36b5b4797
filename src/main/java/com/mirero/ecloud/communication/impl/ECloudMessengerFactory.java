/*
 * Runs one short TCP exchange with a master server to report the client version and user, and
 * keeps the decoded reply for later queries. initService picks the host from resources: the IP
 * string when the mobile network is connected, otherwise the domain. It then sends an encoded
 * Out0009, reads a two-byte length followed by the rest of the reply, decodes it into In0010 and
 * closes the socket in finally. The getters read the In0010 made by the latest initService, so
 * before the first call they throw NullPointerException. Socket, streams and buffers are fields of
 * the one shared instance.
 */
package com.mirero.ecloud.communication.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.protocol.incoming.In0010;
import com.mirero.ecloud.communication.protocol.outgoing.Out0009;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class ECloudMessengerFactory {
    private static String TAG = "ECloudMessengerFactory";
    private static String httpHeader = "req";
    private final String Content_Length = "Content-Length: ";

    /**
     * The instance is built when getInstance first touches this holder, and JVM class
     * initialisation makes that happen only once.
     */
    private static class MessengerFactoryHolder{
        private static final ECloudMessengerFactory INSTANCE = new ECloudMessengerFactory();
    }

    public static ECloudMessengerFactory getInstance(){
        return MessengerFactoryHolder.INSTANCE;
    }
	//以下均为短连接使用
	//接收数据的缓冲区
	private byte[] _packet = new byte[2000];
	//获取协议包内容
	private byte[] packetContent;
	private In0010 in0010;
	private InputStream input = null;
	private OutputStream output = null;
	private Socket socketClient = null ;
	private final int bufferLength = 512;
	private final byte buffer[] = new byte[bufferLength];
	/**
	 * Set by setUser, or filled from the login name on an initService call when empty, and then
	 * kept for later calls.
	 */
	private String username;
	//HTTP头部
	private int headerLen = 0;
	//HTTP Content-Length
	private int contentLen = 0;

	private ECloudMessengerFactory() {
	}

	public boolean initService(Context context) {

		ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean succeeded = false;
		NetworkInfo nwInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		String host = context.getResources().getString(R.string.master_domain);
		// 移动网络已连接时使用IP地址
		if(nwInfo != null && nwInfo.getState() == NetworkInfo.State.CONNECTED)
			host = context.getResources().getString(R.string.master_ip);
		String port = context.getResources().getString(R.string.master_port);

		//新建保存消息的对象
		in0010 = new In0010();
		// Replaced before connecting, so after a failed exchange the getters see a fresh,
		// undecoded object rather than the previous reply.
		try {
			if(openSocketChannel(host, Integer.valueOf(port))){
				Out0009 out0009;
				String optVersion = ECloudApp.i().getOptVersion();
				if(username == null || username.length() == 0){
					username = ECloudApp.i().getLoginInfo().getLoginName();
				}
				// A stored version (set from an earlier reply) wins over the version of the
				// running software.
				if(optVersion != null && optVersion.length() != 0){
					out0009 = new Out0009(optVersion, username);
				}else{
                    // 取当前软件版本号
                    optVersion = ECloudApp.i().getCurrentVersion();
					out0009 = new Out0009(optVersion, username);
                }
				output.write(out0009.encode());
				byte[] head = new byte[2];
				int headLen = 0;
				headLen = recvBytes(2, head);
				if(headLen == 2){
					int packetLength;
					// The length is big-endian and masked with 0xFF so bytes of 0x80 or more don't
					// sign-extend, e.g. 0x01, 0x2C gives 256 + 44 = 300.
					int hilen = head[0] & 0x000000FF ;
					packetLength = hilen  << 8 ;
					int lolen = head[1] & 0x000000FF ;
					packetLength |= lolen;
					// The length counts its own two bytes, so 300 leaves 298 to read; more than
					// 2000 overruns _packet and is reported as failure by the catch.
					int content_length = packetLength - 2;
					if(recvBytes(content_length, _packet) == content_length){
						in0010.decode(_packet);
						ECloudApp.i().setOptVersion(in0010.latestVersion);
						ECloudApp.i().setOptVersionURL(in0010.versionURL);
					}
				}
                // True once the request was written, even if the reply was short or missing.
                succeeded = true;
			}
		} catch (Exception e) {
			succeeded = false;
			e.printStackTrace();
		}finally{
			closeSocketChannel();
		}
		return succeeded;
	}

	/**
	 * Connect waits up to 30 s and each read up to 10 s before SocketTimeoutException; any failure
	 * returns false.
	 */
	private boolean openSocketChannel(String serverIP, int serverPort){
		try {
			InetSocketAddress socketAddress = new InetSocketAddress(serverIP, serverPort);
			// open a socket channel
			socketClient = new Socket();
	        socketClient.connect(socketAddress, 30000);

			socketClient.setKeepAlive(true);
			socketClient.setReceiveBufferSize(1024 * 64);
			socketClient.setTcpNoDelay(true);
			socketClient.setSoLinger(true, 5);
			socketClient.setSoTimeout(10000);

			input = socketClient.getInputStream();
			output = socketClient.getOutputStream();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * An exception at any step skips the later closes and is only printed.
	 */
	private void closeSocketChannel(){
		try{
			input.close();
			output.close();
			socketClient.close();
			socketClient = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads at most 512 bytes at a time into buffer and copies them to data at offset until len
	 * bytes arrived; on end of stream it returns offset - 1, e.g. 99 when 100 of 298 bytes came,
	 * so the caller's equality check fails.
	 */
	private int recvBytes(int len, byte[] data) throws IOException{
		int offset = 0;
		int iRead = 0;
		for(;len > 0;){
			int mlen = Math.min(bufferLength, len);
			iRead = input.read(buffer, 0, mlen);
			if(iRead == -1) return offset + iRead;
			System.arraycopy(buffer, 0, data, offset, iRead);
			offset += iRead;
			len -= iRead;
		}
		return offset;
	}

	/**
	 * headerLen counts the header plus the four CRLF bytes; the length text runs from after
	 * "Content-Length: " to the header's end, so it parses only when that field is the last header
	 * line, else Integer.valueOf throws NumberFormatException.
	 */
	private void fliteHttpHeader(byte[] buffer){

		String hstr = new String(buffer);
		headerLen = 0;
		contentLen = 0;

		int idx = hstr.indexOf("\r\n\r\n");

		if (idx > 0){
			headerLen = idx + 4;
			String str_header = hstr.substring(0, idx);
			int begin_pos = str_header.indexOf(Content_Length);
			String str_Content_Length = str_header.substring(begin_pos + Content_Length.length());
			contentLen = Integer.valueOf(str_Content_Length);
		}else{
			Log.i(TAG, "Http Header解析失败");
		}
	}

	/**
	 * These getters expose fields of the reply from the latest initService.
	 */
	public int getNeedUpgrade(){
		return in0010.upgradeType;
	}
	
	public String getUpgradeVer(){
		return in0010.latestVersion;
	}
	
	public String getUpgradeUrl(){
		return in0010.versionURL;
	}

    public String getServiceip() {
        return in0010.serverIP;
    }

    public int getServiceport() {
        return in0010.serverPort;
    }

    public int getAccessResult() { return in0010.result;}

    /**
     * Takes effect on the next initService, since a non-empty username is not refilled from the
     * login info.
     */
    public void setUser(String username){
        this.username = username;
    }

}
