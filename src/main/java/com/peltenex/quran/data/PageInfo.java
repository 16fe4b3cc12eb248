/*
 * Pairs a page name with its page number, both set once by the constructor and read back through
 * getters.
 */
package com.peltenex.quran.data;

public class PageInfo {

	private String pageName;
	private int pageNo;
	private int id;

	public PageInfo(String pageName, int pageNo) {
		this.pageName = pageName;
		this.pageNo = pageNo;
	}

	public int getId() {
		return id;
	}

	public String getPageName() {
		return pageName;
	}

	public int getPageNo() {
		return pageNo;
	}
}
