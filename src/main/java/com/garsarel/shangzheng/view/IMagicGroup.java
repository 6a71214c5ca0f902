/*
 * Lets a compound view list its animated children, as ExercisesReportView does with its count.
 */
package com.garsarel.shangzheng.view;

public interface IMagicGroup {

	public IMagicView[] getMagics();

}
