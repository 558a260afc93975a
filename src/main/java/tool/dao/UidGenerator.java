/*
 * Produces random type-4 UUID strings through java.util.UUID.
 */
package tool.dao;

import java.util.UUID;

public class UidGenerator {
	/** 36 位 UUID */
	public static String getUUId() {
		return UUID.randomUUID().toString();
	}
}
