package vdcs.util;

public class DCS {

	/** Joins a relative path to a server base ("http://host/" + "images/a.png"); an absolute url (or null) is returned as given. */
	public static String url(String path, String server) {
		if (path == null || path.contains("://")) {
			return path;
		}
		boolean serverEndsWithSlash = server.endsWith("/"), pathStartsWithSlash = path.startsWith("/");
		return serverEndsWithSlash && pathStartsWithSlash ? server + path.substring(1) : (serverEndsWithSlash || pathStartsWithSlash ? server + path : server + "/" + path);
	}
}
