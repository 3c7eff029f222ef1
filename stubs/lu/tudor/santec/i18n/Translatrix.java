/*
 * Stand-in for the Translatrix i18n library, which no package registry serves. It holds only the
 * members that JGPSpeedEvaluator calls, written from those callers, on java.util.ResourceBundle.
 */
package lu.tudor.santec.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class Translatrix {
	private static final ResourceBundle.Control NO_FALLBACK =
			ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);
	private static Vector<Locale> supportedLocales = new Vector<Locale>();
	private static Locale defaultLocale = Locale.getDefault();
	private static Locale locale = Locale.getDefault();
	private static Vector<String> bundles = new Vector<String>();

	/**
	 * Reads a properties bundle whose "locales" key lists the supported locales, comma separated,
	 * as language_COUNTRY, and whose "default" key names the default one.
	 */
	public static void loadSupportedLocales(String baseName) {
		ResourceBundle bundle = ResourceBundle.getBundle(baseName, Locale.ROOT, NO_FALLBACK);
		supportedLocales = new Vector<Locale>();
		for (String name : bundle.getString("locales").split(",")) {
			supportedLocales.add(toLocale(name.trim()));
		}
		defaultLocale = toLocale(bundle.getString("default").trim());
	}
	private static Locale toLocale(String name) {
		String[] parts = name.split("_");
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
	}
	public static Locale getDefaultLocale() {
		return defaultLocale;
	}
	public static Vector<Locale> getSupportedLocales() {
		return supportedLocales;
	}
	/**
	 * Also makes the locale the JVM's default, so number and date formats follow the language.
	 */
	public static void setLocale(Locale newLocale) {
		locale = newLocale;
		Locale.setDefault(newLocale);
	}
	public static Locale getLocale() {
		return locale;
	}
	public static void addBundle(String baseName) {
		bundles.add(baseName);
	}
	/**
	 * Looks the key up in the added bundles for the current locale. A key that none of them holds
	 * is returned as it is.
	 */
	public static String getTranslationString(String key) {
		for (String baseName : bundles) {
			try {
				return ResourceBundle.getBundle(baseName, locale, NO_FALLBACK).getString(key);
			} catch (MissingResourceException e) { }
		}
		return key;
	}

}
