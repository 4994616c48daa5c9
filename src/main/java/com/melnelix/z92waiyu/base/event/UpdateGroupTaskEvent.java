/*
 * An empty class whose instances carry no data beyond their type.
 */
package com.melnelix.z92waiyu.base.event;

public class UpdateGroupTaskEvent {
}
