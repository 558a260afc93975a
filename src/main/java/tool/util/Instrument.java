/*
 * Static helpers for uploaded files in server folders. They build the target folders, check for
 * name clashes, move or rename temporary uploads into place, and stream a stored file back as an
 * HTTP attachment. A typical upload calls judgeFilesName or judgeFileName first: on a clash it
 * deletes the temporary uploads and throws ControllableException. If there is no clash,
 * updateFiles or updateFile moves the uploads with File.renameTo. download and download2 pass the
 * requested name through resolveInFolder, which refuses names that resolve outside the folder.
 * Path arguments are joined by plain concatenation, so folders must end with a separator.
 */
package tool.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;

import tool.dao.BizObject;
import tool.dao.QueryFactory;

/**
 * 这个类为文件上传提供支持，还有一些其他相关处理
 */

public class Instrument {
	private static Logger logger = Logger.getLogger(Instrument.class);

	/**
	 * Writes the title as a bold header followed by the content to pathStr + "last" + title + a
	 * minute-precision stamp + ".html", and returns only the file name. The same title saved twice
	 * in one minute overwrites the earlier file. getBytes uses the platform default charset.
	 */
	public static String createLastArchives(BizObject fileapply, String pathStr)
			throws IOException {
		String c = fileapply.getString("content");
		String title = fileapply.getString("title");
		String sysDatetime = Instrument.getSystemTime();
		c = "<B><font size = '9'>" + title + "</font></B><br/>" + c;
		String filename = "last" + title + sysDatetime + ".html";
		File file = new File(pathStr + filename);
		file.getParentFile().mkdirs();
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
				new FileOutputStream(file));
		bufferedOutputStream.write(c.getBytes());
		bufferedOutputStream.close();
		return filename;
	}

	/*
	 * 给文件重命名，在文件名前缀后加上 str
	 */
	public static void renameUpdateFiles(List<File> files, String pathStr,
			String str) {
		File f = null;
		String filename = "";
		for (int i = 0; i < files.size(); i++) {
			f = files.get(i);
			filename = f.getName();
			
			File newf = null;
			String rFileBody = pathStr + getFilePrefix(filename) + str
					+ getFileSuffix(filename);
			newf = new File(rFileBody);
			f.renameTo(newf);
		}
	}

	/*
	 * 上传文件是无重名文件，上传到服务器上新建中保存
	 */
	public static void updateFiles(List<File> files, String pathStr) {
		File f = null;
		String filename = "";
		for (int i = 0; i < files.size(); i++) {
			f = files.get(i);
			filename = f.getName();
			File newf = null;
			String rFileBody = pathStr + filename;
			newf = new File(rFileBody);
			f.renameTo(newf);
		}
	}

	/*
	 * 上传文件是无重名文件，上传到服务器上新建中保存
	 */
	public static void updateFile(File file, String pathStr) {
		String filename = "";
		filename = file.getName();
		System.out.println("上传的文件名是什么：" + filename);
		File newf = null;
		String rFileBody = pathStr + filename;
		newf = new File(rFileBody);
		file.renameTo(newf);
	}

	/*
	 * 判断上传的文件名是否有重名
	 */
	public static void judgeFilesName(String pathStr, List<File> files) {
		String filename = "";
		if (files.size() != 0) {
			String defaultPath = files.get(0).getParent() + "/";
			File oldf = null;
			for (int j = 0; j < files.size(); j++) {
				filename = files.get(j).getName();
				String rFileBody = pathStr + filename;

				oldf = new File(rFileBody);
				if (oldf.exists()) {
					for (int i = 0; i < files.size(); i++) {
						deleteOldFile(files.get(i).getName(), defaultPath);
					}
					throw new ControllableException("该文件在服务器上有重名文件，请更改名字再上传："
							+ filename);
				}
			}
		}
	}

	/*
	 * 判断上传的文件名是否有重名
	 */
	public static void judgeFileName(String pathStr, File file) {
		// A null file is a no-op. On a clash only this upload is deleted before the exception is
		// thrown.
		String filename = "";
		if (file != null) {
			String defaultPath = file.getParent() + "/";
			File oldf = null;
			filename = file.getName();
			String rFileBody = pathStr + filename;

			oldf = new File(rFileBody);
			if (oldf.exists()) {
				deleteOldFile(file.getName(), defaultPath);
				throw new ControllableException("该文件在服务器上有重名文件，请更改名字再上传："
						+ filename);
			}
		}

	}

	/*
	 * 完成下载，利用在页面传过来的_response参数来
	 */

	public static void download(String pathStr, String annexname,
			HttpServletResponse _response) throws IOException,
			ServletException, SQLException {
		// Reinterprets the name's ISO-8859-1 bytes as UTF-8. This recovers a UTF-8 name that was
		// decoded as Latin-1.
		String filename = new String(annexname.getBytes("ISO-8859-1"), "UTF-8");

		_response.setContentType("application/x-msdownload");
		// The name is encoded as GB2312 bytes and carried as ISO-8859-1 characters, so those raw
		// bytes reach the header.
		_response.addHeader("Content-Disposition", "attachment; filename=\""
				+ new String(filename.getBytes("GB2312"), "ISO-8859-1") + "\"");
		File target = resolveInFolder(pathStr, filename);
		OutputStream os = _response.getOutputStream();
		FileInputStream fis = new FileInputStream(target);
		byte[] b = new byte[1024];
		int i = 0;
		// Copies in 1 KB chunks until read returns -1 or 0.
		while ((i = fis.read(b)) > 0) {
			os.write(b, 0, i);
		}
		fis.close();
		os.flush();
		os.close();
	}
	
	public static void download2(String pathStr, String annexname,
			HttpServletResponse _response) throws IOException,
			ServletException, SQLException {
		String filename = new String(annexname.getBytes("ISO-8859-1"), "UTF-8");

		System.out.println("tester:"+filename);
		// The name is resolved before any header is set, so a refused name fails before the
		// response is touched.
		File target = resolveInFolder(pathStr, filename);
		_response.setContentType("application/x-msdownload");
		_response.addHeader("Content-Disposition", "attachment; filename=\""
				+ new String(filename.getBytes("GB2312"), "ISO-8859-1") + "\"");
		OutputStream os = _response.getOutputStream();
		FileInputStream fis = new FileInputStream(target);
		byte[] b = new byte[1024];
		int i = 0;
		while ((i = fis.read(b)) > 0) {
			os.write(b, 0, i);

		}
		fis.close();
		os.flush();
		os.close();
	}

	/**
	 * Builds the base folder and refuses any target that resolves outside it. An empty pathStr
	 * means the current directory, and a trailing separator means pathStr itself. Any other
	 * pathStr is treated as a name prefix, so its parent directory is the base, e.g. "/data/up/a_"
	 * gives "/data/up". Example: pathStr "/data/up/" with "../etc/x" resolves to "/data/etc/x",
	 * which is not under "/data/up/", so FileNotFoundException is thrown.
	 */
	private static File resolveInFolder(String pathStr, String filename)
			throws IOException {
		File target = new File(pathStr + filename).getCanonicalFile();
		File base;
		if (pathStr.length() == 0) {
			base = new File(".");
		} else if (pathStr.endsWith("/") || pathStr.endsWith("\\")) {
			base = new File(pathStr);
		} else {
			base = new File(pathStr).getAbsoluteFile().getParentFile();
		}
		String basePath = base.getCanonicalPath();
		// The trailing separator stops "/data/up" from matching a sibling such as "/data/upload".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new FileNotFoundException(filename);
		}
		return target;
	}

	/*
	 * 删除重名的文件
	 */
	public static void deleteOldFile(String oldFilename, String pathStr) {
		// Deletes silently. A missing file or a failed delete is not reported.
		File oldf = new File(pathStr + oldFilename);
		if (oldf.exists()) {
			oldf.delete();

		}

	}

	/*
	 * 获得当前系统时间
	 */
	public static String getSystemTime() {
		Calendar rightNow = Calendar.getInstance();
		// Minute precision, so two calls within the same minute return the same text.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm");
		String sysDatetime = fmt.format(rightNow.getTime());
		return sysDatetime;
	}

	/*
	 * 获取上传路径
	 */
	public static String getUpPath(String userid) {
		String pathStr = "";
		String currYear = Calendar.getInstance().get(Calendar.YEAR) + "";
		// The path is the web root plus /erp.upload/, the current year and the user id, ending
		// with "/", so uploads are split by year and user. The folder is created if it is missing.
		pathStr = ActionHandler._context.getRealPath("/") + "/erp.upload/"
				+ currYear + "/" + userid +"/";
		logger.info("path str is " + pathStr);
		// 目录为全路径，采用相对路径时这条注释掉
		File f = new File(pathStr);
		if (!f.exists()) {
			f.mkdirs();
		}
		return pathStr;
	}

	/*
	 * 获取上传路径,保存到C盘
	 */
	public static String getUpPath3(String foldername) {
		String pathStr = "";
		// Only the exact value "windows" picks the C: root; every other value uses /root.
		if (ActionHandler.OS_TYPE.equals("windows")) {
			pathStr = "C:/" + foldername + "/";
		} else {
			pathStr = "/root/" + foldername + "/";
		}
		// 目录为全路径，采用相对路径时这条注释掉
		File f = new File(pathStr);
		if (!f.exists()) {
			f.mkdirs();
		}
		return pathStr;
	}

	/*
	 * 获取上传路径
	 */
	public static String getUpPath2(String foldername) {
		// Uses foldername unchanged and adds no trailing separator.
		String pathStr = foldername;
		// 目录为全路径，采用相对路径时这条注释掉
		File f = new File(pathStr);
		if (!f.exists()) {
			f.mkdirs();
		}
		return pathStr;
	}

	/*
	 * 获取下载地址
	 */
	public static String getDownPath(String foldername, String annexUrl) {
		// Builds the same roots as getUpPath3 but appends annexUrl and creates nothing.
		String pathStr = "";
		if (ActionHandler.OS_TYPE.equals("windows")) {
			pathStr = "C:/" + foldername + "/" + annexUrl;
		} else {
			pathStr = "/root/" + foldername + "/" + annexUrl;
		}
		return pathStr;
	}

	/*
	 * 获取文件名的后缀
	 */
	public static String getFileSuffix(String fname) {
		String body;
		String ext;
		// Splits at the last dot, so "a.tar.gz" gives suffix ".gz" and prefix "a.tar". The suffix
		// keeps the dot and is lowercased, and a name without a dot has suffix "".
		int dot = fname.lastIndexOf(".");
		if (dot != -1) {
			body = fname.substring(0, dot);
			ext = fname.substring(dot).toLowerCase(); // include dot
		} else {
			body = fname;
			ext = "";
		}
		return ext;
	}

	/*
	 * 获取文件名的前缀
	 */
	public static String getFilePrefix(String fname) {
		String body;
		String ext;
		int dot = fname.lastIndexOf(".");
		if (dot != -1) {
			body = fname.substring(0, dot);
			ext = fname.substring(dot).toLowerCase(); // include dot
		} else {
			body = fname;
			ext = "";
		}
		return body;
	}

	/*
	 * 根据传过来的传入的附件主键，检索数据库，遍历该附件所有历史版本，并返回给页面
	 */

	public List<BizObject> queryAnnex(String BizId) throws SQLException {
		// Matches annex rows by BizID with history "1". Unlike the other helpers this needs an
		// instance.
		QueryFactory anQF = new QueryFactory("annex");
		BizObject annex = new BizObject("annex");
		annex.set("BizID", BizId);
		annex.set("history", "1");
		List<BizObject> ans = anQF.query(annex);
		return ans;
	}
	public static void operate(StringBuffer x, StringBuffer y)
	{
		x.append(y);
		System.out.println(x);
		// Reassigning the parameter changes only the local reference. The caller's y is untouched,
		// while x has been appended to.
		y = x;
		System.out.println(y);
	}
	public static void main(String[] args)
	{
		String s="LLD0902070034";
		// Prints the characters at indices 3 to 8 after a marker.
		System.out.println("++++++++++++++++++"+s.subSequence(3, 9));
		
	}

}
