package com.sytefen.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AbsContactModel;
import unnamed.LinkmanModel;

/**
 * 联系人搜索: 名字, 拼音或号码含有关键字的联系人, 名字和号码中匹配的部分高亮.
 */
public class SearchHelper {

    public interface SearchCallback {
        void onResult(List<AbsContactModel> models);
    }

    /** 同 R.color.orange. */
    private static final int HIGHLIGHT_COLOR = 0xffff8a00;

    private static final SearchHelper instance = new SearchHelper();

    public static SearchHelper getInstance() {
        return instance;
    }

    /** 在主线程调用, 在主线程回调. */
    public void search(List<AbsContactModel> contacts, String query, SearchCallback callback) {
        String key = query.toLowerCase(Locale.US);
        List<AbsContactModel> result = new ArrayList<AbsContactModel>();
        for (AbsContactModel model : contacts) {
            if (!(model instanceof LinkmanModel)) {
                continue;
            }
            LinkmanModel linkman = (LinkmanModel) model;
            int nameAt = indexOf(linkman.getName(), key);
            int phoneAt = indexOf(linkman.getPhone(), key);
            String pinyin = linkman.getPinyin() == null ? "" : linkman.getPinyin().replace(" ", "");
            if (nameAt < 0 && phoneAt < 0 && indexOf(pinyin, key) < 0) {
                continue;
            }
            linkman.setHighlight(highlight(linkman.getName(), nameAt, key.length()),
                    highlight(linkman.getPhone(), phoneAt, key.length()));
            result.add(linkman);
        }
        callback.onResult(result);
    }

    private static int indexOf(String text, String key) {
        return TextUtils.isEmpty(text) ? -1 : text.toLowerCase(Locale.US).indexOf(key);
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
