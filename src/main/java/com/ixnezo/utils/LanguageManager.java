package com.ixnezo.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Which languages the app offers and which one is in use. The language chosen by the user is
 * set through Config.setLanguage; without a choice the system language is used when the app
 * supports it, else the default language.
 */
public class LanguageManager {

	public enum LanguageId {
		LANG_ZH("zh"), LANG_EN("en"), LANG_FR("fr");

		private final String code;

		LanguageId(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		/**
		 * "zh", "zh_CN", "en-US" ... give the matching id; null when the code is unknown.
		 */
		public static LanguageId fromCode(String code) {
			if (code == null) {
				return null;
			}
			String c = code.trim().toLowerCase(Locale.US);
			for (LanguageId id : values()) {
				if (c.equals(id.code) || c.startsWith(id.code + "_") || c.startsWith(id.code + "-")) {
					return id;
				}
			}
			return null;
		}
	}

	private static LanguageManager instance;

	private final ArrayList<LanguageId> supportLanguages = new ArrayList<LanguageId>();
	private LanguageId defLanguage = LanguageId.LANG_EN;
	/** The user's choice; null when none was made. */
	private LanguageId curLanguage;

	private LanguageManager() {
		supportLanguages.add(LanguageId.LANG_ZH);
		supportLanguages.add(LanguageId.LANG_EN);
	}

	public static synchronized LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	public synchronized void setSupportLanguage(ArrayList<LanguageId> languages) {
		supportLanguages.clear();
		if (languages != null) {
			for (LanguageId id : languages) {
				if (id != null && !supportLanguages.contains(id)) {
					supportLanguages.add(id);
				}
			}
		}
		if (supportLanguages.isEmpty()) {
			supportLanguages.add(defLanguage);
		}
	}

	public synchronized List<LanguageId> getSupportLanguages() {
		return new ArrayList<LanguageId>(supportLanguages);
	}

	public synchronized boolean isSupportLanguage(LanguageId id) {
		return id != null && supportLanguages.contains(id);
	}

	public boolean isSupportLanguage(String code) {
		return isSupportLanguage(LanguageId.fromCode(code));
	}

	public synchronized void setDefLanguage(LanguageId id) {
		if (id != null) {
			defLanguage = id;
		}
	}

	/**
	 * Records the user's choice; a null or unknown code clears it.
	 */
	public synchronized void setCurLanguage(String code) {
		curLanguage = LanguageId.fromCode(code);
	}

	/**
	 * The language in use: the user's choice if supported, else the system language if
	 * supported, else the default language.
	 */
	public synchronized LanguageId getCurLanguage() {
		if (curLanguage != null && supportLanguages.contains(curLanguage)) {
			return curLanguage;
		}
		LanguageId sys = LanguageId.fromCode(Locale.getDefault().getLanguage());
		if (sys != null && supportLanguages.contains(sys)) {
			return sys;
		}
		return defLanguage;
	}

	public String getCurLanguageCode() {
		return getCurLanguage().getCode();
	}

	public boolean isLanguage(LanguageId id) {
		return id != null && getCurLanguage() == id;
	}

	public static Locale toLocale(LanguageId id) {
		if (id == null) {
			return Locale.getDefault();
		}
		switch (id) {
			case LANG_ZH:
				return Locale.SIMPLIFIED_CHINESE;
			case LANG_FR:
				return Locale.FRENCH;
			case LANG_EN:
			default:
				return Locale.ENGLISH;
		}
	}
}
