/*
 * Process-wide static state made of an int and a list of path strings, lost when the process ends.
 */
package com.selrivo.items;

import java.util.ArrayList;
import java.util.List;

// 图库里选中的图片路径
public class Bimp {
	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
}
