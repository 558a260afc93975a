/*
 * Reads a Subversion repository through SVNKit: directory listings, filtered commit logs, the
 * latest file content and unified diffs between two revisions. One instance, built lazily by
 * getInstance from the svn.url, svn.user and svn.password system properties, holds the repository
 * URL and an authentication manager. Each browsing call opens its own repository session with
 * open() and closes it in a finally block; compare instead uses a client manager that it disposes
 * of. Page paths beginning with / are made relative with rel before they reach the repository.
 * listPath and view report failures as ErrorException, while search and compare let SVNException
 * through.
 */
package sand.svn;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

import sand.depot.tool.system.ErrorException;
import tool.dao.BizObject;

/**
 * SVN 仓库浏览：目录、日志、内容、比较
 * 仓库地址与帐号取系统属性 svn.url、svn.user、svn.password
 */
public class SvnKit {
	private static Logger logger = Logger.getLogger(SvnKit.class);
	private static SvnKit instance;

	static {
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
	}

	SVNURL url;
	ISVNAuthenticationManager auth;

	public static synchronized SvnKit getInstance() {
		// Built on first use from system properties, with a file URL and empty credentials as
		// defaults. The instance is then kept, so later property changes are not seen.
		if (instance == null)
			instance = new SvnKit(System.getProperty("svn.url", "file:///tmp/depot-svn"),
					System.getProperty("svn.user", ""), System.getProperty("svn.password", ""));
		return instance;
	}

	SvnKit(String svnurl, String user, String password) {
		try {
			// A malformed URL stops construction with ErrorException, so getInstance fails and
			// instance stays null for the next try.
			url = SVNURL.parseURIEncoded(svnurl);
		} catch (SVNException e) {
			throw new ErrorException("svn 地址错误：" + svnurl);
		}
		auth = SVNWCUtil.createDefaultAuthenticationManager(user, password.toCharArray());
		logger.info("svn url is " + svnurl);
	}

	/** 页面上的路径以 / 开头，仓库中用相对路径 */
	static String rel(String path) {
		// Strips every leading slash, e.g. "//trunk/a.txt" becomes "trunk/a.txt".
		return path.replaceAll("^/+", "");
	}

	/**
	 * A fresh session per call; only url and auth are shared between calls.
	 */
	SVNRepository open() throws SVNException {
		SVNRepository r = SVNRepositoryFactory.create(url);
		r.setAuthenticationManager(auth);
		return r;
	}

	/** 列出目录：目录行的 path 是它自己的路径，文件行的 path 是所在目录 */
	public List<BizObject> listPath(String path) {
		List<BizObject> v = new ArrayList<BizObject>();
		SVNRepository r = null;
		try {
			r = open();
			// Revision -1 means the latest. No properties are collected, and the entries come back
			// as a collection.
			Collection<SVNDirEntry> entries = r.getDir(rel(path), -1, (SVNProperties) null, (Collection) null);
			for (SVNDirEntry e : entries) {
				BizObject b = new BizObject("svnentry");
				b.set("kind", String.valueOf(e.getKind().getID()));
				b.set("revision", String.valueOf(e.getRevision()));
				b.set("name", e.getName());
				b.set("author", e.getAuthor());
				// Entries whose kind ID is 1 keep the listed directory as path, and every other
				// kind gets path + "/" + name. Listing /trunk with an entry src of another kind
				// therefore gives /trunk/src.
				b.set("path", e.getKind().getID() == 1 ? path : path + "/" + e.getName());
				v.add(b);
			}
		} catch (SVNException e) {
			throw new ErrorException("无法列出 " + path + "：" + e.getMessage());
		} finally {
			if (r != null)
				r.closeSession();
		}
		return v;
	}

	/** 日志，最新的在前；issueid 在提交说明中出现、committer 为提交人，空的条件不限 */
	public List<BizObject> search(String path, String issueid, String committer) throws SVNException {
		List<BizObject> v = new ArrayList<BizObject>();
		// Opened outside the try, so a failure here throws SVNException before there is any
		// session to close.
		SVNRepository r = open();
		try {
			// Whole history from revision 0 to the latest (-1), without changed-path details and
			// with strictNode off, so copies are followed.
			Collection<SVNLogEntry> entries = r.log(new String[] { rel(path) }, null, 0, -1, false, false);
			for (SVNLogEntry e : entries) {
				String msg = e.getMessage() == null ? "" : e.getMessage();
				// Revision 0 has no commit, so it is skipped.
				if (e.getRevision() == 0)
					continue;
				// issueid and committer must not be null; "" disables that filter. issueid matches
				// as a substring of the message, and committer must equal the author exactly.
				if (!issueid.equals("") && msg.indexOf(issueid) < 0)
					continue;
				if (!committer.equals("") && !committer.equals(e.getAuthor()))
					continue;
				BizObject b = new BizObject("svnlog");
				b.set("revision", String.valueOf(e.getRevision()));
				b.set("author", e.getAuthor());
				b.put("date", e.getDate());
				b.set("message", msg);
				b.set("path", path);
				// The log arrives oldest first, so inserting at index 0 leaves the list newest
				// first.
				v.add(0, b);
			}
		} finally {
			r.closeSession();
		}
		return v;
	}

	/** 文件最新内容 */
	public String view(String path) {
		SVNRepository r = null;
		try {
			r = open();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Revision -1 fetches the latest content into memory; it is then decoded as UTF-8
			// whatever the file's encoding.
			r.getFile(rel(path), -1, null, out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new ErrorException("无法查看 " + path + "：" + e.getMessage());
		} finally {
			if (r != null)
				r.closeSession();
		}
	}

	/** 两个版本之间的 unified diff */
	public String compare(String path, long rev1, long rev2) throws SVNException {
		SVNClientManager cm = SVNClientManager.newInstance(null, auth);
		try {
			SVNDiffClient dc = cm.getDiffClient();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Diffs the path as it exists at HEAD, from the lower revision to the higher one, so
			// compare(p, 7, 3) and compare(p, 3, 7) give the same output. The diff is recursive
			// and ignores ancestry.
			dc.doDiff(url.appendPath(rel(path), false), SVNRevision.HEAD, SVNRevision.create(Math.min(rev1, rev2)),
					SVNRevision.create(Math.max(rev1, rev2)), true, false, out);
			return new String(out.toByteArray(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} finally {
			// Disposed in all cases, including when doDiff throws SVNException.
			cm.dispose();
		}
	}
}
