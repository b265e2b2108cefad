/*
 * Base for rows of a detail list; each subclass reports one of the three type constants through
 * getType.
 */
package unnamed;

public abstract class ListItemModel {
    /**
     * 详情页的详情类型
     */
    public final static int DETAIL_MSG_TYPE = 0x0;

    /**
     * 会员列表类型
     */
    public final static int MEMBERS_LIST_TYPE = 0x1;

    /**
     * 详情页的评论类型
     */
    public final static int REPLY_MSG_TYPE = 0x2;

    public abstract int getType();
}
