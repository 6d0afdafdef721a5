// Stand-in for the Weibo SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK): its share API finds no Weibo client.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return false;
			}
		};
	}
}
