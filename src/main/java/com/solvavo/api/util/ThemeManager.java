/*
 * Loads theme definitions written as JSON from the APK assets, a preview resource, a URL or a
 * string, and keeps them in static maps keyed by theme name. Each top-level object of a theme
 * becomes a DrawableStyle keyed by its style name, "metadata" becomes a LuaTable, and the
 * "theme_styles" section fills the per-group constant tables. Every lookup (styles, metadata,
 * constants) reads the maps under currentTheme, so setCurrentTheme or initDefaultTheme has to
 * succeed before these getters find the current theme's data. Style lookups fall back to the
 * "default" theme. setSkinsProperties edits the stored styles in place and can post a UI refresh.
 */
package com.solvavo.api.util;

import android.content.Context;
import android.util.Log;

import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.WidgetStyler;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class responsible for management of theme definitions.
 */
public final class ThemeManager {

	// Styles of each theme, keyed by theme name
	private static HashMap<String, HashMap<String, DrawableStyle>> themes = new HashMap<String, HashMap<String, DrawableStyle>>(2, 1f);

	// Constants from the "theme_styles" section of each theme, keyed by theme name

	private static HashMap<String, HashMap<String, JSONObject>> colors;
	/**
	 * Each constant group below maps theme name to that theme's constants. Each is created lazily
	 * on first use, and each parse of a theme replaces that theme's entry for every group present
	 * in its JSON.
	 */
	private static HashMap<String, HashMap<String, JSONObject>> backgrounds;
	private static HashMap<String, HashMap<String, JSONObject>> fonts;
	private static HashMap<String, HashMap<String, JSONObject>> borders;
	/**
	 * The four font maps hold raw JSON values as parsed, not JSONObjects, and the typed getters
	 * further down filter them by type.
	 */
	private static HashMap<String, HashMap<String, Object>>     fontStyles;
	private static HashMap<String, HashMap<String, Object>>     fontFamilies;
	private static HashMap<String, HashMap<String, Object>>     fontWeights;
	private static HashMap<String, HashMap<String, Object>>     fontSizes;
	private static HashMap<String, HashMap<String, JSONObject>> textShadows;
	private static HashMap<String, HashMap<String, JSONObject>> shadows;

	/**
	 * Metadata per theme name: a LuaTable when the JSON value was an object or array, otherwise
	 * the raw JSON value. Created on the first theme that has a "metadata" key.
	 */
	private static HashMap<String, Object> metadata;
	/**
	 * Names of the theme files found by listBundledThemes; null rather than empty when none were
	 * found.
	 */
	private static java.util.Vector<String> availableThemes;
	/**
	 * Themes added through downloadTheme or loadThemeFromString. Created as a synchronized set on
	 * first success and dropped to null by reset.
	 */
	private static java.util.Set<String>    downloadedThemes;

	// Current theme for this application
	private static String currentTheme;

	/**
	 * Runs once at class load, so the bundled list depends on the app context being available by
	 * then; if it is not, the list stays null until reset rescans.
	 */
	static
	{
		// Collect the themes bundled with the application
		availableThemes = ThemeManager.listBundledThemes();
	}
	/**
	 * Activate a theme for this application.
	 *
	 * @param theme	name of the theme.
	 * @return	<code>true</code> if theme has been set successfully
	 */
	public static boolean setCurrentTheme(String theme)
	{
		// A theme already in memory is activated without reading anything, so a reloaded file has
		// no effect once its name is cached.
		boolean success = true;

		// themes only gets an entry when the parsed JSON held at least one style object, so a
		// theme with only metadata or constants is re-read from disk on every call.
		if (themes.get(theme) != null)
		{
			// Theme exists within memory!
			currentTheme = theme;
		}
		else
		{
			// Theme not already within memory, try loading it from disk
			String prevTheme = currentTheme;
			// currentTheme is switched before parsing and restored on failure, so a theme that
			// cannot be read or parsed leaves the previous theme active.
			currentTheme = theme;
			// For example, "dark" reads the asset "dark.theme", or "tab/dark.theme" on a tablet
			// running a universal app.
			String json = ThemeManager.readThemeFile(theme + ".theme");
			success = ThemeManager.parseThemeJson(theme, json);
			if (!success)
			{
				currentTheme = prevTheme;
			}
		}

		return success;
	}

