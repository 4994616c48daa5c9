/*
 * Declares no members, so receivers can act only on its type.
 */
package com.melnelix.z92waiyu.base.event;

public class RefreshRewardEvent {
}
