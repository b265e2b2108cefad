/*
 * Five-page introduction pager with a row of dot indicators and a tip text that follow the current
 * page. The next button moves forward one page and finishes on the last one, while the login
 * button finishes at once. Finishing notifies the optional SlideListener and then triggers the
 * activity's back handling. Pages come from ScreenSlidePageFragment.newInstance(position) through
 * a state pager adapter on the child fragment manager.
 */
package com.sytefen.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytefen.R;

import java.util.ArrayList;

import unnamed.DisplayUtils;
import unnamed.Logger;

public class SlideFragment extends Fragment {
    public static final String TAG = "SlideFragment";

    /**
     * Sets the adapter count, the number of dots and the last-page test. selectPage only has tip
     * texts for indices 0 to 4.
     */
    private static final int PAGE_COUNT = 5;

    private ViewPager viewPager;

    private SlidePagerAdapter pagerAdapter;

    private TextView tipsText;

    private LinearLayout pointContainer;

    /**
     * Holds the dots by page index; addPointViews fills it and selectPage reads it.
     */
    private ArrayList<ImageView> pointViews = new ArrayList<>();

    /**
     * Optional; when it is null, finishing only goes back.
     */
    private SlideListener slideListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_lay, null);

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Uses the child fragment manager because the page fragments live inside this fragment.
        pagerAdapter = new SlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tipsText = (TextView) view.findViewById(R.id.next_setup_tips);

        // onPageSelected keeps the dots and the tip text in step when the user swipes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.logDebug(TAG, "page:" + position);
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.logDebug(TAG, "ScrollStat:" + state);
            }
        });

        view.findViewById(R.id.slide_next_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last index is PAGE_COUNT - 1, which is 4: that page finishes the slides, and
                // every other page advances by one.
                if (viewPager.getCurrentItem() == PAGE_COUNT - 1) {
                    // 最后一页, 结束引导.
                    finishSlides();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // The dot row is built in code and placed centred above the next button with a 10dp bottom
        // margin. This requires the root of slide_lay to be a RelativeLayout, since it is cast to
        // one below.
        pointContainer = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pointContainer.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.slide_next_lay);
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(getActivity(), 10));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointContainer.setLayoutParams(layoutParams);
        // Must run before selectPage(0), because selectPage indexes pointViews.
        addPointViews();

        view.findViewById(R.id.slide_login_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSlides();
            }
        });

        ((RelativeLayout) view).addView(pointContainer);
        // Sets the first page's dots and tip by hand, since ViewPager does not report the initial
        // page through onPageSelected.
        selectPage(0);
    }

    /**
     * 添加5个底部标记点的view
     */
    private void addPointViews() {
        if (pointContainer != null) {
            // Adds one dot per page, each with a 5dp margin on every side and starting in the
            // normal image.
            for (int i = 0; i < PAGE_COUNT; i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = DisplayUtils.dpToPx(getActivity(), 5);
                params.setMargins(margin, margin, margin, margin);

                imageView.setImageResource(R.drawable.slide_point_normal);
                imageView.setLayoutParams(params);
                pointContainer.addView(imageView, i);
                pointViews.add(i, imageView);
            }
        }
    }

    /**
     * Notifies the listener before going back, so the listener runs while the fragment is still
     * attached.
     */
    private void finishSlides() {
        if (slideListener != null) {
            slideListener.onFinished();
        }
        getActivity().onBackPressed();
    }

    /**
     * Sends the same notification as finishSlides without navigating back, for callers that close
     * the slides themselves.
     */
    public void notifyListener() {
        if (slideListener != null) {
            slideListener.onFinished();
        }
    }

    /**
     * Resets every dot to normal, sets the tip for the page and highlights the selected dot. An
     * index outside 0 to PAGE_COUNT - 1 leaves the tip unchanged and makes pointViews.get throw.
     */
    private void selectPage(int selected) {
        // 首先都设置为正常图片.
        for (ImageView imageView : pointViews) {
            imageView.setImageResource(R.drawable.slide_point_normal);
        }

        switch (selected) {
            case 0:
                tipsText.setText(getString(R.string.slide_first_tips));
                break;
            case 1:
                tipsText.setText(getString(R.string.slide_second_tips));
                break;
            case 2:
                tipsText.setText(getString(R.string.slide_third_tips));
                break;
            case 3:
                tipsText.setText(getString(R.string.slide_fourth_tips));
                break;
            case 4:
                tipsText.setText(getString(R.string.slide_fifth_tips));
                break;
        }
        pointViews.get(selected).setImageResource(R.drawable.slide_point_selected);
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface SlideListener {
        void onFinished();
    }

    /**
     * Creates page fragments on demand; a state adapter may destroy off-screen pages and restore
     * them from saved state.
     */
    class SlidePagerAdapter extends FragmentStatePagerAdapter {

        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ScreenSlidePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

    }
}
