/*
 * Shows the user's desktop agents in a table and lets them open one for file transfer. onCreate
 * builds an XeAgentPresenterImpl and initializes it. onViewCreated wires the table to a
 * ComputerListAdapter, then hands the fragment to the presenter, which reports the full list
 * through setListItems and later changes through the notifyItems methods. Each of those redraws
 * the table and flips a ViewSwitcher between its two children. Tapping an online agent makes
 * XeAgentManager the current transfer manager and pushes the desktop file list.
 */
package com.belrazo.binder.ui.xeagent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.transfer.DesktopFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;
import com.belrazo.sdk.R;

import java.util.List;

/**
 * XE Agent login UI
 *
 */
public class XeAgentLoginFragment extends MvpFragment<XeAgentPresenter> implements View.OnClickListener,
        SimpleBarConfigurationFactory, OnCellClickListener, XeAgentView {
    /**
     * Created in onCreate, so it already exists when onViewCreated passes this view to it.
     */
    private XeAgentPresenter presenter = null;
    private ViewSwitcher layoutSwitcher = null;
    /**
     * Kept across view recreation: onViewCreated only builds an adapter when none exists, so a
     * recreated view reuses the agents already loaded.
     */
    private ComputerListAdapter adapter = null;
    private UITableView tableView = null;

    public XeAgentLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new XeAgentPresenterImpl();
        // XeAgentPresenterImpl does not read the argument; initialize registers it on the event
        // bus and builds the interactor, which must happen before onViewCreate can subscribe for
        // agents.
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutSwitcher = (ViewSwitcher) view.findViewById(R.id.layout_switcher);

        View emailLinkView = view.findViewById(R.id.btn_email_download_link);
        if (emailLinkView != null) {
            // The listener is attached even though the button is hidden just below, so onClick
            // only receives this id if the button is made visible elsewhere.
            emailLinkView.setOnClickListener(this);

            // hide email download link
            emailLinkView.setVisibility(View.GONE);

        }

        tableView = (UITableView) view.findViewById(R.id.lv_computers);
        if (tableView != null) {
            tableView.setOnCellClickListener(this);
            if (adapter == null) {
                adapter = new ComputerListAdapter();
            }
            tableView.setAdapter(adapter);
        }
        if (presenter != null) {
            // Called last so the table and adapter exist before the presenter's subscription can
            // deliver items through setListItems.
            presenter.onViewCreate(this);
        }
    }

    private void setContentShown(boolean loaded) {
        if (layoutSwitcher == null) {
            return;
        }
        // Index 1 is shown when loaded is true and index 0 otherwise; an empty agent list passes
        // false and shows index 0.
        layoutSwitcher.setDisplayedChild(loaded ? 1 : 0);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Desktops);
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // btn_right_text tears the adaptive UI down; the email button asks the presenter, which
        // answers synchronously through onShareDownloadLink.
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (id == R.id.btn_email_download_link) {
            if (presenter != null) {
                presenter.requestDownloadLink();
            }
        }
    }

    @Override
    public void onShareDownloadLink(String downloadLink) {
        String subject = getString(R.string.Download_link_for_Belrazo_Desktop_App);
        String content = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, downloadLink);
        // Opens the local mail client with no recipient, leaving the user to choose one; the link
        // is formatted into the body string.
        LocalMailClient.send(ApplicationDelegate.getContext(), null, subject, content);
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        if (adapter == null) {
            return;
        }
        // Looks up by row only; a row with no agent yields null and the tap is ignored.
        XeAgent agent = adapter.getAgent(indexPath.getRow());
        if (agent == null) {
            return;
        }
        if (agent.isOnline()) {
            // The manager is made current and given the agent before the push, because its getName
            // and getAPI read the recorded agent.
            TransferManager.getInstance().setCurManager(XeAgentManager.getInstance());
            XeAgentManager.getInstance().setAuthSuccess(agent);
            // Forwards this fragment's own arguments to the pushed file list.
            UIDevice.pushFragment(getActivity(), new DesktopFileListFragment(), super.getArguments(),
                    true);
        } else {
            String errMsg = getString(R.string.This_computer_is_offline);
            UIDevice.showToastMessage(getActivity(), errMsg);
        }
    }

    @Override
    public void setListItems(List<XeAgent> agents) {
        // Null arrives from the presenter's error path; null or empty switches to index 0 and
        // returns without clearing, so the adapter keeps whatever it held.
        if (agents == null || agents.isEmpty()) {
            setContentShown(false);
            return;
        }

        setContentShown(true);
        if (adapter != null) {
            // Clearing before adding replaces the contents wholesale: three agents delivered after
            // five leaves exactly three rows.
            adapter.clear();
            adapter.addAllAgent(agents);

            if (tableView != null) {
                tableView.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyItemsAdded(List<XeAgent> agents) {
        if (agents == null) {
            return;
        }
        // Null entries are skipped; every other entry is passed to addAgent as it comes.
        for (XeAgent one : agents) {
            if (adapter != null && one != null) {
                adapter.addAgent(one);
            }
        }

        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }

        // update UI
        setContentShown(adapter.getCount() > 0);
    }

    @Override
    public void notifyItemsUpdated(List<XeAgent> agents) {
        // The agents argument is not read; the table is redrawn from the adapter's current
        // entries.
        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }

        // update UI
        setContentShown(adapter.getCount() > 0);
    }

    @Override
    public void notifyItemsDeleted(List<XeAgent> agents) {
        if (agents == null) {
            return;
        }
        // Each non-null agent is removed individually; once the count reaches zero the switcher
        // falls back to index 0.
        for (XeAgent one : agents) {
            if (adapter != null && one != null) {
                adapter.removeAgent(one);
            }
        }

        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }

        // update UI
        setContentShown(adapter.getCount() > 0);
    }

}
