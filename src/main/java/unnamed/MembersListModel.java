package unnamed;

public class MembersListModel extends AbsContactModel {
    @Override
    public int getItemType() {
        return ListItemModel.MEMBERS_LIST_TYPE;
    }
}
