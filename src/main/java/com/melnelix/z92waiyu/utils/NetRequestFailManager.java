/*
 * Reacts to a failed request when constructed: it puts the given loading view, if any, into its
 * error state and shows a toast chosen by failCode 0, 404 or 500; any other code shows no toast.
 */
package com.melnelix.z92waiyu.utils;

import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

public class NetRequestFailManager {

    public NetRequestFailManager(PageLoadingView pageLoadingView, int failCode) {
        if (pageLoadingView != null) {
            pageLoadingView.setNetLoadError();
        }
        if (failCode == 0) {
            ToastUtil.show(MyApplication.getContext(), "网络连接不可用");
        } else if (failCode == 404) {
            ToastUtil.show(MyApplication.getContext(), "请求失败");
        } else if (failCode == 500) {
            ToastUtil.show(MyApplication.getContext(), "请求超时，请重新请求！");
        }
    }
}
