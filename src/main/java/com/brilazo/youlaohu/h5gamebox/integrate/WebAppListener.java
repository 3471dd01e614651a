package com.brilazo.youlaohu.h5gamebox.integrate;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brilazo.youlaohu.h5gamebox.util.ApiUrls;

import io.dcloud.common.a.ab;
import io.dcloud.common.a.ac;
import io.dcloud.common.a.j;

/*
 * SDK_WebApp 的内核状态监听：内核就绪时初始化 SDK，初始化完成后在容器中打开首页
 */
public class WebAppListener implements j.a_2 {

	Activity activity;
	FrameLayout container;

	public WebAppListener(Activity activity, FrameLayout container) {
		this.activity = activity;
		this.container = container;
	}

	@Override
	public void a(j core) {
		io.dcloud.feature.a.b.a_2.a(activity, ApiUrls.baseUrl, "", new ac() {

			@Override
			public Object onCallBack(int type, Object arg) {
				if (type == -1) {
					io.dcloud.feature.a.b.a_2.a(container, (ab) arg);
				}
				return null;
			}
		});
	}

	@Override
	public boolean a() {
		return false;
	}

	@Override
	public void b(j core) {
		io.dcloud.feature.a.b.a_2.a(core);
		io.dcloud.feature.a.b.a_2.a();
	}
}
