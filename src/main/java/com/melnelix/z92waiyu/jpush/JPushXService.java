/*
 * Subclass of the JPush common service that adds no behaviour of its own.
 */
package com.melnelix.z92waiyu.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushXService extends JCommonService {
}
