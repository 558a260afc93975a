/*
 * Formats log records for transaction results and device errors, and appends text to per-day log
 * files. The two make methods only build fixed-width strings with SocketDataUtils.steadyLength.
 * The log overloads write under WEBPATH/log/Yyyyy/Mmm/Ddd/, either as one 144-column line for
 * business and equipError or as a hex-and-text dump for other types. The transaction record's
 * widths add up to exactly 144, the width that log pads business lines to. Exceptions are caught
 * inside each method and printed only when debug is on.
 */
package tool.socket;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/*
usage            : 写系统日志，如收发送 log，设备错误 log
*/

public class SysLog
{
	// 开启 debug 开关
	private boolean debug=false;
		
/*
****************************************************************************************

	用途：产生 TransResultLog 的内容
	
	传入参数：1.termNo
			  2.transKind：交易种类
			  3.transType：交易类型
			  4.flowNo：流水号
			  5.accountNo：帐号
			  6.dealResult:交易处理结果代码
			  7.businessTime: 业务时间
			
	返回参数：1.ls_Return：终端编号，交易种类，交易类型，流水号，帐号，业务时间，处理结果
						
****************************************************************************************
*/
	public String makeTransResultData(String termNo, String transKind, String transType, String flowNo, String accountNo, String dealResult, String businessTime)
	{
		if (debug) System.out.println("************* start sysLogBean:makeTransResultData(x,x,x,x,x,x,x)");

		// Returned unchanged when a checked argument is null or any step throws, so callers get
		// this fixed text instead of a record.
		String ls_Return = "日志异常";
		
		try
		{
			// 判断参数是否合法
			if ((termNo != null) && (transKind != null) && (transType != null) && (flowNo != null) && (dealResult != null) && (businessTime != null))
			{
				// 暂存加工后的串
				String tempStr = null;

				String appendStr = null;
				String addSign = null;
				String modeValue = null;
				int destinateLength = 0;

				StringBuffer strBuf = new StringBuffer();

				// 终端编号:交易种类:交易类型:流水号:帐号:业务时间:交易处理结果
				String logMode = "006RB:016RB:016RB:008RB:022RB:016RB:060RB";
				
				StringTokenizer modeToken = new StringTokenizer(logMode, ":");
				int logModeItemCount = modeToken.countTokens();

				if (debug) System.out.println("termNo: " + termNo);
				if (debug) System.out.println("transKind: " + transKind);
				if (debug) System.out.println("transType: " + transType);
				if (debug) System.out.println("flowNo: " + flowNo);
				if (debug) System.out.println("dealResult: " + dealResult);
				if (debug) System.out.println("businessTime: " + businessTime);
				if (debug) System.out.println("logMode: " + logMode);
				if (debug) System.out.println("logModeItemCount: " + logModeItemCount);
				
				for (int i=0; i<logModeItemCount; i++)
				{
					modeValue = modeToken.nextToken();

					if (debug) System.out.println("modeValue " + i + " : " + modeValue);

					// A token that is not exactly five characters long is skipped, so its field is
					// absent from the record rather than padded.
					if ((modeValue == null) || (modeValue.length() != 5))
					{
						// 加工标记长度错误
						if (debug)
						{
							System.out.println("ERROR modeValue LENGTH SHOULD == 5");
							System.out.println("modeValue: *" + modeValue + "*");
						}

						continue;
					}
					
					// The token index selects the field, so the order of logMode must match this
					// mapping. Kind and type are replaced by SocketDataUtils.getSystemDesc before
					// padding.
					if (i == 0) tempStr = termNo;
					if (i == 1) tempStr = SocketDataUtils.getSystemDesc(transKind);
					if (i == 2) tempStr = SocketDataUtils.getSystemDesc(transType);
					if (i == 3) tempStr = flowNo;
					if (i == 4) tempStr = accountNo;
					if (i == 5) tempStr = businessTime;
					if (i == 6)
					{
						tempStr = dealResult;

						// Result code 0000 is written as a fixed success text; other codes are
						// written as given.
						if (tempStr.equals("0000"))
						{
							tempStr = "交易成功";
						}
					}

					if (debug) System.out.println("tempStr " + i + " : " + tempStr);

					// For "006RB" this gives width 6 from characters 0-2, direction R from
					// character 3 and pad B from character 4, and B then becomes a space.
					appendStr = modeValue.substring(4, 5);
					destinateLength = Integer.parseInt(modeValue.substring(0, 3));
					addSign = modeValue.substring(3, 4);

					if (appendStr.equals("B")) appendStr = " ";

					strBuf.append(SocketDataUtils.steadyLength(tempStr, appendStr, destinateLength, addSign));
				}

				ls_Return = strBuf.toString();
			}
			else
			{
				if (debug)
				{
					System.out.println("INPUT PARAMETER ERROR");
					System.out.println("termNo: *" + termNo + "*");
					System.out.println("transKind: *" + transKind + "*");
					System.out.println("transType: *" + transType + "*");
					System.out.println("flowNo: *" + flowNo + "*");
					System.out.println("dealResult: *" + dealResult + "*");
					System.out.println("businessTime: *" + businessTime + "*");
				}
			}
		}
		catch (Exception e)
		{
			if (debug) e.printStackTrace();
		}
		finally
		{
			if (debug)
			{
				System.out.println("ls_Return: " + ls_Return);
				System.out.println("************* end sysLogBean:makeTransResultData(x,x,x,x,x,x,x)");
				System.out.println();
			}

			return ls_Return;
		}
	}

/*
****************************************************************************************

	用途：产生 EquipErrorLog 的内容
	
	传入参数：1.termNo
			  2.equipCHN：设备名
			  3.errorCHN：错误名
			
	返回参数：1.ls_Return：机器号，时间，设备，错误类型
						
****************************************************************************************
*/
	public String makeEquipErrorLog(String termNo, String equipCHN, String errorCHN)
	{
		if (debug) System.out.println("************* start sysLogBean:makeEquipErrorLog(x,x,x)");

		// 暂存加工后的串
		String ls_Return = null;
		
		try
		{
			// 判断参数是否合法
			if ((termNo != null) && (equipCHN != null) && (errorCHN != null))
			{
				StringBuffer strBuf = new StringBuffer();

				// 机器号(6 C), 时间(16 C), 设备(20 C), 错误类型(20 C)
				strBuf.append(SocketDataUtils.steadyLength(termNo, " ", 6, "R"));
				strBuf.append(SocketDataUtils.steadyLength(SocketDataUtils.getTimeForDB(), " ", 16, "R"));
				strBuf.append(SocketDataUtils.steadyLength(equipCHN, " ", 20, "R"));
				strBuf.append(SocketDataUtils.steadyLength(errorCHN, " ", 20, "R"));

				ls_Return = strBuf.toString();
			}
			else
			{
				if (debug)
				{
					System.out.println("INPUT PARAMETER ERROR");
					System.out.println("termNo: *" + termNo + "*");
					System.out.println("equipCHN: *" + equipCHN + "*");
					System.out.println("errorCHN: *" + errorCHN + "*");
				}
			}
		}
		catch (Exception e)
		{
			if (debug) e.printStackTrace();
		}
		finally
		{
			if (debug)
			{
				System.out.println("ls_Return: " + ls_Return);
				System.out.println("************* end sysLogBean:makeEquipErrorLog(x,x,x)");
				System.out.println();
			}

			return ls_Return;
		}
	}

/*
****************************************************************************************

	用途：记录 log，追加到 log/Yyyyy/Mmm/Ddd/<logFileType>.log
	
	传入参数：1.logData：log内容
			  2.logFileType
			    send: 发送的串，按每12个字符一行以十六进制和原文记录
			    receive: 收到的串，同上
			    business / equipError: 按 144 位定长整行记录
			
	返回参数：无
			
****************************************************************************************
*/	
	public synchronized void log(String logData, String logFileType)
	{
		if (debug) System.out.println("********************** start sysLogBean.java log(x,x)");

		try
		{
			// Both arguments must be non-null or nothing is written. The method is synchronized on
			// this instance, so two calls through the same SysLog do not interleave lines.
			if ((logData != null) && (logFileType != null))
			{
				StringBuffer strBuf = new StringBuffer();
				String fileName = null;
				String tempStr = null;
				String dircName = null;
				
				boolean isDircExist = false;
				String title = null;

				//控制换行和记录的位数(每12个字符一行，一行加"->")
				int k,i=0;

				int j=0;
				
				// One timestamp feeds both the title and the path; characters 0-4, 4-6 and 6-8
				// become the year, month and day folders.
				String nowTime = SocketDataUtils.getTimeForLog();
				
				if (logFileType.equals("send"))
				{
					title = "send to front:" + nowTime;
				}
				if (logFileType.equals("receive"))
				{
					title = "receive from front:" + nowTime;
				}
				
				// 放在 log/ 层，按 Y2005/M02/D25/ 歸檔
				strBuf.append(SocketDataUtils.WEBPATH);			
				strBuf.append("log/");
				strBuf.append("Y");
				strBuf.append(nowTime.substring(0, 4));			
				strBuf.append("/");
				strBuf.append("M");
				strBuf.append(nowTime.substring(4, 6));			
				strBuf.append("/");
				strBuf.append("D");
				strBuf.append(nowTime.substring(6, 8));			
				strBuf.append("/");						

				// For a timestamp starting 20050225 this is WEBPATH + log/Y2005/M02/D25/.
				dircName = strBuf.toString();

				// 如果目录不存在，就新建
				File dirc = new File(dircName);
				// mkdirs also creates missing parents. If it returns false, the data is dropped
				// and only a debug message is printed.
				if (!dirc.exists())
				{
					isDircExist = dirc.mkdirs();
				}
				else
				{
					isDircExist = true;
				}

				if (isDircExist)
				{
					// strBuf still holds the directory, so appending the type gives the file name,
					// such as .../D25/send.log. The buffer is then cleared and reused to build
					// lines.
					strBuf.append(logFileType + ".log");
					fileName = strBuf.toString();
					
					strBuf.setLength(0);

					// 如果文件存在,就用 true 避免覆盖。
					PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName, true)));
					
					// These types are padded by steadyLength to 144 columns with spaces, direction
					// R, and written as one line with no title.
					if (logFileType.equals("business") || logFileType.equals("equipError"))
					{
						out.println(SocketDataUtils.steadyLength(logData, " ", 144, "R"));
					}
					else
					{
						out.println(title);

						int len = logData.length();

						for (i=0; i<len; i++)
						{
							strBuf.append("[");
							// Each character's code is shown in hex, padded with 0 to two digits
							// on direction L. For example, 'A' becomes [41].
							strBuf.append(SocketDataUtils.steadyLength(Integer.toHexString(logData.charAt(i)), "0", 2, "L"));
							strBuf.append("]");
														
							// A space after every fourth cell groups the hex part into blocks of
							// four.
							if ((i+1) % 4 == 0) strBuf.append(" ");
							
							// After every twelfth character, the same twelve characters are added
							// as text in groups of four and the line is written. Index i+1-12 is
							// the first character of that line.
							if ((i+1) % 12 == 0)
							{
								strBuf.append(" -> ");
								
								for (j=0; j<12; j++)
								{
									strBuf.append(logData.charAt(j+i+1-12));
									
									if ((j+1) % 4 == 0) strBuf.append(" ");
								}

								tempStr = strBuf.toString();
								
								out.println(tempStr);
								
								strBuf.setLength(0);
							}
						} //**for (i=0; i<len; i++)

						// k counts the characters on the last, unfinished line; their hex cells
						// are still in strBuf.
						k= i%12;

						// 最后不满一行的部分补齐后输出
						if (k != 0)
						{
							// Each missing cell is filled with four spaces, the width of "[xx]",
							// plus the group spaces, so the arrow lines up with full lines. For 14
							// characters, k is 2 and i runs from 14 to 23. That adds ten blank
							// cells before " -> " and the characters at indices 12 and 13.
							do
							{
								strBuf.append("    ");
									
								if ((i+1) % 4 == 0) strBuf.append(" ");

								i++;
							} while (i%12 != 0);

							strBuf.append(" -> ");

							for (j=0; j<k; j++)
							{
								strBuf.append(logData.charAt(len+j-k));
									
								if ((j+1) % 4 == 0) strBuf.append(" ");
							}

							tempStr = strBuf.toString();
								
							out.println(tempStr);
								
							strBuf.setLength(0);
						} //**if (k != 0)
					} //**if (logFileType.equals("business"))
						
					// Closing flushes the buffered writer and releases the file for the next call.
					out.close();
				}
				else
				{
					if (debug)
					{
						System.out.println("DIRECTORY CREATION FAILURE");
						System.out.println("dircName: *" + dircName + "*");
					}
				}
			}
			else
			{
				if (debug)
				{
					System.out.println("INPUT PARAMETER ERROR");
					System.out.println("logData: *" + logData + "*");
					System.out.println("logFileType: *" + logFileType + "*");
				}
			}
		}
		catch (Exception e)
		{
			if (debug) e.printStackTrace();
		}

		if (debug) System.out.println("********************** end sysLogBean.java log(x,x)");
		if (debug) System.out.println();
	}
	
