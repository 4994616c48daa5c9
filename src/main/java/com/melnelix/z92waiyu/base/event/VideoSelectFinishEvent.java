/*
 * Has no members, so an instance carries nothing but its type.
 */
package com.melnelix.z92waiyu.base.event;

public class VideoSelectFinishEvent {
}
