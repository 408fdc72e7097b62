/*
 * Lets the user pick one agent from a list passed in the arguments, with a toolbar search that
 * narrows the list by first- or last-name prefix. The agents feed an AgentAdapter backed by a
 * SortedList ordered by first name; each query change filters the full list again and
 * replaceAgents reconciles the SortedList with the result. The current choice lives on the
 * dialog's data binding: it starts from the selected_agent argument and is replaced whenever a row
 * is tapped. OK sends that agent back to the target fragment through onActivityResult with
 * RESULT_OK, and Cancel sends RESULT_CANCELED with no data.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.binding.AddPresenceDialogBinding;
import com.evrizo.mobile.android.binding.AgentSelectItemBinding;
import com.evrizo.mobile.android.groups.DistributionGroup;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AgentSelectDialog extends ThemedDialogFragment implements
        android.support.v7.widget.SearchView.OnQueryTextListener {
    private AddPresenceDialogBinding binding;

    /**
     * Full unfiltered list; every search filters from this, not from the rows currently shown.
     */
    private ArrayList<DistributionGroup.AgentDTO> agents = new ArrayList<>();
    private AgentAdapter agentAdapter;

    /**
     * Compares first names only, case-sensitively: "Ann" sorts before "Bob", and both before
     * "ann".
     */
    private static final Comparator<DistributionGroup.AgentDTO> agentComparator =
            new Comparator<DistributionGroup.AgentDTO>() {
        @Override
        public int compare(DistributionGroup.AgentDTO agent1, DistributionGroup.AgentDTO agent2) {
            return compareByName(agent1, agent2);
        }
        public int compareByName(DistributionGroup.AgentDTO agent1,
                                  DistributionGroup.AgentDTO agent2) {
            return agent1.getFirstName().compareTo(agent2.getFirstName());
        }
    };

    public AgentSelectDialog() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without a parent because the root is returned as the dialog's content.
        binding = (AddPresenceDialogBinding) DataBindingUtil.inflate(LayoutInflater.from(getActivity()),
                R.layout.agent_select_dialog, null, false);

        agentAdapter = new AgentAdapter(getActivity(), agentComparator);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(agentAdapter);

        // Arguments must be set before the dialog is shown, since getArguments() is used without a
        // null check.
        Bundle bundle = getArguments();
        if(bundle.containsKey("agent_arraylist")){
            agents = bundle.getParcelableArrayList("agent_arraylist");
        }
        if(bundle.containsKey("selected_agent")){
            // Seeds the current choice, so pressing OK without tapping a row returns this
            // preselected agent.
            binding.setAgent((DistributionGroup.AgentDTO)bundle.getParcelable("selected_agent"));
        }
        agentAdapter.addAgents(agents);

        // Inflate the menu resources (for search)
        Toolbar toolbar = binding.toolbar;
        // Existing toolbar children are cleared before the search menu goes in; item 0 has to
        // carry a SearchView action view, because it is cast and wired as the query listener.
        toolbar.removeAllViews();
        toolbar.setBackgroundResource(R.color.actionbar_color);
        toolbar.inflateMenu(R.menu.agent_select_menu);
        toolbar.setTitle("Assign Agent");

        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_navbar_search);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().getItem(0));
        searchView.setOnQueryTextListener(this);

        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on the opener having called setTargetFragment; the result goes straight
                // to that fragment's onActivityResult.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                dismiss();
            }
        });
        binding.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns whichever agent the binding holds at this moment, the last tapped row or
                // the preselected one.
                Intent data = new Intent();
                Bundle agentBundle = new Bundle();
                agentBundle.putParcelable("selected_agent", binding.getAgent());
                data.putExtras(agentBundle);
                dismiss();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        });

        return binding.getRoot();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering already runs
        // on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full list again for each change and scrolls to the top so the first match is
        // visible.
        final List<DistributionGroup.AgentDTO> filteredModelList = filterAgents(agents, newText);
        agentAdapter.replaceAgents(filteredModelList);
        binding.recyclerView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive prefix match on first name and on last name, lowercased with the default
     * locale: query "jo" keeps "John Smith" by first name and "Mary Jones" by last name, but not
     * "Bob Major".
     */
    private static List<DistributionGroup.AgentDTO> filterAgents(List<DistributionGroup.AgentDTO> models,
                                                         String query) {
        query = query.toLowerCase();

        final List<DistributionGroup.AgentDTO> filteredModelList = new ArrayList<>();
        for (DistributionGroup.AgentDTO model : models) {
            // Firstname
            final String text = model.getFirstName().toLowerCase();
            if (text.startsWith(query)) {
                filteredModelList.add(model);
            }
            // Lastname
            final String text1 = model.getLastName().toLowerCase();
            if (text1.startsWith(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        // getDialog() is null when the fragment is embedded instead of shown as a dialog, hence
        // the guard.
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    /**
     * The SortedList callback turns each insert, remove, move and change into the matching
     * RecyclerView notification, so the adapter never tracks indices itself.
     */
    public class AgentAdapter extends RecyclerView.Adapter<AgentViewHolder> {
        private final LayoutInflater inflater;
        private final SortedList<DistributionGroup.AgentDTO> sortedAgents =
                new SortedList<>(DistributionGroup.AgentDTO.class,
                        new SortedList.Callback<DistributionGroup.AgentDTO>() {
                    @Override
                    public int compare(DistributionGroup.AgentDTO a,
                                       DistributionGroup.AgentDTO b) {
                        return compareAgents(a, b);
                    }

                    @Override
                    public void onInserted(int position, int count) {
                        notifyItemRangeInserted(position, count);
                    }

                    @Override
                    public void onRemoved(int position, int count) {
                        notifyItemRangeRemoved(position, count);
                    }

                    @Override
                    public void onMoved(int fromPosition, int toPosition) {
                        notifyItemMoved(fromPosition, toPosition);
                    }

                    @Override
                    public void onChanged(int position, int count) {
                        notifyItemRangeChanged(position, count);
                    }

                    @Override
                    public boolean areContentsTheSame(DistributionGroup.AgentDTO oldItem,
                                                      DistributionGroup.AgentDTO newItem) {
                        return isSameContent(oldItem, newItem);
                    }

                    @Override
                    public boolean areItemsTheSame(DistributionGroup.AgentDTO item1,
                                                   DistributionGroup.AgentDTO item2) {
                        return isSameItem(item1, item2);
                    }

                    public int compareAgents(DistributionGroup.AgentDTO a,
                                             DistributionGroup.AgentDTO b) {
                        return comparator.compare(a, b);
                    }

                    // Decides whether a row needs rebinding, using AgentDTO.equals.
                    public boolean isSameContent(DistributionGroup.AgentDTO oldItem,
                                                 DistributionGroup.AgentDTO newItem) {
                        return oldItem.equals(newItem);
                    }

                    // Identity rather than equals: two entries are the same row only when they are
                    // the very same object.
                    public boolean isSameItem(DistributionGroup.AgentDTO item1,
                                              DistributionGroup.AgentDTO item2) {
                        return item1 == item2;
                    }
                });
        private final Comparator<DistributionGroup.AgentDTO> comparator;

        public AgentAdapter(@NonNull final Context context,
                            final Comparator<DistributionGroup.AgentDTO> comparator) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.comparator = comparator;
        }

        @Override
        public AgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final AgentSelectItemBinding itemBinding =
                    AgentSelectItemBinding.inflate(inflater, parent, false);
            return new AgentViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(AgentViewHolder holder, int position) {
            holder.bind(sortedAgents.get(position));
            holder.position = position;
        }

        public void addAgents(@NonNull final List<DistributionGroup.AgentDTO> agentList) {
            sortedAgents.addAll(agentList);
        }

        /**
         * Within one batch, drops shown agents missing from the new list, walking backwards so
         * indices stay valid, then adds the new list; contains relies on AgentDTO.equals. Batching
         * lets SortedList combine these edits and dispatch the notifications together at
         * endBatchedUpdates.
         */
        public void replaceAgents(@NonNull final List<DistributionGroup.AgentDTO> agentList) {
            sortedAgents.beginBatchedUpdates();

            for (int i = sortedAgents.size() - 1; i >= 0; i--) {
                final DistributionGroup.AgentDTO model = sortedAgents.get(i);
                if (!agentList.contains(model)) {
                    sortedAgents.remove(model);
                }
            }

            sortedAgents.addAll(agentList);

            sortedAgents.endBatchedUpdates();
        }

        @Override
        public int getItemCount() {
            return sortedAgents.size();
        }
    }

    /**
     * Row holder; tapping a row copies its agent onto the dialog binding, making it the agent OK
     * returns.
     */
    public class AgentViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final AgentSelectItemBinding itemBinding;
        public int position = 0;

        public AgentViewHolder(@NonNull final AgentSelectItemBinding itemBinding) {
            super(itemBinding.getRoot());
            this.itemBinding = itemBinding;
            itemBinding.getRoot().setOnClickListener(this);
        }

        public void bind(@NonNull final DistributionGroup.AgentDTO agent) {
            itemBinding.setAgent(agent);
        }

        @Override
        public void onClick(View view) {
            binding.setAgent(itemBinding.getAgent());
        }
    }
}
