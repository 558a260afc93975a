/*
 * Static helpers for a socket transaction module. They cover byte-to-hex and packed hex-digit
 * conversion, length prefixing and padding, charset reconversion, time and money formatting, and
 * key lookups in configuration files under WEBPATH + "sysCfg/". Each configuration lookup opens
 * and parses its file again on every call; nothing is cached between calls. Most methods catch
 * every exception and return a fallback value from a finally block (empty string, null, UNKNOWN, 0
 * or false), so callers must test for that fallback instead of catching exceptions. The static
 * tempStr is a scratch value shared by myTrim, ISO2GB and GB2ISO, and the debug flag gates the
 * stdout tracing throughout.
 */
package tool.socket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import tool.handlestring.StringFormat;

/**
 * All members are static and the class keeps no per-instance state; its only mutable fields are
 * the debug flag and the scratch string below.
 */
public class SocketDataUtils {

/* 调试信息标记 */
    private static boolean debug = false;

    /**
     * Scratch result shared by myTrim, ISO2GB and GB2ISO. Each of them resets it to "" first and
     * then returns whatever it holds when its finally block runs.
     */
    private static String tempStr = "";

    static final String IN_MONEY = "收";
    static final String OUT_MONEY = "付";

    static final String DEAL_FAILED = "交易失败";
    static final String DEAL_SUCCESS = "交易成功";

    static final String MAC_ERROR = "MAC错误";
    static final String MAC_NOT_CORRECT = "MAC不正确";
    static final String PARAM_ERROR = "参数错误";
    static final String PROCESS_EXCEPTION_ERROR = "处理异常";

    /**
     * UNKNOWN is the value the lookup methods return when the configuration file itself cannot be
     * read. The more specific UNKNOWN_* texts are passed as Properties defaults and come back only
     * when the file loads but the key is missing.
     */
    static final String UNKNOWN = "未知";
    static final String UNKNOWN_RET_CODE = "未知返回码";
    static final String UNKNOWN_CURRENCY_CHN = "未知币种";
    static final String UNKNOWN_CURRENCY_ENG = "unk";
    static final String UNKNOWN_DEVICE = "未知设备名称";
    static final String UNKNOWN_ERROR = "未知错误";
    static final String UNKNOWN_IP = "未知IP";

    /**
     * Read from the system property socket.webpath once, when the class loads. Every configuration
     * path is built by appending "sysCfg/..." to this value, so a value set through the property
     * must end with a path separator.
     */
    static final String WEBPATH = System.getProperty("socket.webpath", "/var/www/tomcat/webapps/qcj/");
    static final String LOGMODE = "006RB:016RB:016RB:008RB:022RB:016RB:060RB";
    static final String JDBCNAME = "com.informix.jdbc.IfxDriver";
    static final String JDBCURL = "jdbc:informix-sqli:203.0.113.13" +
            ":8090/dmt:informixserver=online_qcj;user=dmt;password=<password>";

    /**
     * Four-character return codes: "0000" is success and the numbered failure codes run from
     * "0001" to "0011".
     */
    static final String SUCCESS = "0000";
    static final String NOTERMNO = "0001";
    static final String DEALNOOPEN = "0002";
    static final String BILLPAYED = "0003";
    static final String UNPACKERROR = "0004";
    static final String MESTYPEERROR = "0005";
    static final String ILLEGALCARD = "0006";
    static final String DBERROR = "0007";
    static final String LENGTH_ERROR = "0008";
    static final String SOCKET_ERROR = "0009";
    static final String PACK_ERROR = "0010";
    static final String PARAMETER_ERROR = "0011";

