/*
 * Turns XML text into a DOMDocument for script code. parse2 configures a fresh
 * DocumentBuilderFactory on each call, parses the string's bytes, normalizes the root element and
 * wraps the resulting Document. Empty or null input yields null without parsing. Configuration and
 * parse failures are logged with their stack trace and rethrown as LuaError code 100.
 */
package com.solvavo.api.net;

import android.text.TextUtils;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class DOMParser extends KonyJSObject{
    public DOMParser(long ptr) {
        handle=ptr;
    }

	private static String TAG = "DOMParser";
	
	// Parses XML text with external entities and DOCTYPE declarations disabled.
	public static DOMDocument parse2(String text) {
		if(TextUtils.isEmpty(text)){
			return null;
		}
		DocumentBuilderFactory domFactory;
		try {
			domFactory = DocumentBuilderFactory.newInstance();
			// Each feature is set in its own try, so a parser that rejects one feature still
			// receives the others. A rejection is only logged.
			try {
				domFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			} catch (ParserConfigurationException e1) {
				KonyApplication.getInstance().log(0, TAG, "Exception Setting Feature :: " + e1.toString());
			}
			try {
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e1) {
				KonyApplication.getInstance().log(0, TAG, "Exception Setting Feature ::" + e1.toString());
			}
			try {
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (ParserConfigurationException e1) {
				KonyApplication.getInstance().log(0, TAG, "Exception Setting Feature ::" + e1.toString());
			}
			try {
				domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e1) {
				KonyApplication.getInstance().log(0, TAG, "Exception Setting Feature ::" + e1.toString());
			}
	        domFactory.setNamespaceAware(true);
	        domFactory.isIgnoringElementContentWhitespace();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			// The text is encoded with the platform default charset before it is parsed.
			Document doc = builder.parse(new ByteArrayInputStream(text.getBytes()));
			// normalize merges adjacent text nodes under the root. Reads of textContent and
			// childNodes then see one text node instead of several fragments.
			doc.getDocumentElement().normalize();
			return DOMDocument.wrap(doc);
		} catch (ParserConfigurationException e) {
			KonyApplication.getInstance().log(2,TAG,Log.getStackTraceString(e));
			throw new LuaError(100, "Error", "XML Parsing Error " + e.getMessage());
		} catch (SAXException e) {
			KonyApplication.getInstance().log(2,TAG,Log.getStackTraceString(e));
			throw new LuaError(100, "Error", "XML Parsing Error " + e.getMessage());
		} catch (IOException e) {
			KonyApplication.getInstance().log(2,TAG,Log.getStackTraceString(e));
			throw new LuaError(100, "Error", "XML Parsing Error " + e.getMessage());
		}
	}
}
