/*
 * Declares no fields or methods, so only its type tells receivers anything.
 */
package com.melnelix.z92waiyu.base.event;

public class NewDiySubTitleEvent {
}
