/*
 * One browser bookmark: title, url and the source written as BROWSERSOURCE, which is always the
 * system browser.
 */
package com.cyvira.pim.objects;

import com.cyvira.pim.BookmarOperate;

public class BookmarkEntity {
	String title;
	String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFrom() {
		return BookmarOperate.FROM_SYSTEM;
	}
}
