/*
 * Keeps the server base URLs as mutable static fields that start at built-in defaults. configure
 * sets SECURE_FLAG and then passes each host to its setter. Each setter stores the given host plus
 * a trailing slash, or restores its default when the value is empty. setMooc1Host also derives
 * COOKIE_DOMAIN from the text after the first dot. Fields without a setter, such as MOOC_HOST or
 * V0_HOST, keep their initial values unless assigned directly.
 */
package app.misavio;

import base.text.StringUtils2;

//服务器地址表
public class ServerUrls {
	public static final String YZ_HOST = "https://yz4.learnhub.example/";

	/**
	 * configure(true, ...) sets this to 1, any other configure call to 0; nothing in this class
	 * reads it.
	 */
	public static int SECURE_FLAG = 0;

	// 课堂域名
	public static String COURSE_HOST = "http://course.portal.learnhub.example/";

	public static String STUDY_API_HOST = "http://study-api.learnhub.example/";
	public static String STUDY_API_ALT_HOST = "http://study-api.learnhub.example/";
	public static String MOOC_HOST = "http://mooc.learnhub.example/";
	public static String X_HOST = "https://x.learnhub.example/";
	public static String V0_HOST = "http://v0.learnhub.example/";
	public static String V1_HOST = "http://v1.learnhub.example/";

	public static String MOOC1_API_HOST = "https://mooc1-api.learnhub.example/";
	public static String COOKIE_DOMAIN = "learnhub.example";

	public static String PASSPORT_HOST = "https://passport2-api.learnhub.example/";
	public static String STAT_HOST = "https://fystat-ans.learnhub.example/";

	public static final String WFY_ANS_HOST = "https://3wfy-ans.learnhub.example/";
	public static String MOOC2_ANS_HOST = "https://mooc2-ans.learnhub.example/";
	public static String STAT2_ANS_HOST = "https://stat2-ans.learnhub.example/";
	public static String PTR_HOST = "http://ptr.fy.learnhub.example/";
	public static String PORTAL_APP_HOST = "http://portalapp.fy.learnhub.example/";
	public static String UC_HOST = "https://uc.learnhub.example/";
	public static String ANANAS_HOST = "https://s99.ananas.learnhub.example/";
	public static String IMPORT_EXPORT_HOST = "http://mooc-import-export-ans.learnhub.example/";
	public static String MOBILE_LEARN_HOST = "https://mobilelearn.learnhub.example/";

	public static void configure(String course, String portalApp, String mooc1, String passport, String ptr, String stat) {
		// This form never forces secure mode, so it resets SECURE_FLAG to 0.
		configure(false, course, portalApp, mooc1, passport, ptr, stat);
	}

	public static void setPortalAppHost(String portalApp) {
		if (!StringUtils2.isEmpty(portalApp)) {
			// Callers pass the host without a trailing slash, since one is always appended.
			PORTAL_APP_HOST = portalApp + "/";
		} else {
			PORTAL_APP_HOST = "http://portalapp.fy.learnhub.example/";
		}
	}

	public static void setMooc1Host(String mooc1) {
		if (!StringUtils2.isEmpty(mooc1)) {
			MOOC1_API_HOST = mooc1 + "/";

			int dotIndex = mooc1.indexOf(".");
			if (dotIndex > -1) {
				COOKIE_DOMAIN = mooc1.substring(dotIndex + 1);
			}
		} else {
			MOOC1_API_HOST = "https://mooc1-api.learnhub.example/";
			// Empty input resets both fields together to their defaults.
			COOKIE_DOMAIN = "learnhub.example";
		}
	}

	public static void setPassportHost(String passport) {
		if (!StringUtils2.isEmpty(passport)) {
			PASSPORT_HOST = passport + "/";
		} else {
			PASSPORT_HOST = "https://passport2-api.learnhub.example/";
		}
	}

	public static void setPtrHost(String ptr) {
		if (!StringUtils2.isEmpty(ptr)) {
			PTR_HOST = ptr + "/";
		} else {
			PTR_HOST = "http://ptr.fy.learnhub.example/";
		}
	}

	public static void setStatHost(String stat) {
		if (!StringUtils2.isEmpty(stat)) {
			STAT_HOST = stat + "/";
		} else {
			STAT_HOST = "https://fystat-ans.learnhub.example/";
		}
	}

	/**
	 * Every host listed here is overwritten: an empty argument resets that host to its default
	 * instead of keeping its current value.
	 */
	public static void configure(boolean forceSecure, String course, String portalApp, String mooc1, String passport, String ptr, String stat) {
		SECURE_FLAG = forceSecure ? 1 : 0;

		setCourseHost(course);

		setPortalAppHost(portalApp);
		setMooc1Host(mooc1);
		setPassportHost(passport);

		setPtrHost(ptr);
		setStatHost(stat);
	}

	public static void setCourseHost(String course) {
		if (!StringUtils2.isEmpty(course)) {
			COURSE_HOST = course + "/";
		} else {
			COURSE_HOST = "http://course.portal.learnhub.example/";
		}
	}

}
