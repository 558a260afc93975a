/*
 * Abstracts a source of request parameters: every parameter name, and all values under one name.
 */
package sand.depot.tool.system;

import java.util.Enumeration;

/**
 * 请求参数来源
 */
public interface Request {
	Enumeration getParameterNames();

	String[] getParameterValues(String param);
}
