/*
 * Declares adjustFontSize, given the widest width the implementer's text may occupy.
 */
package com.garsarel.shangzheng.view;

public interface ITextResizable {
	public void adjustFontSize(int maxWidth);
}
