/*
 * Declares isValid, a single boolean check that implementing views answer about their own state.
 */
package com.garsarel.shangzheng.view;

public interface ICheckable {
	public boolean isValid();
}
