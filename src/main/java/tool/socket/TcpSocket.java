/*
 * Sends one byte message over a new TCP connection and collects the reply until the peer closes
 * the stream. run calls connectHost, which opens kkSocket with timeoutValue as the read timeout
 * and stores os and is in fields. run then writes, reads and logs both directions through SysLog,
 * and getSoTimeout closes the streams and socket afterwards. Because the connection lives in
 * instance fields, each run replaces the previous one.
 */
package tool.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/*
usage            : 建立 TCP/IP Socket 连接，发送信息并接收对方回传的信息
*/

public class TcpSocket {
	// 开启debug开关
	private boolean debug=true;
			
	DataOutputStream os;
	DataInputStream is;
	Socket kkSocket;
	
	byte[] outDataByte;
	
	// 定义等待时间90秒 1000 即为 1秒
	int timeoutValue=90000;
/*
****************************************************************************************

	用途：测试
	
	传入参数：无
			  
	返回参数：无
			
****************************************************************************************
*/		
	public static void main(String[] args)
	{
	
		TcpSocket tcpSocket=new TcpSocket();
		String testStr="test";

		System.out.println(tcpSocket.run(testStr.getBytes(),System.getProperty("socket.testhost", "203.0.113.10"),8765) );


	}


/*
****************************************************************************************
	
	用途：设定等待时间 1000 为1秒
	
	传入参数：newValue：等待时间(毫秒)
	
	返回参数：无
	
****************************************************************************************
*/	
	public void setTimeoutValue(int newValue){

		// Takes effect on the next connectHost, because the value is only applied when the socket
		// is opened.
		this.timeoutValue=newValue;

	}

	

/*
****************************************************************************************

	用途：连接主机
	
	传入参数：1.ip：IP
			  2.port：端口号
			
	返回参数：false：连接失败，true：连接 IP:PORT 成功
		
	备注：被 run 使用
****************************************************************************************
*/		
	public boolean connectHost(String ip, int port)
	{
		//IP port 不存在时不执行链接
		if (debug) System.out.println("************* start tcpSocketBean:connectHost(x,x)");

		boolean lb_Return = false;

		try
		{
			// A null ip or port 0 returns false without opening anything; connect errors are
			// caught and also yield false.
			if ((ip != null) && (port != 0))
			{
				kkSocket = new Socket(ip, port);
				// Each blocking read then waits at most timeoutValue ms, e.g. 90000 for 90 s,
				// before throwing, and run turns that into its failure result.
				kkSocket.setSoTimeout(timeoutValue);
				
				os = new DataOutputStream(kkSocket.getOutputStream());
				is = new DataInputStream(kkSocket.getInputStream());

				lb_Return = true;
			}
			else
			{
				if (debug)
				{
					System.out.println("INPUT PARAMETER ERROR");
					System.out.println("ip: *" + ip + "*");
					System.out.println("port: *" + port + "*");
				}

				lb_Return = false;
			}			
		}
		catch (Exception e)
		{
			if (debug) e.printStackTrace();
		}
		
		if (debug)
		{
			System.out.println("lb_Return: " + lb_Return);
			System.out.println("************* end tcpSocketBean:connectHost(x,x)");
		}

		return lb_Return;
	}
	
/*
****************************************************************************************

	用途：发送信息给 Server，并接收 Server 回传的信息
	
	传入参数：1.inDataByte：发送数据
			  2.ip：IP
			  3.port：PORT
			
	返回参数：收到的数据；失败时为 "0009"
			
****************************************************************************************
*/

	public byte[]  run(byte[] inDataByte,String ip,int port)
	{

		// The current time in ms serves as the connection number in both log titles, pairing a
		// send with its receive.
		long socketNo = System.currentTimeMillis();
		
		if (debug) System.out.println("************* start tcpSocketBean:run(x,x,x)");

		// On failure, the bytes of "0009" are returned: when the host is skipped, the connection
		// can't be made, or any step throws.
		String resultData = "0009";

		try
		{
			// An ip equal to this literal marker string goes straight to the failure path without
			// connecting.
			if ((!ip.equals("未知IP")) && connectHost(ip, port))
			{

				SysLog sysLog = new SysLog();

				os.write(inDataByte);
				os.flush();

				// Logged only after the bytes are flushed, so a write that throws leaves no send
				// record.
				sysLog.log(new String(inDataByte), "send", ip, port, socketNo);
				System.out.println("send "+new String(inDataByte));
				

				//********************************************************
				//Read the response messages from the stream.

				byte[] tempByte=new byte[8192];
				byte[] tempByte2=null;
				byte[] totalByte=null;

				// read returns -1 only once the peer closes its side. Until then, each chunk of up
				// to 8192 bytes is appended.
				int k = is.read(tempByte);

				int packLen=0;
				int count=0;
				while(k>=0){

					packLen+=k;

					// totalByte grows by copying: the old contents from tempByte2, then the new
					// chunk, then tempByte2 is refreshed. Chunks of 5 and 3 bytes give packLen 8,
					// with bytes 0-4 from the first and 5-7 from the second.
					if(count==0){

						tempByte2=new byte[k];
						totalByte=new byte[k];

						for (int i=0;i<k;i++){

							tempByte2[i]=tempByte[i];

							totalByte[i]=tempByte[i];

							
						}

					}

					else{

						totalByte=new byte[packLen];
						//先将tempByte2放入
						for (int i=0;i<tempByte2.length;i++)
							totalByte[i]=tempByte2[i];
							//再将tempByte放入
							for (int i=0,j=tempByte2.length;i<k;i++,j++)
								totalByte[j]=tempByte[i];
						   //最后将totalByte缓存到前部分
						   tempByte2=new byte[packLen];
							for (int i=0;i<packLen;i++)
								tempByte2[i]=totalByte[i];
				}

					//准备读取下一段字节
					tempByte=new byte[8192];

					count++;

					k = is.read(tempByte);	
					System.out.println("k is " +k);

				
				}

				//把收到的字节转成字串记录日志
				resultData = new String(totalByte);

				
				sysLog.log(resultData, "receive", ip, port, socketNo);

				System.out.println("receive "+resultData);

				// The finally block still runs after this return and closes the connection.
				return totalByte;

			}
			else
			{
				getSoTimeout();
			}
		}
		catch (Exception e)
		{
			if (debug) e.printStackTrace();

			getSoTimeout();
		}
		finally
		{
			if (debug)
			{
				System.out.println("resultData: " + resultData);
				System.out.println("************* end tcpSocketBean:run(x,x,x)");
			}

			// Runs on every path. A second call after the ones at 922 or 929 hits the nulled
			// socket and is absorbed by getSoTimeout's empty catch.
			getSoTimeout();
		}

		return resultData.getBytes();
	}



	// 关闭连接及其数据流
	public void getSoTimeout(){

		// Closes output, input and socket in that order. Any exception, such as from a field still
		// null when connecting failed, is ignored, so this method does not throw.
		try{

			os.close();
			is.close();
			kkSocket.close();

			kkSocket=null;

		}
		catch (Exception e){

		}
	}
	
	
	

 }
