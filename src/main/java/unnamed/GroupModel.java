package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 一起发过的一组最近联系人; 组内联系人的 priority 相同, 即组的 id.
 */
public class GroupModel extends AbsContactModel {

    private final List<LinkmanModel> models = new ArrayList<>();

    @Override
    public int getItemType() {
        return 3;
    }

    public void addLinkman(LinkmanModel linkman) {
        models.add(linkman);
    }

    public List<LinkmanModel> getModels() {
        return models;
    }

    public long getId() {
        return models.isEmpty() ? 0 : models.get(0).getPriority();
    }

    /**
     * @return 0 组内没有人被选中, 1 部分被选中, 2 全部被选中
     */
    public int getCheckState(Set<String> selectedPhones) {
        int selected = 0;
        for (LinkmanModel model : models) {
            if (selectedPhones.contains(model.getPhone())) {
                selected++;
            }
        }
        return selected == 0 ? 0 : selected == models.size() ? 2 : 1;
    }
}
