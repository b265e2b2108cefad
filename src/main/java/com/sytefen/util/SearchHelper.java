package com.sytefen.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AbsContactModel;
import unnamed.LinkmanModel;

/**
 * 联系人搜索: 名字, 拼音或号码里含有输入的联系人, 名字或号码中命中的部分高亮.
 */
public class SearchHelper {

    public interface SearchCallback {
        void onResult(List<AbsContactModel> models);
    }

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#ff8a00");

    private static SearchHelper instance;

    public static synchronized SearchHelper getInstance() {
        if (instance == null) {
            instance = new SearchHelper();
        }
        return instance;
    }

    public void search(List<AbsContactModel> models, String query, SearchCallback callback) {
        List<AbsContactModel> result = new ArrayList<>();
        String lower = query.toLowerCase(Locale.US);
        for (AbsContactModel model : models) {
            if (!(model instanceof LinkmanModel)) {
                continue;
            }
            LinkmanModel linkman = (LinkmanModel) model;
            String name = linkman.getName() == null ? "" : linkman.getName();
            String phone = linkman.getPhone() == null ? "" : linkman.getPhone();
            String pinyin = linkman.getPinyin() == null ? "" : linkman.getPinyin();
            int inName = name.toLowerCase(Locale.US).indexOf(lower);
            int inPhone = phone.indexOf(query);
            if (inName >= 0 || inPhone >= 0 || pinyin.contains(lower)) {
                linkman.highlight(highlight(name, inName, query.length()), highlight(phone, inPhone, query.length()));
                result.add(linkman);
            }
        }
        callback.onResult(result);
    }

    private static CharSequence highlight(String text, int start, int length) {
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
