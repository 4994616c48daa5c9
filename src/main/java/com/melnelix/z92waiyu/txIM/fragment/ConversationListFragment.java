/*
 * Shows the IM conversation list together with a login entry and an empty-state view. onCreateView
 * inflates the layout and looks up the views. firstLoadPager then wires the presenter, the list
 * listeners and an adapter observer, and logs into the IM SDK, so setupConversationList depends on
 * the conversationLayout that initView assigns. The adapter observer keeps the empty view matched
 * to the item count, and login events either reload the list or clear it. A long press builds a
 * pin/unpin menu, plus delete for users who are not system users, and shows it in a popup that
 * closes itself after 10 seconds. onDestroy unregisters the observer, cancels that timer and
 * detaches the item listeners.
 */
package com.melnelix.z92waiyu.txIM.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.component.action.PopActionClickListener;
import com.tencent.qcloud.tuicore.component.action.PopDialogAdapter;
import com.tencent.qcloud.tuicore.component.action.PopMenuAction;
import com.tencent.qcloud.tuicore.util.PopWindowUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.Event;
import com.melnelix.z92waiyu.base.event.LoginEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.txIM.activity.GroupConversationActivity;
import com.melnelix.z92waiyu.txIM.activity.UserConversationActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMUserHelpers;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import track.DubPageTrack;

import scheduler.Scheduler;

@DubPageTrack
public class ConversationListFragment extends BaseFragment implements View.OnClickListener{

    public View contentView;

    public ConversationLayout conversationLayout;
    public ListView popupListView;
    public PopDialogAdapter popDialogAdapter;
    /**
     * Reused across popups: buildMenuActions clears and refills it, and the popup's item click
     * indexes into it by position, so its order must match what the popup shows.
     */
    public List<PopMenuAction> menuActions = new ArrayList<>();
    public PopupWindow popupWindow;
    /**
     * Kept so onDestroy can unregister it from the same adapter it was registered on.
     */
    public RecyclerView.AdapterDataObserver dataObserver;
    public View emptyView;
    public FrameLayout loginEntry;
    /**
     * The pending auto-close for the menu popup. It is null when nothing is pending.
     */
    public Runnable dismissTask;


    /**
     * Attaches an empty arguments bundle; the fragment takes no parameters.
     */
    public static ConversationListFragment newInstance() {
        ConversationListFragment newFragment = new ConversationListFragment();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * If the list has no adapter yet, the empty view is left in whatever state it already has.
     */
    public final void checkEmptyState() {
        ConversationListAdapter adapter = conversationLayout.getConversationList().getAdapter();

        if (adapter != null) {
            setEmptyState(adapter.getDataCount());
        }
    }

    /**
     * A null or empty token counts as logged out and shows the entry.
     */
    public final void updateLoginEntry() {
        if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
            loginEntry.setVisibility(View.VISIBLE);
        } else {
            loginEntry.setVisibility(View.GONE);
        }
    }

    /**
     * Setup and login run only while isLoad() is false, and the method returns true either way.
     */
    @Override
    public boolean firstLoadPager() {
        if (!this.isLoad()) {
            setupConversationList();
            loginTim();
        }
        return true;
    }

    /**
     * Only events with code 1 are handled. Type 0 reloads the list from the start after 1000 ms on
     * the main-thread handler. Any other type clears the list through Scheduler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(Event<LoginEvent> event) {
        if(event.getCode()== 1){
            updateLoginEntry();
            if(event.getData().getType() == 0){
                OkHttpUtils.getInstance().getPostMainThread().postDelayed(this::reloadConversations,1000);
            }else{
                Scheduler.post(this::resetConversations);
            }
        }
    }

    /**
     * Without a context this returns before conversationLayout is assigned, and
     * setupConversationList dereferences conversationLayout.
     */
    public final void initView() {
        if (getContext() == null) {
            return;
        }

        View topWrapper = contentView.findViewById(R.id.jxb_nav_bar);
        // The nav bar height is the status bar height plus 49 dp converted to pixels.
        LayoutUtils.setLayoutHeight(topWrapper, DensityUtil.getStatusBarHeight(getContext()) + DensityUtil.dip2px(49));
        updateLoginEntry();

        conversationLayout = contentView.findViewById(R.id.tim_conversation_layout);

        // The width is integer division of the screen width, for example 1080 px gives 360 px.
        LayoutUtils.setLayoutWidth(contentView.findViewById(R.id.login_bg), ScreenUtils.getScreenWidth() / 3);
    }

