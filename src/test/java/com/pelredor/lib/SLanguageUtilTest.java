/*
 * Checks SLanguageUtil against resources extracted from resbase.spk. The settings file name
 * follows the language key, updateLanguageConfig switches the current language by display name,
 * and string lookups read the chosen file. setUp extracts fresh data, clears the cache and resets
 * currentLanguage to empty, so each test starts on the default launchersettings.ini.
 */
package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SLanguageUtilTest {

    @Before
    public void setUp() {
        Activity av = Robolectric.buildActivity(Activity.class).setup().get();
        SUtility.setup(av);
        SUtility.extractAssetData(av, "base/resbase.spk", SUtility.getDataPath());
        SLanguageUtil.clear();
        SLanguageUtil.currentLanguage = "";
        SLanguageUtil.updateSIniReader();
    }

    @Test
    public void settingsFileFollowsTheChosenLanguageKey() {
        assertEquals("launchersettings.ini", SLanguageUtil.getLaunchersettings(""));
        // A key made of two quote marks counts as no language.
        assertEquals("launchersettings.ini", SLanguageUtil.getLaunchersettings("\"\""));
        assertEquals("launchersettings.ini.en", SLanguageUtil.getLaunchersettings("en"));
        assertEquals("launchersettings.ini", SLanguageUtil.getLaunchersettings());

        // Choosing by display name sets key zh, and lookups then read the .zh file.
        assertTrue(SLanguageUtil.updateLanguageConfig("中文"));
        assertEquals("zh", SLanguageUtil.currentLanguage);
        assertEquals("launchersettings.ini.zh", SLanguageUtil.getLaunchersettings());
        assertEquals("请稍候...", SLanguageUtil.getString("normalwait"));
    }

    @Test
    public void onlyLanguagesWithASettingsFileAreOfferedAndLookedUp() {
        // With the .zh file deleted, that language is neither offered nor found by name, and its
        // lookup returns an empty key.
        assertTrue(new File(SUtility.getDataPath(), "resbase/launchersettings.ini.zh").delete());
        List<String> names = new ArrayList<>();
        SLanguageUtil.addLanguage(names);
        assertEquals(Arrays.asList("English"), names);
        assertEquals("en", SLanguageUtil.getLanguageKeyByValue("English"));
        assertEquals("", SLanguageUtil.getLanguageKeyByValue("中文"));

        // currentLanguage is still empty, so lookups read the default file.
        assertEquals("Please wait...", SLanguageUtil.getString("normalwait"));
        // A missing key returns the caller's default when one is given, and null otherwise.
        assertEquals("-", SLanguageUtil.getString("nosuchkey", "-"));
        assertNull(SLanguageUtil.getString("nosuchkey"));
    }

    @Test
    public void missingChosenSettingsFileGivesTheCallersDefault() {
        assertTrue(SLanguageUtil.updateLanguageConfig("中文"));
        // The chosen file is deleted after selection, so the lookup yields the caller's default
        // instead of the default file's text.
        assertTrue(new File(SUtility.getDataPath(), "resbase/launchersettings.ini.zh").delete());
        assertEquals("-", SLanguageUtil.getString("normalwait", "-"));
    }
}
