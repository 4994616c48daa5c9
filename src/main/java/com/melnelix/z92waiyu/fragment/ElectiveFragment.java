/*
 * Shows a course home page: a header with a sized image area, an ad carousel and a scrolling
 * notice line, above a four-column grid of course entries. A fixed list of language entries is
 * built locally and shown at once, and a pull-to-refresh posts a request whose reply comes back on
 * the handler. The reply is parsed into a CourseType, and the grid list is rebuilt as the fixed
 * entries plus one titled group per language and a footer item. The carousel and notice line
 * follow the fragment's pause, resume and destroy calls.
 */
package com.melnelix.z92waiyu.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.elective.activity.CourseIntroduceActivity;
import com.melnelix.z92waiyu.elective.activity.CourseListActivity;
import com.melnelix.z92waiyu.elective.adapter.ElectiveRecyclerViewAdapter;
import com.melnelix.z92waiyu.elective.model.Course;
import com.melnelix.z92waiyu.elective.model.CourseType;
import com.melnelix.z92waiyu.elective.model.Notice;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NetworkUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CourseAdvCustomView;
import com.melnelix.z92waiyu.view.customView.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

@SuppressLint("WrongConstant")
public class ElectiveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Fixed entries built by initCourseList. Both setupRecyclerView and parseCourseIndex copy them
     * to the front of displayList, so they must be set first.
     */
    private List<Course> courses;

    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private View headerView;
    private CourseAdvCustomView advView;
    private MarqueeTextView noticeView;
    private ElectiveRecyclerViewAdapter adapter;
    private View rootView;
    private LinearLayout noticeContainer;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The failure toast is shown only while the fragment is attached and visible,
                    // so a background failure stays silent.
                    if (getActivity() != null && !isHidden()) {
                        ToastUtil.showToast(R.string.connect_fail);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    break;
                case 1:
                    if (msg.obj != null) {
                        String jsonString = msg.obj.toString();
                        parseCourseIndex(jsonString);
                    } else {
                        ToastUtil.showToast(R.string.no_data);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * List handed to the adapter. It is cleared and refilled in place, so the adapter keeps the
     * same list object.
     */
    private ArrayList<Course> displayList = new ArrayList<>();

    public ElectiveFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The views are looked up later, in onActivityCreated.
        rootView = View.inflate(getActivity(), R.layout.fragment_elective, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initCourseList must run before setupRecyclerView, which copies courses. The refresh is
        // posted rather than called so it runs after setupRefresh has attached the listener that
        // starts the request.
        initViews();
        initCourseList();
        handler.post(()->startRefresh());
        setupRecyclerView();
        setupRefresh();
    }

    private void startRefresh() {
        refreshLayout.startRefresh();
    }

    private void setupRefresh() {
        if (getActivity() == null) {
            return;
        }
        try {
            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    super.onRefresh(refreshLayout);
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        fetchCourseIndex();
                    } else {
                        ToastUtil.show(getActivity(), R.string.connect_fail);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        displayList.clear();
        displayList.addAll(courses);
        // Adds the footer item after the fixed entries, so the grid has content before any reply
        // arrives.
        displayList.add(new Course(-3, 2));
        adapter = new ElectiveRecyclerViewAdapter(getActivity(), displayList);
        adapter.setHeaderView(headerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        // The grid has 4 columns. Adapter view types 0, 4, 9 and 7 take the full row, type 8 takes
        // one column so four fit in a row, and any other type takes two columns so two fit in a
        // row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (type == 0 || type == 4 || type == 9 || type == 7) {
                    return layoutManager.getSpanCount();
                } else if (type == 8) {
                    return 1;
                } else {
                    return 2;
                }
            }

            @Override
            public int getSpanIndex(int position, int spanSize) {
                return super.getSpanIndex(position, spanSize);
            }
        });
        // Caches the span index of each position so the grid does not recompute it from the start
        // of the list on every layout pass.
        layoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initCourseList() {
        courses = new ArrayList<>();
        // The list starts with a Course built from two numbers, then has 27 language entries, each
        // with a name, an image, a label, a numeric code and 5, and ends with Course(-4, 6).
        courses.add(0, new Course(-2, 0));
        courses.add(new Course("英语", R.mipmap.img_course_english, "English", 1, 5));
        courses.add(new Course("日语", R.mipmap.img_course_japanese, "Japanese", 2, 5));
        courses.add(new Course("韩语", R.mipmap.img_course_korean, "Korean", 4, 5));
        courses.add(new Course("法语", R.mipmap.img_course_french, "French", 3, 5));
        courses.add(new Course("德语", R.mipmap.img_course_german, "German", 5, 5));
        courses.add(new Course("俄语", R.mipmap.img_course_russian, "Russian", 6, 5));
        courses.add(new Course("西班牙语", R.mipmap.img_course_spanish, "Spanish", 7, 5));
        courses.add(new Course("阿拉伯语", R.mipmap.img_course_arabic, "Arabic", 8, 5));
        courses.add(new Course("葡萄牙语", R.mipmap.img_course_portuguese, "Portuguese", 9, 5));
        courses.add(new Course("意大利语", R.mipmap.img_course_italian, "Italian", 10, 5));
        courses.add(new Course("波斯语", R.mipmap.img_course_persian, "Persian", 15, 5));
        courses.add(new Course("土耳其语", R.mipmap.img_tarkish, "Turkish", 17, 5));
        courses.add(new Course("乌尔都语", R.mipmap.img_Urdu, "Urdu", 20, 5));
        courses.add(new Course("印尼语", R.mipmap.img_course_indonesian, "Indonesian", 19, 5));
        courses.add(new Course("泰国语", R.mipmap.img_course_thai, "Thai", 11, 5));
        courses.add(new Course("印地语", R.mipmap.img_course_hindi, "Hindi", 18, 5));
        courses.add(new Course("越南语", R.mipmap.img_course_vietnamese, "Vienamose", 14, 5));
        courses.add(new Course("缅甸语", R.mipmap.img_burmese, "Burmese", 22, 5));
        courses.add(new Course("上海话", R.mipmap.img_shanghainese, "Shanghainese", 24, 5));
        courses.add(new Course("中国", R.mipmap.img_taiwan, "台湾话", 25, 5));
        courses.add(new Course("粤语", R.mipmap.img_course_cantonese, "Cantonese", 23, 5));
        courses.add(new Course("日语教汉语", R.mipmap.img_course_mandarin, "Mandarin", 21, 5));
        courses.add(new Course("老挝语", R.mipmap.img_course_lao, "Lao", 12, 5));
        courses.add(new Course("挪威语", R.mipmap.img_but_wei, "Norsk", 16, 5));
        courses.add(new Course("英语教汉语", R.mipmap.img_mandarin, "Mandarin", 26, 5));
        courses.add(new Course("波兰语", R.mipmap.img_course_polish, "Polski", 13, 5));
        courses.add(new Course("柬埔寨语", R.mipmap.img_course_cambodia, "Cambodia", 27, 5));
        courses.add(new Course(-4, 6));
    }

    private void fetchCourseIndex() {
        try {
            // The request body carries the platform value "1" and the current time. The reply goes
            // to the handler as message 1, and getCurrTag() is passed along with the request.
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("platform", "1");
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toJson(),
                    "https://api.courses.example/api/app/course/index",
                    handler, 1, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        if (getContext() == null) {
            return;
        }
        headerView = View.inflate(getActivity(), R.layout.quick_entrance_layout, null);
        FrameLayout frameLayout = headerView.findViewById(R.id.img);
        int screenWidth = DensityUtil.getScreenWidth();
        // The image area is 0.693 of the screen width tall. For example, a 1080-pixel screen gives
        // (int) 748.44 = 748 pixels.
        int height = (int) (0.693f * screenWidth);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        advView = headerView.findViewById(R.id.focus_custom_view);
        noticeView = headerView.findViewById(R.id.notice_mtv);
        noticeContainer = headerView.findViewById(R.id.course_notice_ll);
        noticeContainer.setOnClickListener(this);
        LayoutUtils.setLayoutHeight(rootView.findViewById(R.id.statusBarV), DensityUtil.getStatusBarHeight(getContext()));
        recyclerView = rootView.findViewById(R.id.course_rv);
        recyclerView.setItemAnimator(null);
        RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
        // Keeps up to 25 recycled views of type 8, the one-column type in the span lookup, so more
        // of them can be reused while scrolling.
        recycledViewPool.setMaxRecycledViews(8, 25);
        recyclerView.setRecycledViewPool(recycledViewPool);
        //下拉刷新
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Only pull-to-refresh is enabled: load-more is off and the top overscroll shows nothing
        // and has a height of 0.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOverScrollTopShow(false);
        refreshLayout.setOverScrollHeight(0f);
    }

    /**
     * 更新焦点列表
     *
     * @param treatFocusList 焦点列表
     */
    private void updateFocusList(List treatFocusList) {
        if (advView != null) {
            advView.setFocusList(treatFocusList);
        }
    }

    private void parseCourseIndex(String jsonString) {
        ApiResponse apiResponse = new ApiResponse(jsonString);
        // Only the code "0000" counts as success; any other code shows the no-data toast and keeps
        // the current list.
        if ("0000".equals(apiResponse.getCode())) {
            updateFocusList(apiResponse.getList());
            Gson gson = new Gson();
            // The data part is written back to JSON and read again as a CourseType, which turns
            // the untyped parsed data into the typed model.
            String data = gson.toJson((Object) apiResponse.getData());
            CourseType courseType;
            try {
                courseType = gson.fromJson(data, CourseType.class);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.no_data);
                return;
            }
            if (courseType == null) {
                ToastUtil.show(getActivity(), R.string.no_data);
                return;
            }
            //设置通知
            List<Notice> notices = courseType.getNotices();
            // A null or empty notice list leaves the notice container as it was.
            if (notices != null && !notices.isEmpty()) {
                noticeView.setTextArrays(notices);
                noticeContainer.setVisibility(View.VISIBLE);
            }
            //展示数据列表
            if (displayList != null) {
                displayList.clear();
            } else {
                displayList = new ArrayList<>();
            }
            // Rebuilt in order: the fixed entries, then for each language a title Course followed
            // by its courses from appendCourses, then the other courses under the last title, then
            // the footer.
            displayList.addAll(courses);
            //设置英语数据
            displayList.add(new Course(1,1,"英语热门"));
            appendCourses(courseType.getEnglish());
            //设置日语数据
            displayList.add(new Course(2,1,"精品日语"));
            appendCourses(courseType.getJapanese());
            //设置法语数据
            displayList.add(new Course(3,1,"法语推荐"));
            appendCourses(courseType.getFrench());
            //设置韩语数据
            displayList.add(new Course(4,1,"人气韩语"));
            appendCourses(courseType.getKorean());
            //设置德语数据
            displayList.add(new Course(5,1,"德语热门"));
            appendCourses(courseType.getGerman());
            //设置西班牙数据
            displayList.add(new Course(7,1,"西班牙语精选"));
            appendCourses(courseType.getSpanish());
            //设置其他数据
            displayList.add(new Course(-1,1,"精品小语种"));
            appendCourses(courseType.getOther());
            //设置尾部Item
            displayList.add(new Course(-3, 2));
            if (adapter != null) {
                adapter.setData(displayList);
            } else {
                // Builds the adapter and grid here if setupRecyclerView has not set one up, using
                // the same 4-column span rule.
                adapter = new ElectiveRecyclerViewAdapter(getActivity(), displayList);
                adapter.setHeaderView(headerView);
                recyclerView.setHasFixedSize(true);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        int type = adapter.getItemViewType(i);
                        if (type == 0 || type == 4 || type == 9 || type == 7) {
                            return layoutManager.getSpanCount();
                        } else if (type == 8) {
                            return 1;
                        } else {
                            return 2;
                        }
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
        } else {
            ToastUtil.show(R.string.no_data);
        }
    }

    private void appendCourses(List<Course> courses) {
        // A null list adds nothing, so that group shows only its title.
        if (courses == null) {
            return;
        }
        int index = 0;
        int size = courses.size();
        while (index < size) {
            Course course = courses.get(index);
            // Even positions are marked 3 (left) and odd positions 4 (right), which alternates
            // them. Three courses, for example, get 3, 4, 3. The passed Course objects are changed
            // in place.
            if (index % 2 == 0) {
                //左边
                course.setItemType(3);
            } else {
                //右边
                course.setItemType(4);
            }
            displayList.add(course);
            index++;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.course_notice_ll:
                // Reads the notice the scrolling line currently shows. A "course" iden opens the
                // course intro and a "courseList" iden opens a course list, each passing idenValue
                // as a string; any other iden is ignored.
                Notice courseNoticeData = null != noticeView ? noticeView.getDisplayedData() : null;
                if (courseNoticeData != null && courseNoticeData.getIden() != null) {
                    switch (courseNoticeData.getIden()) {
                        case "course":
                            startActivity(CourseIntroduceActivity.createIntent(getActivity(), String.valueOf(courseNoticeData.getIdenValue()), false));
                            break;
                        case "courseList":
                            startActivity(CourseListActivity.createIntent(getActivity(), String.valueOf(courseNoticeData.getIdenValue()), "课程列表"));
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the handler and adapter and frees the notice line and carousel when the fragment
        // is destroyed.
        handler = null;
        adapter = null;
        if (noticeView != null) {
            noticeView.releaseResources();
        }
        if (advView != null) {
            advView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the notice scroll and pauses the carousel while the fragment is not in the
        // foreground; onResume starts them again.
        if (noticeView != null) {
            noticeView.stop();
        }
        if (advView != null) {
            advView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (noticeView != null) {
            noticeView.start();
        }
        if (advView != null) {
            advView.onResume();
        }
    }
}