    /**
     * The presenter must be set and initDefault called before getConversationList, because the
     * item settings and listeners below apply to that list.
     */
    public final void setupConversationList() {
        ConversationPresenter rptPresenter = new ConversationPresenter();
        rptPresenter.setConversationListener();
        conversationLayout.setPresenter(rptPresenter);

        conversationLayout.initDefault();

        ConversationListLayout conversationListLayout = conversationLayout.getConversationList();
        conversationListLayout.setOnItemClickListener((view, position, conversation) -> {
            // Group conversations open the group chat screen and all others open the one-to-one
            // screen. Each receives the id, title and conversation id.
            int chatType = conversation.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C;
            if (chatType == V2TIMConversation.V2TIM_C2C) {
                UserConversationActivity.startWithConversation(getContext(),conversation.getId(), conversation.getTitle(), conversation.getConversationId());
            } else {
                GroupConversationActivity.startWithConversation(getContext(), conversation.getId(), conversation.getTitle(),conversation.getConversationId());
            }
        });

        conversationListLayout.setOnItemLongClickListener((view, conversation) -> showItemMenu(conversationListLayout, view, conversation));
        conversationListLayout.setItemTopTextSize(15);
        conversationListLayout.setItemBottomTextSize(13);
        conversationListLayout.setItemDateTextSize(10);
        conversationListLayout.setItemAvatarRadius(DensityUtil.dip2px(50));
        // Changed, removed and inserted ranges and full data-set changes re-check the empty state.
        if (conversationListLayout.getAdapter() != null) {
            // The observer is registered only if an adapter exists at this point; otherwise later
            // data changes never update the empty view.
            dataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    checkEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    checkEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    checkEmptyState();
                }

                @Override
                public void onChanged() {
                    super.onChanged();
                    checkEmptyState();
                }
            };
            conversationListLayout.getAdapter().registerAdapterDataObserver(dataObserver);
        }

        // The jump to the top is deferred 300 ms instead of running immediately.
        Scheduler.postDelayed(() -> conversationListLayout.scrollToPosition(0),300);
    }

    /**
     * Reloads the list from offset 0. The null check covers a list layout that is not available.
     */
    private void reloadConversations() {
        ConversationListLayout conversationListLayout = conversationLayout.getConversationList();
        if (conversationListLayout != null) {
            conversationListLayout.loadConversation(0);
        }
    }

    /**
     * Clears the stored conversations first, then tells the adapter to redraw so the old rows
     * disappear.
     */
    private void resetConversations() {
        ConversationListLayout conversationListLayout = conversationLayout.getConversationList();
        if (conversationListLayout != null) {
            conversationListLayout.clearConversationLists();
            if(conversationListLayout.getAdapter() != null){
                conversationListLayout.getAdapter().onViewNeedRefresh();
            }
        }
    }

    /**
     * The conversation's index in the adapter becomes the position passed to the menu action
     * listeners.
     */
    private void showItemMenu(ConversationListLayout conversationListLayout, View view, ConversationInfo conversation) {
        int topPos = conversationListLayout.getAdapter().getIndexInAdapter(conversation);
        showMenuAt(view, topPos, conversation);
    }

    /**
     * The menu builds fresh for each long press. Its anchor y moves down by the full row height
     * for system users, whose menu has one item, and by half the height otherwise. For example,
     * y=200 with height 80 gives 280 or 240.
     */
    public final void showMenuAt(View view, int topPos, ConversationInfo conversation) {
        //先判断是否为系统用户 如果是系统用户 不允许删除会话
        boolean systemUser = TIMUserHelpers.isSystemUser(conversation.getId());
        buildMenuActions(systemUser);
        float d_x = view.getX();
        float d_y = view.getY() + (systemUser ? view.getHeight() : view.getHeight() / 2f);
        // 显示popup
        showPopupMenu(topPos, conversation, d_x, d_y);
    }

    /**
     * Returns without showing anything when no actions exist. The loop swaps the pin label to
     * match the conversation, so a pinned conversation shows the cancel-pin text and an unpinned
     * one shows the pin text.
     */
    public final void showPopupMenu(int position, ConversationInfo conversation, float d_x, float d_y) {
        if (menuActions == null || menuActions.size() == 0) {
            return;
        }
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.conversation_popup, null);
        popupListView = root.findViewById(R.id.pop_list);
        // Runs the chosen action with the adapter index and conversation, then dismisses the
        // popup; dismissing also cancels the pending auto-close through the dismiss listener.
        popupListView.setOnItemClickListener((parent, view, pos, id) -> {
            PopMenuAction menuAction = menuActions.get(pos);
            if (menuAction.getActionClickListener() != null) {
                menuAction.getActionClickListener().onActionClick(position, conversation);
            }
            popupWindow.dismiss();
        });
        for (int i = 0; i < menuActions.size(); i++) {
            PopMenuAction popAction = menuActions.get(i);
            if (conversation.isTop()) {
                if (popAction.getActionName().equals(getResources().getString(R.string.sure_top))) {
                    popAction.setActionName(getResources().getString(R.string.cancel_top));
                }
            } else {
                if (popAction.getActionName().equals(getResources().getString(R.string.cancel_top))) {
                    popAction.setActionName(getResources().getString(R.string.sure_top));
                }
            }
        }
        popDialogAdapter = new PopDialogAdapter();
        popupListView.setAdapter(popDialogAdapter);
        popDialogAdapter.setDataSource(menuActions);

        popupWindow = PopWindowUtil.popupWindow(root, contentView, (int) d_x, (int) d_y);
        // Without this, a manual close would leave the timer to call dismissPopup later on a popup
        // that is already closed.
        popupWindow.setOnDismissListener(this::cancelDismissTask);

        // 10秒后关闭弹框
        dismissTask = this::dismissPopup;
        // This uses the same handler that cancelDismissTask removes the task from; posting
        // elsewhere would make the cancel ineffective.
        OkHttpUtils.getInstance().getPostMainThread().postDelayed(dismissTask, 10 * 1000);
    }

    /**
     * Clearing the field makes repeated calls, such as from both the dismiss listener and
     * onDestroy, do nothing after the first.
     */
    private void cancelDismissTask() {
        if (dismissTask != null) {
            OkHttpUtils.getInstance().getPostMainThread().removeCallbacks(dismissTask);
            dismissTask = null;
        }
    }

    private void dismissPopup() {
        LogUtil.i("准备关闭弹框");
        popupWindow.dismiss();
    }

    /**
     * The result is always the pin action first, followed by delete only for users who are not
     * system users, so the menu has one or two entries. The pin action passes no callback to
     * setConversationTop.
     */
    public final void buildMenuActions(boolean systemUser) {
        List<PopMenuAction> actions = new ArrayList<>();

        PopMenuAction top = new PopMenuAction();
        top.setActionName(getResources().getString(R.string.sure_top));
        top.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                conversationLayout.setConversationTop((ConversationInfo) data, null);
            }
        });
        actions.add(top);

        if(!systemUser){
            PopMenuAction delete = new PopMenuAction();
            delete.setActionClickListener((position, data) -> deleteConversation(position, data));
            delete.setActionName(getResources().getString(com.melnelix.z92waiyu.R.string.chat_delete));
            actions.add(delete);
        }

        menuActions.clear();
        menuActions.addAll(actions);
    }

    private void deleteConversation(int position, Object data) {
        conversationLayout.deleteConversation((ConversationInfo) data);
    }

    /**
     * Both branches change visibility only from GONE or VISIBLE, so a view set INVISIBLE elsewhere
     * stays as it is.
     */
    public final void setEmptyState(int messsageCount) {
        if (messsageCount <= 0) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skips the login when there is no token or when the SDK status is anything other than logged
     * out. The result of the attempt is only logged.
     */
    public final void loginTim() {
        UserInfo userInfo = SettingUtil.getUserInfo(getContext());
        if (TextUtils.isEmpty(userInfo.getUserToken())) {
            return;
        }

        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGOUT) {
            return;
        }
        LogUtil.i("登录TIM");
        V2TIMManager.getInstance().login(userInfo.getUserid(), userInfo.getUserSig(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("登录TIM成功");
            }

            @Override
            public void onError(int code, String desc) {
                LogUtil.i("登录TIM失败:" + code + ";" + desc);
            }
        });
    }

    /**
     * emptyView and loginEntry are looked up before initView, because initView calls
     * updateLoginEntry, which uses loginEntry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        emptyView = contentView.findViewById(R.id.empty_conversation_view);
        loginEntry = contentView.findViewById(R.id.login_entry);

        initView();
        bindClickListeners();
        return contentView;
    }

    public final void bindClickListeners() {
        loginEntry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_entry) {
            showLoginPopup();
        }
    }

    public final void showLoginPopup() {
        if (getActivity() == null) {
            return;
        }
        LoginPopupWindow popup = new LoginPopupWindow(getActivity());
        popup.show(loginEntry);
    }

    /**
     * The observer is unregistered before the popup cleanup, and the timer is cancelled before the
     * popup is dismissed, so no delayed dismissal fires after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataObserver != null) {
            RecyclerView.Adapter adapter = conversationLayout.getConversationList().getAdapter();
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(dataObserver);
            }
            dataObserver = null;
        }
        cancelDismissTask();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Clearing the item listeners drops the lambdas that capture this fragment.
        if (conversationLayout.getConversationList() != null && conversationLayout.getConversationList().getAdapter() != null) {
            conversationLayout.getConversationList().setOnItemClickListener(null);
            conversationLayout.getConversationList().setOnItemLongClickListener(null);
        }
    }
}
