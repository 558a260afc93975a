/*
 * Builds one fixed-layout string from a Vector of values by walking a colon-separated pattern.
 * Tokens starting with S copy literal text in, and every other token takes the next Vector element
 * and sizes it through SocketDataUtils.steadyLength. Output collects in the pack field, which is
 * cleared at the end of each call, so calls on one instance share that buffer.
 */
package tool.socket;

import java.util.StringTokenizer;
import java.util.Vector;

/*
usage            : 将业务数据，依照通讯协议，封装(pack)成可传输的字串
*/

public class Pack {
	// 开启debug开关
	private boolean debug = false;
	
	// 暂存加工后的串
	private String tempStr;			
	private int destinateLength;
	private String addSign;
	// 补位字符，取自模式中的一个字符，"B" 表示补空格
	private String appendStr;
	private String mode;
	
	// 放置最终结果(pack)
	private StringBuffer pack = new StringBuffer();
	
/*
****************************************************************************************

	用途：根据给定的模式来 pack source data
	
	传入参数：1.sourDataVec：原始数据集合
			  2.packMode：模式，各项以 ":" 隔开
						  S 开头：原样放入 S 之后的固定串，以 B 结尾时最后一位换成空格，不占用源数据
						  其他：第 2-4 位为长度，第 5 位为补位方向，第 6 位为补位字符(B 表示空格)
			
	返回参数：封装后的字串，出错时为出错前的暂存值
		
****************************************************************************************
*/
	public String packData(Vector sourDataVec, String packMode)
	{
		if (debug) System.out.println("************* start packBean:packData(x,x)");
		if (debug) System.out.println("sourDataVec: " + sourDataVec);
		if (debug) System.out.println("packMode: " + packMode);

		tempStr = "";

		try
		{
			// 按照":"拆分模式
			StringTokenizer packToken = new StringTokenizer(packMode, ":");
			int len = packToken.countTokens();
			
			// 处理tokens
			for (int i=0, j=0; i<len; i++, j++)
			{
				// Literal token examples: "SABC" appends ABC, and "SABCB" appends "ABC " with a
				// trailing space.
				mode = packToken.nextToken();

				if (mode.startsWith("S"))
				{
					// 固定串，以 B 结尾时末位换成空格
					if (mode.endsWith("B"))
					{
						pack.append(mode.substring(1, (mode.length() - 1)));
						pack.append(" ");
					}
					else
					{
						pack.append(mode.substring(1));
					}

					// 固定串不占用源数据，所以 j 不前进
					j--;
					continue;
				}
				
				// j counts only data tokens, so the pattern "SX:A005RB" reads element 0 for its
				// second token.
				tempStr = (String)sourDataVec.elementAt(j);

				// Token "X010R0" gives width 10 from characters 1-3, direction R from character 4
				// and pad 0 from character 5; character 0 is not read.
				destinateLength = Integer.parseInt(mode.substring(1, 4));	

				addSign = mode.substring(4, 5);
				appendStr = mode.substring(5, 6);
				if (appendStr.equals("B")) appendStr = " ";

				// 放入要求长度的串
				pack.append(SocketDataUtils.steadyLength(tempStr, appendStr, destinateLength, addSign));
			}

			// 变成封装过的一串串
			tempStr = pack.toString();
			//***************************************
			//很重要，也是一个很容易忽略的地方！！！！！！！
			pack.setLength(0);
			//****************************************
		}
		catch (Exception e)
		{
			if (debug) e.printStackTrace();
			// Clearing here too keeps a failed call's partial output out of the next call. The
			// returned value is whatever tempStr last held, such as the last element read or "".
			pack.setLength(0);
		}
		finally
		{
			if (debug) System.out.println("tempStr: *" + tempStr + "*");
			if (debug) System.out.println("************* end packBean:packData(x,x)");
			return tempStr;
		}
	}
}
