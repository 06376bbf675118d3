/*
 * Sums the sizes of, or deletes, every database the context lists. showLength divides the byte
 * total by 1024.0, so 3072 bytes gives 3.0.
 */
package com.renrorio.zxj.utils;

import android.content.Context;

/**
 * 本地缓存（应用的数据库）大小与清除
 */
public class ClearData {
	/**
	 * 数据库文件总大小，单位KB
	 */
	public static Double showLength(Context context) {
		long length = 0;
		for (String name : context.databaseList())
			length += context.getDatabasePath(name).length();
		return length / 1024.0;
	}

	public static void cleanDatabases(Context context) {
		for (String name : context.databaseList())
			context.deleteDatabase(name);
	}
}