	/**
	 * Read theme file from disk
	 */
	private static String readThemeFile(String theme)
	{
		// Returns the whole file as one string, or null when there is no context or any
		// IOException occurs.
		java.io.BufferedReader inStream = null;
		StringBuilder json = null;
		InputStream inputStream = null;

		try
		{
			Context cxt = KonyMain.getAppContext();
			if (cxt == null)
				return null;

			// Universal apps on tablets read their themes from a "tab/" subfolder of the same
			// source.
			if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice)
				theme = "tab/" + theme;

			// App type 0 reads from the APK assets. Any other type reads the app's preview
			// resource, which needs no activity: the scripts read the theme from the app's start.
			if (KonyMain.getAppType() == 0)
			{
				inputStream = cxt.getResources().getAssets().open(theme);
			}
			else
			{
				// A null preview stream is turned into an IOException so it ends in the same null
				// result as an asset that cannot be opened.
				inputStream = KonyMain.getPreviewResource(theme);
				if (null == inputStream) {
					throw new IOException();
				}
			}

			inStream = new java.io.BufferedReader(new InputStreamReader(inputStream));

			json = new StringBuilder();

			String line = null;
			// Lines are joined without separators. This is harmless for JSON unless a line break
			// sits inside a string value.
			while ((line = inStream.readLine()) != null)
			{
				json.append(line);
			}
		}
		catch (IOException e)
		{
			KonyApplication.getLogger().log(2, "Themes", "Exception while reading JSON String from file " + e);
			json = null;
		}
		finally
		{
			// Closing the reader also closes the underlying stream. If the stream opened but the
			// reader was never built, nothing is closed here.
			if (inStream != null)
			{
				try { inStream.close(); } catch (IOException e) {
					KonyApplication.getLogger().log(2, "Themes", Log.getStackTraceString(e));
				}
			}
		}

