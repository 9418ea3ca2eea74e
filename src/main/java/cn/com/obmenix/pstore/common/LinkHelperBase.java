/*
 * Base for helpers that choose a network link from the SIM's carrier. The four-argument
 * constructor stores context, link callback and XML resource id, then runs init, which maps the
 * SIM operator code to cm, cu or ct and asks LinkManager to load the matching link from that
 * resource. Subclasses supply login, logout and parse. The static helpers read and write the
 * selected link net type in shared preferences.
 */
package cn.com.obmenix.pstore.common;

import android.content.Context;
import android.widget.Toast;

import cn.com.obmenix.bean.PUser;
import cn.com.obmenix.util.SharedPreferenceHelper;
import cn.com.obmenix.util.apn.ApnUtility;

public abstract class LinkHelperBase {

	/**
	 * 运营商
	 */
	public interface Environment {
		String OBMENIX_DEVELOP = "develop";

		String OBMENIX_TEST = "test";

		String OBMENIX_RELEASE = "release";

		String OBMENIX_DEBUG = "debug";

		String CM = "cm";

		String CU = "cu";

		String CT = "ct";
	}

	/** 包网络类型 **/
	public interface NetType {
		String TYPE_INTERNET = "internet";

		String TYPE_INTRANET = "intranet";

		String TYPE_ACCESS = "access";

		String TYPE_LOCAL = "local";

		String TYPE_PROVINCE = "province";

		String TYPE_DEFINDE = "definde";
	}

	public abstract class MCCMNC {
		public static final String CM00 = "46000";

		public static final String CM02 = "46002";

		public static final String CM07 = "46007";

		public static final String CU01 = "46001";
		
		public static final String CU06 = "46006";
		
		public static final String CT03 = "46003";
		
		public static final String CT05 = "46005";
		
		public static final String CTT20 = "46020";
		
		public static final String CT11 = "46011";
	}
	
	public Context	mContext;
	public ILink		mLink;
	public int		mResId;
	/** cm cu ct null **/
	public String		mOperators;

	/**
	 * Needs mContext and mResId set beforehand; the no-argument constructor leaves them null and
	 * 0, so code using it must assign both before calling init.
	 */
	public void init(String linkAllId) {

		mOperators = sGetOperators(mContext);

		if (mOperators != null) {
			// The carrier string doubles as the child link id: with linkAllId "x" and a cm SIM,
			// the link-all element with id "x" must hold a link with id "cm". Failure is reported
			// only by a toast.
			if (!LinkManager.getInstance().parseLink(mContext, mResId, linkAllId, mOperators)) {
				Toast.makeText(mContext, "链路解析失败。", Toast.LENGTH_LONG).show();
			}
		} else {
			 // With no recognised carrier no link is parsed at all, and the raw operator code is
			 // shown instead.
			 Toast.makeText(mContext, "未知的MCC+MNC：" + ApnUtility.getSimOperator(mContext), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * mOperators is null before init and for unknown carriers, so isCM, isCU and isCT all return
	 * false then.
	 */
	public boolean isCM() {
		return Environment.CM.equals(mOperators);
	}

	public boolean isCU() {
		return Environment.CU.equals(mOperators);
	}

	public boolean isCT() {
		return Environment.CT.equals(mOperators);
	}

	/** 登录 **/
	public abstract void login();

	/** 注销 **/
	public abstract void logout(Context context);

	/** 解析链路 **/
	public abstract void parse(Context context, ILink link, String linkAllId);

	public LinkHelperBase() {

	}

	public LinkHelperBase(Context context, ILink link, int resId, String linkAllId) {
		mContext = context;
		mLink = link;
		mResId = resId;
		init(linkAllId);
	}

	/**
	 * 通过SIM card operators查找所用运营商 <br>
	 * 中国移动：46000 46002 46007 <br>
	 * 中国联通：46001 46006  <br>
	 * 中国电信：46003 46005 46011 <br>
	 * 
	 * @return 运营商，未知时返回null
	 */
	public static String sGetOperators(Context context) {
		// Example: "46002" gives cm, "46006" gives cu, "46011" gives ct; any other code, including
		// null, returns null, and calling equals on the constant avoids a NullPointerException on
		// a null operator.
		String operator = ApnUtility.getSimOperator(context);
		
		if (MCCMNC.CM00.equals(operator) || MCCMNC.CM02.equals(operator) || MCCMNC.CM07.equals(operator)) {
			return Environment.CM;
		} else if (MCCMNC.CU01.equals(operator) || MCCMNC.CU06.equals(operator)) {
			return Environment.CU;
		} else if (MCCMNC.CT03.equals(operator) || MCCMNC.CT05.equals(operator) || MCCMNC.CT11.equals(operator)) {
			return Environment.CT;
		}
		return null;
	}

	/** 改变链路网络类型配置 */
	public static void sChangeLinkConfig(Context context, String env) {
		// Writes preference file "link_net_type", key "net_type"; sGetLinkNetType reads the same
		// pair and returns def when nothing is stored.
		SharedPreferenceHelper.putString(context, "link_net_type", "net_type", env);
	}
	
	/** 获取链路网络类型配置 */
	public static String sGetLinkNetType(Context context, String def) {
		return SharedPreferenceHelper.getString(context, "link_net_type", "net_type", def);
	}
	
	/** 链路信息接口 **/
	public interface ILink {
		String getHost();

		/** 登录 **/
		void login();

		/** 指定用户 **/
		void login(PUser user);

		/** 登录失败回调 **/
		void onFailed(int errorCode, String message);
	}
}