    /**
     * 去除字符串两端的空格，对byte是无效的
     *
     * @param sourStr 原字符串
     * @return result  返回值
     */
    public static String myTrim(String sourStr) {
        // A null argument leaves the "" set here, so the method never returns null.
        tempStr = "";

        try {
            if (sourStr != null) {
                tempStr = sourStr.trim();
            }
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {
            // Returning from finally discards any exception, so the caller always receives the
            // current tempStr.
            return (tempStr);
        }
    }

    /**
     * 该方法用来接收byte数组并生成hex字符串
     * @param sourBytes
     * @return
     */
    public static String bytes2Hex(byte[] sourBytes) {
        // Builds lowercase two-digit hex with a trailing space after every byte. For example,
        // {0x0A, (byte)0xFF} gives "0a ff ". A null or empty array gives "".
        StringBuffer buf = new StringBuffer();
        String result = "";

        try {
            for (int i = 0; i < sourBytes.length; i++) {
                // The 0xFF mask turns a negative byte into its unsigned value 0..255 before
                // conversion. Without it, (byte)0xFF would print as "ffffffff".
                result = Integer.toHexString(0xFF & sourBytes[i]);
                if (result.length() == 1) {
                    result = '0' + result;
                }
                // Every byte, including the last, is followed by a space, so the output length is
                // three times the byte count.
                buf.append(result + " ");
            }

            result = buf.toString();
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {
            return (result);
        }
    }

    /**
    * 变长性改造：数据前加上补零到指定位数的长度
    * @param sourData
    * @param destinateLength
    * @return
    */
    public static String variableLength(String sourData, int destinateLength) {
        // Prefixes the data with its character count, zero-padded to destinateLength digits. For
        // example, "ABCDE" with 3 gives "005ABCDE". When the count needs more digits than
        // destinateLength, it is written in full with no padding. Null input gives "".
        String resultData = "";
        try {
            if (sourData != null) {
                int sourDataLen = sourData.length();
                String sourDataLenStr = String.valueOf(sourDataLen);

                int lenStrLength = sourDataLenStr.length();
                // Each pass adds one leading zero; the loop runs destinateLength minus the digit
                // count times, and not at all when that difference is zero or negative.
                for (int i = 0; i < (destinateLength - lenStrLength); i++) {
                    sourDataLenStr = "0" + sourDataLenStr;
                }
                resultData = sourDataLenStr + sourData;
            }
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {
            return resultData;
        }
    }

    /**
     * 补长性改造
     * @param sourStr
     * @param appendStr
     * @param destinateLength
     * @param addSign
     * @return
     */
    public static String steadyLength(String sourStr, String appendStr, int destinateLength, String addSign) {
        // Null arguments become "". With an addSign of "" or any sign other than L, R or M, the
        // source comes back unchanged. The method never truncates, and unlike most methods here it
        // has no try block.
        if (sourStr == null) {
            sourStr = "";
        }
        if (appendStr == null) {
            appendStr = "";
        }
        if (addSign == null) {
            addSign = "";
        }
        // The shortfall is measured in bytes of the platform default charset, not characters, so a
        // multi-byte character counts as more than one toward destinateLength. The pad string is
        // repeated once per missing byte whatever its own length, so a multi-character appendStr
        // overshoots.
        int sourStrLen = sourStr.getBytes().length;
        // L pads on the left, R on the right. For example, "7" with "0", 3 and "L" gives "007".
        if (addSign.equals("L")) {
            for (int i = 0; i < destinateLength - sourStrLen; i++) {
                sourStr = appendStr + sourStr;
            }
        } else if (addSign.equals("R")) {
            for (int i = 0; i < destinateLength - sourStrLen; i++) {
                sourStr += appendStr;
            }
        } else if (addSign.equals("M")) {
            // M centres the text. Each side first gets half the shortfall, rounded down. For
            // example, "ab" with "0", 5 and "M" has a shortfall of 3: one pad goes on each side to
            // give "0ab0", and the check below adds the last pad to give "0ab00".
            for (int i = 0; i < (destinateLength - sourStrLen) / 2; i++) {
                sourStr = appendStr + sourStr;
            }
            for (int i = 0; i < (destinateLength - sourStrLen) / 2; i++) {
                sourStr += appendStr;
            }
            // This check compares the character length, not the byte length used above, against
            // destinateLength to add the odd pad left over from halving.
            if (sourStr.length() < destinateLength) {
                sourStr += appendStr;
            }
        }

        return sourStr;
    }

    /**
     * 把字符串中所有的oldStr替换为newStr
     * @param sourceStr
     * @param oldStr
     * @param newStr
     * @return
     */
    public static String replace(String sourceStr, String oldStr, String newStr) {
        // Returns null, not the input, when the source is null or empty or when oldStr is null or
        // empty; callers such as getAllFundDesc pass that null on.
        String retStr = null;
        int cursor = 0;
        try {
            if (sourceStr != null) {
                if (!sourceStr.equals("")) {
                    if (oldStr != null) {
                        if (!oldStr.equals("")) {

                            // Each pass finds the first remaining occurrence from the start of the
                            // current string and splices newStr in. Text produced by one
                            // replacement can therefore be matched again: replacing "ab" with "a"
                            // turns "abb" into "ab" and then "a".
                            while (sourceStr.indexOf(oldStr) != -1) {
                                cursor = sourceStr.indexOf(oldStr);
                                sourceStr = sourceStr.substring(0, cursor) +
                                        newStr + sourceStr.substring(cursor + oldStr.length());
                            }

                            // Reached only when every guard above passed, so this is the only path
                            // that yields a non-null result.
                            retStr = sourceStr;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } catch (Throwable te) {
        }

        return retStr;
    }

    /**
     * ASC--->BCD
     *
     * @param sourStr
     * @param addSignValue
     * @return
     */
    public static String ASC2BCD(String sourStr, String addSignValue) {
        // Packs a string of hex digits two per character. For example, "123" with "L0" is first
        // padded to "0123" and becomes the two chars 0x01 and 0x23. A null argument, an empty
        // addSignValue or a non-hex digit makes the method return "".
        String resultData = "";
        String addLocation;
        String addValue;
        try {
            if (sourStr != null && addSignValue != null) {
                StringBuffer resultBuf = new StringBuffer();
                int sourStrLen = sourStr.length();
                // The first character of addSignValue picks the side: "L" pads on the left and
                // anything else on the right. The rest of the string is the pad text, used only
                // when the length is odd.
                addLocation = addSignValue.substring(0, 1);
                addValue = addSignValue.substring(1);
                // Padding makes the length even so the pair loop below consumes every digit. An
                // odd length with no padding would drop the last digit.
                if (sourStrLen % 2 != 0) { //长度为奇数做处理
                    if (addLocation.equals("L")) {
                        sourStr = addValue + sourStr;
                    } else {
                        sourStr += addValue;
                    }
                    sourStrLen = sourStr.length();
                }
                for (int i = 0; i < sourStrLen / 2; i++) {
                    String tempStr = sourStr.substring(2 * i, 2 * (i + 1));
                    // Each pair is read as one base-16 value from 0 to 255 and stored as a single
                    // char, which is why the result is only meaningful as bytes.
                    char tempChar = (char) Integer.parseInt(tempStr, 16);
                    resultBuf.append(tempChar);
                }
                resultData = resultBuf.toString();
            }
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {
            // If a parse fails partway, resultData is still "" because it is assigned only after
            // the loop, so a partial result is never returned.
            return resultData;
        }
    }

    /**
     * BCD--->ASC
     *
     * @param sourStr
     * @return
     */
    public static String BCD2ASC(String sourStr) {
        // Reverses ASC2BCD for even-length input: each char becomes two lowercase hex digits. For
        // example, chars 0x01 and 0x23 give "0123". Null input gives "".
        String resultData = "";

        try {
            if (sourStr != null) {
                StringBuffer resultBuf = new StringBuffer();
                int sourStrLen = sourStr.length();
                for (int i = 0; i < sourStrLen; i++) {
                    char tempChar = sourStr.charAt(i);
                    // Integer.toHexString uses the whole char value, so a char above 0xFF produces
                    // three or four digits, and steadyLength does not shorten them.
                    String tempStr = Integer.toHexString(tempChar);
                    // Left-pads single digits with "0". For example, char 0x05 gives "05" rather
                    // than "5".
                    tempStr = steadyLength(tempStr, "0", 2, "L");
                    resultBuf.append(tempStr);
                }

                resultData = resultBuf.toString();
            }
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {
            return resultData;
        }
    }

    /**
     * 根据起始位置addSignValue="LL"or addSignValue="R-1",去掉第一个高位or末位
     *
     * @param sourStr
     * @return
     */
    public static String BCD2ASC(String sourStr, String addSignValue) {
        // Like BCD2ASC(String), but drops one pad digit afterwards to undo the odd-length padding
        // that ASC2BCD adds. For example, chars 0x01 and 0x23 with "L0" give "123".
        String resultData = "";
        try {
            if (sourStr != null) {
                StringBuffer resultBuf = new StringBuffer();
                int sourStrLen = sourStr.length();
                for (int i = 0; i < sourStrLen; i++) {
                    char tempChar = sourStr.charAt(i);
                    String tempStr = Integer.toHexString(tempChar);
                    tempStr = steadyLength(tempStr, "0", 2, "L");
                    resultBuf.append(tempStr);
                }

                resultData = resultBuf.toString();
                // Only the first character of addSignValue matters: "L" removes the leading digit
                // and anything else removes the trailing one. When addSignValue is null, the
                // exception is raised after resultData was set, so the full unstripped hex string
                // is returned. Empty sourStr makes the substring throw and returns "".
                if (addSignValue.startsWith("L")) { //去掉第一个左侧
                    resultData = resultData.substring(1, resultData.length());
                } else { //去掉最右侧
                    // When the sign is R, the pad digit was appended last, so removing the final
                    // hex digit restores the odd-length original.
                    resultData = resultData.substring(0, resultData.length() - 1);
                }
            }
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {
            return resultData;
        }
    }

    /**
     * 统计aimStr在sourStr中出现的次数
     *
     * @param sourStr
     * @param aimStr
     * @return
     */
    public static int getStrNum(String sourStr, String aimStr) {
        // Counts matches that may overlap, because the search resumes one character after the
        // start of each match rather than after its end. For example, "aa" occurs twice in "aaa".
        // A null argument gives 0.
        int i = 0;
        int num = 0;
        try {
            while ((i = sourStr.indexOf(aimStr, i)) != -1) {
                num++;
                // Advancing by one instead of by aimStr.length() is what makes overlapping matches
                // count.
                i++;
            }
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {
            return num;
        }
    }

    /**
     * 数据缓冲区所有消息为 ISO字符集, 将他们转换为GB2312字符集
     *
     * @param sourStr
     * @return
     */
    public static String ISO2GB(String sourStr) {
        // Treats each char as one ISO-8859-1 byte and decodes those bytes as GB2312. This rebuilds
        // Chinese text that was read one byte per char, such as a value loaded by Properties or a
        // raw socket buffer. Null or empty input gives "".
        tempStr = "";
        try {
            if (sourStr != null) {
                if (!sourStr.equals("")) {
                    // Chars above 0xFF cannot be encoded in ISO-8859-1, so the getBytes call
                    // replaces them with '?' before decoding.
                    tempStr = new String(sourStr.getBytes("ISO-8859-1"), "gb2312");
                }
            }
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {

            return tempStr;
        }
    }

    /**
     * 数据缓冲区所有消息为 GB2312字符集, 将他们转换为ISO字符集
     *
     * @param sourStr
     * @return
     */
    public static String GB2ISO(String sourStr) {
        // Inverse of ISO2GB: encodes the text as GB2312 and maps every resulting byte to one char,
        // so the string length equals the byte count to be sent. Null or empty input gives "".
        tempStr = "";
        try {
            if (sourStr != null) {
                if (!sourStr.equals("")) {
                    // A two-byte GB2312 character becomes two chars here. Applying ISO2GB to the
                    // result restores the original text.
                    tempStr = new String(sourStr.getBytes("gb2312"), "ISO-8859-1");
                }
            }
        } catch (Exception e) {
        } catch (Throwable te) {
        } finally {
            return tempStr;
        }
    }

    /**
     * 记LOG的格式化时间
     *
     * @return
     */
    public static String getTimeForLog() {
        // Produces the 17-character "yyyyMMdd HH:mm:ss" stamp for log lines. If formatting throws,
        // an all-zero stamp of the same shape is returned.
        try {
            Date Now = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            String nowTime = df.format(Now);
            return nowTime;
        } catch (Exception e) {
            return "00000000 00:00:00";
        }
    }

    /**
     * 字符型时间相减
     *
     * @return 参数为格式 yyyyMMddHHmmss
     *         返回end时间减去start时间后，指定的单位的差
     */
    public static int subTime(String start, String end, String unit) {
        // -1 is the result for bad parameters or unparsable input. A real difference can also be
        // -1, for example an end time one unit before the start, so callers cannot tell the two
        // apart.
        int subUnit = -1;

        try {
            // Both times must be exactly 14 characters in the yyyyMMddHHmmss layout that
            // getTimeForDB produces. The unit is one of y, M, d, H, m or s.
            if (start == null || start.length() != 14 ||
                    end == null || end.length() != 14 ||
                    unit == null ||
                    "yMdHms".indexOf(unit) == -1) {
                if (debug) {
                    System.out.println("parameter error");
                    System.out.println("start:*" + start + "*");
                    System.out.println("end:*" + end + "*");
                    System.out.println("unit:*" + unit + "*");
                }
            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                java.util.Date startTime = df.parse(start);
                java.util.Date endTime = df.parse(end);
                java.util.Calendar startCalendar = java.util.Calendar.getInstance();
                java.util.Calendar endCalendar = java.util.Calendar.getInstance();
                startCalendar.setTime(startTime);
                endCalendar.setTime(endTime);
                // Seconds is the default, so "s" needs no branch of its own. ChronoUnit.between
                // counts only whole units, truncating toward zero. If only the HHmmss tails
                // differ, 100000 to 103059 gives 30 for "m" and 1859 for "s". The long result is
                // cast to int.
                java.time.temporal.ChronoUnit CalendarUnit = java.time.temporal.ChronoUnit.SECONDS;
                if (unit.equals("y")) {
                    CalendarUnit = java.time.temporal.ChronoUnit.YEARS;
                } else if (unit.equals("M")) {
                    CalendarUnit = java.time.temporal.ChronoUnit.MONTHS;
                } else if (unit.equals("d")) {
                    CalendarUnit = java.time.temporal.ChronoUnit.DAYS;
                } else if (unit.equals("H")) {
                    CalendarUnit = java.time.temporal.ChronoUnit.HOURS;
                } else if (unit.equals("m")) {
                    CalendarUnit = java.time.temporal.ChronoUnit.MINUTES;
                }
                // 两个时间之间的间隔，按单位取整
                subUnit = (int) CalendarUnit.between(((java.util.GregorianCalendar) startCalendar).toZonedDateTime(),
                        ((java.util.GregorianCalendar) endCalendar).toZonedDateTime());
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            // Returning here also swallows any exception from the parse, leaving -1.
            return subUnit;
        }
    }

    /**
     * 取当前时间，格式为 yyyyMMddHHmmss
     *
     * @return
     */
    public static String getTimeForDB() {
        // Gives the current time as 14 digits yyyyMMddHHmmss, the form subTime accepts. An
        // all-zero string of the same length comes back if formatting throws.
        try {
            Date Now = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String nowTime = df.format(Now);
            return nowTime;
        } catch (Exception e) {
            return "00000000000000";
        }
    }

    /**
     * 分转换为元
     *
     * @param money
     * @return
     */
    public static String fen2yuan(String money) {
        String fen = "";
        try {
            // Converts an amount in fen to yuan with exactly two decimals. For example, "12345"
            // gives "123.45" and "5" gives "0.05". Null or non-numeric input gives "". The default
            // locale's decimal separator is used.
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("0.00");
            // Going through double means very large amounts lose precision. DecimalFormat rounds
            // half-even at the second decimal.
            fen = df.format(
                    new Double(money).doubleValue() / 100);
            return fen;
        } catch (Exception e) {
            fen = "";
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            return fen;
        }
    }

    /**
     * 元转换为分
     *
     * @param money
     * @return
     */
    public static String yuan2fen(String money) {
        String fen = "";
        try {
            // Converts yuan to fen as a whole number. For example, "1.23" times 100 is
            // 123.00000000000001 as a double and formats as "123". Null or non-numeric input gives
            // "".
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("0");
            // The "0" pattern rounds half-even to an integer, which absorbs the binary error of
            // the multiplication.
            fen = df.format(
                    new Double(money).doubleValue() * 100);
            return fen;
        } catch (Exception e) {
            fen = "";
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            return fen;
        }
    }

    /**
     * 格式化double类型
     *
     * @param value double类型的值
     * @return new value
     */
    public static String formatDouble(double value) {
        // Formats with exactly two decimals, rounded half-even. For example, 2.5 gives "2.50".
        String returnValue = null;

        try {
            DecimalFormat df = new DecimalFormat();
            df.applyPattern("0.00");
            returnValue = df.format(value);
            return returnValue;
        } catch (Exception e) {
            returnValue = null;
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            return returnValue;
        }
    }

    /**
     * 获得磁道数据
     *
     * @param cardData
     * @param trackNum
     * @return
     */
    public static String getTrack(String cardData, int trackNum) {
        // Splits card data of the form "track2,track3". For example, "A,B" gives "A" for track 2
        // and "B" for any other trackNum. Null input, or input with no comma such as "A", gives
        // null.
        String trackData = null;

        try {
            if (debug) {
                System.out.println("cardData: " + cardData);
                System.out.println("trackNum: " + trackNum);
            }
            if (cardData != null) {
                // StringTokenizer skips empty fields, so ",B" yields a single token "B". The two
                // checks below decide which track that token belongs to.
                StringTokenizer stoken = new StringTokenizer(cardData, ",");
                String track2 = "";
                String track3 = "";
                // A leading comma means track 2 is empty: ",B" leaves track2 as "" and gives "B"
                // to track3.
                if (!cardData.startsWith(",")) {
                    track2 = stoken.nextToken();
                }
                // A trailing comma means track 3 is empty: "A," leaves track3 as "". Without a
                // comma, this second nextToken throws, and the catch leaves trackData null.
                if (!cardData.endsWith(",")) {
                    track3 = stoken.nextToken();
                }
                if (debug) {
                    System.out.println("track2: *" + track2 + "*");
                    System.out.println("track3: *" + track3 + "*");
                }

                // Only 2 selects track 2; every other number, including 1, returns track 3.
                if (trackNum == 2) {
                    trackData = track2;
                } else {
                    trackData = track3;
                }
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            return trackData;
        }
    }

    /**
     * 从 categoryDesc.conf 中按类别和代码取描述
     *
     * @param ps_Category 常见值 currencyENG currencyCHN equipId
     * @param ps_Code
     * @return
     */
    public static String getCategoryDesc(String ps_Category, String ps_Code) {
        //返回值
        String ls_Return = UNKNOWN;

        // Builds the key by joining category and code with no separator. For example,
        // "currencyENG" and "01" look up "currencyENG01". A missing key yields the category's
        // UNKNOWN_* default. An unreadable file or a null category yields UNKNOWN.
        Properties lo_Properties = new Properties();

        try {
            if (debug) {
                System.out.println("********************** start accessInitBean.java getCategoryDesc(x,x)");
            }
            //配置文件名
            String ls_FileName = WEBPATH + "sysCfg/categoryDesc.conf";
            //如未取到值缺省值
            String ls_DefaultValue = "";

            // The file is loaded again on every call, so edits to categoryDesc.conf take effect
            // without a restart.
            InputStream lo_InputStream = new FileInputStream(ls_FileName);
            lo_Properties.load(lo_InputStream);
            // Properties.load decodes the stream as ISO-8859-1, so the value is returned one char
            // per byte, without the GB2312 reconversion that getCurrency applies.
            lo_InputStream.close();

            //如未取到值设置缺省值
            if (ps_Category.equals("currencyENG")) {
                ls_DefaultValue = UNKNOWN_CURRENCY_ENG;
            } else if (ps_Category.equals("currencyCHN")) {
                ls_DefaultValue = UNKNOWN_CURRENCY_CHN;
            } else if (ps_Category.equals("equipId")) {
                ls_DefaultValue = UNKNOWN_DEVICE;
            } else {
                ls_DefaultValue = UNKNOWN_RET_CODE;
            }

            //库名描述取值
            ls_Return = lo_Properties.getProperty(ps_Category + ps_Code, ls_DefaultValue);

            if (debug) {
                System.out.println("ls_Return is " + ls_Return);
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("********************** end accessInitBean.java getCategoryDesc(x,x)");
                System.out.println();
            }

            return ls_Return;
        }
    }


    /**
     * 从 categoryDesc.conf 中按 类别_子类别_代码 取描述
     *
     * @param ps_Category    如 errorId
     * @param ps_SubCategory
     * @param ps_Code
     * @return
     */
    public static String getCategoryDesc(String ps_Category, String ps_SubCategory, String ps_Code) {
        //返回值
        String ls_Return = UNKNOWN;

        // Same lookup as the two-argument form, but the key joins the parts with underscores. For
        // example, "errorId", "A" and "12" look up "errorId_A_12". Only "errorId" gets
        // UNKNOWN_ERROR as its default; any other category gets UNKNOWN_RET_CODE.
        Properties lo_Properties = new Properties();

        try {
            if (debug) {
                System.out.println("********************** start accessInitBean.java getCategoryDesc(x,x,x)");
            }
            //配置文件名
            String ls_FileName = WEBPATH + "sysCfg/categoryDesc.conf";
            //如未取到值缺省值
            String ls_DefaultValue = "";

            // An unreadable file throws here and the method returns UNKNOWN rather than either
            // default.
            InputStream lo_InputStream = new FileInputStream(ls_FileName);
            lo_Properties.load(lo_InputStream);
            lo_InputStream.close();

            //如未取到值设置缺省值
            if (ps_Category.equals("errorId")) {
                ls_DefaultValue = UNKNOWN_ERROR;
            } else {
                ls_DefaultValue = UNKNOWN_RET_CODE;
            }

            // Unlike the other trace lines, this print is not gated by debug, so every call writes
            // the lookup key to stdout.
            System.out.println("============++++++++++++++>" + ps_Category + "_" + ps_SubCategory + "_" + ps_Code);
            //库名描述取值
            ls_Return = lo_Properties.getProperty(ps_Category + "_" + ps_SubCategory + "_" + ps_Code, ls_DefaultValue);

            if (debug) {
                System.out.println("ps_Category is " + ps_Category);
                System.out.println("ps_SubCategory is " + ps_SubCategory);
                System.out.println("ps_Code is " + ps_Code);
                System.out.println("ls_Return is " + ls_Return);
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("********************** end accessInitBean.java getCategoryDesc(x,x,x)");
                System.out.println();
            }

            return ls_Return;
        }
    }


    /**
     * 从 systemDesc.conf 中按交易种类取系统描述
     *
     * @param ps_TransKind
     * @return
     */
    public static String getSystemDesc(String ps_TransKind) {
        // Uses the transaction kind itself as the key in systemDesc.conf, with no prefix or
        // suffix.
        if (debug) {
            System.out.println("********************** start accessInitBean.java getSystemDesc(x)");
        }

        //返回值
        String ls_Return = UNKNOWN;

        try {
            // A null kind skips the file read and returns UNKNOWN. A kind with no entry also
            // returns UNKNOWN, through the Properties default.
            if (ps_TransKind == null) {
                if (debug) {
                    System.out.println("INPUT PARAMETER ERROR");
                    System.out.println("ps_TransKind: *" + ls_Return + "*");
                }
            } else {
                //定义属性对象
                Properties lo_Properties = new Properties();

                //配置文件名
                String ls_FileName = WEBPATH + "sysCfg/systemDesc.conf";
                //如未取到值缺省值
                String ls_DefaultValue = UNKNOWN;

                //读取属性文件
                InputStream lo_InputStream = new FileInputStream(ls_FileName);
                //装载属性文件
                lo_Properties.load(lo_InputStream);
                // If load throws, this close is skipped and the catch returns UNKNOWN.
                lo_InputStream.close();

                //系统ID取值
                ls_Return = lo_Properties.getProperty(ps_TransKind, ls_DefaultValue);

                if (debug) {
                    System.out.println("ls_Return: " + ls_Return);
                }
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("********************** end accessInitBean.java getSystemDesc(x)");
                System.out.println();
            }

            return ls_Return;
        }
    }


    /**
     * 从 hostInfo.conf 中取主机IP
     *
     * @param ps_TransKind 交易种类
     * @param ps_ReqType   请求类型
     * @return IP
     */
    public static String getIP(String ps_TransKind, String ps_ReqType) {
        //系统ID描述
        String ls_Return = UNKNOWN;

        // Looks up "<kind>_<reqType>_IP" in hostInfo.conf. A missing key gives UNKNOWN_IP, but an
        // unreadable file gives UNKNOWN, so callers should check for both values.
        Properties lo_Properties = new Properties();

        try {
            if (debug) {
                System.out.println("********************** start accessInitBean.java getIP(x,x)");
            }
            //配置文件名
            String ls_FileName = WEBPATH + "sysCfg/hostInfo.conf";
            //如未取到值缺省值
            String ls_DefaultValue = UNKNOWN_IP;

            // hostInfo.conf is shared with getPort, which reads the "_port" key for the same kind
            // and request type.
            InputStream lo_InputStream = new FileInputStream(ls_FileName);
            lo_Properties.load(lo_InputStream);
            lo_InputStream.close();

            //库名描述取值
            ls_Return = lo_Properties.getProperty(ps_TransKind + "_" + ps_ReqType + "_IP", ls_DefaultValue);

            if (debug) {
                System.out.println("ps_TransKind is " + ps_TransKind);
                System.out.println("ps_ReqType is " + ps_ReqType);
                System.out.println("ls_Return is " + ls_Return);
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("********************** end accessInitBean.java getIP(x,x)");
                System.out.println();
            }

            // The result is the raw property text; it is not validated as an address.
            return ls_Return;
        }
    }


    /**
     * 从 hostInfo.conf 中取主机端口
     *
     * @param ps_TransKind 交易种类
     * @param ps_ReqType   请求类型
     * @return Port
     */
    public static int getPort(String ps_TransKind, String ps_ReqType) {
        //返回值
        int li_Return = 0;

        // Returns 0 whenever no usable port is found: the file is unreadable, the key
        // "<kind>_<reqType>_port" is missing (default "0"), or the value is rejected below.
        Properties lo_Properties = new Properties();

        try {
            if (debug) {
                System.out.println("********************** start accessInitBean.java getPort(x,x)");
            }
            //配置文件名
            String ls_FileName = WEBPATH + "sysCfg/hostInfo.conf";
            //如未取到值缺省值
            String ls_DefaultValue = "0";

            InputStream lo_InputStream = new FileInputStream(ls_FileName);
            lo_Properties.load(lo_InputStream);
            lo_InputStream.close();

            // Uses the same kind and request-type pair as getIP, so the IP and port entries for
            // one host sit side by side in hostInfo.conf.
            String ls_Return = lo_Properties.getProperty(ps_TransKind + "_" + ps_ReqType + "_port", ls_DefaultValue);

            if (debug) {
                System.out.println("ps_TransKind is " + ps_TransKind);
                System.out.println("ps_ReqType is " + ps_ReqType);
            }
            // The text is parsed only when StringFormat.isValidInteger accepts it with the bounds
            // 0 and 9999; otherwise li_Return stays 0.
            if (StringFormat.isValidInteger(ls_Return, 0, 9999)) {
                li_Return = Integer.parseInt(ls_Return);
            }

            if (debug) {
                System.out.println("li_Return is " + li_Return);
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("********************** end accessInitBean.java getPort(x,x)");
                System.out.println();
            }

            // A result of 0 is the only failure signal, because every exception is swallowed here.
            return li_Return;
        }
    }


    /**
     * 取得 系统所有的基金 的 基金名称列表
     *
     * @param ps_ReqType 行前缀
     * @return 基金描述列表
     */
    public static Vector getAllFundDesc(String ps_ReqType) {
        //返回值
        Vector lo_Return = null;

        // Reads categoryDesc.conf as plain lines rather than Properties. Each line that starts
        // with the prefix contributes one entry. For example, with prefix "fund", the line
        // "fund001:Name" becomes "001－Name" before GB2312 reconversion.
        try {
            if (debug) {
                System.out.println("********************** start accessInitBean.java getAllFundDesc(x)");
            }
            //打开文件
            String ls_Data = null;
            //定义返回值列表对象
            lo_Return = new Vector();

            // The Vector is created before the file is opened, so a missing file yields an empty
            // Vector. An exception partway through returns the entries collected up to that line.
            File lo_File = new File(WEBPATH + "sysCfg/categoryDesc.conf");
            // InputStreamReader with no charset decodes using the platform default before the
            // ISO2GB reconversion below.
            BufferedReader lo_BufReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(lo_File)));
            //循环遍历，获取基金基金名称列表数据
            while ((ls_Data = lo_BufReader.readLine()) != null) {
                // Matching is a plain prefix test, so prefix "fund" also matches lines such as
                // "fundX...". A line equal to the prefix gives an empty remainder, which replace
                // turns into null and ISO2GB turns into "".
                if (ls_Data.startsWith(ps_ReqType)) {
                    //将冒号（:）改为全角连字符（－），再将GB2312字符转换过来
                    lo_Return.add(ISO2GB(replace(ls_Data.substring(ps_ReqType.length()), ":", "－")));
                }
            }
            //关闭BufferedReader对象
            lo_BufReader.close();
            if (debug) {
                System.out.println("ps_ReqType is " + ps_ReqType);
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("********************** end accessInitBean.java getAllFundDesc(x)");
                System.out.println();
            }

            // The Vector is returned without a generic type; every element added is a String.
            return lo_Return;
        }
    }


    /**
     * 将数字（YYMMDD or YYYYMMDD）日期格式转换为中文日期格式
     *
     * @param ps_NumericDate 数字日期
     * @return 中文日期格式
     */
    public static String getFormatDate(String ps_NumericDate) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java getFormatDate(x)");
        }

        //返回值
        String ls_Return = null;

        try {
            // Anything shorter than six characters gives null. A length of 7 also ends as null,
            // because substring(6, 8) throws. Characters after the eighth are ignored.
            if (ps_NumericDate == null || ps_NumericDate.length() < 6) {
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("ps_NumericDate: " + ps_NumericDate + "*");
                }
            } else {
                // The six-digit form always gets the century "20", unlike get4FormatDate, which
                // chooses between 19 and 20.
                String ls_NumericDate = ps_NumericDate;

                //将 YYMMDD 格式全部转换为 YYYYMMDD
                if (ls_NumericDate.length() == 6) {
                    ls_NumericDate = "20" + ls_NumericDate;
                }
                //将其转换为中文日期格式
                ls_Return = ls_NumericDate.substring(0, 4) + "年" + ls_NumericDate.substring(4, 6) +
                        "月" + ls_NumericDate.substring(6, 8) + "日";

            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("ls_Return: " + ls_Return);
                System.out.println("********************** end accessInitBean.java getFormatDate(x)");
                System.out.println();
            }

            return ls_Return;
        }
    }


    /**
     * 将数字型时间格式转换为中文时间格式
     *
     * @param ps_NumericTime 数字型时间格式
     * @return 中文时间格式
     */
    public static String getFormatTime(String ps_NumericTime) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java getFormatTime(x)");
        }

        //返回值
        String ls_Return = null;

        try {
            // The first six characters are read as HHMMSS and anything after them is ignored. For
            // example, "0930155" gives "09时30分15秒". Null or shorter input gives null.
            if (ps_NumericTime == null || ps_NumericTime.length() < 6) {
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("ps_NumericTime: " + ps_NumericTime + "*");
                }
            } else {
                // The digits are copied unchecked, so non-numeric text passes straight into the
                // result.
                String ls_NumericTime = ps_NumericTime;

                //将其转换为中文时间格式
                ls_Return = ls_NumericTime.substring(0, 2) + "时" + ls_NumericTime.substring(2, 4) +
                        "分" + ls_NumericTime.substring(4, 6) + "秒";

            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("ls_Return: " + ls_Return);
                System.out.println("********************** end accessInitBean.java getFormatTime(x)");
                System.out.println();
            }

            return ls_Return;
        }
    }

    /**
     * 将数字（YYMMDD or YYYYMMDD）日期格式转换为 yyyy-MM-dd 格式
     * YYMMDD 中 YY<=50 补 20，否则补 19
     *
     * @param ps_NumericDate 数字日期
     * @return yyyy-MM-dd 格式日期
     */
    public static String get4FormatDate(String ps_NumericDate) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java getFormatDate(x)");
        }

        //返回值
        String ls_Return = null;

        try {
            // Produces yyyy-MM-dd. Null, fewer than six characters, a length of 7, or a
            // non-numeric year in the six-digit form all give null.
            if (ps_NumericDate == null || ps_NumericDate.length() < 6) {
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("ps_NumericDate: " + ps_NumericDate + "*");
                }
            } else {
                String ls_NumericDate = ps_NumericDate;

                //将 YYMMDD 格式全部转换为 YYYYMMDD
                if (ls_NumericDate.length() == 6) {
                    // The century pivot for six-digit input: a YY of 00 to 50 becomes 20YY and 51
                    // to 99 becomes 19YY.
                    if (Integer.parseInt(ls_NumericDate.substring(0, 2)) <= 50) {
                        ls_NumericDate = "20" + ls_NumericDate;
                    } else {
                        ls_NumericDate = "19" + ls_NumericDate;
                    }
                }
                //将其转换为 yyyy-MM-dd 格式
                ls_Return = ls_NumericDate.substring(0, 4) + "-" + ls_NumericDate.substring(4, 6) + "-" + ls_NumericDate.substring(6, 8);
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("ls_Return: " + ls_Return);
                System.out.println("********************** end accessInitBean.java getFormatDate(x)");
                System.out.println();
            }

            return ls_Return;
        }
    }

    /**
     * 将数字（HHMMSS）时间格式转换为 HH:MM:SS 格式
     *
     * @param ps_NumericTime 数字时间
     * @return 时间格式
     */
    public static String get4FormatTime(String ps_NumericTime) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java get4FormatTime(x)");
        }

        //返回值
        String ls_Return = null;

        try {
            // Reads the first six characters as HHMMSS and returns "HH:MM:SS". For example,
            // "093015" gives "09:30:15". Null or shorter input gives null.
            if (ps_NumericTime == null || ps_NumericTime.length() < 6) {
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("ps_NumericTime: " + ps_NumericTime + "*");
                }
            } else {
                // As in getFormatTime, the digits are not checked.
                String ls_NumericTime = ps_NumericTime;
                //将其转换为时间格式
                ls_Return = ls_NumericTime.substring(0, 2) + ":" + ls_NumericTime.substring(2, 4) + ":" + ls_NumericTime.substring(4, 6);
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("ls_Return: " + ls_Return);
                System.out.println("********************** end accessInitBean.java get4FormatTime(x)");
                System.out.println();
            }

            return ls_Return;
        }
    }

