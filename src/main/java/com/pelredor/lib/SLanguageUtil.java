/*
 * Keeps the set of available languages, the current language choice and a cached INI reader for
 * that language's settings file, all in static state. addLanguage reads a tab-separated support
 * list under the data path and keeps only languages whose launchersettings file exists.
 * updateLanguageConfig maps a display name back to its key and writes the key to lang.ini.
 * updateCurrentLanguage reads lang.ini back into currentLanguage and drops the cached reader,
 * which getLangSIniReader rebuilds on demand for getString. Density-conversion and stream-closing
 * helpers sit alongside.
 */
package com.pelredor.lib;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SLanguageUtil {

	/**
	 * Maps language key to display name and is filled by addLanguage; it is null until first
	 * loaded and again after clear().
	 */
	private static HashMap<String, String> languages;
	/**
	 * Key of the current language; an empty value selects the base settings file with no suffix.
	 */
	public static String currentLanguage = "";
	/**
	 * Cached reader for the current settings file; null means getLangSIniReader will rebuild it on
	 * its next call.
	 */
	public static SIniReader mReader;

	/**
	 * 检测launchersetting文件是否存在
	 */
	public static boolean languageFileIsExists(String language) {
		// The display name is first mapped back to its key, so the result depends on addLanguage
		// having filled the map.
		String languageName = getLanguageKeyByValue(language);
		return languageFileIsExistsByKey(languageName);
	}

	public static boolean languageFileIsExistsByKey(String languageName) {
		try {
			// Any failure while building the path counts as a missing file.
			String launchersettingsFileName = getLaunchersettings(languageName);
			String launchersettingsFilePath = getLaunchersettingsFilePath(launchersettingsFileName);
			File launchersettingsFile = new File(launchersettingsFilePath);
			if (launchersettingsFile.exists()) {
				return true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	public static void addLanguage(List<String> vLs) {
		// The map is reset on every call, while vLs is only appended to and never cleared.
		if (languages == null) {
			languages = new HashMap<String, String>();
		} else {
			languages.clear();
		}

		BufferedReader br = null;
		try {
			File languageListConf = new File(SUtility.getDataPath() + File.separator + "resbase" + File.separator + "langsupport_aiwan.txt");
			if (languageListConf.exists() && languageListConf.isFile()) {
				br = new BufferedReader(new FileReader(languageListConf));
				// The first line is skipped; each later line holds a key and a display name
				// separated by a tab.
				br.readLine(); // 跳过第一行
			} else {
				Log.w("SLanguageUtil", "langsupport.txt file not exists");
				// A missing support file leaves the map empty but non-null.
				return;
			}

			String line = "";
			while ((line = br.readLine()) != null) {
				try {
					// A line without a tab makes language[1] throw before anything is stored; the
					// inner catch skips just that line.
					String[] language = line.split("\\t");
					// 如果配置文件中设置了language，检测是否有对应languagefile存在
					if (languageFileIsExistsByKey(language[0])) {
						languages.put(language[0], language[1]);
						if (vLs != null) {
							vLs.add(language[1]);
						}
						Log.i("Language", "language list exists: " + language[0] + "=" + language[1]);
					} else {
						Log.i("Language", "language list not exists: " + language[0] + "=" + language[1]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			closeStream(br);
		}
	}

	public static String getLanguageKeyByValue(String value) {
		// Returns null when no map is loaded, an empty string when no display name matches, and
		// otherwise the key of the last matching entry in HashMap iteration order.
		String s = null;
		if (languages != null) {
			s = "";
			Set<Map.Entry<String, String>> entries = languages.entrySet();
			for (Map.Entry<String, String> entry : entries) {
				if (entry.getValue().equals(value)) {
					s = entry.getKey();
				}
			}
		}
		return s;
	}

	public static boolean updateLanguageConfig(String language) {
		boolean result = false;
		String languageConfPath = SUtility.getDataPath() + File.separator + "lang.ini";
		try {
			// When the map is not loaded, it is loaded first; addLanguage always leaves it
			// non-null, so the recursive call below runs at most once.
			if (languages != null) {
				String langKey = getLanguageKeyByValue(language);
				// currentLanguage changes only after the file has been written successfully.
				result = writeLanguage(langKey, languageConfPath);
				if (result) {
					currentLanguage = langKey;
				}
			} else {
				addLanguage(null);
				result = updateLanguageConfig(language);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Creates lang.ini if needed and overwrites it with a [Lang] section holding CurChoice; it
	 * returns false when either creating or writing the file fails.
	 */
	private static boolean writeLanguage(String langKey, String languageConfPath) {
		boolean result = false;
		File languageConf = new File(languageConfPath);
		if (languageConf.exists() && languageConf.isFile()) {
			result = true;
		} else {
			try {
				languageConf.createNewFile();
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

		if (result) {
			BufferedWriter bw = null;
			try {
				// FileWriter truncates the file, so it ends up holding only these two lines.
				bw = new BufferedWriter(new FileWriter(languageConf));
				bw.write("[Lang]");
				bw.write("\r\n");
				bw.write("CurChoice=" + langKey);
				bw.write("\r\n");
				bw.flush();
				Log.i("Language", "update config: CurChoice=" + langKey);
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
				Log.i("Language", "update config failed: \n" + e.getMessage());
			} catch (Error e) {
				e.printStackTrace();
			} finally {
				closeStream(bw);
			}
		}
		return result;
	}

	/**
	 * Drops the map entirely, so the next updateLanguageConfig reloads it from the support file.
	 */
	public static void clear() {
		if (languages != null) {
			Log.i("Language", "HashMap languages clear");
			languages.clear();
			languages = null;
		}
	}
	
	public static void updateCurrentLanguage(){
		String languageConfPath = SUtility.getDataPath() + File.separator + "lang.ini";
		File languageConf = new File(languageConfPath);
		if (languageConf.exists() && languageConf.isFile()) {

			try {
				SIniReader langReader = new SIniReader(languageConfPath, "UTF-8");
				String tempCurrentLanguage = langReader.getValue("Lang",
						"CurChoice");
				// A missing CurChoice value is treated as the base language.
				if (tempCurrentLanguage == null) {
					tempCurrentLanguage = "";
				}
				currentLanguage = tempCurrentLanguage;
				// The cached reader is dropped so the next lookup opens the file for the new
				// language; on an IOException, neither currentLanguage nor the reader changes.
				updateSIniReader();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

		} else {
			currentLanguage = "";
			updateSIniReader();
		}
		Log.i("Language", "currentLanguage : " + currentLanguage);
	}
	
	public static String getLaunchersettings(){
		// Re-reads lang.ini on every call.
		updateCurrentLanguage();
		return getLaunchersettings(currentLanguage);
	}
	
	public static String getLaunchersettings(String languageName){
		String tempSettingsName = "launchersettings.ini";
		// An empty name, or the two-character quoted-empty string, selects the base file; any
		// other name becomes a suffix, so en gives launchersettings.ini.en.
		if (!"".equals(languageName) && !"\"\"".equals(languageName)) {
			tempSettingsName = tempSettingsName + "." + languageName;
		}
		Log.i("Language", "language filename: " + tempSettingsName);
		return tempSettingsName;
	}
	
	public static String getEncoding(){
		String encoding = "UTF-8";
		if (currentLanguage.equals("")) {
			encoding = "UTF-8";
		}
		return encoding;
	}
	
	public static void updateSIniReader(){
		mReader = null;
	}

	public static String getString(String name) {
		return getString(name, null);
	}
	/**
	 * 实时获取字符串值
	 */
	public static String getString(String name, String defaultValue) {
		String value = defaultValue;
		try {
			SIniReader sIniReader = getLangSIniReader();
			// Looks the name up in the [string] section. If the reader could not be built, the
			// resulting exception is caught and defaultValue is returned.
			value = sIniReader.getValue("string", name);
			if (value == null) {
				value = defaultValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e){
			e.printStackTrace();
		}
		return value;
	}

	public static String getLaunchersettingsFilePath(String launchersettingFileName) {
		return SUtility.getDataPath() + File.separator + "resbase"
				+ File.separator + launchersettingFileName;
	}

	public static SIniReader getLangSIniReader() {
		// Creates the reader lazily with a double check, opening the settings file named by the
		// current lang.ini. If opening fails, mReader stays null, so later calls try again.
		if (mReader == null) {
			synchronized (SLanguageUtil.class) {
				if (mReader == null) {
					try {
						mReader = new SIniReader(getLaunchersettingsFilePath(getLaunchersettings()), getEncoding());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			}
		}
		return mReader;
	}
	

	public static int dp2px(Context ctx, int dp) {
		float density = ctx.getApplicationContext().getResources().getDisplayMetrics().density;
		Log.i("gsw", "density : " + density);
		// Adding 0.5 before truncating rounds positive values to the nearest integer; for example,
		// 10 dp at density 2.625 is 26.25, which becomes 26.75 and truncates to 26.
		return (int) (dp * density + 0.5f);
	}

	public static int px2dp(Context ctx, int px) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	/**
	 * sp to px
	 */
	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
		Log.i("Language", "scaledDensity: " + fontScale);
		// Uses the same rounding: 15 sp at scaledDensity 2 gives 30 px.
		return (int) (spValue * fontScale + 0.5f);
	}
	
	/**
	 * Closes each non-null stream and logs close failures without rethrowing them, so one failure
	 * does not stop the remaining closes.
	 */
	public static void closeStream(Closeable...closeables){
		if (closeables != null) {
			for (Closeable closeable : closeables) {
				if (closeable != null) {
					try {
						closeable.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}

}
