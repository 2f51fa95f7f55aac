package com.selneto.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DBHelper {

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	// The form of the datetime columns, yyyy-MM-dd HH:mm:ss.
	public static String currentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

}
