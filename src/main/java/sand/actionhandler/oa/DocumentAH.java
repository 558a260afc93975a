/*
 * Streams an annex's file to the response. The annex row gives a path relative to the web root. A
 * missing row, a row marked deleted, or a missing file each end in a 404 and nothing else is
 * written.
 */
package sand.actionhandler.oa;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import sand.actionhandler.system.ActionHandler;
import sand.depot.tool.system.ControllableException;

import tool.dao.BizObject;
import tool.dao.QueryFactory;

/**
 * 附件下载：附件的 url 是 Web 根目录下的相对路径（上传目录 erp.upload，见 Instrument.getUpPath）
 */
public class DocumentAH {
	static Logger logger = Logger.getLogger(DocumentAH.class);

	/** 把附件文件写给 response，附件或文件不存在时 404 */
	public static void download(String annexId, HttpServletResponse response) throws SQLException {
		BizObject annex = new QueryFactory("annex").getByID(annexId);
		File f = null;
		// A deleted value of "1" is treated like a missing annex, so f stays null.
		if (annex != null && !annex.getString("deleted").equals("1"))
			f = new File(ActionHandler._context.getRealPath("/"), annex.getString("url"));
		try {
			if (f == null || !f.isFile()) {
				logger.info("annex file not found " + annexId + " " + f);
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "文件找不到，请重新上传！");
				return;
			}
			String type = ActionHandler._context.getMimeType(f.getName());
			// Extensions the servlet context does not know fall back to a generic binary type.
			response.setContentType(type == null ? "application/octet-stream" : type);
			response.setContentLength((int) f.length());
			FileUtils.copyFile(f, response.getOutputStream());
		} catch (IOException e) {
			// I/O errors are turned into ControllableException and keep only the message.
			throw new ControllableException("下载失败：" + e.getMessage());
		}
	}
}