    /**
     * 将周期编码转换为具体周期的汉字描述
     *
     * @param ps_Period 为"D03"或"Y02"或"M03"形式
     * @return 中文周期描述
     */
    public static String getPeriodDesc(String ps_Period) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java getPeriodDesc(x)");
        }

        //返回值
        String ls_Return = null;

        try {
            // The code must be exactly three characters: one letter and two digits. Any other
            // length gives null.
            if (ps_Period == null || ps_Period.length() != 3) {
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("ps_Period: " + ps_Period + "*");
                }
            } else {
                String ls_Period = ps_Period;

                //将其转换为中文周期格式
                if (ls_Period.startsWith("D")) {
                    // Day-based periods have no month form, so a "D" code returns an empty string
                    // rather than null.
                    ls_Return = "";
                } else {
                    if (ls_Period.startsWith("Y")) {
                        // Years are converted to months. For example, "Y02" parses to 2 and gives
                        // "24 个月". A non-numeric tail throws and the method returns null.
                        int li_Year = Integer.parseInt(ls_Period.substring(1));
                        ls_Period = String.valueOf(li_Year * 12);
                    } else if (ls_Period.startsWith("M")) {
                        // The month digits are copied as written, so "M03" keeps its leading zero
                        // and gives "03 个月".
                        ls_Period = ls_Period.substring(1);
                    } else {
                        // An unrecognised leading letter still yields a month phrase, with this
                        // placeholder text in place of the number.
                        ls_Period = "待定";
                    }
                    ls_Return = ls_Period + " 个月";
                }

            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("ls_Return: " + ls_Return);
                System.out.println("********************** end accessInitBean.java getPeriodDesc(x)");
                System.out.println();
            }

            return ls_Return;
        }
    }


    /**
     * 获取系统中币种名称
     *
     * @param ps_CHNorENG CHN 或 ENG
     * @return 所有币种的中文或英文名称
     */
    public static Properties getCurrency(String ps_CHNorENG) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java getCurrency(x)");
        }

        //返回值
        Properties lo_Return = null;

        try {
            // Only "CHN" and "ENG" are accepted. Anything else, an unreadable file, or no currency
            // entries at all gives null rather than an empty Properties.
            if (ps_CHNorENG == null || !(ps_CHNorENG.equals("CHN") || ps_CHNorENG.equals("ENG"))) {
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("ps_CHNorENG: " + ps_CHNorENG + "*");
                }
            } else {
                //定义属性对象
                Properties lo_Properties = new Properties();

                //配置文件名
                String ls_FileName = WEBPATH + "sysCfg/categoryDesc.conf";
                //如未取到值缺省值
                String ls_DefaultValue = null;

                //读取属性文件
                InputStream lo_InputStream = new FileInputStream(ls_FileName);
                //装载属性文件
                lo_Properties.load(lo_InputStream);
                lo_InputStream.close();

                //币种取值
                String ls_CurValue = null;
                String ls_CurTxt = null;

                Properties lo_CurrencyProp = new Properties();

                // Probes every two-digit code from "00" to "99" as key "currency<CHN|ENG><code>".
                // Codes with three or more digits are never found by this scan.
                for (int i = 0; i < 100; i++) {
                    ls_CurValue = String.valueOf(i);
                    //一位数的币种代码前补一个0
                    if (ls_CurValue.length() == 1) {
                        ls_CurValue = "0" + ls_CurValue;
                    }

                    // Single-digit loop values were zero-padded just above, so 5 becomes "05" and
                    // the key matches the two-digit codes used in the file.
                    ls_CurTxt = lo_Properties.getProperty("currency" + ps_CHNorENG + ls_CurValue);
                    if (debug) {
                        System.out.println("ls_CurTxt: " + ls_CurTxt);
                    }

                    // Missing codes are skipped. Each found value is turned from ISO-8859-1 chars
                    // back into GB2312 text, then stored under its two-digit code.
                    if (ls_CurTxt != null) {
                        //将GB2312字符转换过来
                        ls_CurTxt = new String(ls_CurTxt.getBytes("ISO-8859-1"), "gb2312");
                        //币种代码和币种名称装入属性列表
                        lo_CurrencyProp.setProperty(ls_CurValue, ls_CurTxt);
                    }
                }

                // The map is returned only if at least one code was found; otherwise lo_Return
                // stays null.
                if (lo_CurrencyProp.size() > 0) {
                    if (debug) {
                        System.out.println("lo_CurrencyProp.size(): " + lo_CurrencyProp.size());
                    }

                    lo_Return = lo_CurrencyProp;
                }
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("lo_Return: " + lo_Return);
                System.out.println("********************** end accessInitBean.java getCurrency(x)");
                System.out.println();
            }

            return lo_Return;
        }
    }


    /**
     * 获取币种名称
     *
     * @param ps_CHNorENG         CHN 或 ENG
     * @param ps_NumericCurType   2位数字形式的币种编码
     * @return 币种的中文或英文名称
     */
    public static String getCurrencyType(String ps_CHNorENG, String ps_NumericCurType) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java getCurrencyType(x)");
        }

        //币种名
        String ls_Return = null;

        try {
            // The code must be exactly two characters, matching the keys that getCurrency scans.
            if (ps_CHNorENG == null || !(ps_CHNorENG.equals("CHN") || ps_CHNorENG.equals("ENG")) ||
                    ps_NumericCurType == null || ps_NumericCurType.length() != 2) {
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("ps_CHNorENG: " + ps_CHNorENG + "*");
                    System.out.println("ps_NumericCurType: " + ps_NumericCurType + "*");
                }
            } else {
                //定义属性对象
                Properties lo_Properties = new Properties();

                //配置文件名
                String ls_FileName = WEBPATH + "sysCfg/categoryDesc.conf";
                //如未取到值缺省值
                String ls_DefaultValue = null;

                //读取属性文件
                InputStream lo_InputStream = new FileInputStream(ls_FileName);
                //装载属性文件
                lo_Properties.load(lo_InputStream);
                lo_InputStream.close();

                //币种取值
                String ls_CurTxt = lo_Properties.getProperty("currency" + ps_CHNorENG + ps_NumericCurType);

                // Unlike getCurrency, the value is returned without the GB2312 reconversion,
                // exactly as Properties decoded it. A missing key returns null.
                if (ls_CurTxt != null) {
                    ls_Return = ls_CurTxt;
                }
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("ls_Return: " + ls_Return);
                System.out.println("********************** end accessInitBean.java getCurrencyType(x)");
                System.out.println();
            }

            return ls_Return;
        }
    }


    /**
     * 判断币种对是否在 categoryDesc.conf 的 rateList 项中
     *
     * @param outInCurrency 4位的币种对编码
     * @return 在 rateList 中返回 true
     */
    public static boolean isStandardSort(String outInCurrency) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java getCurrencyType(x)");
        }

        //返回值
        boolean lb_Return = false;

        try {
            // A currency pair is a four-character code; any other length returns false without
            // reading the file.
            if (outInCurrency == null || outInCurrency.length() != 4) {
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("outInCurrency: " + outInCurrency + "*");
                }
            } else {
                //定义属性对象
                Properties lo_Properties = new Properties();

                //配置文件名
                String ls_FileName = WEBPATH + "sysCfg/categoryDesc.conf";
                //如未取到值缺省值
                String ls_DefaultValue = null;

                //读取属性文件
                InputStream lo_InputStream = new FileInputStream(ls_FileName);
                //装载属性文件
                lo_Properties.load(lo_InputStream);
                lo_InputStream.close();

                //币种取值
                String ls_CurTxt = lo_Properties.getProperty("rateList");

                if (ls_CurTxt != null) {
                    // rateList is a comma-separated list. Tokens are compared exactly, so a space
                    // next to a comma stops a match. For example, rateList "0114,1401" accepts
                    // "1401" but not "0141".
                    StringTokenizer lo_CurToken = new StringTokenizer(ls_CurTxt, ",");
                    String ls_StanCur;
                    while (lo_CurToken.hasMoreTokens()) {
                        ls_StanCur = lo_CurToken.nextToken();
                        // The loop stops at the first match; duplicates in the list make no
                        // difference.
                        if (ls_StanCur.equals(outInCurrency)) {
                            lb_Return = true;
                            break;
                        }
                    }
                } else {
                    if (debug) {
                        System.out.println("categoryDesc.conf 文件中没有rateList项");
                    }
                }
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("********************** end accessInitBean.java getCurrencyType(x)");
                System.out.println();
            }

            return lb_Return;
        }
    }


    /**
     * 格式化金额
     *
     * @param ps_Price 输入金额
     * @param pi_Count 需要保留几位小数
     * @return 金额
     */
    public static String getFormatPrice(String ps_Price, int pi_Count) {
        if (debug) {
            System.out.println("********************** start accessInitBean.java getFormatPrice(x,x)");
        }

        //返回值
        String ls_Return = null;

        // This method has no try block: a non-numeric ps_Price throws NumberFormatException to the
        // caller, while a null price returns null.
        if (ps_Price == null) {
            if (debug) {
                System.out.println("PARAMETER ERROR");
                System.out.println("ps_Price: " + ps_Price + "*");
                System.out.println("pi_Count: " + pi_Count + "*");
            }
        } else {
            //10的几次方
            double li_Dividend = new Double(Math.pow(10, new Double(pi_Count)));
            //构造到小数点第几位的样子
            String ls_ZeroCount = "0";
            // Builds pi_Count zeros, but the first "0" is always present, so pi_Count 0 still
            // yields the pattern "0.0" and "125" formats as "125.0".
            for (int i = 0; i < pi_Count - 1; i++) {
                ls_ZeroCount = ls_ZeroCount + "0";
            }
            DecimalFormat lo_Df = new DecimalFormat();
            // For pi_Count of 1 or more, the pattern prints exactly pi_Count fraction digits,
            // rounded half-even.
            lo_Df.applyPattern("0." + ls_ZeroCount);
            // The input is in units of 10^-pi_Count. For example, "12345" with 2 is divided by 100
            // to give "123.45", and "5" gives "0.05".
            String ls_Price = lo_Df.format(Double.parseDouble(ps_Price) / li_Dividend);

            //先找到小数点的位置，找不到就加一个小数点
            if (ls_Price.indexOf(".") < 0) {
                // These steps add a '.' and pad with zeros only when the formatted text lacks a
                // '.' or has fewer than pi_Count digits after it.
                ls_Price = ls_Price + ".";
            }
            //找到小数点的位置
            int li_PointPos = ls_Price.indexOf(".");
            //计算到点的数字位数[是指小数点右边实际的位数]
            int li_AfterPointCount = ls_Price.substring(li_PointPos + 1).length();
            //不够的位数补够
            for (int i = 0; i < pi_Count - li_AfterPointCount; i++) {
                // Appends one zero per missing fraction digit, up to pi_Count.
                ls_Price = ls_Price + "0";
            }
            ls_Return = ls_Price;
        }
        if (debug) {
            System.out.println("ls_Return: " + ls_Return);
        }

        if (debug) {
            System.out.println("********************** end accessInitBean.java getFormatPrice(x,x)");
            System.out.println();
        }

        return ls_Return;
    }

    /**
     *
     * 功能：控制交易时间
     * 	按属性文件中的停止日期区间(BgnStopDate/EndStopDate)及当天星期的停止时段(xxxStop)判断当前是否可以交易
     * @param ps_DealType trade 或 guaPanTrade
     * @return true 表示可以交易
     */
    public static boolean isCanExchangeDeal( String ps_DealType ){
        if (debug) {
            System.out.println("********************** start accessInitBean.java isCanExchangeDeal(x)");
        }

        //返回值
        boolean lb_Return = false;


        try{

            // Only "trade" and "guaPanTrade" are accepted. Any other value, a missing file, or a
            // malformed stop setting gives false, which means no trading.
            if( ps_DealType == null ||
                 !( ps_DealType.equals("trade") || ps_DealType.equals("guaPanTrade") ) ){
                if (debug) {
                    System.out.println("PARAMETER ERROR");
                    System.out.println("ps_DealType: "+ ps_DealType +"*");
                }
            }else{
                //定义属性对象
                Properties lo_Properties = new Properties();

                //配置文件名
                String ls_FileName = null;
                // "trade" reads ForRealTime.data.txt and "guaPanTrade" reads ForRegTime.data.txt;
                // both files use the same keys.
                if( ps_DealType.equals("trade") ){
                	ls_FileName = WEBPATH + "sysCfg/ForRealTime.data.txt";
                }else{
                	ls_FileName = WEBPATH + "sysCfg/ForRegTime.data.txt";
                }
                //如未取到值缺省值
                String ls_DefaultValue = null;

                //读取属性文件
                InputStream lo_InputStream = new FileInputStream(ls_FileName);
                //装载属性文件
                lo_Properties.load(lo_InputStream);
                lo_InputStream.close();

                // When BgnStopDate and EndStopDate are equal, including both empty, there is no
                // stop period. If BgnStopDate is missing, equals throws and the result is false.
                String ls_BgnStopDate = lo_Properties.getProperty("BgnStopDate");
                String ls_EndStopDate = lo_Properties.getProperty("EndStopDate");

                Date Now = new Date();
                // The time is formatted as 14 digits yyyyMMddHHmmss followed by the full weekday
                // name in the default locale. That name is used below as the key prefix for the
                // weekday's stop window.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssEEEEEEEEE");
                String nowTime = df.format(Now);

                if( ls_BgnStopDate.equals( ls_EndStopDate ) ){
                	lb_Return = true;
                }else{

                	// Removing spaces, slashes and colons leaves a setting such as "yyyy/MM/dd
                	// HH:mm:ss" as 14 digits in the same layout as nowTime. An empty setting
                	// becomes null through replace, the substring below throws, and the result is
                	// false.
                	ls_BgnStopDate = replace(ls_BgnStopDate, " ", "");
                	ls_BgnStopDate = replace(ls_BgnStopDate, "/", "");
                	ls_BgnStopDate = replace(ls_BgnStopDate, ":", "");

                	ls_EndStopDate = replace(ls_EndStopDate, " ", "");
                	ls_EndStopDate = replace(ls_EndStopDate, "/", "");
                	ls_EndStopDate = replace(ls_EndStopDate, ":", "");

                    //当前时间不在停止日期区间内时可以交易
                    if( Integer.parseInt(nowTime.substring( 0,4 )) >=
                            Integer.parseInt(ls_BgnStopDate.substring( 0,4 )) &&
                            Integer.parseInt(nowTime.substring( 0,4 )) <=
                            Integer.parseInt(ls_EndStopDate.substring( 0,4 )) ){

                    	// Inside the stop years, trading is allowed only before or at the
                    	// MMddHHmmss of the start, or at or after that of the end. Both bounds are
                    	// inclusive. The 10-digit values fit in an int, since the largest,
                    	// 1231235959, is below 2147483647.
                    	if( Integer.parseInt(nowTime.substring( 4,14 )) <= Integer.parseInt(ls_BgnStopDate.substring( 4,14 ))
                    		|| Integer.parseInt(nowTime.substring( 4,14 )) >= Integer.parseInt(ls_EndStopDate.substring( 4,14 )) ){
                            lb_Return = true;
                    	}
                    }else{
                        // A current year outside the stop years allows trading without checking
                        // month and time.
                        lb_Return = true;
                    }
                }

                //如果可以交易，按照当前星期判断当前时间是否可以交易
                if( lb_Return == true ){
                	// The weekday name after the 14 digits selects the key, for example
                	// "MondayStop" under an English locale.
                	String nowDay = nowTime.substring( 14 );
	                String ls_NowDayStop = lo_Properties.getProperty( nowDay + "Stop" );

	                // The stop entry is read as a fixed layout: characters 0 to 7 hold the start
	                // time, character 8 is a separator, and the end time runs from index 9. If the
	                // entry is missing, this throws after lb_Return was set to true, so the method
	                // returns true.
	                String ls_BgnStopTime = ls_NowDayStop.substring( 0,8 );
	                ls_BgnStopTime = replace( ls_BgnStopTime," ","" );
	                ls_BgnStopTime = replace( ls_BgnStopTime,":","" );

	                // After stripping spaces and colons, both bounds are HHmmss integers compared
	                // with the current HHmmss.
	                String ls_EndStopTime = ls_NowDayStop.substring( 9 );
	                ls_EndStopTime = replace( ls_EndStopTime," ","" );
	                ls_EndStopTime = replace( ls_EndStopTime,":","" );
	                int li_NowTime = Integer.parseInt(nowTime.substring( 8,14 ));

	                // The daily stop window includes both ends. For example, an entry
	                // "12:00:00-13:30:00" blocks 120000 through 133000, so 123000 returns false.
	                if( li_NowTime >= Integer.parseInt(ls_BgnStopTime) &&
	                    li_NowTime <= Integer.parseInt(ls_EndStopTime) ){
	                	lb_Return = false;
	                }

                }

            }
        }catch(Exception e){
            if (debug) {
                e.printStackTrace();
            }
        } finally {
            if (debug) {
                System.out.println("lb_Return: " + lb_Return);
                System.out.println("********************** end accessInitBean.java isCanExchangeDeal(x)");
                System.out.println();
            }

            // Returning from finally turns every exception into the lb_Return value held when it
            // was thrown.
            return lb_Return;
        }
    }


    /**
     * Runs the trade-hours check against the configuration under WEBPATH and prints the result.
     */
    public static void main(String[] args) {
        System.out.println(isCanExchangeDeal("trade"));
        byte[] a1 = new byte[] {1,24,105,119};
                byte[] a2 = new byte[] {0x21,0x28,0x39,0x47};
    }
}
