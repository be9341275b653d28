/*
 * Empty subclass of the JPush common service, giving the push SDK a service class inside the app.
 */
package com.ralnetor.ly_app.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
