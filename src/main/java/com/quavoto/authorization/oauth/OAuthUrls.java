/*
 * Holds the Facebook and Google OAuth endpoint URLs and the Google scope as public static fields.
 * Because they are not final, any code can replace them at runtime. The scope lists email and
 * profile, separated by a space.
 */
package com.quavoto.authorization.oauth;

public class OAuthUrls {

	//Facebook 的 URL常量
	 public static String facebookAuthUrl = "https://www.facebook.com/dialog/oauth?";
	 public static String facebookTokenUrl = "https://graph.facebook.com/oauth/access_token?";
	 public static String facebookMeUrl = "https://graph.facebook.com/me";
	 public static String facebookFeedUrl = "https://graph.facebook.com/me/feed/";
	 /*在注册google，登陆后默认请求Email以及基本信息
	  * 在通过access_token获取用户信息时需要识别访问范围*/
	 public static String googleScope ="email profile";
	 //Google 的 URL常量
	 public static String googleAuthUrl = "https://accounts.google.com/o/oauth2/auth";
	 public static String googleTokenUrl = "https://accounts.google.com/o/oauth2/token";
	 public static String googleUserInfoUrl = "https://www.googleapis.com/oauth2/v1/userinfo";




}
