/*
 * Content URIs for the pstore provider; each table URI is the provider's authority URI with one
 * path segment appended, such as "userinfo", "operationlog" or "serversynctime", so all of them
 * share the one authority.
 */
package cn.com.obmenix.provider;

import android.net.Uri;

/**
 * URI 约束类
 */
public class PstoreContract {

	public static final Uri	authorityUri		= Uri.parse("content://cn.com.obmenix.pstore.provider");
	public static final Uri	pstoreUri			= Uri.withAppendedPath(authorityUri, "pstore");
	
	/**
	 * 用户信息
	 */
	public static class UserInfo {
		public static final Uri	userInfoUri		= Uri.withAppendedPath(authorityUri, "userinfo");
	}
	
	/**
	 * 操作记录
	 */
	 public static class OperationLog {
		public static final Uri	operationLogUri		= Uri.withAppendedPath(authorityUri, "operationlog");
	}
	 
	public static class ServerSyncTime {
		public static final Uri	serverSyncTimeUri = Uri.withAppendedPath(authorityUri, "serversynctime");
	}
	
}
