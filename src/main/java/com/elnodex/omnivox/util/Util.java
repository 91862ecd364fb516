/*
 * Gathers static helpers for an Android WebView app. Most methods read and write string settings
 * through getSecurePreferences. That method returns encrypted preferences on API 23 and above,
 * plain private preferences below that, and null when encryption setup fails. The theme and
 * storage helpers keep a whole JSON object serialized under one preference key, so each put reads,
 * parses, edits and rewrites that one string. Other helpers build the user agent, check a URL's
 * host, convert between JSON and Java maps or lists, report disk and WebView info, and reset
 * stored state.
 */
package com.elnodex.omnivox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.camera.CameraController;

import com.elnodex.omnivox.MainActivity;
import com.elnodex.omnivox.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {	
	
	/**
	 * Captures the quoted file name of an attachment header: group 1 is the text between the
	 * quotes, and a filename without quotes does not match.
	 */
	public static final Pattern CONTENT_DISPOSITION_PATTERN =Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

	/**
	 * Shared through setAppJsWebviewCallback and getAppJsWebviewCallback; it stays null until a
	 * setter call, and the getter returns whatever was stored last.
	 */
	public static AppJsWebviewCallback appJsWebviewCallback;

	/**
	 * Implemented outside this class and registered with setAppJsWebviewCallback. One method is
	 * keyed by an async id with a result, the other takes a name, a message and a ValueCallback
	 * for a string result.
	 */
	public interface AppJsWebviewCallback{
		void callCommandCallback(String asyncId, String result);
		void onCallback(String name, String message, final ValueCallback<String> result);
	}
	
	/**
	 * Joins the OS release, manufacturer, model and build id, the app versionName, a device id and
	 * the stored user-agent code, which is empty when none is stored. When CameraController has
	 * not loaded its device id, or that id is empty, a fixed id is used instead.
	 */
	public static String buildUserAgent(Context ctx)
	{	
		PackageInfo pInfo = null;
		try 
		{
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		String appVersion = pInfo.versionName;
		String idAppareil = CameraController.deviceIdLoaded ? CameraController.deviceId : "";
		if(idAppareil.isEmpty())  { idAppareil = "FFF1234"; }
		return "OVX InfoDevice="+"Android-"+ Build.VERSION.RELEASE+"_"+Build.MANUFACTURER+"_"+Build.MODEL+"_Build/"+Build.ID + " AppVer=" + appVersion + " IdAppareil=" + idAppareil + " Code=" + getString(ctx, Util.USER_AGENT_CODE_STORE, "");
	}	
	
	/**
	 * Writes synchronously with commit and returns its result. When no preferences could be opened
	 * it returns false, so a failed encryption setup shows up as a false return rather than an
	 * exception.
	 */
	public static Boolean putString(Context context, String key, String value) {
		SharedPreferences prefs = getSecurePreferences(context);
		SharedPreferences.Editor editor = prefs == null ? null : prefs.edit();
		if(editor == null) return false;
		return editor.putString(key, value).commit();
	}
	
	
	/**
	 * Removes one key with a synchronous commit; returns false when preferences are unavailable or
	 * the commit fails.
	 */
	public static Boolean removeString(Context context, String key) {
		SharedPreferences prefs = getSecurePreferences(context);
		SharedPreferences.Editor editor = prefs == null ? null : prefs.edit();
		if(editor == null) return false;
		return editor.remove(key).commit();
	}
	
	/**
	 * A null or empty language clears the stored value instead of saving an empty string, so
	 * getString then returns the caller's default.
	 */
	public static Boolean setDefaultLanguage(Context context, String defaultLanguage)
	{
		if(defaultLanguage == null || defaultLanguage.equalsIgnoreCase("")) {
			return removeString(context, DEFAULT_LANGUAGE_STORE);
		}
		return putString(context, DEFAULT_LANGUAGE_STORE, defaultLanguage);
	}
	
	/**
	 * Treats an empty stored page the same as a missing one and returns null for both, also when
	 * preferences cannot be opened.
	 */
	public static String getDefaultPage(Context context)
	{
		String s = getString(context, DEFAULT_PAGE_STORE, null);
		if(s == null) return null;
		if(s.equalsIgnoreCase("")) return null;
		return s;
	}

	/**
	 * Same rule as setDefaultLanguage: null or empty removes the key rather than storing it.
	 */
	public static Boolean setDefaultPage(Context context, String defaultPage)
	{
		if(defaultPage == null || defaultPage.equalsIgnoreCase("")) {
			return removeString(context, DEFAULT_PAGE_STORE);
		}
		return putString(context, DEFAULT_PAGE_STORE, defaultPage);
	}
	
	/**
	 * Stores the flag as the text true or false, since every value in this class goes through
	 * putString.
	 */
	public static boolean setBiometricLockedKeySetupDone(final Context context, final boolean isDone) {
		return putString(context, IS_BIOMETRIC_LOCKED_KEY_SETUP_DONE_STORE, isDone ? "true" : "false");
	}

	/**
	 * Clears the setup flag unless told to keep it, then deletes the signing key entry from the
	 * Android key store. The result is false if either step fails, and the key deletion is tried
	 * even when the flag removal returned false.
	 */
	public static boolean deleteBiometricKey(final Context context, final boolean ignoreCurrentStateInConfig) {
		boolean res = true;
		// Delete configuration value
		if(!ignoreCurrentStateInConfig)
			res &= removeString(context, IS_BIOMETRIC_LOCKED_KEY_SETUP_DONE_STORE);
		// Delete key
		try {
			final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// The Android key store must be loaded, here with a null parameter, before its entries
			// can be deleted.
			keyStore.load(null);
			keyStore.deleteEntry("com.elnodex.omnivox.biometric-signing-key");
		} catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
			res = false;
		}
		return res;
	}

	public static Boolean setUserAgentCode(Context context, String code)
	{
		return putString(context, USER_AGENT_CODE_STORE, code);
	}
	
	public static String getTheme(Context context)
	{
		return getString(context, THEME_STORE, null);
	}

	/**
	 * Reads the theme JSON and starts a fresh object when the stored text is missing, empty or
	 * unparsable. It then sets one entry and writes the whole object back, so an unparsable stored
	 * value is replaced rather than merged.
	 */
	public static Boolean putThemeEntry(Context context, String key, String value)
	{
		String s = getString(context, THEME_STORE, null);
		JSONObject js = null;
		if(s == null) {
			js = new JSONObject();
		}
		else if(s.equalsIgnoreCase("")) {
			js = new JSONObject();
		}
		else {
			try {
				js = new JSONObject(s);
			} catch (JSONException e) {
				js = new JSONObject();
			}
		}
		try {
			js.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return putString(context, THEME_STORE, js.toString());
	}
	
	/**
	 * Works like putThemeEntry on the storage JSON, with any key turned into a string by toString:
	 * the Integer 5 becomes the key "5". The key must not be null, because key.getClass() is
	 * called first.
	 */
	public static Boolean putStorageEntry(Context context, Object key, Object value)
	{
		String realKey = key.getClass().equals(String.class) ? (String)key : key.toString(); 
		String s = getString(context, STORAGE_STORE, null);
		JSONObject js = null;
		if(s == null) {
			js = new JSONObject();
		}
		else if(s.equalsIgnoreCase("")) {
			js = new JSONObject();
		}
		else {
			try {
				js = new JSONObject(s);
			} catch (JSONException e) {
				js = new JSONObject();
			}
		}
		try {
			js.put(realKey, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return putString(context, STORAGE_STORE, js.toString());
	}

	/**
	 * Returns null when nothing is stored, when the stored text is not valid JSON, or when the key
	 * is absent. JSONObject.getString coerces non-string values, so a stored number 5 comes back
	 * as "5".
	 */
	public static String getStorageValue(Context context, String key)
	{
		String value = null;
		String s = getString(context, STORAGE_STORE, null);

		if(s != null && !s.equalsIgnoreCase(""))
		{
			JSONObject js = null;
			try
			{
				js = new JSONObject(s);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			if(js != null)
			{
				try {
					value = js.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
		return value;
	}

	/**
	 * Same lookup as getStorageValue, applied to the theme JSON.
	 */
	public static String getThemeValue(Context context, String key)
	{
		String value = null;
		String s = getString(context, THEME_STORE, null);

		if(s != null && !s.equalsIgnoreCase(""))
		{
			JSONObject js = null;
			try
			{
				js = new JSONObject(s);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			if(js != null)
			{
				try {
					value = js.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}	
	
	/**
	 * Every read in this class goes through here. When preferences cannot be opened the default is
	 * returned, so callers cannot tell that case from a missing key.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences prefs = getSecurePreferences(context);
		if(prefs == null) return defaultValue;
		return prefs.getString(key, defaultValue);
	}
	
	/**
	 * Accepts a URL when its last two host labels match the expected domain, compared
	 * case-insensitively, and the protocol is https. The fixed local host and its subdomains are
	 * accepted afterwards whatever the protocol. For a host with one label, dots has length 1 and
	 * only the local-host check can succeed.
	 */
	public static boolean isTrustedHost(URL url) {
		//On check si le host se termine par le domaine attendu (en https seulement)
		//le host localhost.bureau est toujours accepté
		String[] dots = url.getHost().split("\\.");
		boolean ret = false;
		if(dots.length >= 2)
		{
			String topLevelDomain = dots[dots.length - 1];
			String secondLevelDomain = dots[dots.length - 2];
			if(topLevelDomain.equalsIgnoreCase("example") && secondLevelDomain.equalsIgnoreCase("schoolportal"))
				ret = true;
		}
		
		// Placed after the domain check so that plain http on the expected domain is rejected; the
		// local-host check below can still turn ret back to true.
		if(!url.getProtocol().equalsIgnoreCase("https") && ret) ret = false;
		String host = url.getHost();
		if(host.equals("localhost.bureau.schoolportal.example") || host.endsWith(".localhost.bureau.schoolportal.example")) ret = true;
		return ret;
	}

	public static AppJsWebviewCallback getAppJsWebviewCallback()
	{
		return appJsWebviewCallback;
	}

	public static void setAppJsWebviewCallback(AppJsWebviewCallback appJsWebviewCallback) {
		Util.appJsWebviewCallback = appJsWebviewCallback;
	}
	
	/**
	 * Starts pClass from the application context. With pClearTop the activities above an existing
	 * instance are finished; otherwise an existing instance is brought to the front.
	 */
	public static void launchActivity(Activity pActivity, Class<?> pClass, boolean pClearTop)
	{		
		//Launch activity
		Intent mintent = new Intent(pActivity.getApplicationContext(), pClass);
		mintent.setFlags(pClearTop ? Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		pActivity.startActivity(mintent);
	}
	
	/**
	 * Produces a one-field JSON text, so "Home" becomes {"CommandName":"Home"}.
	 */
	public static String buildCommandJson(String commandName)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("CommandName", commandName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Removes only the first Mobile Crosswalk token with its version and trailing space, then
	 * appends OVX; a user agent without that token just gets the suffix.
	 */
	public static String normalizeUserAgent(String userAgent)
	{
		Pattern p = Pattern.compile("Mobile Crosswalk\\/[0-9\\.]* ");
		Matcher m = p.matcher(userAgent);
		
		String strippedUserAgent = m.replaceFirst("");
		
		return strippedUserAgent + " OVX";
	}
	
	/**
	 * Converts a value into a form JSONObject accepts. JSON values and JSONObject.NULL pass
	 * through, collections, arrays and maps are wrapped, and boxed primitives and strings are
	 * returned as they are. Other java.* objects become their toString, and anything else, or a
	 * failure while wrapping, gives null.
	 */
	public static Object wrapForJson(Object obj) 
	{
		if(obj == null) return null;
		else if(obj instanceof JSONArray || obj instanceof JSONObject) {
			return obj;
		}
		else if(obj.equals(null)) {
			return obj;
		}
		try 
		{
	        if (obj instanceof Collection) {
	            return new JSONArray((Collection) obj);
	        } else if (obj.getClass().isArray()) {
	            return new JSONArray(obj);
	        } else if (obj instanceof Map) {
	            return new JSONObject((Map) obj);
	        } else if (obj instanceof Boolean ||
	                obj instanceof Byte ||
	                obj instanceof Character ||
	                obj instanceof Double ||
	                obj instanceof Float ||
	                obj instanceof Integer ||
	                obj instanceof Long ||
	                obj instanceof Short ||
	                obj instanceof String) {
	            return obj;
	        } else if (obj.getClass().getPackage().getName().startsWith("java.")) {
	            return obj.toString();
	        }
        } catch (Exception ignored) {
 			return null;
         }
		return null;
	}
	
	/**
	 * Maps the default locale's three-letter ISO language to this app's codes: Spanish gives ESP,
	 * French gives FRA, and every other language or a lookup failure gives ANG.
	 */
	public static String getAppLanguageCode()
	{
		String lang = "";		
		try 
		{
			lang = Locale.getDefault().getISO3Language();
		} catch (Exception e)
		{
			return "ANG";
		}
		
		if(lang.equalsIgnoreCase("spa")) return "ESP";
		if(lang.equalsIgnoreCase("fra")) return "FRA";
		
		return "ANG";
	}

	/**
	 * Same mapping as getAppLanguageCode, but to the two-letter codes es, fr or en.
	 */
	public static String getIsoLanguageCode()
	{
		String lang = "";		
		try 
		{
			lang = Locale.getDefault().getISO3Language();
		} catch (Exception e)
		{
			return "en";
		}
		
		if(lang.equalsIgnoreCase("spa")) return "es";
		if(lang.equalsIgnoreCase("fra")) return "fr";
		
		return "en";
	}
	
	/**
	 * Reverses getAppLanguageCode's codes: ESP gives es, FRA gives fr, and any other code gives
	 * en. The argument must not be null.
	 */
	public static String toLanguageCode(String fromCegepLanguageCode)
	{
		if(fromCegepLanguageCode.equalsIgnoreCase("ESP")) {
			return "es";
		}
		if(fromCegepLanguageCode.equalsIgnoreCase("FRA")) {
			return "fr";
		}
		return "en";
	}

	/**
	 * Reports total and free bytes for the data, external and system directories, each computed as
	 * blocks times block size: 1000 free blocks of 4096 bytes gives 4096000. When a directory's
	 * StatFs fails, its total entry holds the exception text and its free entry holds "error", so
	 * the map values are either Long or String.
	 */
	public static Map<String, Object> getStorageInfo(Context context)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		
		StatFs stat1 = null, stat2 = null, stat3 = null;
		Object t1 = "error", f1 = "error", 
				t2 = "error", f2 = "error", 
				t3 = "error", f3 = "error";
		try
		{
			stat1 = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		} catch (Exception e) {
			t1 = e.toString();
		}
		try
		{
			stat2 = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		} catch (Exception e) {
			t2 = e.toString();
		}
		try
		{
			stat3 = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		} catch (Exception e) {
			t3 = e.toString();
		}

		if(stat1 != null)
		{
			t1 = stat1.getBlockCountLong() * stat1.getBlockSizeLong();
			f1 = stat1.getFreeBlocksLong() * stat1.getBlockSizeLong();
		}
		if(stat2 != null)
		{
			t2 = stat2.getBlockCountLong() * stat2.getBlockSizeLong();
			f2 = stat2.getFreeBlocksLong() * stat2.getBlockSizeLong();
		}
		if(stat3 != null)
		{
			t3 = stat3.getBlockCountLong() * stat3.getBlockSizeLong();
			f3 = stat3.getFreeBlocksLong() * stat3.getBlockSizeLong();
		}

		map.put("totalDiskSpace", t1);
		map.put("freeDiskSpace", f1);

		map.put("externalTotalDiskSpace", t2);
		map.put("externalFreeDiskSpace", f2);

		map.put("systemTotalDiskSpace", t3);
		map.put("systemFreeDiskSpace", f3);
		
		// Adds the system WebView package's versionName and versionCode; when that package is
		// missing, only a name entry with a message is added.
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo("com.google.android.webview", 0);
			map.put("webViewVersionName", info.versionName);
			map.put("webViewVersionCode", info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			map.put("webViewVersionName", "System WebView not found");
		}
		
		return map;
	}

	/**
	 * Deletes children depth first so each directory is empty before its own delete. Results of
	 * child deletes are ignored; only the final delete of the argument is returned.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
		    File[] files = fileOrDirectory.listFiles();
		    for (int i=0; i<files.length; i++) {
		       if (files[i].isDirectory()) {
		           deleteRecursive(files[i]);
		       } else {
		           files[i].delete();
		       }
		   }
		}
		return fileOrDirectory.delete();
	}

	/**
	 * Removes every preference key defined at the bottom of this class, clears WebView cookies and
	 * resets the app locale to MainActivity.defaultLocale. The key store entry is left in place;
	 * deleteBiometricKey is the method that removes it.
	 */
	public static void clearAllStorage(Context context)
	{
		removeString(context, STORAGE_STORE);
		removeString(context, DEFAULT_LANGUAGE_STORE);
		removeString(context, DEFAULT_PAGE_STORE);
		removeString(context, USER_AGENT_CODE_STORE);
		removeString(context, THEME_STORE);
		removeString(context, IS_BIOMETRIC_LOCKED_KEY_SETUP_DONE_STORE);

		// The sync manager instance is created before CookieManager is used, which older platform
		// versions require.
		CookieSyncManager.createInstance(context);
	    CookieManager.getInstance().removeAllCookie();
	    CookieManager.getInstance().removeAllCookie();

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Both Locale.setDefault and updateConfiguration run, so later Locale.getDefault calls
        // such as getAppLanguageCode and later resource lookups use the restored locale.
        conf.locale = MainActivity.defaultLocale;
        Locale.setDefault(conf.locale);
        res.updateConfiguration(conf, dm);
	}
	
	/**
	 * True only when there is an active network and it reports connected; no active network gives
	 * false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static boolean isTablet(Context context) 
	{
		return context.getResources().getBoolean(R.bool.isTablet);
	}
	
	/**
	 * With a null language the context's own locale is used. Otherwise a copy of the configuration
	 * with the mapped locale (FRA gives fr) builds a separate context, so the app's current
	 * configuration is unchanged.
	 */
	public static String getLocalizedString(Context context, String cegepLang, int resId)
	{
		if(cegepLang == null) return context.getString(resId);
		
		Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.locale = new Locale(Util.toLanguageCode(cegepLang));		
        
        Resources res = context.createConfigurationContext(conf).getResources();
		return res.getString(resId);
	}
	
	/**
	 * Recursively turns JSON into plain Java: JSONObject.NULL becomes null, objects become
	 * HashMaps via jsonToMap, arrays become ArrayLists, and other values such as strings and
	 * numbers pass through.
	 */
	public static Object toJavaObject(Object obj) throws JSONException 
	{  
        if (obj == JSONObject.NULL)  
            return null;  
        else if (obj instanceof JSONObject)  
            return jsonToMap((JSONObject)obj);  
        else if (obj instanceof JSONArray)  
        {  
            JSONArray jarray = (JSONArray)obj;  
            List<Object> list = new ArrayList<Object>();  
            for (int i = 0 ; i < jarray.length(); ++ i)  
            {  
                list.add(Util.toJavaObject(jarray.get(i)));  
            }  
            return list;  
        }  
        else  
            return obj;  
    }  
      
    /**
     * Calls toJavaObject on each value, so nested objects and arrays are converted at every depth.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {  
        Map<String, Object> map = new HashMap<String, Object>();  
        Iterator<String> itor = json.keys();  
        while(itor.hasNext())  
        {  
            String key = itor.next();  
            Object value = json.get(key);  
            map.put(key, Util.toJavaObject(value));  
        }  
        return map;  
    }

    /**
     * Returns the value only when it is already an instance of type, with no conversion: an
     * Integer stored under the key but requested as Long gives null.
     */
    public static <T> T getValue(Map<String, Object> map, String key, Class<T> type) {
		Object value = map.get(key);
		if(value == null) return null;
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		return null;
	}

	/**
	 * On API 23 and above this builds an AES-256 GCM master key under the default alias and opens
	 * encrypted preferences, with keys encrypted by AES256_SIV and values by AES256_GCM. Any
	 * security or I/O error returns null, which callers treat as no storage. Below API 23 it uses
	 * plain private preferences under a different file name, so the two stores never share data.
	 */
	public static SharedPreferences getSecurePreferences(Context context) {
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				KeyGenParameterSpec key = new KeyGenParameterSpec.Builder(MasterKey.DEFAULT_MASTER_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
						.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
						.setKeySize(MasterKey.DEFAULT_AES_GCM_MASTER_KEY_SIZE)
						.build();
				MasterKey masterKey = new MasterKey.Builder(context).setKeyGenParameterSpec(key).build();
				return EncryptedSharedPreferences.create(context, "secret_shared_prefs", masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
			}
		} catch (GeneralSecurityException | IOException e) {
			e.printStackTrace();
			return null;
		}
		return context.getSharedPreferences("userdetail", Context.MODE_PRIVATE);
	}

	/**
	 * Preference keys used by this class; clearAllStorage removes each of them.
	 */
	public static final String IS_BIOMETRIC_LOCKED_KEY_SETUP_DONE_STORE = "IS_BIOMETRIC_LOCKED_KEY_SETUP_DONE_STORE";
	public static final String THEME_STORE = "THEME_STORE";
	public static final String DEFAULT_LANGUAGE_STORE = "DEFAULT_LANGUAGE_STORE";
	public static final String DEFAULT_PAGE_STORE = "DEFAULT_PAGE_STORE";
	public static final String USER_AGENT_CODE_STORE = "USER_AGENT_CODE_STORE";
	public static final String STORAGE_STORE = "STORAGE_STORE";


}
