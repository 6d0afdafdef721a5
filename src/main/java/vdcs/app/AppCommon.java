package vdcs.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import vdcs.util.DCS;

/**
 * The app's settings: assets/config.properties, read once; a JVM system property of the same key
 * overrides a value.
 */
public class AppCommon extends AppApplication {

	static Properties config;

	public static String getValue(String key) {
		String value = System.getProperty(key);
		return value != null ? value : config().getProperty(key);
	}

	public static String getVar(String key) {
		return getValue(key);
	}

	/** The value of "server." + key, e.g. getServer("picuri"). */
	public static String getServer(String key) {
		return getValue("server." + key);
	}

	/** The path joined to the server named (picuri when null). */
	public static String url(String server, String path) {
		return DCS.url(path, getServer(server == null ? "picuri" : server));
	}

	/**
	 * The page class of a name: "account.LoginActivity" or "HomeActivity" is a class under
	 * &lt;package&gt;.page., a bare word ("home") is the alias page.&lt;word&gt; of the config.
	 */
	public static Class<?> getClass_Page(String name) {
		if (name.indexOf('.') < 0 && !name.endsWith("Activity")) {
			name = getValue("page." + name);
		}
		try {
			return Class.forName(app.getPackageName() + ".page." + name);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static Properties config() {
		if (config == null) {
			Properties p = new Properties();
			try {
				InputStream in = app.getAssets().open("config.properties");
				p.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			config = p;
		}
		return config;
	}
}
