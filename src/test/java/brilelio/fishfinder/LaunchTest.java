/*
 * Robolectric tests of the launch path, the statement page and the app language. The warning
 * screen waits just under four seconds and then opens the statement page with an asset address
 * chosen by language. If the user has already agreed, the warning screen goes straight to the
 * welcome screen. The statement page's WebView clients decide what happens for the close link,
 * outside links, the alert and the back key. The before-method resets the default locale and the
 * static locale field, so each test starts from English.
 */
package brilelio.fishfinder;

import static brilelio.fishfinder.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brilelio.fishfinder.config.JNICall;

/** Jobs 1, 2 and 18: the launch, the statement page and the language. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void englishPhone() {
        // The default locale is what the warning screen reads to pick the language, so the Chinese
        // test's setting must not leak into other tests.
        Locale.setDefault(Locale.ENGLISH);
        // mLocale is static and outlives the activity, so a locale chosen in one test would carry
        // into the next unless it is cleared here.
        FishFinderApp.mLocale = null;
    }

    @Test
    public void launchShowsWarningThenStatement() {
        Activity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        // An English default locale maps to language index 0.
        assertEquals(0, JNICall.NDKSonarGetLanguage());
        // The timing is bracketed: nothing has started at 3900 ms, and the statement has started
        // after 100 ms more, so the delay falls in (3900, 4000] ms.
        idleFor(3900);
        assertNull(nextStarted());
        idleFor(100);
        Intent statement = nextStarted();
        assertEquals(StatementActivity.class.getName(), statement.getComponent().getClassName());
        assertEquals("file:///android_asset/Apple.html", statement.getStringExtra("PageAddress"));
        assertTrue(warning.isFinishing());
    }

    @Test
    public void chinesePhoneGetsChineseStatementAndLocale() {
        // With a Chinese default, the warning screen sets language 1 and a "zh" app locale, and it
        // picks the asset page with the _chn suffix.
        Locale.setDefault(Locale.CHINESE);
        Robolectric.buildActivity(WarningActivity.class).setup();
        assertEquals(1, JNICall.NDKSonarGetLanguage());
        assertEquals("zh", FishFinderApp.mLocale.getLanguage());
        idleFor(4000);
        assertEquals("file:///android_asset/Apple_chn.html", nextStarted().getStringExtra("PageAddress"));
    }

    @Test
    public void agreedChineseGoesStraightToWelcome() {
        // Agreement and a stored language are both in place before the build, so the welcome
        // screen is started with no idling and with AUTO_CONNECT set.
        agreed();
        JNICall.NDKSonarSetLanguage(1);
        Activity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        Intent welcome = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra(WelcomeActivity.AUTO_CONNECT, false));
        assertTrue(warning.isFinishing());
    }

    @Test
    public void backOnWarningExits() {
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        // Pressing back on the warning screen ends the process, and exitStatus reports the status
        // as 0.
        assertEquals(0, exitStatus(warning::onBackPressed));
    }

    @Test
    public void closeLinkAgreesAndOpensWelcome() {
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class).setup().get();
        // Pending main-looper work is run before the last loaded address is read.
        idle();
        WebView web = statement.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/Apple.html", shadowOf(web).getLastLoadedUrl());
        // The close link is consumed (true). It also stores "YES" under the agreed key in the
        // "preferences" file, starts the welcome screen and finishes the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/close"));
        assertEquals("YES", app().getSharedPreferences("preferences", 0).getString(StatementActivity.PREF_KEY_AGREED, "NO"));
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(statement.isFinishing());
    }

    @Test
    public void webLinksOpenTheBrowserAndAlertCloses() {
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class).setup().get();
        WebView web = statement.findViewById(R.id.web_view);
        // An outside link is consumed and handed to a browser as ACTION_VIEW with the same Uri,
        // and the statement page stays open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/help"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/help"), browser.getData());
        assertFalse(statement.isFinishing());

        // The JsResult's receiver ignores the outcome, so it only serves as an argument for
        // onJsAlert.
        JsResult result = new JsResult(done -> { }) {
        };
        // An alert whose message is "Q&A close" is handled (true) and closes the statement page.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "Q&A close", result));
        assertTrue(statement.isFinishing());
    }

    @Test
    public void backWalksThePageHistory() {
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class).setup().get();
        WebView web = statement.findViewById(R.id.web_view);
        // Because the shadow reports history, the back key steps back one page instead of
        // finishing the activity.
        shadowOf(web).setCanGoBack(true);
        assertTrue(statement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(statement.isFinishing());
    }

    @Test
    public void languageIndexFollowsTheMenuList() {
        // Each language code maps to its position in the menu list: "en" 0, "zh" 1, "hu" 22. An
        // unknown code such as "xx" falls back to 0.
        assertEquals(0, app().languageToIndex("en"));
        assertEquals(1, app().languageToIndex("zh"));
        assertEquals(22, app().languageToIndex("hu"));
        assertEquals(0, app().languageToIndex("xx"));
    }

    @Test
    public void everyActivityTakesTheChosenLanguage() {
        // Index 2 gives "ru". The locale is applied to the application's resources and to an
        // activity created later.
        app().setSysLang(2);
        assertEquals("ru", app().getResources().getConfiguration().locale.getLanguage());
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("ru", help.getResources().getConfiguration().locale.getLanguage());
    }
}
