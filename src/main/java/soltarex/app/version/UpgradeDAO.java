/*
 * Declares a single callback, gotoUpgrade, that receives the URL to upgrade from.
 */
package soltarex.app.version;

public interface UpgradeDAO {
	public void gotoUpgrade(String url);
}
