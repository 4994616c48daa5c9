// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.presenter;

/** A one-to-one chat: ChatInfo of type V2TIMConversation.V2TIM_C2C with the other user's id. */
public class C2CChatPresenter extends ChatPresenter {
}
