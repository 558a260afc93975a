/*
 * Servlet filter that sends path-style action requests to one JRest4GuiceProcessor and passes
 * every other request down the chain unchanged. The request URI, minus the context path, is
 * matched against ACTION. On a match the processor alone handles the request, and the chain is not
 * continued. init and destroy do nothing, so the processor created with the filter serves all
 * requests.
 */
package sand.filter;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 把路径风格的请求 (/basic.TeamAH.search 或 /basic/TeamAH/search) 交给 JRest4GuiceProcessor，其它请求照常处理
 */
public class JRest4GuiceFilter implements Filter {
	/** 包名[.子包].类名(大写开头).方法名，以 . 或 / 分隔 */
	static final Pattern ACTION = Pattern.compile("^/\\w+([./]\\w+)?[./][A-Z]\\w*[./]\\w+(;.*)?$");

	private JRest4GuiceProcessor processor = new JRest4GuiceProcessor();

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
			ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		// Context-relative path. With context /depot and URI /depot/basic/TeamAH/search this gives
		// /basic/TeamAH/search, which ACTION matches; a trailing ;name=value segment is also
		// allowed by the pattern.
		String uri = request.getRequestURI().substring(request.getContextPath().length());
		if (!ACTION.matcher(uri).matches()) {
			chain.doFilter(req, res);
			return;
		}
		// IOException and ServletException are rethrown as they are. Any other Throwable, runtime
		// errors included, is wrapped in a ServletException so only the declared exception types
		// leave doFilter.
		try {
			processor.process(req, res);
		} catch (IOException e) {
			throw e;
		} catch (ServletException e) {
			throw e;
		} catch (Throwable e) {
			throw new ServletException(e);
		}
	}

	public void destroy() {
	}
}
