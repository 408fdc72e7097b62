/*
 * Maps an inflated layout to its generated binding class for the Android data binding library. A
 * layout resource id is first translated through layoutIds into a local key from 1 to 14. The
 * view's tag, which must name the same layout, then selects the binding constructor. An unknown
 * layout yields null, while a known layout whose view has no tag or a different tag throws.
 * collectDependencies reports no further mappers.
 */
package com.evrizo.mobile.android;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.evrizo.mobile.android.binding.ContactCardBinding;
import com.evrizo.mobile.android.binding.DialerBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Table from resource id to local key. The keys 1 to 14 are the case labels of the switch in
     * getDataBinder, so an added layout needs both an entry here and a matching case.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(14);

    static {
        // Keys follow the alphabetical order of the layout names, from agent_select_dialog as 1 to
        // voip_second_call_row as 14.
        layoutIds.put(R.layout.agent_select_dialog, 1);
        layoutIds.put(R.layout.agent_select_item, 2);
        layoutIds.put(R.layout.contacts_list_item_rx, 3);
        layoutIds.put(R.layout.contacts_list_item_rx2, 4);
        layoutIds.put(R.layout.user_activity_data_binding, 5);
        layoutIds.put(R.layout.voip_actionbar, 6);
        layoutIds.put(R.layout.voip_call_row, 7);
        layoutIds.put(R.layout.voip_control, 8);
        layoutIds.put(R.layout.voip_dialer, 9);
        layoutIds.put(R.layout.voip_dialpad, 10);
        layoutIds.put(R.layout.voip_incall, 11);
        layoutIds.put(R.layout.voip_search, 12);
        layoutIds.put(R.layout.voip_search_row, 13);
        layoutIds.put(R.layout.voip_second_call_row, 14);
    }

    /**
     * Resolves a single root view. The layout id chooses the case and the tag only confirms it, so
     * a tag check never switches to a different binding.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so 0 means the layout is not handled
        // here. A layout id absent from the table skips the switch and ends at return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Each expected root view carries a tag of the form layout/<name>_0. A missing tag is
            // reported as an error rather than a null result.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts exactly one tag. For example, R.layout.voip_dialer maps to key 9,
            // and a view tagged layout/voip_dialer_0 yields a DialerBindingImpl. The same layout
            // with any other tag throws IllegalArgumentException naming the received tag.
            switch (localizedLayoutId) {
                case  1: {
                    if ("layout/agent_select_dialog_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.AddPresenceDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for agent_select_dialog is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/agent_select_item_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.AgentSelectItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for agent_select_item is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/contacts_list_item_rx_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.ContactRowBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for contacts_list_item_rx is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/contacts_list_item_rx2_0".equals(tag)) {
                        return new ContactCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for contacts_list_item_rx2 is invalid. Received: " + tag);
                }
                case  5: {
                    if ("layout/user_activity_data_binding_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.UserActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for user_activity_data_binding is invalid. Received: " + tag);
                }
                case  6: {
                    if ("layout/voip_actionbar_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.VoipCallBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_actionbar is invalid. Received: " + tag);
                }
                case  7: {
                    if ("layout/voip_call_row_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.CallInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_call_row is invalid. Received: " + tag);
                }
                case  8: {
                    if ("layout/voip_control_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.CallControlsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_control is invalid. Received: " + tag);
                }
                case  9: {
                    if ("layout/voip_dialer_0".equals(tag)) {
                        return new DialerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_dialer is invalid. Received: " + tag);
                }
                case  10: {
                    if ("layout/voip_dialpad_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.InCallBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_dialpad is invalid. Received: " + tag);
                }
                case  11: {
                    if ("layout/voip_incall_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.VoipIncallBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_incall is invalid. Received: " + tag);
                }
                case  12: {
                    if ("layout/voip_search_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.RecyclerToolbarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_search is invalid. Received: " + tag);
                }
                case  13: {
                    if ("layout/voip_search_row_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.SearchRowBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_search_row is invalid. Received: " + tag);
                }
                case  14: {
                    if ("layout/voip_second_call_row_0".equals(tag)) {
                        return new com.evrizo.mobile.android.binding.CallItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for voip_second_call_row is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the layout id is not in layoutIds, because every case either returns
        // or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty view array yields null before the table is consulted.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // For a known layout, the first view's tag must be present, or a RuntimeException is
            // thrown.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // An empty list, so this mapper declares no other mappers to consult.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        return result;
    }
}
