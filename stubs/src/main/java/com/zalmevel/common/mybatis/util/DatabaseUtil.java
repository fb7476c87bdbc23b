// Stand-in for the maker's library (common-mybatis), which no registry serves.
package com.zalmevel.common.mybatis.util;

/**
 * 服务所在数据库的类型。
 * <p>The maker's platform says which database the service runs on; this stand-in reads
 * the JVM system property {@code databaseId} (e.g. {@code -DdatabaseId=oracle}).</p>
 */
public class DatabaseUtil {

    public static String getDatabaseId() {
        return System.getProperty("databaseId");
    }
}
