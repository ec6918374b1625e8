/*
 * Talks to a server over plain TCP with one connection per request. Each request is a four-byte
 * big-endian length from intToByteArray followed by the message bytes. SendToServer reads one text
 * line back, while DownloadImg streams everything the server sends into a file until the server
 * closes the connection.
 */
package com.quamemex.helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpClient {		
	
	//发送消息，返回服务器响应的一行，失败返回"-1"
	public static String SendToServer(String ip,int port ,String msg){		
		// Any failure, including a connect or read timeout, returns "-1". If the server closes
		// without sending a line, readLine gives null and null is returned.
		String ret = "";		
		Socket socket = new Socket();
		try{			
			int timeout = 10 * 1000;
			InetAddress serverAddr = InetAddress.getByName(ip); 
			InetSocketAddress  isa = new InetSocketAddress (serverAddr ,port);
			socket.connect(isa,timeout);  
			// The same ten seconds bound the wait for the reply.
			socket.setSoTimeout(timeout);

			byte[] msgByte = msg.getBytes("UTF-8");			
			// The prefix counts UTF-8 bytes, not characters, so a two-character Chinese message
			// has length 6.
			byte[] msglen = intToByteArray(msgByte.length);
			
			OutputStream ops = socket.getOutputStream();
			DataOutputStream dos =new DataOutputStream(ops);
			
			dos.write(msglen);   
			dos.write(msgByte); 			 
			
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));  
			ret=br.readLine(); 
			
			dos.close();
			br.close();
			socket.close();
		}catch(Exception e){
			ret="-1";
			try{
				socket.close();
			}catch(IOException ce){
			}
		}
		return ret;
	}
	
	//下载图片
	public static void DownloadImg(String ip,int port ,String msg,String savePath){				
		Socket socket = null;
		DataOutputStream fileOut = null;
		try{			
			InetAddress serverAddr = InetAddress.getByName(ip); 
			socket = new Socket(serverAddr,port);  

			// getBytes() here uses the platform default charset, unlike the UTF-8 used in
			// SendToServer.
			byte[] msgByte = msg.getBytes();
			byte[] msglen = intToByteArray(msgByte.length);
			
			OutputStream ops = socket.getOutputStream();
			DataOutputStream dos =new DataOutputStream(ops);
			
			dos.write(msglen);   
			dos.write(msgByte);   	
			
			//读取缓冲区
			int bufferSize = 8192;
			byte[] buf = new byte[bufferSize];
			
			DataInputStream inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream())); 
			fileOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(savePath)));
			
			// Copies the stream in chunks of up to 8192 bytes until read returns -1 at end of
			// stream.
			while (true) {
				int read = 0;
				if (inputStream != null) {
					read = inputStream.read(buf);	
				}
				
				if (read == -1) {
					break;
				}
				
				fileOut.write(buf, 0, read);
			}
			
			fileOut.close();
			socket.close();			
		}catch(Exception e){
			// A failed download closes what it opened and leaves no part of a picture behind.
			try{
				if(socket!=null)
					socket.close();
				if(fileOut!=null)
					fileOut.close();
			}catch(IOException ce){
			}
			if(fileOut!=null)
				new File(savePath).delete();
		}
	}
	
	/**
	 * Writes the high byte first, so 300 gives 0, 0, 1, 44.
	 */
	public static byte[] intToByteArray(int i) {
		byte[] result = new byte[4];
		result[0] = (byte)((i >> 24) & 0xFF);
		result[1] = (byte)((i >> 16) & 0xFF);
		result[2] = (byte)((i >> 8) & 0xFF);
		result[3] = (byte)(i & 0xFF);
		return result;
	}
}
