package com.sytefen;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sytefen.util.SearchHelper;
import com.sytefen.view.SelectedPeopleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.AbsContactModel;
import unnamed.GroupModel;
import unnamed.LetterContactModel;
import unnamed.LinkmanModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppBaseRulesTest {

    private final LinkmanModel zhang = new LinkmanModel("张三", "zhang san", "13800000001", "0", "1");
    private final LinkmanModel li = new LinkmanModel("Lisa", "lisa", "13900000002", "0", "2");

    @Test
    public void contactSearchMatchesNamePinyinOrPhoneAndHighlights() {
        final List<List<AbsContactModel>> results = new ArrayList<List<AbsContactModel>>();
        SearchHelper.SearchCallback callback = new SearchHelper.SearchCallback() {
            @Override
            public void onResult(List<AbsContactModel> models) {
                results.add(models);
            }
        };
        List<AbsContactModel> contacts = Arrays.<AbsContactModel>asList(new LetterContactModel("Z"), zhang, li);
        SearchHelper.getInstance().search(contacts, "zhangs", callback);
        SearchHelper.getInstance().search(contacts, "LIS", callback);
        SearchHelper.getInstance().search(contacts, "0002", callback);
        SearchHelper.getInstance().search(contacts, "wang", callback);
        assertEquals(Arrays.<AbsContactModel>asList(zhang), results.get(0));
        assertEquals(Arrays.<AbsContactModel>asList(li), results.get(1));
        assertEquals(Arrays.<AbsContactModel>asList(li), results.get(2));
        assertTrue(results.get(3).isEmpty());
        assertTrue(li.hasCustomName());
        Spanned number = (Spanned) li.getCustomNumber();
        assertEquals(7, number.getSpanStart(number.getSpans(0, number.length(), Object.class)[0]));
    }

    @Test
    public void groupCheckStateAndDisplayLetter() {
        GroupModel group = new GroupModel();
        group.addLinkman(zhang);
        group.addLinkman(li);
        assertEquals(0, group.getCheckState(new HashSet<String>()));
        assertEquals(1, group.getCheckState(new HashSet<String>(Arrays.asList("13800000001"))));
        assertEquals(2, group.getCheckState(new HashSet<String>(Arrays.asList("13800000001", "13900000002"))));
        assertEquals("Z", zhang.getDisplayLetter());
        assertEquals("#", new LinkmanModel("1号", "1hao", "1", "0", "3").getDisplayLetter());
    }

    @Test
    public void theNewestSelectedAvatarIsScrolledIntoView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectedPeopleView people = new SelectedPeopleView(activity);
        activity.setContentView(people, new FrameLayout.LayoutParams(200, 100));
        List<LinkmanModel> four = new ArrayList<LinkmanModel>();
        for (int i = 0; i < 4; i++) {
            four.add(new LinkmanModel("n" + i, "n", "1380000000" + i, "0", "" + i));
        }
        people.addModels(four); // 4 avatars of 32 + 10 px fit in 200 px
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        people.addModel(zhang);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View newest = ((ViewGroup) people.getChildAt(0)).getChildAt(4);
        assertEquals(newest.getRight(), people.getScrollX() + people.getWidth());
    }
}
