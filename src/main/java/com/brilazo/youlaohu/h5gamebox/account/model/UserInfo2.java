/*
 * Holds one user's account fields, filled from a server JSON response by fromJson and made
 * Serializable, including the inner ResponseInfo. fromJson always reads status, code and msg, and
 * reads the "data" object only when status is true. Most data fields are guarded by isNull, but
 * uid and gender are read without a check. The username helpers classify the username as a phone
 * number, empty, or usable.
 */
package com.brilazo.youlaohu.h5gamebox.account.model;

import android.text.TextUtils;

import com.brilazo.youlaohu.h5gamebox.account.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo2 implements Serializable
{
	/**
	 * fromJson never sets this, so a parsed instance keeps false.
	 */
	public boolean           loaded = false;

	/**
	 * Has a password (prefs "hasPsw").
	 */
	public boolean           checked;

	public String            uid;

	public String            username;

	public String            nickname;

	/**
	 * Set true only when "disabled" is present and equal to 0; a missing or null key leaves false.
	 */
	public boolean           enabled;

	public String            mobile;

	/**
	 * True only when "mobileverify" equals 1.
	 */
	public boolean           mobileVerified;

	public long              mobileVerifyTime;

	public String            email;

	public String            avatarUrl;

	public long              regTime;

	public boolean           status;
	/**
	 * 返回码
	 */
	public ResponseInfo      response;

	public boolean           mobileVerified2;
	
	public String            signature;
	/**
	 * 性别
	 */
	public String            gender;
	public long              weiboVerifyTime;

	public long              qqVerifyTime;
	
	public long              wechatVerifyTime;
	
	public boolean           bindQq;
	
	public boolean           bindWeixin;
	
	public boolean           bindWeibo;

	public UserInfo2()
	{
		// fromJson writes code and message straight into this object. ResponseInfo is an inner
		// class, so each instance belongs to an enclosing UserInfo2.
		response = new ResponseInfo();
	}

	/**
	 * 解析json，填充UserInfo2类的属性值
	 */
	public static final UserInfo2 fromJson(JSONObject json) throws JSONException
	{
		UserInfo2 userInfo = new UserInfo2();
		// Missing status, code or msg keys make these getters throw a JSONException, which
		// fromJson passes on to its caller.
		userInfo.status = json.getBoolean("status");
		userInfo.response.code = json.getInt("code");
		userInfo.response.message = json.getString("msg");

		if (userInfo.status)
		{
			JSONObject data = json.getJSONObject("data");
			// uid is read without an isNull check, as is gender below, so a data object lacking
			// either fails the whole parse.
			userInfo.uid = data.getString("uid");
			if (!data.isNull("username"))
			{
				userInfo.username = data.getString("username");
			}
			if (!data.isNull("nickname"))
			{
				userInfo.nickname = data.getString("nickname");
			}
			// An empty nickname falls back to a copy of the username. For example, a username
			// "player01" with a null nickname gives the nickname "player01".
			if (TextUtils.isEmpty(userInfo.nickname) && !TextUtils.isEmpty(userInfo.username))
			{
				userInfo.nickname = new String(userInfo.username);
			}

			if (!data.isNull("disabled"))
			{
				userInfo.enabled = data.getInt("disabled") == 0;
			}

			if (!data.isNull("mobile"))
			{
				userInfo.mobile = data.getString("mobile");
			}
			if (!data.isNull("mobileverify"))
			{
				userInfo.mobileVerified = data.getInt("mobileverify") == 1;
			}

			if (!data.isNull("mobileverifytime"))
			{
				userInfo.mobileVerifyTime = data.getLong("mobileverifytime");
			}

			if (!data.isNull("email"))
			{
				userInfo.email = data.getString("email");
			}
			if (!data.isNull("regtime"))
			{
				userInfo.regTime = data.getLong("regtime");
			}

			//头像优先取figureurl，其次avatarhd，最后avatar；非完整地址时补上服务器地址
			String avatar = "";
			if (!data.isNull("avatar"))
			{
				avatar = data.getString("avatar");
			}

			if (!data.isNull("avatarhd"))
			{
				String temp = data.getString("avatarhd");
				if (!TextUtils.isEmpty(temp))
				{
					avatar = temp;
				}
			}
			if (!data.isNull("figureurl"))
			{
				String temp = data.getString("figureurl");
				if (!TextUtils.isEmpty(temp))
				{
					avatar = temp;
				}
			}

			// The test looks for "http" anywhere in the string. A value "/img/a.png" becomes
			// baseUrl + "/img/a.png". When all three avatar keys are missing or empty, avatarUrl
			// is baseUrl itself.
			if (!avatar.contains("http"))
			{
				userInfo.avatarUrl = ApiUrls.baseUrl + avatar;
			}
			else
			{
				userInfo.avatarUrl = avatar;
			}
			if (!data.isNull("signnature"))
			{
				userInfo.signature = data.getString("signnature");
			}
			userInfo.gender = data.getString("gender");
			if(!data.isNull("qqverifytime")){
				userInfo.qqVerifyTime=data.getLong("qqverifytime");
			}
			if(!data.isNull("sinaweiboverifytime")){
				userInfo.weiboVerifyTime=data.getLong("sinaweiboverifytime");
			}
			if(!data.isNull("wechatverify")){
				// wechatVerifyTime is read from the "wechatverify" key, unlike the qq and weibo
				// times, which use "...verifytime" keys.
				userInfo.wechatVerifyTime = data.getLong("wechatverify");
			}
			if(!data.isNull("bindqq")){
				userInfo.bindQq = data.getBoolean("bindqq");
			}
			if(!data.isNull("bindweixin")){
				userInfo.bindWeixin = data.getBoolean("bindweixin");
			}
			if(!data.isNull("bindweibo")){
				userInfo.bindWeibo = data.getBoolean("bindweibo");
			}
		}

		return userInfo;
	}

	public class ResponseInfo implements Serializable
	{
		/**
		 * 返回码
		 */
		public int    code;

		/**
		 * 返回信息
		 */
		public String message;
	}

	/**
	 * 判断用户名是否为手机号
	 */
	public boolean isUsernameValid()
	{
		// The result depends only on AppUtils.isPhoneNumber applied to the stored username.
		return AppUtils.isPhoneNumber(username);
	}

	/**
	 * 判断用户名是否为空
	 */
	public boolean isUsernameEmpty()
	{
		return TextUtils.isEmpty(username);
	}

	/**
	 * 判断用户名既不是手机号也不为空
	 */
	public boolean isUsernameUsable()
	{
		// True when the username is non-empty and is not a phone number. For example, "player01"
		// is usable, while an empty name or a valid phone number is not.
		return !isUsernameValid() && !isUsernameEmpty() && !TextUtils.isEmpty(username);
	}

}