/*
****************************************************************************************

	用途：记录 socket 收发 log，标题中带连接编号、IP 和端口
	
	传入参数：1.logData：log内容
			  2.logFileType：同 log(logData, logFileType)
			  3.ip
			  4.port
			  5.socketNo：连接编号
			
	返回参数：无
			
****************************************************************************************
*/	
	public synchronized void log(String logData, String logFileType, String ip, int port, long socketNo)
	{
		if (debug) System.out.println("********************** start sysLogBean.java log(x,x)");

		try
		{
			if ((logData != null) && (logFileType != null))
			{
				StringBuffer strBuf = new StringBuffer();
				String fileName = null;
				String tempStr = null;
				String dircName = null;
				
				boolean isDircExist = false;
				// The title begins with a line separator, so each exchange is set off by a blank
				// line. It then names the connection number, ip and port, followed by the
				// direction text and time for send or receive.
				String title = System.getProperty("line.separator") + "> NO=" + socketNo + " " + ip + ":" + port + " ";
				
				//控制换行和记录的位数(每12个字符一行，一行加"->")
				int k,i=0;

				int j=0;
				
				// From here on, the path, file choice and dump layout are built the same way as in
				// log(logData, logFileType).
				String nowTime = SocketDataUtils.getTimeForLog();
				
				if (logFileType.equals("send"))
				{
					title = title + "send to front:" + nowTime;
				}
				if (logFileType.equals("receive"))
				{
					title = title + "receive from front:" + nowTime;
				}
				
				// 放在 log/ 层，按 Y2005/M02/D25/ 歸檔
				strBuf.append(SocketDataUtils.WEBPATH);			
				strBuf.append("log/");
				strBuf.append("Y");
				strBuf.append(nowTime.substring(0, 4));			
				strBuf.append("/");
				strBuf.append("M");
				strBuf.append(nowTime.substring(4, 6));			
				strBuf.append("/");
				strBuf.append("D");
				strBuf.append(nowTime.substring(6, 8));			
				strBuf.append("/");						

				dircName = strBuf.toString();

				// 如果目录不存在，就新建
				File dirc = new File(dircName);
				if (!dirc.exists())
				{
					isDircExist = dirc.mkdirs();
				}
				else
				{
					isDircExist = true;
				}

				if (isDircExist)
				{
					strBuf.append(logFileType + ".log");
					fileName = strBuf.toString();
					
					strBuf.setLength(0);

					// 如果文件存在,就用 true 避免覆盖。
					PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName, true)));
					
					if (logFileType.equals("business") || logFileType.equals("equipError"))
					{
						out.println(SocketDataUtils.steadyLength(logData, " ", 144, "R"));
					}
					else
					{
						out.println(title);

						int len = logData.length();

						for (i=0; i<len; i++)
						{
							strBuf.append("[");
							strBuf.append(SocketDataUtils.steadyLength(Integer.toHexString(logData.charAt(i)), "0", 2, "L"));
							strBuf.append("]");
														
							if ((i+1) % 4 == 0) strBuf.append(" ");
							
							if ((i+1) % 12 == 0)
							{
								strBuf.append(" -> ");
								
								for (j=0; j<12; j++)
								{
									strBuf.append(logData.charAt(j+i+1-12));
									
									if ((j+1) % 4 == 0) strBuf.append(" ");
								}

								tempStr = strBuf.toString();
								
								out.println(tempStr);
								
								strBuf.setLength(0);
							}
						} //**for (i=0; i<len; i++)

						// As in the two-argument overload, k is the count of trailing characters
						// still waiting for a padded line.
						k= i%12;

						// 最后不满一行的部分补齐后输出
						if (k != 0)
						{
							do
							{
								strBuf.append("    ");
									
								if ((i+1) % 4 == 0) strBuf.append(" ");

								i++;
							} while (i%12 != 0);

							strBuf.append(" -> ");

							for (j=0; j<k; j++)
							{
								strBuf.append(logData.charAt(len+j-k));
									
								if ((j+1) % 4 == 0) strBuf.append(" ");
							}

							tempStr = strBuf.toString();
								
							out.println(tempStr);
								
							strBuf.setLength(0);
						} //**if (k != 0)
					} //**if (logFileType.equals("business"))
						
					out.close();
				}
				else
				{
					if (debug)
					{
						System.out.println("DIRECTORY CREATION FAILURE");
						System.out.println("dircName: *" + dircName + "*");
					}
				}
			}
			else
			{
				if (debug)
				{
					System.out.println("INPUT PARAMETER ERROR");
					System.out.println("logData: *" + logData + "*");
					System.out.println("logFileType: *" + logFileType + "*");
				}
			}
		}
		catch (Exception e)
		{
			if (debug) e.printStackTrace();
		}

		if (debug) System.out.println("********************** end sysLogBean.java log(x,x)");
		if (debug) System.out.println();
	}

/*
****************************************************************************************
	main
****************************************************************************************
*/
 	public static void main(String[] args)
	{
	}
}
