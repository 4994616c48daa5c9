package com.melnelix.z92waiyu.utils;

import com.melnelix.z92waiyu.txIM.model.GroupMemberModel;

import java.util.Comparator;

/**
 * Group members by section letter: owner and admins first, then A-Z, then "#".
 */
public class PinyinComparator<T extends GroupMemberModel> implements Comparator<T> {

    private static int rank(GroupMemberModel model) {
        if (model.isOnwer()) return 0;
        return "#".equals(model.getLetters()) ? 2 : 1;
    }

    @Override
    public int compare(T o1, T o2) {
        int byRank = Integer.compare(rank(o1), rank(o2));
        return byRank != 0 ? byRank : o1.getLetters().compareTo(o2.getLetters());
    }
}
