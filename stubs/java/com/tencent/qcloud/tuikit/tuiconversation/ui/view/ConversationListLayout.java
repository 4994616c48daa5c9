// Stand-in for Tencent TUIKit TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

/** The list of conversations; holds the row style and the row listeners its adapter uses. */
public class ConversationListLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, ConversationInfo conversationInfo);
    }

    private final ConversationPresenter presenter;
    OnItemClickListener onItemClickListener;
    OnItemLongClickListener onItemLongClickListener;
    int itemAvatarRadius;
    int itemTopTextSize = 15;
    int itemBottomTextSize = 13;
    int itemDateTextSize = 11;

    ConversationListLayout(Context context, ConversationPresenter presenter) {
        super(context);
        this.presenter = presenter;
        setLayoutManager(new LinearLayoutManager(context));
        ConversationListAdapter adapter = new ConversationListAdapter(this);
        setAdapter(adapter);
        presenter.setAdapter(adapter);
    }

    @Override
    public ConversationListAdapter getAdapter() {
        return (ConversationListAdapter) super.getAdapter();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void loadConversation(long nextSeq) {
        presenter.loadConversation(nextSeq);
    }

    /** Empties the rows; the adapter's onViewNeedRefresh shows it. */
    public void clearConversationLists() {
        getAdapter().clear();
    }

    /** px. */
    public void setItemAvatarRadius(int radius) {
        itemAvatarRadius = radius;
    }

    /** sp. */
    public void setItemTopTextSize(int size) {
        itemTopTextSize = size;
    }

    /** sp. */
    public void setItemBottomTextSize(int size) {
        itemBottomTextSize = size;
    }

    /** sp. */
    public void setItemDateTextSize(int size) {
        itemDateTextSize = size;
    }
}
