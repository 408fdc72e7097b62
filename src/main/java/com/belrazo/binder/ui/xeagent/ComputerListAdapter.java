/*
 * Backs a single-section table of agent computers whose only state is the agents list, with each
 * row index mapping to one list position. cellItemForRow builds a cell item from an agent, picking
 * the icon by operating system and lock state. cellViewForRow then copies that item onto a reused
 * or new view. Offline agents are shown disabled with no disclosure accessory.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ComputerListAdapter extends UITableViewAdapter<UITableCellView> {
    /**
     * Created in the constructor and never set to null, which is why numberOfRows and
     * cellItemForRow use it without checks.
     */
    private List<XeAgent> agents = null;
    
    public ComputerListAdapter() {
        agents = new ArrayList<XeAgent>();
    }
    
    public void addAgent(XeAgent agent) {
        if (agents != null) {
            agents.add(agent);
        }
    }
    
    /**
     * A null or empty list is ignored; otherwise its agents are appended in order after the
     * existing ones.
     */
    public void addAllAgent(List<XeAgent> agents) {
        if (agents != null && !agents.isEmpty()) {
            this.agents.addAll(agents);
        }
    }
    
    /**
     * Removes only the first element equal to agent, judged by equals.
     */
    public void removeAgent(XeAgent agent) {
        if (agents != null) {
            agents.remove(agent);
        }
    }
    
    public void clear() {
        if (agents != null) {
            agents.clear();
        }
    }
    
    public int getCount() {
        if (agents != null) {
            return agents.size();
        }
        return 0;
    }

    @Override
    public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
        UITableHeaderItem item = new UITableHeaderItem();
        return item;
    }

    @Override
    public UITableCellItem cellItemForRow(Context context, IndexPath indexPath) {
        int row = indexPath.getRow();
        UITableCellItem item = new UITableCellItem();
        
        // A row outside the list yields an empty item instead of throwing.
        if (row >= 0 && row < agents.size()) {
            XeAgent agent = agents.get(row);
            // Agents that are neither Windows nor Mac get the cloud icon. Lock state changes the
            // icon only in the Windows and Mac branches.
            if (XeAgentUtil.isWindows(agent)) {
                fillWindowsItem(agent, item);
            } else if (XeAgentUtil.isMac(agent)) {
                fillMacItem(agent, item);
            } else {
                item.setResImgLeft(R.drawable.selector_computer_cloud);
            }
            // Offline agents are disabled and get no accessory; online ones show a disclosure
            // accessory.
            item.setEnabled(agent.isOnline());
            item.setTitle(agent.getName());
            item.setAccessory(agent.isOnline() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
        return item;
    }

    @Override
    public UITableHeaderView headerViewForGroup(Context context, IndexPath indexPath,
            UITableHeaderItem headerItem, UITableHeaderView headerView) {
        if (headerView == null) {
            headerView = new UITableHeaderView(context, indexPath);
        }
        return headerView;
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath,
            UITableCellItem cellItem, UITableCellView cellView) {
        // A given view is reused, so every shown property is set again here to overwrite the
        // previous row's values.
        if (cellView == null) {
            cellView = new UITableCellView(context, indexPath);
        }
        cellView.setTitle(cellItem.getTitle());
        cellView.setImage(Integer.valueOf(cellItem.getResImgLeft()));
        cellView.setEnabled(cellItem.isEnabled());
        cellView.setAccessory(cellItem.getAccessory());
        return cellView;
    }
    
    private void fillWindowsItem(XeAgent agent, UITableCellItem item) {
        if (agent.isPasswordProtected()) {
            item.setResImgLeft(R.drawable.selector_computer_win_locked);
        } else {
            item.setResImgLeft(R.drawable.selector_computer_win);
        }
    }
    
    private void fillMacItem(XeAgent agent, UITableCellItem item) {
        if (agent.isPasswordProtected()) {
            item.setResImgLeft(R.drawable.selector_computer_win_locked);
        } else {
            item.setResImgLeft(R.drawable.selector_computer_mac);
        }
    }

    /**
     * One group holds every agent, so numberOfRows ignores its section argument.
     */
    @Override
    public int numberOfGroups() {
        return 1;
    }

    @Override
    public int numberOfRows(int section) {
        return agents.size();
    }

    @Override
    public int getItemId(IndexPath indexPath) {
        return super.getItemId(indexPath);
    }
    
    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public XeAgent getAgent(int position) {
        if (position >= 0 && position < agents.size()) {
            return agents.get(position);
        }
        return null;
    }
}
