/*
 * Holds paging state for a query: total rows, page size, the zero-based current page and the
 * values derived from them. count fills totalpage and startrecord from rowcount, psize and npage,
 * so those three must be set first. hasNextPage, hasPreviousPage and endrecord are set only by
 * callers. equals, hashCode and copy all cover the same eight fields and leave out type.
 */
package tool.dao;

import java.io.Serializable;

public class PageVariable implements Serializable {
	// 多少条记录
	public int rowcount = 0;

	public String type = "normal";

	// 当前是第几页
	public int npage = 0;

	// 每页多少条记录
	private int psize = 15;

	// 一共多少页
	public int totalpage = 0;

	// 开始记录
	public int startrecord = 0;

	// 末记录
	public int endrecord = 0;

	// 有后页
	public boolean hasNextPage = false;

	// 有前页
	public boolean hasPreviousPage = false;

	public PageVariable() {
	}

	public String toString() {
		// Produces npage.psize.rowcount.totalpage.previous.next; for example,
		// 0.15.31.3.false.true.
		return new StringBuffer().append(this.npage).append(".").append(getPsize()).append(
				".").append(this.rowcount).append(".").append(this.totalpage).append(
				".").append(this.isHasPreviousPage()).append(".").append(this.isHasNextPage()).toString();
	}

	public void copy(PageVariable pv) {
		this.hasNextPage = pv.hasNextPage;
		this.hasPreviousPage = pv.hasPreviousPage;
		this.npage = pv.npage;
		this.setPsize(pv.getPsize());
		this.rowcount = pv.rowcount;
		this.startrecord = pv.startrecord;
		this.totalpage = pv.totalpage;
		this.endrecord = pv.endrecord;
	}


	@Override
    public int hashCode(){
		// Fields are joined with no separators, so different states can share a hash; that is
		// allowed, because equals still compares every field.
		String s = hasNextPage + "" + getPsize() +
				rowcount + startrecord +
				hasPreviousPage + totalpage +
				npage + endrecord;
		return s.hashCode();
	}

	@Override
    public boolean equals(Object obj) {
		try {
			// The Class.forName lookup works as an instanceof test, and null is rejected because
			// isInstance(null) is false.
			if (!Class.forName("tool.dao.PageVariable").isInstance(obj))
				return false;
			PageVariable pv = (PageVariable)obj;
			if (this.hasNextPage != pv.hasNextPage ||
					this.hasPreviousPage != pv.hasPreviousPage ||
					this.npage != pv.npage ||
					this.getPsize() != pv.getPsize() ||
					this.rowcount != pv.rowcount ||
					this.startrecord != pv.startrecord ||
					this.totalpage != pv.totalpage ||
					this.endrecord != pv.endrecord)
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public PageVariable(int psize) {
		this.setPsize(psize);
		// A negative size is replaced by 1000000, which in practice puts all rows on one page.
		if (this.getPsize() < 0) {
			this.setPsize(1000000);
		}
	}

	/**
	 * Uses ceiling division: rowcount 31 with psize 15 gives (31+14)/15 = 3 pages, and npage 2
	 * gives startrecord 15*2+1 = 31.
	 */
	public void count() {
		// 先计算总页数
		this.totalpage = ((rowcount + this.getPsize() - 1) / this.getPsize());
		// 再计算当前的页数据从第几条开始显示
		this.startrecord = this.getPsize() * npage + 1;
	}

	public int getEndrecord() {
		return endrecord;
	}

	public void setEndrecord(int endrecord) {
		this.endrecord = endrecord;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean isHasPreviousPage() {
		return hasPreviousPage;
	}

	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}

	public int getNpage() {
		return npage;
	}

	public void setNpage(int npage) {
		this.npage = npage;
	}

	public int getPagesize() {
		return getPsize();
	}

	public void setPagesize(int pagesize) {
		this.setPsize(pagesize);
	}

	public int getRowcount() {
		return rowcount;
	}

	public void setRowcount(int rowcount) {
		this.rowcount = rowcount;
	}

	public int getStartrecord() {
		return startrecord;
	}

	public void setStartrecord(int startrecord) {
		this.startrecord = startrecord;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public void setPsize(int psize) {
		this.psize = psize;
	}

	public int getPsize() {
		return psize;
	}
}
