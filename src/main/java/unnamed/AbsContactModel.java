package unnamed;

/**
 * 联系人列表的一项; getItemType() 即 ContactAdapter 的 view type:
 * 0 联系人, 1 最近联系人标题, 2 字母标题, 3 最近联系的一组人, 4 搜索框, 5 列表底部留白.
 */
public abstract class AbsContactModel {

    public abstract int getItemType();
}