		return (json == null ? null : json.toString());
	}


	/**
	 * Parses a theme JSON, that may be from either a file or string source.
	 *
	 * @param theme the theme name
	 * @param json the JSON for the theme
	 * @return true if parsed successfully, else false
	 */
	private static boolean parseThemeJson(String theme, String json)
	{
		// A null JSON string, for example from a failed read, counts as a parse failure.
		if (json == null)
			return false;
		try
		{
			JSONObject jObj = new JSONObject(json);
			HashMap<String,DrawableStyle> properties = null;

			// "theme_styles" is taken out before the key loop so it is not also parsed as a style,
			// and its constants are stored before any style is built.
			Object o = jObj.remove("theme_styles");
			if(o instanceof JSONObject){
				JSONObject themeConstants = (JSONObject)o;
				parseThemeConstants(theme,themeConstants);
			}

			// Every remaining top-level key is either "metadata" or a style name. Values that are
			// not objects under other keys are ignored.
			Iterator<?> keys = jObj.keys();
			while( keys.hasNext() ){
				String key = (String)keys.next();
				Object obj = jObj.get(key);

				if (key.equals("metadata"))
				{
					// Metadata from a later parse of the same theme name replaces the earlier
					// value.
					if (metadata == null)
					{
						metadata = new HashMap<String, Object>(2, 1f);
					}

					if (obj instanceof JSONObject)
					{
						LuaTable metaDataTable = toLuaTable((JSONObject) obj);
						metadata.put(theme, metaDataTable);
					}
					else if (obj instanceof JSONArray)
					{
						LuaTable metaDataTable = toLuaArray((JSONArray) obj);
						metadata.put(theme, metaDataTable);
					}
					else
					{
						metadata.put(theme, obj);
					}
				}
				else
				{
					// Each style object becomes a fresh DrawableStyle, and
					// WidgetStyler.applyProperty sets each property on it.
					if(obj instanceof JSONObject)
					{
						if (properties == null)
						{
							// Sized from the top-level key count with load factor 1, so it does
							// not rehash when all keys are styles.
							properties = new HashMap<String, DrawableStyle>(jObj.length(), 1f);
						}

						JSONObject stylesJson = (JSONObject)obj;
						DrawableStyle konyStyle = new DrawableStyle();

						Iterator<?> keyitr = stylesJson.keys();
						while(keyitr.hasNext()){
							String dKey = (String)keyitr.next();
							Object dObj = stylesJson.get(dKey);

							// Numbers of any JSON type are passed on as Double. For example, an
							// integer 2 arrives as 2.0.
							if(dObj instanceof Number){
								Double valDouble = new Double(((Number)dObj).doubleValue());
								WidgetStyler.applyProperty(dKey, valDouble, konyStyle);
							}
							else {
								WidgetStyler.applyProperty(dKey, dObj, konyStyle);
							}
						}

						properties.put(key, konyStyle);
					}
				}
			}

			// The new style map replaces any earlier one for this theme name as a whole. With no
			// style objects, themes is left unchanged, yet the call still reports success.
			if (properties != null)
				themes.put(theme, properties);

			return true;
		}
		catch (Exception e)
		{
			// Any exception here returns false. Constants and metadata stored before the failure
			// remain in their maps.
			KonyApplication.getLogger().log(2, "Themes", "Unable to load theme from JSON String");
			KonyApplication.getLogger().log(0, "Themes", "" + e);
		}
		return false;
	}

	/**
	 * Copies a JSON object into a new LuaTable, recursing into nested objects and arrays. The
	 * result shares no mutable structure with the JSON.
	 */
	private static LuaTable toLuaTable(JSONObject json) throws JSONException {
		Iterator<?> keys = json.keys();
		LuaTable table = new LuaTable(0, json.length());

		while(keys.hasNext()){
			String key = (String)keys.next();
			Object obj = json.get(key);

			if(obj instanceof JSONObject) {
				table.setTable(key, toLuaTable((JSONObject) obj));
			}
			else if(obj instanceof JSONArray) {
				table.setTable(key, toLuaArray((JSONArray) obj));
			}
			else{
				table.setTable(key, obj);
			}
		}

		return table;
	}

	/**
	 * Copies a JSON array into a new LuaTable by appending elements in index order, recursing the
	 * same way as toLuaTable.
	 */
	private static LuaTable toLuaArray(JSONArray json) throws JSONException {
		int len = json.length();
		LuaTable table = new LuaTable(len, 0);

		for(int i = 0; i < len; i++){
			Object obj =  json.get(i);
			if(obj instanceof JSONObject) {
				table.add(toLuaTable((JSONObject) obj));
			}
			else if(obj instanceof JSONArray) {
				table.add(toLuaArray((JSONArray) obj));
			}
			else{
				table.add(obj);
			}
		}

		return table;
	}
	/**
	 * Get required style of the current theme
	 *
	 * @param styleName	name of style widget in the theme
	 * @return	style required
	 */
	public static DrawableStyle getThemeStyle(String styleName)
	{
		// currentTheme may be null. HashMap accepts a null key and returns null, so the lookup
		// then falls through to "default".
		DrawableStyle style = null;

		if (themes.get(currentTheme) != null)
		{
			style = themes.get(currentTheme).get(styleName);
		}

		// If theme doesn't contain this style, then try to pick one from "default" theme
		if (style == null)
		{
			// The fallback happens per style. A current theme that lacks "btn" but has "lbl" takes
			// "btn" from "default" and "lbl" from itself.
			HashMap<String, DrawableStyle> defaultTheme = themes.get("default");
			if (defaultTheme != null)
				style = defaultTheme.get(styleName);
		}

		return style;
	}

	/**
	 * A String is looked up as a style name, and a WidgetStyler gives its own DrawableStyle. Any
	 * other type, including null, resolves to null.
	 */
	public static DrawableStyle resolveThemeStyle(Object style)
	{
		DrawableStyle resolvedStyle = null;

		if (style instanceof String)
		{
			resolvedStyle = ThemeManager.getThemeStyle((String) style);
		}
		else if (style instanceof WidgetStyler)
		{
			resolvedStyle = ((WidgetStyler) style).getDrawableStyle();
		}

		return resolvedStyle;
	}

	public static DrawableStyle getSkin(Object style)
	{
		return resolveThemeStyle(style);
	}

	/**
	 * @return the name of the currently activated theme
	 */
	public static String getCurrentTheme()
	{
		return currentTheme;
	}

	/**
	 * Helper function to get all of the themes bundled with this application
	 * @return the names of the bundled themes, or null if there are none
	 */
	private static Vector<String> listBundledThemes()
	{
		// Vector starting capacity of 5. The list is converted to null below when no theme file is
		// found.
		Vector<String> fileList = null;
		try
		{
			fileList = new Vector<String>(5);
			Context cxt = KonyMain.getAppContext();

			if (cxt != null)
			{
				String[] assets = null;
				// App type 3 lists the files of the app directory on disk. Every other type lists
				// the root of the APK assets.
				if(KonyMain.getAppType() == 3)
					assets = (new File(AppEnvironment.getInstance().getAppDirectory())).list();
				else
					assets = cxt.getAssets().list("");

				// File.list returns null when the path is not a readable directory, which this
				// check covers.
				if (assets != null && assets.length > 0)
				{
					for (String file : assets)
					{
						if (file.endsWith(".theme"))
						{
							// Determine the theme name by stripping off the extension
							String theme = file.substring(0, file.indexOf(".theme"));
							fileList.add(theme);
						}
					}
				}

			}
		}
		catch (IOException e)
		{
			fileList = null;
		}

		// An empty result becomes null, so callers test only for null.
		if (fileList != null && fileList.size() == 0)
			fileList = null;

		return fileList;
	}

	/**
	 * Returns the list of themes that are available to be activated
	 * in this application.
	 *
	 * @return name of all themes that are available for this application
	 */
	public static Vector<String> getAvailableThemes()
	{
		// Builds a new Vector, so callers can modify it without touching the internal lists.
		// Bundled names come first, then downloaded ones. A name present in both appears twice.
		int totalThemes = (availableThemes != null ? availableThemes.size() : 0) + (downloadedThemes != null ? downloadedThemes.size() : 0);
		Vector<String> themesList = new Vector<String>(totalThemes);

		if (availableThemes != null)
			themesList.addAll(availableThemes);

		if (downloadedThemes != null)
		{
			themesList.addAll(downloadedThemes);
		}

		return themesList;
	}

	/**
	 * Downloads a new theme into this application
	 *
	 * @param url the url where this theme exists
	 * @param themeName the name of new theme
	 * @return true if downloaded and parsed successfully
	 * @throws MalformedURLException the invalid URL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static boolean downloadTheme(String url, String themeName) throws MalformedURLException, IOException
	{
		// The connection is opened on the calling thread and the whole body is read before
		// parsing, so this blocks for the full download.
		URL themeUrl = new URL(url.toString());
		URLConnection conn = null;
		BufferedReader rd = null;
		StringBuilder json = new StringBuilder();

		conn = themeUrl.openConnection();
		try
		{
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line = null;
			while ((line = rd.readLine()) != null)
				json.append(line);

			rd.close();
		}
		catch (IOException e)
		{
			// The reader is closed on failure and the original IOException is rethrown to the
			// caller.
			if (rd != null)
				rd.close();

			throw e;
		}

		// A successful parse registers the name as downloaded but does not activate it;
		// setCurrentTheme then finds it in memory.
		if (ThemeManager.parseThemeJson(themeName, json.toString()))
		{
			if (downloadedThemes == null)
			{
				downloadedThemes = Collections.synchronizedSet(new HashSet<String>());
			}
			downloadedThemes.add(themeName);
			return true;
		}

		return false;
	}

	public static boolean loadThemeFromString(String json, String themeName)
	{
		boolean result = false;
		// A null name or JSON returns false without touching any state.
		if (null != themeName && null != json)
			result = parseThemeJson(themeName, json);
		if (result)
		{
			if (downloadedThemes == null)
			{
				downloadedThemes = Collections.synchronizedSet(new HashSet<String>());
			}
			downloadedThemes.add(themeName);
		}
		return result;
	}

	/**
	 * Changes on the fly skin properties of the desired skins in the current theme
	 * @param params skin properties in a lua table with the following structure:
	 * <blockquote><pre><code>
	 * {
	 *   ["skinName"] = {
	 *     background = { ... },		// Background specific properties
	 *     border = { ... },			// border specific properties
	 *     fonts = { ... },			// font specific properties
	 *  }
	 * }
	 * </code></pre></blockquote>
	 */
	public static void setSkinsProperties(Object[] params)
	{

		KonyApplication.getLogger().log(0, "Themes", "setSkinsProperties api is called");
		// Only the first element of params is read, and it has to be a LuaTable of skin name to
		// property table.
		if(params != null && params[0] instanceof LuaTable){
			// skinUpdated is cleared before the loop and again after it, so each call starts and
			// ends with false. Within this class the flag is only ever set to false, so a true
			// value has to come from outside it.
			skinUpdated = false;
			LuaTable skinParams = (LuaTable)params[0];

			for(Object key: skinParams.getKeys()){
				if (key instanceof String) {
					Object obj = skinParams.getTable(key);
					if(obj instanceof LuaTable){
						// Styles are found through getThemeStyle, so a name missing from the
						// current theme edits the "default" theme's shared DrawableStyle in place.
						DrawableStyle konyStyle = ThemeManager.getThemeStyle((String)key);
						if(konyStyle != null)
							applySkinProperties(konyStyle,(LuaTable)obj);
					}
				}
			}

			if(skinUpdated){
				// One refresh is posted for the whole batch, not one per skin.
				KonyMain.postOnUiThread(new DeferredRefreshTask());
			}

			skinUpdated = false;

		}else{
			KonyApplication.getLogger().log(0, "Themes","params is null");
		}
	}

	public static boolean skinUpdated = false;
	/**
	 * Applies up to five property groups to konyStyle in place. Each group accepts a LuaTable of
	 * properties or a String naming a theme constant, which is resolved in the current theme and
	 * handed to the matching FromConstants routine. Returns the skinUpdated flag as it stands
	 * after these calls.
	 */
	public static boolean applySkinProperties(DrawableStyle konyStyle,LuaTable skinParams){

		KonyApplication.getLogger().log(0, "Themes", "setSkinPropertiesOfCurrentTheme() is called");

		if(konyStyle != null && skinParams != null){
			Hashtable<?, ?> skinTable = skinParams.map;
			Object obj;
			obj = skinTable.get("background");
			if(obj instanceof LuaTable)
				SkinUtil.processBackgroundSkinProperty((LuaTable)obj,konyStyle);
			else if(obj instanceof String){
				// For example, background = "$cardBg" strips the "$", looks up "cardBg" in the
				// current theme's background constants, then falls back to its color constants.
				obj = getThemeTable(obj.toString(),"background");
				if(obj instanceof LuaTable)
					SkinUtil.processBackgroundSkinPropertyFromConstants((LuaTable)obj,konyStyle);
			}

			obj = skinTable.get("border");
			if(obj instanceof LuaTable)
				SkinUtil.processBorderSkinProperty((LuaTable)obj,konyStyle);
			else if(obj instanceof String){
				obj =getThemeTable(obj.toString(),"border");
				if(obj instanceof LuaTable)
					SkinUtil.processBorderSkinPropertyFromConstants((LuaTable)obj,konyStyle);
			}

			obj = skinTable.get("fonts");
			if(obj instanceof LuaTable)
				SkinUtil.processFontSkinProperty((LuaTable)obj,konyStyle);
			else if(obj instanceof String){
				// The "fonts" skin key resolves through the "font" constant group.
				obj =getThemeTable(obj.toString(),"font");
				if(obj instanceof LuaTable)
					SkinUtil.processFontSkinPropertyFromConstants((LuaTable)obj,konyStyle);
			}
			obj = skinTable.get("textShadow");
			if(obj instanceof LuaTable)
				SkinUtil.processTextShadowSkinProperty((LuaTable)obj,konyStyle);
			else if(obj instanceof String){
				// The "textShadow" skin key resolves through the textShadows map, which
				// parseThemeConstants fills from the "text_shadow" JSON key.
				obj =getThemeTable(obj.toString(),"textShadow");
				if(obj instanceof LuaTable)
					SkinUtil.processTextShadowSkinPropertyFromConstants((LuaTable)obj,konyStyle);
			}
			obj = skinTable.get("shadow");
			if(obj instanceof LuaTable)
				SkinUtil.processShadowSkinProperty((LuaTable)obj,konyStyle);
			else if(obj instanceof String){
				obj =getThemeTable(obj.toString(),"shadow");
				if(obj instanceof LuaTable)
					SkinUtil.processShadowSkinPropertyFromConstant((LuaTable)obj,konyStyle);
			}
			return skinUpdated;
		}
		else{
			if(konyStyle == null){
				KonyApplication.getLogger().log(0, "Themes", "konySkin is null ");
			}
			else{
				KonyApplication.getLogger().log(0, "Themes", "skinPropertiesLuaTable is null ");
			}
		}
		return false;
	}

	/**
	 * Removes the desired theme and its styles from this application
	 *
	 * @param theme name of the theme
	 * @return false if the theme is a packaged theme not something downloaded
	 */
	public static boolean removeTheme(String theme)
	{
		// Only themes in the downloaded set can be removed, so bundled themes always return false.
		if (theme != null && downloadedThemes != null && downloadedThemes.contains(theme))
		{
			downloadedThemes.remove(theme);

			if (metadata != null)
				metadata.remove(theme);

			// If the removed theme is current, currentTheme still names it, so getThemeStyle then
			// falls back to the "default" theme's styles.
			themes.remove(theme);
			return true;
		}

		return false;
	}

	/**
	 * Gets meta data associated with the current theme
	 */
	public static LuaTable getMetadata()
	{
		// Returns null when no loaded theme has had metadata.
		LuaTable metaDataTable = null;

		if (metadata !=null) {
			Object obj = metadata.get(currentTheme);

			if (obj instanceof LuaTable) {
				metaDataTable = (LuaTable)obj;
			}
			else {
				// A value that is not a LuaTable is wrapped as the single element of a new
				// array-style table.
				metaDataTable = new LuaTable(1, 0);
				metaDataTable.add(obj);
			}
		}

		return metaDataTable;
	}

	public static boolean hasTheme(String theme)
	{
		// Checks names only. A listed theme need not have been loaded yet.
		return ((availableThemes != null && availableThemes.contains(theme))
				|| (downloadedThemes != null && downloadedThemes.contains((theme))));
	}

	/**
	 * Reset the theme manager changes
	 */
	public static void reset()
	{
		// Only the styles, downloaded names and current theme are reset. The bundled list is
		// rebuilt from the current assets.
		themes.clear();

		downloadedThemes = null;
		currentTheme = null;

		availableThemes = ThemeManager.listBundledThemes();
	}

	/**
	 * Sets the theme to 'default' as the default values are defined by default
	 */
	public static void initDefaultTheme()
	{
		// On failure currentTheme keeps its previous value and the error is only logged.
		if (!setCurrentTheme("default"))
		{
			KonyApplication.getLogger().log(2, "Themes", "Unable to initialize default theme");
		}
	}

	/**
	 * Check if theme is bundled in the application
	 */
	public static boolean isThemeInstalled(String theme) {
		// every theme counts as installed for this app type
		if (KonyMain.getAppType() == 1) {
			// For other app types only themes found by listBundledThemes count, not downloaded
			// ones.
			return true;
		}

		return availableThemes != null && availableThemes.contains(theme);
	}

	/**
	 * Fills the constant groups for one theme from the "theme_styles" object. Unknown keys are
	 * ignored, and a group missing from this JSON keeps the theme's earlier table if one exists.
	 */
	private static void parseThemeConstants(String theme,JSONObject themeConstants ){
		KonyApplication.getLogger().log(0, "Themes", "parseThemeConstants is called ");
		if(themeConstants == null)
			return;
		try{
			Iterator<?> keys = themeConstants.keys();

			while(keys.hasNext()){
				String key = (String)keys.next();
				// Colors go through parseColorConstants so that plain string values are normalized
				// into objects.
				if(key.equals("color")){
					Object obj = themeConstants.get(key);
					if(obj instanceof JSONObject){
						HashMap<String,JSONObject> colorConstants = ThemeManager.parseColorConstants((JSONObject)obj);
						if(colors == null)
							colors = new HashMap<String,HashMap<String,JSONObject>>();
						colors.put(theme, colorConstants);
					}
				}
				else if(key.equals("background")){
					Object obj = themeConstants.get(key);
					if(obj instanceof JSONObject){
						HashMap<String,JSONObject> constants = parseConstantMap((JSONObject)obj);
						if(backgrounds==null)
							backgrounds = new HashMap<String,HashMap<String,JSONObject>>();
						backgrounds.put(theme, constants);
					}
				}
				else if(key.equals("font")){
					Object obj = themeConstants.get(key);
					if(obj instanceof JSONObject){
						HashMap<String,JSONObject> constants = parseConstantMap((JSONObject)obj);
						if(fonts==null)
							fonts = new HashMap<String,HashMap<String,JSONObject>>();
						fonts.put(theme, constants);
					}
				}
				else if(key.equals("border")){
					Object obj = themeConstants.get(key);
					if(obj instanceof JSONObject){
						HashMap<String,JSONObject> constants = parseConstantMap((JSONObject)obj);
						if(borders==null)
							borders = new HashMap<String,HashMap<String,JSONObject>>();
						borders.put(theme, constants);
					}
				}
				else if(key.equals("text_shadow")){
					Object obj = themeConstants.get(key);
					if(obj instanceof JSONObject){
						HashMap<String,JSONObject> constants = parseConstantMap((JSONObject)obj);
						if(textShadows==null)
							textShadows = new HashMap<String,HashMap<String,JSONObject>>();
						textShadows.put(theme, constants);
					}
				}
				else if(key.equals("shadow")){
					Object obj = themeConstants.get(key);
					if(obj instanceof JSONObject){
						HashMap<String,JSONObject> constants = parseConstantMap((JSONObject)obj);
						if(shadows==null)
							shadows = new HashMap<String,HashMap<String,JSONObject>>();
						shadows.put(theme, constants);
					}
				}
				else if(key.equals("fontStyle")){
					// A font group that is not a JSON object still stores an empty map, replacing
					// any earlier constants of that group for this theme.
					HashMap<String,Object> constants = new HashMap<String,Object>();
					addConstants(themeConstants.get(key),constants);
					if(fontStyles==null)
						fontStyles = new HashMap<String,HashMap<String,Object>>();
					fontStyles.put(theme, constants);

				}
				else if(key.equals("fontFamily")){
					HashMap<String,Object> constants = new HashMap<String,Object>();
					addConstants(themeConstants.get(key),constants);
					if(fontFamilies==null)
						fontFamilies = new HashMap<String,HashMap<String,Object>>();
					fontFamilies.put(theme, constants);

				}
				else if(key.equals("fontWeight")){
					HashMap<String,Object> constants = new HashMap<String,Object>();
					addConstants(themeConstants.get(key),constants);
					if(fontWeights==null)
						fontWeights = new HashMap<String,HashMap<String,Object>>();
					fontWeights.put(theme, constants);
				}
				else if(key.equals("fontSize")){
					HashMap<String,Object> constants = new HashMap<String,Object>();
					addConstants(themeConstants.get(key),constants);
					if(fontSizes==null)
						fontSizes = new HashMap<String,HashMap<String,Object>>();
					fontSizes.put(theme, constants);
				}
			}
		}catch(Exception e){
			KonyApplication.getLogger().log(2, "Themes", "Exception in parseThemeConstants, message : " + e.toString());
		}
	}

	/**
	 * Keeps object values as they are and wraps string values. For example, "primary": "#FF0000"
	 * becomes {"type":"single","color":"#FF0000"}. Values of other types, such as arrays, are
	 * dropped.
	 */
	private static HashMap<String,JSONObject> parseColorConstants(JSONObject colorConstants){
		HashMap<String,JSONObject> table = new HashMap<String,JSONObject>();
		Iterator<?> iterator = colorConstants.keys();
		Object val;
		while(iterator.hasNext()){
			val = iterator.next();
			if(val instanceof String){
				try{
					Object obj = colorConstants.get((String)val);
					if(obj instanceof JSONObject){
						JSONObject colorConstantProps = (JSONObject)obj;
						table.put((String)val, colorConstantProps);
					}else if(obj instanceof String){
						JSONObject colorConstantProps = new JSONObject();

						try {
							colorConstantProps.put("type", "single");
							colorConstantProps.put("color", obj.toString());
							table.put((String) val, colorConstantProps);
						} catch (JSONException e) {
							KonyApplication.getLogger().log(2, "Themes", "converting string color constant to object failed " + e.toString());
						}
					}
				}catch(JSONException e){
					KonyApplication.getLogger().log(2, "Themes", "parseColorConstants()" + e.toString());
				}
			}
		}
		return table;
	}
	/**
	 * Keeps only values that are JSON objects, keyed by constant name. Other values are dropped
	 * silently.
	 */
	private static HashMap<String,JSONObject> parseConstantMap(JSONObject constantMap){
		HashMap<String,JSONObject> table = new HashMap<String,JSONObject>();
		Iterator<?> iterator = constantMap.keys();
		Object val;
		while(iterator.hasNext()){
			val = iterator.next();
			if(val instanceof String){
				try{
					Object obj = constantMap.get((String)val);
					if(obj instanceof JSONObject){
						JSONObject constantProps = (JSONObject)obj;
						table.put((String)val, constantProps);
					}
				}catch(JSONException e){
					KonyApplication.getLogger().log(2, "Themes", "parseColorConstants()" + e.toString());
				}
			}
		}
		return table;
	}

	/**
	 * Resolves a constant name, with an optional leading "$", to a new LuaTable, so the caller may
	 * change the result without altering the stored constant.
	 */
	private static LuaTable getThemeTable(String key,String constantName){
		KonyApplication.getLogger().log(0, "Themes", "getValueFromThemeConstants() is called "+ constantName);
		if(key == null){
			KonyApplication.getLogger().log(0, "Themes", "constant key is null ");
			return null;
		}

		if(key.startsWith("$"))
			key = key.substring(1);
		Object ret = lookupConstant(key, constantName);
		if( ret instanceof JSONObject)
		{
			try
			{
				return toLuaTable((JSONObject)ret);
			}catch(JSONException e)
			{
				KonyApplication.getLogger().log(2, "Themes", Log.getStackTraceString(e));
				return null;
			}
		}
		if(ret instanceof LuaTable)
		{
			return  (LuaTable)ret;
		}
		return null;

	}
	/**
	 * Unlike getThemeTable, a leading "$" is not stripped, and the stored JSONObject itself is
	 * returned, so changes to it show up in later lookups.
	 */
	public static JSONObject getThemeJson(String key,String constantName){
		KonyApplication.getLogger().log(0, "Themes", "getValueJsonFromConstants() is called "+ constantName);
		if(key == null){
			KonyApplication.getLogger().log(0, "Themes", "constant key is null ");
			return null;
		}

		Object jsonObj = lookupConstant(key, constantName);
		if( jsonObj instanceof JSONObject)
		{
			return (JSONObject)jsonObj;
		}
		return null;
	}


	/**
	 * Searches the current theme's map for the given group, then its color constants. A group name
	 * not in the switch leaves currentMap null, so only color constants are searched.
	 */
	private static Object lookupConstant(String key, String constantName)
	{
		HashMap<String,JSONObject> currentMap = null;

		switch (constantName)
		{
		case "background":
			if(backgrounds != null) currentMap = backgrounds.get(currentTheme);
			break;
		case "border":
			if(borders != null) currentMap = borders.get(currentTheme);
			break;
		case "font":
			if(fonts != null) currentMap = fonts.get(currentTheme);
			break;
		case "textShadow":
			if(textShadows != null) currentMap = textShadows.get(currentTheme);
			break;
		case "shadow":
			if(shadows != null) currentMap = shadows.get(currentTheme);
			break;
		}

		Object ret = null;
		if(currentMap != null)
			ret = currentMap.get(key);
		// fall back to the color constants of the current theme
		if(ret == null && colors != null)
		{
			HashMap<String, JSONObject> table = colors.get(currentTheme);
			if(table != null)
				ret = table.get(key);
		}
		return ret;
	}

	/**
	 *
	 * @param key "color_key" is the key for the hashtable containig colors
	 * @return color string
	 */
	public static String getColorValue(String key){
		KonyApplication.getLogger().log(0, "Themes", "getColorValueFromConstants() is called ");
		if(key == null){
			KonyApplication.getLogger().log(0, "Themes", "colorConstant is null ");
			return null;
		}
		if(colors == null){
			KonyApplication.getLogger().log(0, "Themes", "themesColorConstants is null ");
			return null;
		}
		// Color constants are stored as JSONObjects, so the result is their "color" field. A
		// missing field is logged and gives null.
		HashMap<String, JSONObject> colorHash = colors.get(currentTheme);
		String ret = null;

		if(colorHash != null){
			Object obj = colorHash.get(key);
			if(obj instanceof String)
				ret = (String)obj;
			else if(obj instanceof JSONObject){
				try {
					ret = ((JSONObject)obj).get("color").toString();
				} catch (JSONException e) {
					KonyApplication.getLogger().log(2, "Themes", Log.getStackTraceString(e));
				}
			}
		}
		return ret;
	}

	/**
	 * Returns a one-element String array for a string value, the JSONObject itself for an object,
	 * or a String array for a JSON array. Array elements that cannot be read stay null.
	 */
	public static Object getColorConstant(String key)
	{

        KonyApplication.getLogger().log(0, "Themes", "getColorValueFromConstants() is called ");
        if(key == null){
            KonyApplication.getLogger().log(0, "Themes", "colorConstant is null ");
            return null;
        }
        if(colors == null){
            KonyApplication.getLogger().log(0, "Themes", "themesColorConstants is null ");
            return null;
        }
        HashMap<String, JSONObject> colorHash = colors.get(currentTheme);
        Object ret = null;

        if(colorHash != null){
            Object obj = colorHash.get(key);
            if(obj instanceof String)
                ret = new String[]{(String)obj};
            else if(obj instanceof JSONObject){
                ret = (JSONObject) obj;
            }else if(obj instanceof JSONArray){
                JSONArray colArray=(JSONArray)obj;
                String[] array = new String[colArray.length()];
                for(int i=0;i<colArray.length();i++){
                    try {
                        array[i] = colArray.get(i).toString();
                    } catch (JSONException e) {
                        KonyApplication.getLogger().log(2, "Themes", Log.getStackTraceString(e));
                    }
                }
                ret = array;
            }
        }
        return ret;
    }

	public static String getFontStyleValue(String key){
		KonyApplication.getLogger().log(0, "Themes", "getFontStyleValueFromConstants() is called ");
		if(key == null){
			KonyApplication.getLogger().log(0, "Themes", "fontStyleConstant  is null ");
			return null;
		}
		if(fontStyles == null){
			KonyApplication.getLogger().log(0, "Themes", "themesFontsStyleConstants is null ");
			return null;
		}
		// Only String values are returned. A constant of any other type gives null, as does a key
		// missing from the current theme.
		HashMap<?, ?> styleHash = fontStyles.get(currentTheme);
		String ret = null;

		if(styleHash != null){
			Object obj = styleHash.get(key);
			if(obj instanceof String)
				ret = (String)obj;
		}
		return ret;
	}
	public static String getFontFamilyValue(String key){
		KonyApplication.getLogger().log(0, "Themes", "getFontFamilyValueFromConstants() is called ");
		if(key == null){
			KonyApplication.getLogger().log(0, "Themes", "fontFamilyConstant  is null ");
			return null;
		}
		if(fontFamilies == null){
			KonyApplication.getLogger().log(0, "Themes", "themesFontFamilyConstants is null ");
			return null;
		}
		HashMap<?, ?> familyHash = fontFamilies.get(currentTheme);
		String ret = null;

		if(familyHash != null){
			Object obj = familyHash.get(key);
			if(obj instanceof String)
				ret = (String)obj;
		}
		return ret;
	}
	public static String getFontWeightValue(String key){
		KonyApplication.getLogger().log(0, "Themes", "getFontFamilyValueFromConstants() is called ");
		if(key == null){
			KonyApplication.getLogger().log(0, "Themes", "fontFamilyConstant  is null ");
			return null;
		}
		if(fontWeights == null){
			KonyApplication.getLogger().log(0, "Themes", "themesFontWeightConstants is null ");
			return null;
		}
		HashMap<?, ?> weightHash = fontWeights.get(currentTheme);
		String ret = null;

		if(weightHash != null){
			Object obj = weightHash.get(key);
			if(obj instanceof String)
				ret = (String)obj;
		}
		return ret;
	}
	/**
	 * Any JSON number is returned as a Double. For example, a size constant of 14 gives 14.0.
	 * Values that are not numbers give null.
	 */
	public static Double getFontSizeValue(String key){
		KonyApplication.getLogger().log(0, "Themes", "getFontFamilyValueFromConstants() is called ");
		if(key == null){
			KonyApplication.getLogger().log(0, "Themes", "fontFamilyConstant  is null ");
			return null;
		}
		if(fontSizes == null){
			KonyApplication.getLogger().log(0, "Themes", "themesFontSizeConstants is null ");
			return null;
		}
		HashMap<?, ?> sizeHash = fontSizes.get(currentTheme);
		Double ret = null;

		if(sizeHash != null){
			Object obj = sizeHash.get(key);
			if(obj instanceof Number)
				ret = new Double(((Number)obj).doubleValue());
		}
		return ret;
	}

	/**
	 * Copies every key of a JSON object into constants with its raw value. Input that is not an
	 * object adds nothing, and a key that fails is logged and skipped.
	 */
	private static void addConstants(Object obj,HashMap<String,Object> constants){
		if(obj instanceof JSONObject){
			JSONObject jsonObj = (JSONObject)obj;
			Iterator<?> itr = jsonObj.keys();
			String key;
			while(itr.hasNext()){
				key = (String)itr.next();
				try {
					constants.put(key, jsonObj.get(key));
				} catch (Exception e) {
					KonyApplication.getLogger().log(2, "Themes", "addToConstantHashMap: key = " + key);
				}
			}
		}
	}

}
