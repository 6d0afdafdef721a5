// Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI): only registerApp, which the app calls.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

	/** Registers the app with the Weibo client; true when a client took the registration. */
	boolean registerApp();
}
