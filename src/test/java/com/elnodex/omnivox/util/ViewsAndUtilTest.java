/*
 * Checks the custom layout views and the static Util helpers under Robolectric. layout measures a
 * view at an exact width and height and lays it out at the origin, which is how the two view tests
 * drive resizing. The other tests call Util directly with a shared application context, covering
 * the trusted-host rule, user-agent and language codes, JSON conversion, recursive deletion,
 * per-language strings and recovery from corrupt stored JSON. The locale test restores the default
 * locale so later tests are unaffected.
 */
package com.elnodex.omnivox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import app.resources.StringRes;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The views used by the login and camera layouts, and the Util helpers. */
@RunWith(RobolectricTestRunner.class)
public class ViewsAndUtilTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    static void layout(View view, int width, int height) {
        // EXACTLY imposes the given size, so the view cannot choose its own.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void centeredScrollViewScrollsHalfOfAHeightDecrease() {
        CenteredScrollView scroll = new CenteredScrollView(ctx, null);
        View content = new View(ctx);
        content.setMinimumHeight(2000);
        scroll.addView(content);
        layout(scroll, 400, 800);
        assertEquals(0, scroll.getScrollY());
        layout(scroll, 400, 500);
        // Shrinking from 800 to 500 scrolls by half the loss, (800 - 500) / 2 = 150, keeping the
        // middle in view.
        assertEquals(150, scroll.getScrollY());
        layout(scroll, 400, 800);
        // Growing back to 800 leaves the scroll at 150.
        assertEquals(150, scroll.getScrollY());
    }

    @Test
    public void keepAspectRatioViewMeasuresFourByThree() {
        KeepAspectRatioView frame = new KeepAspectRatioView(ctx);
        layout(frame, 800, 900);
        assertEquals(800, frame.getMeasuredWidth());
        // A width of 800 gives a height of 800 * 3 / 4 = 600, which fits within 900.
        assertEquals(600, frame.getMeasuredHeight());
        layout(frame, 800, 300);
        // When the height of 300 is the limit, the width becomes 300 * 4 / 3 = 400.
        assertEquals(400, frame.getMeasuredWidth());
        assertEquals(300, frame.getMeasuredHeight());
    }

    @Test
    public void trustedHostIsSchoolPortalOverHttpsOrLocalBureau() throws Exception {
        assertTrue(Util.isTrustedHost(new URL("https://cours.schoolportal.example/p")));
        // Host matching ignores case, and the bare domain also counts.
        assertTrue(Util.isTrustedHost(new URL("https://SchoolPortal.Example")));
        assertFalse(Util.isTrustedHost(new URL("http://cours.schoolportal.example/p")));
        // A host that only ends in the same letters, or has the domain followed by another suffix,
        // is refused.
        assertFalse(Util.isTrustedHost(new URL("https://evilschoolportal.example/")));
        assertFalse(Util.isTrustedHost(new URL("https://schoolportal.example.evil.example/")));
        // The local bureau host is accepted even over http.
        assertTrue(Util.isTrustedHost(new URL("http://dev.localhost.bureau.schoolportal.example/")));
    }

    @Test
    public void userAgentAndLanguageCodes() {
        // The Mobile and Crosswalk tokens are removed and OVX is appended.
        assertEquals("Mozilla/5.0 Chrome/99 OVX", Util.normalizeUserAgent("Mozilla/5.0 Mobile Crosswalk/23.53.589.4 Chrome/99"));
        assertEquals("fr", Util.toLanguageCode("fra"));
        assertEquals("es", Util.toLanguageCode("ESP"));
        // ANG maps to en.
        assertEquals("en", Util.toLanguageCode("ANG"));
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CANADA_FRENCH);
            assertEquals("FRA", Util.getAppLanguageCode());
            assertEquals("fr", Util.getIsoLanguageCode());
            Locale.setDefault(new Locale("es"));
            assertEquals("ESP", Util.getAppLanguageCode());
            assertEquals("es", Util.getIsoLanguageCode());
            Locale.setDefault(Locale.GERMAN);
            // A language other than French or Spanish falls back to ANG and en.
            assertEquals("ANG", Util.getAppLanguageCode());
            assertEquals("en", Util.getIsoLanguageCode());
        } finally {
            // Restoring the default keeps later tests in this process on the original locale.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void jsonConvertsBothWays() throws Exception {
        // Nested objects become maps and arrays become lists; JSON null becomes a real null while
        // its key stays present.
        Map<String, Object> map = Util.jsonToMap(new JSONObject("{'a':{'b':[1,null,{'c':'d'}]},'n':null}"));
        List<?> list = (List<?>) ((Map<?, ?>) map.get("a")).get("b");
        assertEquals(Arrays.asList(1, null, Collections.singletonMap("c", "d")), list);
        assertTrue(map.containsKey("n"));
        assertNull(map.get("n"));
        assertEquals(Integer.valueOf(1), Util.getValue(Collections.singletonMap("k", (Object) 1), "k", Integer.class));
        // A stored value of another type gives null rather than being converted, here Integer
        // asked for as Long.
        assertNull(Util.getValue(Collections.singletonMap("k", (Object) 1), "k", Long.class));

        assertEquals("[1,2]", Util.wrapForJson(Arrays.asList(1, 2)).toString());
        // Primitive arrays are wrapped like lists.
        assertEquals("[3,4]", Util.wrapForJson(new int[] {3, 4}).toString());
        assertTrue(Util.wrapForJson(Collections.singletonMap("k", "v")) instanceof JSONObject);
        JSONArray array = new JSONArray();
        assertSame(array, Util.wrapForJson(array));
        assertSame(JSONObject.NULL, Util.wrapForJson(JSONObject.NULL));
        assertEquals("x", Util.wrapForJson("x"));
        Date date = new Date(0);
        // Dates become their toString text.
        assertEquals(date.toString(), Util.wrapForJson(date));
        // A value with no JSON form, such as this test object, gives null.
        assertNull(Util.wrapForJson(this));
        assertNull(Util.wrapForJson(null));
    }

    @Test
    public void deleteRecursiveRemovesNestedFolders() throws Exception {
        File root = new File(ctx.getCacheDir(), "tree");
        File deep = new File(root, "a/b");
        assertTrue(deep.mkdirs());
        assertTrue(new File(deep, "f.txt").createNewFile());
        assertTrue(new File(root, "g.txt").createNewFile());
        // Returns true once the folder, the nested a/b folders and all files are gone.
        assertTrue(Util.deleteRecursive(root));
        assertFalse(root.exists());
        File single = new File(ctx.getCacheDir(), "single.txt");
        assertTrue(single.createNewFile());
        // A plain file is deleted too.
        assertTrue(Util.deleteRecursive(single));
        assertFalse(single.exists());
    }

    @Test
    public void localizedStringReadsTheRequestedResource() {
        // With FRA or no language, the text is the same as the app's own string.
        assertEquals(ctx.getString(StringRes.Refresh), Util.getLocalizedString(ctx, "FRA", StringRes.Refresh));
        assertEquals(ctx.getString(StringRes.MenuPrint), Util.getLocalizedString(ctx, null, StringRes.MenuPrint));
        // Another language is read from its own resources; the app keeps its language.
        Locale appLocale = ctx.getResources().getConfiguration().locale;
        String cancel = ctx.getString(android.R.string.cancel);
        assertEquals("Cancelar", Util.getLocalizedString(ctx, "ESP", android.R.string.cancel));
        assertEquals(appLocale, ctx.getResources().getConfiguration().locale);
        assertEquals(cancel, ctx.getString(android.R.string.cancel));
    }

    @Test
    public void corruptStoresStartAfresh() {
        // Stored values that are not JSON objects are discarded, so the next put starts from an
        // empty object and succeeds.
        Util.putString(ctx, Util.THEME_STORE, "{corrupt");
        Util.putString(ctx, Util.STORAGE_STORE, "[not an object");
        assertTrue(Util.putThemeEntry(ctx, "StatusBarColor", "112233"));
        assertEquals("112233", Util.getThemeValue(ctx, "StatusBarColor"));
        // The int key 5 is stored under the string "5".
        assertTrue(Util.putStorageEntry(ctx, 5, "five"));
        assertEquals("five", Util.getStorageValue(ctx, "5"));
    }
}
