package com.melnelix.z92waiyu.utils;

import com.melnelix.z92waiyu.txIM.model.SelectedVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos chosen for a group task or a competition, shared by the selection screens.
 */
public class TaskSelectVideoUtil {

    public static List<SelectedVideo> videoList = new ArrayList<>();

    public static void removeList() {
        videoList.clear();
    }
}
