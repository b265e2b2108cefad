package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 一起发过的一组最近联系人 (linkman_t 中 priority 相同的几行).
 */
public class GroupModel extends AbsContactModel {

    private final List<LinkmanModel> models = new ArrayList<LinkmanModel>();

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

    /** 组的 id 是成员共同的 priority. */
    public long getId() {
        return models.isEmpty() ? 0 : models.get(0).getPriority();
    }

    /** 0: 成员都没选; 1: 选了一部分; 2: 全选了. */
    public int getCheckState(Set<String> selectedPhones) {
        int selected = 0;
        for (LinkmanModel model : models) {
            if (selectedPhones.contains(model.getPhone())) {
                selected++;
            }
        }
        return selected == 0 ? 0 : (selected == models.size() ? 2 : 1);
    }
}
