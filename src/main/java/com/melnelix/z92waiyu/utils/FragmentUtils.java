package com.melnelix.z92waiyu.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment transactions, done by utilcode's FragmentUtils (which records each fragment's shown or
 * hidden state for getTopShow).
 */
public class FragmentUtils {

    public static void add(FragmentManager fm, Fragment fragment, int containerId) {
        com.blankj.utilcode.util.FragmentUtils.add(fm, fragment, containerId);
    }

    public static void add(FragmentManager fm, Fragment fragment, int containerId, boolean isHide, boolean isAddStack) {
        com.blankj.utilcode.util.FragmentUtils.add(fm, fragment, containerId, isHide, isAddStack);
    }

    public static void replace(FragmentManager fm, Fragment fragment, int containerId) {
        com.blankj.utilcode.util.FragmentUtils.replace(fm, fragment, containerId);
    }

    public static void show(Fragment fragment) {
        com.blankj.utilcode.util.FragmentUtils.show(fragment);
    }

    /** Hides every fragment of fm. */
    public static void hide(FragmentManager fm) {
        com.blankj.utilcode.util.FragmentUtils.hide(fm);
    }

    public static void remove(Fragment fragment) {
        com.blankj.utilcode.util.FragmentUtils.remove(fragment);
    }

    public static Fragment getTopShow(FragmentManager fm) {
        return com.blankj.utilcode.util.FragmentUtils.getTopShow(fm);
    }

    public static Fragment findFragment(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    /** Removes a fragment added by a transaction (such as a shown DialogFragment). */
    public static void removeAddTransaction(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
