// Stand-in for XTabLayout (com.androidkun.xtablayout), not served: only the members this app calls.
package com.androidkun.xtablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * A row of tabs of equal width with a line under the selected one. Its first child is the strip
 * holding one view per tab. Linked to a ViewPager it takes the pages' titles as tabs and keeps the
 * selected tab and the current page in step.
 */
public class XTabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: a text, or a custom view in its place. */
    public final class Tab {
        private final FrameLayout view;
        private final TextView textView;
        private View customView;
        private int position = -1;

        private Tab() {
            view = new FrameLayout(getContext());
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(normalTextColor);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            textView.setPadding(padding, 0, padding, 0);
            view.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(v -> select());
        }

        public int getPosition() {
            return position;
        }

        public View getCustomView() {
            return customView;
        }

        public Tab setCustomView(View custom) {
            customView = custom;
            view.removeAllViews();
            view.addView(custom == null ? textView : custom);
            return setText(textView.getText());
        }

        /** The title; a custom view shows it in its android.R.id.text1, where it has one. */
        public Tab setText(CharSequence text) {
            textView.setText(text);
            TextView customText = customView == null ? null : customView.findViewById(android.R.id.text1);
            if (customText != null) {
                customText.setText(text);
            }
            return this;
        }

        public void select() {
            selectTab(this);
        }

        public boolean isSelected() {
            return selected == this;
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final LinearLayout strip;
    private int normalTextColor = 0xFF666666;
    private int selectedTextColor = 0xFF222222;
    private Tab selected;
    private OnTabSelectedListener listener;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Only onPageSelected is handled in this stub, so the indicator jumps once a page is chosen,
     * unlike XTabLayout, whose page listener also moves the indicator along with the pager while
     * it is being dragged.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position < tabs.size() && tabs.get(position) != selected) {
                selectTab(tabs.get(position));
            }
        }
    };
    private final DataSetObserver pagerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPager();
        }
    };

    /**
     * This stub hands the attributes only to the scroll view, so XTabLayout's own styling
     * attributes (indicator colour and height, tab text colours and size, tab mode) are ignored
     * here, unlike the library, which reads them; the fixed values set here and in the fields
     * stand until the setters change them.
     */
    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF0984F8);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // The line is drawn straight under the selected tab with no slide from the old
                // one, where the library animates it between tabs.
                if (selected != null) {
                    canvas.drawRect(selected.view.getLeft(), getHeight() - indicatorHeight,
                            selected.view.getRight(), getHeight(), indicatorPaint);
                }
            }
        };
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        insertTab(tab, tabs.size(), tabs.isEmpty());
    }

    public void addTab(Tab tab, int position) {
        insertTab(tab, position, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        insertTab(tab, tabs.size(), setSelected);
    }

    private void insertTab(Tab tab, int position, boolean setSelected) {
        tabs.add(position, tab);
        strip.addView(tab.view, position, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        renumber();
        if (setSelected) {
            selectTab(tab);
        }
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public int getSelectedTabPosition() {
        return selected != null ? selected.position : -1;
    }

    public void removeTabAt(int position) {
        Tab removed = tabs.remove(position);
        strip.removeView(removed.view);
        renumber();
        if (removed == selected) {
            selected = null;
            selectTab(tabs.isEmpty() ? null : tabs.get(Math.max(0, position - 1)));
        }
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        selected = null;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        listener = onTabSelectedListener;
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        strip.invalidate();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        normalTextColor = normalColor;
        selectedTextColor = selectedColor;
        for (Tab tab : tabs) {
            tab.textView.setTextColor(tab == selected ? selectedColor : normalColor);
        }
    }

    /** Tabs become the pager's page titles, and follow the pager from then on. */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(pagerObserver);
        }
        viewPager = pager;
        pagerAdapter = pager.getAdapter();
        pager.addOnPageChangeListener(pageListener);
        if (pagerAdapter != null) {
            pagerAdapter.registerDataSetObserver(pagerObserver);
        }
        populateFromPager();
    }

    private void populateFromPager() {
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
        }
        selectTab(getTabAt(viewPager.getCurrentItem()));
    }

    private void renumber() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).position = i;
        }
    }

    private void selectTab(Tab tab) {
        if (tab == selected) {
            if (tab != null && listener != null) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = selected;
        selected = tab;
        setTabTextColors(normalTextColor, selectedTextColor);
        strip.invalidate();
        if (old != null && listener != null) {
            listener.onTabUnselected(old);
        }
        if (tab == null) {
            return;
        }
        smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }
}
