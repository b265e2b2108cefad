package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sytefen.R;

/**
 * 本地头像和背景图的选择.
 */
public class AvatarResolver {

    private static final int[] AVATARS = {R.drawable.msg_avatar0, R.drawable.msg_avatar1, R.drawable.msg_avatar2,
            R.drawable.msg_avatar3, R.drawable.msg_avatar4, R.drawable.msg_avatar5, R.drawable.msg_avatar6,
            R.drawable.msg_avatar7, R.drawable.msg_avatar8, R.drawable.msg_avatar9, R.drawable.msg_avatar10,
            R.drawable.msg_avatar11};

    private static final int[] BACKGROUNDS = {R.drawable.wavefrom_bg_1, R.drawable.wavefrom_bg_2,
            R.drawable.wavefrom_bg_3, R.drawable.wavefrom_bg_4, R.drawable.wavefrom_bg_5, R.drawable.wavefrom_bg_6};

    private static final int[] SMALL_BACKGROUNDS = {R.drawable.wavefrom_bg_small_1, R.drawable.wavefrom_bg_small_2,
            R.drawable.wavefrom_bg_small_3, R.drawable.wavefrom_bg_small_4, R.drawable.wavefrom_bg_small_5,
            R.drawable.wavefrom_bg_small_6};

    /** 每两小时一级的蛋, 24 小时共 12 级. */
    private static final int[] LEVEL_ICONS = {R.drawable.chat_egg0, R.drawable.chat_egg1, R.drawable.chat_egg2,
            R.drawable.chat_egg3, R.drawable.chat_egg4, R.drawable.chat_egg5, R.drawable.chat_egg6,
            R.drawable.chat_egg7, R.drawable.chat_egg8, R.drawable.chat_egg9, R.drawable.chat_egg10,
            R.drawable.chat_egg11};

    /** 没有昵称的成员按他在会话中的序号取默认头像. */
    public static int getAvatarRes(int index) {
        return AVATARS[Math.abs(index) % AVATARS.length];
    }

    /** 没有图片的消息的背景: 同一个会话 (创建时间) 在列表 (small) 和详情 (large) 里是同一张. */
    public static int getAvatarRes(long createdAt, boolean large) {
        int index = (int) (Math.abs(createdAt) % BACKGROUNDS.length);
        return large ? BACKGROUNDS[index] : SMALL_BACKGROUNDS[index];
    }

    /** 会话列表第一格 (设置) 的图. */
    public static int getDefaultAvatarRes() {
        return R.drawable.setting_chicken_icon_1;
    }

    /** level 为会话已过去的两小时数; 超出范围时取最近的一级. */
    public static Bitmap getLevelIcon(int level, Context context) {
        int index = Math.max(0, Math.min(LEVEL_ICONS.length - 1, level));
        return BitmapFactory.decodeResource(context.getResources(), LEVEL_ICONS[index]);
    }
}
