/*
 * Base fragment that registers with the event bus in onStart and unregisters in onDestroy. It runs
 * the firstLoadPager hook on each resume until the hook returns true, and the isLoad flag carries
 * that result between resumes. It can also scroll the first RecyclerView in its view tree back to
 * the top. Registration happens on every onStart, but unregistering happens only in onDestroy.
 */
package com.melnelix.z92waiyu.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.utils.EventBusUtils;

/**
 * Fragment 基类：子类自己创建布局，第一次显示(onResume)时调用 firstLoadPager 加载首屏数据
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 创建时间，作为本页网络请求的 tag
     */
    private final long currTag = System.currentTimeMillis();

    /**
     * firstLoadPager 返回 true 后为 true，之后不再调用
     */
    private boolean isLoad;

    @Override
    public void onStart() {
        super.onStart();
        //注册EventBus
        EventBusUtils.registerSubscriber(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoad) {
            // A false result leaves isLoad false, so the hook runs again on the next resume. For
            // example, a page whose data is not ready yet returns false and retries when the user
            // comes back.
            isLoad = firstLoadPager();
        }
    }

    /**
     * Fragment加载时第一次需要做的事情
     * @return 是否加载完毕，false 时下次显示再调用
     */
    public boolean firstLoadPager() {
        // The default reports success at once, so without an override the hook takes effect on the
        // first resume only.
        return true;
    }

    /**
     * 首屏数据是否已经加载
     */
    public boolean isLoad() {
        return isLoad;
    }

    /**
     * 本页网络请求的 tag
     */
    public long getCurrTag() {
        return currTag;
    }

    /**
     * 回到顶部：滚动页面里的第一个列表
     */
    public void scrollToTop() {
        // getView() is null before the view is created or after it is destroyed. In that case
        // findRecyclerView returns null and nothing scrolls.
        RecyclerView recyclerView = findRecyclerView(getView());
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Depth-first, pre-order search: the view itself is checked first, then each child in index
     * order. The first RecyclerView in layout order wins, even when it is nested deep inside
     * containers. A null view or a plain leaf returns null.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
