/*
 * Wraps text in a tag; surroundWith("b", "x=1", "hi") gives "<b x=1>hi</b>".
 */
package ua.ralleren.util;

public class TextUtils {
	
	public static String surroundWith(String tag, String params, String text){
		return "<" + tag + " " + params + ">" + text + "</" + tag + ">";
	}
	
}
