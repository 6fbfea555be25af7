/*
 * Static helpers that prepare request inputs: a network options map holding the application
 * context, headers carrying the authorization token from metadata, an endpoint URL joined from a
 * domain and relative path, a HashMap copy of a JSONObject, and headers reshaped into single-entry
 * ordered maps tagged as text. The methods share no state and need no call order.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	public static HashMap<String, Object> getNetworkOptions(Map<String, Object> options) {
		// Declare variables
		HashMap<String, Object> networkOptions;

		// Instantiate Network Options
		networkOptions = new HashMap<>(2);
		// Only the application context is carried over; a missing key stores a null context.
		networkOptions.put("context", options.get("applicationContext"));

		return networkOptions;

	}

	public static HashMap<String, String> injectKonyAuthorization(HashMap<String, String> headers,
			HashMap<String, Object> metaData) {
		// Declare Variables
		String strAuthToken;

		// The caller's map is modified and returned, so the result is never null, even when
		// metaData is null.
		if (headers == null) {
			headers = new HashMap<>();
		}

		if (metaData == null)
			return headers;

		strAuthToken = (String) metaData.get("X-Voltmx-Authorization");

		// The token is added only when isValidString accepts it; otherwise headers come back
		// unchanged.
		if (KNYCommonUtility.isValidString(strAuthToken)) {
			headers.put("X-Voltmx-Authorization", strAuthToken);
		}

		return headers;
	}

	public static String getEndPointURL(Object endPoint, HashMap<String, Object> options) throws BinaryDataException {

		// Declare Variables
		String endPointDomain = null;
		String endPointRelativePath = null;
		JSONObject jsonEndPoint;

		if (endPoint == null || options == null)
			return "";

		if (endPoint instanceof Map) {

			Map<?, ?> endPointMap = (Map<?, ?>) endPoint;

			if (endPointMap.containsKey("domain")) {
				endPointDomain = endPointMap.get("domain").toString();
				endPointRelativePath = endPointMap.get("relativepath").toString();

			}
		} else if (endPoint instanceof JSONObject) {

			jsonEndPoint = (JSONObject) endPoint;

			if (jsonEndPoint.has("domain")) {
				try {
					endPointDomain = jsonEndPoint.getString("domain");
					endPointRelativePath = jsonEndPoint.getString("relativepath");
				} catch (JSONException e) {
					// getString throws when "relativepath" is absent, which is reported as error
					// 10003.
					throw new BinaryDataException(10003, "Template Parsing error", e, "-1");
				}
			}
		}

		// An unrecognised endPoint type or a missing "domain" key leaves the domain null, giving
		// an empty string.
		if (endPointDomain == null)
			return "";

		// The placeholder is matched case-insensitively and replaced by the domain from options.
		if ("#middlewaredomain".equalsIgnoreCase(endPointDomain))
			endPointDomain = options.get("domain").toString();

		endPointDomain = endPointDomain + endPointRelativePath;

		return endPointDomain;
	}

	public static HashMap<String, Object> getHashMapFromJSONObject(JSONObject metaData) throws BinaryDataException {
		// Declare Variables
		HashMap<String, Object> requestMap;
		Iterator<String> iterator;
		String key;

		requestMap = new HashMap<>();

		// Null or empty input yields an empty map, never null.
		if ((metaData == null) || metaData.length() == 0)
			return requestMap;

		try {

			iterator = metaData.keys();

			while (iterator.hasNext()) {
				key = iterator.next();
				// Values are stored as JSONObject returns them, so nested objects and arrays stay
				// in their JSON types.
				requestMap.put(key, metaData.get(key));
			}
		} catch (JSONException e) {
			BinaryLogger.logError(
					"[CommonUtils getHashMapFromJSONObject] caught exception while parsing the template to JSONObject"
							+ e.getMessage());
			throw new BinaryDataException(5009, "Unable to covert to JSON Object", e, null);

		}

		return requestMap;
	}

	public static List<LinkedHashMap<String, Object>> convertToOrderedKeyValuePair(HashMap<String, String> headers) {
		// Declare Variables
		List<LinkedHashMap<String, Object>> orderedHeaders;
		LinkedHashMap<String, Object> keyValuePair;

		// Null headers give null rather than an empty list.
		if (headers == null)
			return null;

		orderedHeaders = new ArrayList<>(8);

		// List order follows HashMap iteration, not the order headers were added.
		for (String key : headers.keySet()) {

			// Each entry holds the header pair first, then "dataType", e.g. Accept=json becomes
			// {Accept=json, dataType=TEXT}.
			keyValuePair = new LinkedHashMap<>(2);
			keyValuePair.put(key, headers.get(key));
			keyValuePair.put("dataType", ObjectAttributeDataType.TEXT);
			orderedHeaders.add(keyValuePair);
		}

		return orderedHeaders;

	}

}
