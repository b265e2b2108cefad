package unnamed;

/**
 * 联系人列表的一项. 类型: 0 联系人, 1 最近联系人标题, 2 字母标题, 3 最近的组, 4 搜索栏, 5 底部空白.
 */
public abstract class AbsContactModel {

    public abstract int getItemType();
}
