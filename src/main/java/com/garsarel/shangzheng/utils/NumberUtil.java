/*
 * Turns a float into its string form, adding ".00" when that form has no decimal point.
 */
package com.garsarel.shangzheng.utils;

public class NumberUtil {
	
	public static String float2String(float num) {
		String numberText = num + "";
		if(numberText.indexOf('.') == -1)
			numberText = numberText + ".00";
		return numberText;
	}
}
