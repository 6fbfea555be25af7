/*
 * Holds HTTP cookies in memory, grouped into buckets keyed by a URI built from each cookie's own
 * domain and path. add replaces any cookie in the bucket that the comparator ranks equal and does
 * not store expired cookies. get and getCookies collect from every bucket whose host and path
 * match. Most public methods synchronize on the store. The cookies field is scratch space
 * reassigned by add, remove and getCookiesFor; getCookiesFor returns a new list on each call.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.KonyApplication;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class KonyCookieStore implements CookieStore {
	private ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();
	private Map<URI, ArrayList<HttpCookie>> cookiesByUri = new HashMap<URI, ArrayList<HttpCookie>>();
	private final Comparator<HttpCookie> comparator = new CookieComparator();

	// Orders cookies by name, then domain (case-insensitive), then path.
	final class CookieComparator implements Comparator {
		private KonyCookieStore owner;

		CookieComparator() {
			this.owner = KonyCookieStore.this;
		}

		public final int compare(Object c1, Object c2) {
			HttpCookie cookie1 = (HttpCookie) c1;
			HttpCookie cookie2 = (HttpCookie) c2;
			int result = cookie1.getName().compareTo(cookie2.getName());
			String first;
			String second;
			if (result == 0) {
				first = cookie1.getDomain();
				if (first == null) {
					first = "";
				}

				second = cookie2.getDomain();
				if (second == null) {
					second = "";
				}

				result = first.compareToIgnoreCase(second);
			}

			if (result == 0) {
				first = cookie1.getPath();
				if (first == null) {
					first = "/";
				}

				second = cookie2.getPath();
				if (second == null) {
					second = "/";
				}

				result = first.compareTo(second);
			}

			return result;
		}
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		if (cookie == null)
			return;
		// The bucket key comes from the cookie's domain, so cookies received from one URI may land
		// in different buckets.
		uri = normalizeUri(uri, cookie);
		this.cookies = this.cookiesByUri.get(uri);

		if (this.cookies == null) {
			this.cookies = new ArrayList();
			this.cookiesByUri.put(uri, this.cookies);
		}

		Iterator<HttpCookie> iterator = this.cookies.iterator();

		while (iterator.hasNext()) {
			HttpCookie existing = iterator.next();

			// Only the first equal cookie is removed. Because every add does this, a bucket holds
			// at most one cookie per name, domain and path.
			if (this.comparator.compare(cookie, existing) == 0) {
				iterator.remove();
				break;
			}
		}

		// An expired cookie still removes its predecessor but is not stored, which is how a server
		// deletes a cookie.
		if (!cookie.hasExpired())
			this.cookies.add(cookie);
	}

	private static URI normalizeUri(URI uri, HttpCookie cookie) {
		if (cookie.getDomain() != null) {
			String domain = cookie.getDomain();

			// A leading dot is stripped, so ".example.com" becomes host "example.com". The scheme
			// defaults to http and the path to "/". If building the URI fails, the URI passed in
			// is kept as the key.
			if (domain.charAt(0) == '.')
				domain = domain.substring(1);
			try {
				uri = new URI((uri.getScheme() == null) ? "http" : uri.getScheme(), domain,
						(cookie.getPath() == null) ? "/" : cookie.getPath(), null);
			} catch (URISyntaxException e) {
				KonyApplication.getInstance().log(Log.DEBUG, "KonyCookieStoreURLConn", e.getMessage());
			}
		}
		return uri;
	}

	public void addCookies(URI uri, HttpCookie[] newCookies) {
		HttpCookie[] cookieArray = newCookies;
		int count = newCookies.length;

		for (int j = 0; j < count; j++) {
			HttpCookie cookie = cookieArray[j];
			add(uri, cookie);
		}
	}

	public synchronized List<HttpCookie> get(URI uri) {
		return getCookiesFor(uri);
	}

	public synchronized List<HttpCookie> getCookies() {
		ArrayList result = new ArrayList();
		Iterator iterator = this.cookiesByUri.keySet().iterator();

		while (iterator.hasNext()) {
			URI uri = (URI) iterator.next();
			result.addAll(getCookiesFor(uri));
		}

		return result;
	}

	public synchronized List<URI> getURIs() {
		return new ArrayList(this.cookiesByUri.keySet());
	}

	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		// The URI is used as given, without the normalization add applies, so a cookie is found
		// only under its stored bucket URI.
		this.cookies = this.cookiesByUri.get(uri);

		if (this.cookies != null)
			return this.cookies.remove(cookie);

		return false;
	}

	public synchronized boolean removeAll() {
		this.cookiesByUri.clear();
		return true;
	}

	public String toString() {
		return this.cookiesByUri.toString();
	}

	public synchronized void clear() {
		this.cookiesByUri.clear();
	}

	// Collects unexpired cookies whose stored host and path match the given URI.
	private synchronized List<HttpCookie> getCookiesFor(URI uri) {
		this.cookies = new ArrayList();
		Iterator<URI> uriIterator = this.cookiesByUri.keySet().iterator();

		while (uriIterator.hasNext()) {
			URI storedUri = uriIterator.next();
			String storedHost = storedUri.getHost();
			String host = uri.getHost();
			// A host matches when it is equal ignoring case, or when it is a subdomain. For
			// example, "api.example.com" matches a stored "example.com". The suffix check is
			// case-sensitive.
			int hostMatches = (host.equalsIgnoreCase(storedHost)) || (host.endsWith("." + storedHost)) ? 1 : 0;

			if (hostMatches != 0) {
				String storedPath = storedUri.getPath();
				if ("".equals(storedPath))
					storedPath = "/";
				String path = uri.getPath();
				if ("".equals(path))
					path = "/";
				// A stored "/app" matches "/app" and "/app/x" but not "/apps". A stored "/app/"
				// matches "/app/x". An empty path on either side counts as "/".
				int pathMatches = (path.equals(storedPath)) || ((path.startsWith(storedPath)) && (storedPath.charAt(storedPath.length() - 1) == '/'))
						|| ((path.startsWith(storedPath))
								&& (path.substring(storedPath.length()).charAt(0) == '/')) ? 1 : 0;
				if (pathMatches != 0)
					this.cookies.addAll(this.cookiesByUri.get(storedUri));
			}
		}
		// Expired cookies are filtered out of the result only; they stay in their buckets.
		if (!(this.cookies.isEmpty())) {
			for (Iterator<HttpCookie> cookieIterator = this.cookies.iterator(); cookieIterator.hasNext();) {
				HttpCookie httpCookie = cookieIterator.next();
				if (httpCookie.hasExpired())
					cookieIterator.remove();
			}
		}
		return this.cookies;
	}
}
