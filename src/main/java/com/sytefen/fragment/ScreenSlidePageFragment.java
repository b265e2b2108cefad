package com.sytefen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytefen.R;

import android.support.annotation.Nullable;

/**
 * 引导页中的一页.
 */
public class ScreenSlidePageFragment extends Fragment {
	private static final String KEY_PAGE = "page";
	private static final int[] TIPS = {R.string.slide_first_tips, R.string.slide_second_tips,
			R.string.slide_third_tips, R.string.slide_fourth_tips, R.string.slide_fifth_tips};

	public static ScreenSlidePageFragment newInstance(int page) {
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.silde_page_lay, container, false);
		((TextView) view.findViewById(R.id.slide_page_tips)).setText(TIPS[getArguments().getInt(KEY_PAGE)]);
		return view;
	}
}
