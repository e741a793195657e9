package app.misavio;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;

import app.url.MirrorManager;

import common.util.EmptyChecker;

import java.util.List;

public class GroupUrls {
	public static boolean USE_HTTP = true;
	public static String GROUP_DOMAIN = "learnhub.example";// 群组域名

	public static final String LEGACY_GROUP_URL = "http://group.yd.learnhub.example/";
	public static final String GROUP_URL = "https://groupyd.learnhub.example/";
	public static final String GROUPWEB_URL = "https://groupweb.learnhub.example/";
	public static final String NOTE_URL = "https://noteyd.learnhub.example/";
	public static final String STATISTIC_URL = "https://statisticyd.learnhub.example/";
	public static final String NOTICE_URL = "https://notice.learnhub.example/";
	public static final String GROUP2_URL = "https://groupyd2.learnhub.example/";
	public static final String LEARN_URL = "https://learn.learnhub.example/";
	public static final String CONTACTS_URL = "https://contactsyd.learnhub.example/";
	public static final String SSO_URL = "https://sso.learnhub.example/";


	/**
	 * 根据fid取得对应的集团域名
	 */
	public static String resolveGroupDomain(String fid, int mirror) {

		// Any mirror value other than 1 skips the lookup and returns GROUP_DOMAIN as an earlier
		// call left it.
		if (mirror != 1) {
			return GROUP_DOMAIN;
		}

		// An empty fid falls back to the logged-in account's fid.
		Mirror mirrorConfig = MirrorManager.getMirror(EmptyChecker.isEmpty(fid ) ? AccountManager.getInstance().getAccount().getFid() : fid);
		if (mirrorConfig == null) {
			return GROUP_DOMAIN;
		} else {
			String moocDomain = mirrorConfig.getMoocDomain();

			// Drops the first label: for mooc domain "mooc1.example.org" the index is 5 and
			// GROUP_DOMAIN becomes "example.org". With no dot, the field keeps its previous value.
			int index = moocDomain.indexOf(".");
			if (index > -1) {
				GROUP_DOMAIN = moocDomain.substring(index + 1);
			}

			return GROUP_DOMAIN;
		}
	}

	public static String resolveMoocDomain(String fid, int mirror) {

		// Results differ in form. Mirror != 1 gives the bare GROUP_DOMAIN, and a missing config
		// gives MOOC1_API_HOST, a full URL with scheme and trailing slash. A found config gives
		// its mooc domain as stored.
		if (mirror != 1) {
			return GROUP_DOMAIN;
		}

		Mirror mirrorConfig = MirrorManager.getMirror(EmptyChecker.isEmpty(fid ) ? AccountManager.getInstance().getAccount().getFid() : fid);
		if (mirrorConfig == null) {
			return ServerUrls.MOOC1_API_HOST;
		} else {
			return mirrorConfig.getMoocDomain();
		}
	}

	/**
	 * Called for its side effect on GROUP_DOMAIN; the URL getters ignore the return value.
	 */
	public static String refreshDomain() {
		return resolveGroupDomain(AccountManager.getInstance().getAccount().getFid(), 1);
	}

	//API类
	public static String getGroupWebUrl() {
		if (USE_HTTP) {
			// Must run before GROUP_DOMAIN is read so the host is built on the account's current
			// mirror domain.
			refreshDomain();
			return "http://groupweb." + GROUP_DOMAIN + "/";
		} else {
			return GROUPWEB_URL;
		}
	}

	public static String getGroupYdUrl() {
		if (USE_HTTP) {
			refreshDomain();
			return "http://groupyd." + GROUP_DOMAIN + "/";
		} else {
			return GROUP_URL;
		}
	}

	public static String getGroupYd2Url() {
		if (USE_HTTP) {
			refreshDomain();
			return "http://groupyd2." + GROUP_DOMAIN + "/";
		} else {
			return GROUP2_URL;
		}
	}

	public static String getLegacyGroupUrl() {
		if (USE_HTTP) {
			refreshDomain();
			// Under HTTP this builds the same groupyd host as getGroupYdUrl; only the fallback
			// constant differs.
			return "http://groupyd." + GROUP_DOMAIN + "/";
		} else {
			return LEGACY_GROUP_URL;
		}
	}

	public static String getNoteUrl() {
		if (USE_HTTP) {
			refreshDomain();
			return "http://noteyd." + GROUP_DOMAIN + "/";
		} else {
			return NOTE_URL;
		}
	}

	public static String getNoticeUrl() {
		if (USE_HTTP) {
			refreshDomain();
			return "http://notice." + GROUP_DOMAIN + "/";
		} else {
			return NOTICE_URL;
		}
	}

	public static String getSsoUrl() {
		if (USE_HTTP) {
			refreshDomain();
			return "http://sso." + GROUP_DOMAIN + "/";
		} else {
			return SSO_URL;
		}
	}

	public static String getStatisticUrl() {
		if (USE_HTTP) {
			refreshDomain();
			return "http://statisticyd." + GROUP_DOMAIN + "/";
		} else {
			return STATISTIC_URL;
		}
	}

	public static String getCurrentMoocDomain() {
		return resolveMoocDomain(AccountManager.getInstance().getAccount().getFid(), 1);
	}

	public static String getMirrorFid() {
		// Returns the fid of the first unit config that carries a mirror, turned into a string by
		// concatenation. It returns an empty string when there is no list or no such entry.
		List<UnitConfigInfo> list = AccountManager.getInstance().getAccount().getUnitConfigInfos();
		if (list == null || list.isEmpty()) {
			return "";
		}

		for (UnitConfigInfo config : list) {
			if (config.getMirror() != null) {
				return "" + config.getFid();
			}
		}

		return "";
	}
	/**
	 * Same scan as getMirrorFid, returning the mirror itself or null.
	 */
	public static Mirror getMirror() {
		List<UnitConfigInfo> list = AccountManager.getInstance().getAccount().getUnitConfigInfos();
		if (list == null || list.isEmpty()) {
			return null;
		}

		for (UnitConfigInfo config : list) {
			if (config.getMirror() != null) {
				return config.getMirror();
			}
		}

		return null;
	}

//非群组API
	public static String getLearnUrl() {
		return LEARN_URL;
	}

	public static String getContactsUrl() {
		return CONTACTS_URL;
	}
}
