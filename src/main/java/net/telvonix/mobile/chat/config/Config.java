/*
 * Holds the application ID that ChatSplashActivity passes to BmobChat initialization.
 */
package net.telvonix.mobile.chat.config;

public class Config {
	/**应用的ID**/
	public static String applicationId = "YOUR_BMOB_APPLICATION_ID";
}
