package com.belrazo.binder.ui.todo.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoListFragment extends MvpListFragment<TodoListPresenter> implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, TodoListAdapter.TaskActionListener, TodoListView {
    private static final String TAG = TodoListFragment.class.getSimpleName();
    /**
     * Request code checked in onActivityResult; a RESULT_OK result with this code finishes the
     * host activity.
     */
    public static final int REQUEST_CODE_FOR_DELETE_FROM_MY_TODO = 0x100;
    private UserBinder userBinder;
    private EditText searchEditText = null;
    /**
     * Starts as CUSTOMIZE; the sort popup marks a checked item only for the other types, and a
     * drag drop forces it back to CUSTOMIZE.
     */
    private SortType sortType = SortType.CUSTOMIZE;
    /**
     * Argument key read by isLazyLoadingEnabled; when it is absent lazy loading counts as enabled.
     */
    public static final String ARG_LAZY_LOADING = "lazy_loading_enabled";

    private TodoListAdapter adapter;
    private TodoDetailFragment.OnOpenTodoListener onOpenTodoListener;

    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment; notifyDataSetChanged posts its refresh here.
     */
    private Handler handler = new Handler();

    public TodoListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any view exists, so the presenter callbacks and the
        // drop listener always find it.
        adapter = new TodoListAdapter(getActivity(), true, 0, this);
        adapter.setSupportReorder(true);
        userBinder = null;

        if (getArguments() != null && getArguments().getParcelable("UserBinderVO") != null) {
            UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            userBinder = userBinderVO.toUserBinder();
        }

        if (userBinder == null) { // "My Todo", userBinder is null
            mPresenter = new MyTodoListPresenterImpl();
        } else {
            mPresenter = new TodoListPresenterImpl();
            // Binders the user cannot write to get a read-only adapter; updateViewsAfterRoleChange
            // can change this later.
            adapter.setReadOnly(!userBinder.canWrite());
        }
        // Must run before onViewCreated, because the binder presenter's onViewCreate uses the
        // binder and interactors set up here.
        mPresenter.initialize(userBinder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true when there are no arguments or the key is missing. When true the adapter is
     * attached and detached as visibility changes; when false it is attached once in
     * onActivityCreated.
     */
    private boolean isLazyLoadingEnabled() {
        if (getArguments() == null) {
            return true;
        } else {
            return getArguments().getBoolean(ARG_LAZY_LOADING, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return mRootView;
    }

    /**
     * Float-view manager that keeps a dragged row on its own side of the adapter's divider row and
     * refuses drags that start on the divider or on rows the adapter marks as not draggable.
     */
    public class DragSortSectionController extends DragSortController {
        private DragSortListView listView;
        private TodoListFragment todoListFragment;

        private int floatViewHeight = -1;
        /**
         * Position of the row being dragged, saved in onCreateFloatView so onDragFloatView knows
         * on which side of the divider the drag began.
         */
        private int floatPosition;

        public DragSortSectionController(DragSortListView dslv) {
            super(dslv);
            todoListFragment = TodoListFragment.this;
            listView = dslv;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // The base class returns the row under the touch only when the touch lands on the drag
            // handle view; returning -1 here starts no drag.
            int touchPosition = super.dragHandleHitPosition(ev);
            // 划线的位置不会触发拖动
            if (touchPosition == todoListFragment.adapter.getDividerPos()) {
                return -1;
            }
            int width = listView.getWidth();
            // Only touches whose x lies inside the list width can start a drag.
            if (((int) ev.getX()) < width) {
                return touchPosition;
            } else {
                return -1;
            }
        }

        @Override
        public View onCreateFloatView(int position) {
            floatPosition = position;
            // 不可拖动的位置不会触发拖动
            if (!todoListFragment.adapter.isCanDrag(position)) {
                // With no float view the list has nothing to drag.
                return null;
            }
            return super.onCreateFloatView(position);
        }

        @Override
        public void onDragFloatView(View floatView, Point position, Point touch) {
            int firstInList = listView.getFirstVisiblePosition();
            int divideHeight = listView.getDividerHeight();
            if (floatViewHeight == -1) {
                floatViewHeight = floatView.getHeight();
            }

            // 此处需要做些边界处理，即不能将item拖过划线
            // 目前的逻辑是：
            // 1。如果拖动的是划线下方的item，则不能放到划线之上
            // 2。如果拖动的是划线上方的item，则不能放到划线之下
            // 为此需要在这里纠正floatview的位置
            View view =
                    listView.getChildAt(todoListFragment.adapter.getDividerPos() - firstInList);
            // getChildAt works on visible children, so the divider's child index is its adapter
            // position minus the first visible position (divider 5, first visible 2 gives child
            // 3); when the divider is scrolled off screen the view is null and no clamping
            // happens.
            if (view != null) {
                if (floatPosition > todoListFragment.adapter.getDividerPos()) {
                    // A row from below the divider may not rise above it: with divider bottom 300
                    // and divider height 2 the float's top is clamped to at least 302.
                    int minY = view.getBottom() + divideHeight;
                    if (position.y < minY) {
                        position.y = minY;
                    }
                } else {
                    // A row from above the divider must keep its whole height above it: divider
                    // top 400, divider height 2 and float height 80 give a maximum top of 318.
                    int maxY = view.getTop() - divideHeight - floatView.getHeight();
                    if (position.y > maxY) {
                        position.y = maxY;
                    }
                }
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {}
    }

    /**
     * Dragging starts from the row view with id main_relative_layout, and the float view is drawn
     * on the selected-cell color.
     */
    public DragSortController buildController(DragSortListView listView) {
        DragSortController controller = new DragSortSectionController(listView);
        controller.setDragHandleId(R.id.main_relative_layout);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        controller.setDragInitMode(2);
        return controller;
    }

    private DragSortListView.DropListener dropListener =
            new com.mobeta.android.dslv.DragSortListView.DropListener() {
                @Override
                public final void drop(int from, int to) {
                    // A drop back onto its own position changes nothing and is not sent to the
                    // adapter.
                    if (from != to && adapter != null) {
                        // 进入排序模式，并拖拽后，切换到customize type
                        if (sortType != SortType.CUSTOMIZE) {
                            // After a drop the list is in custom order, so the order currently
                            // shown (sorted or filtered) is copied and re-added as the base list
                            // before dragItem moves the item.
                            sortType = SortType.CUSTOMIZE;
                            // 浅拷贝当前显示的项，重新给adapter赋值
                            List<AbsTodo> todos = new ArrayList<>();
                            todos.addAll(adapter.getAllShowingTasks());
                            adapter.clear();
                            adapter.addAll(todos);
                        }
                        adapter.dragItem(from, to);
                    }
                }
            };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // emptyView must be found before updateEmptyView runs, which dereferences it.
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        updateEmptyView();
        getListView().setOnItemClickListener(this);

        ((DragSortListView) getListView()).setDropListener(dropListener);
        DragSortController dragController = buildController((DragSortListView) getListView());
        ((DragSortListView) getListView()).setFloatViewManager(dragController);
        ((DragSortListView) getListView()).setOnTouchListener(dragController);
        ((DragSortListView) getListView()).setDragEnabled(false);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard as soon as the list starts scrolling or flinging, so the
                // search box stops covering rows.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Typing in the search box calls onTextChanged, which filters the adapter.
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);

        // If the fragment is already visible here, the adapter is attached now rather than waiting
        // for a visibility change.
        if (getUserVisibleHint()) {
            showAdapter();
        }

        //keep the order as here
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the list focus on resume instead of the search box.
        getListView().requestFocus();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu item order maps to SortType indexes; any order that matches no type falls back to
        // CUSTOMIZE.
        sortType = SortType.getTypeByIndex(item.getOrder());
        SortType type = sortType;
        if (adapter != null) {
            adapter.sortTask(type);
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isLazyLoadingEnabled()) {
            if (isVisibleToUser) {
                showAdapter();
            } else {
                Log.d(TAG, "onInvisible(), begin");
                setListAdapter(null);
                Log.d(TAG, "onInvisible(), end");
            }
        }
    }

    /**
     * Attaches the adapter only when none is attached, so repeated visibility calls do not reset
     * the list.
     */
    private void showAdapter() {
        Log.d(TAG, "onVisible(), begin");
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
        Log.d(TAG, "onVisible(), end");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Eager mode attaches the adapter once here, since setUserVisibleHint then does nothing.
        if (!isLazyLoadingEnabled()) {
            setListAdapter(adapter);
        }
    }

    private AbsTodo selectedTodo;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedTodo = (AbsTodo) getListAdapter().getItem(position);

        adapter.setSelectedItem(position);
        mPresenter.onTodoClicked(selectedTodo);
    }

    @Override
    public void onTaskChecked(AbsTodo todo, boolean isChecked) {
        mPresenter.completeTodo(todo, isChecked);
    }

    @Override
    public void onTaskMarked(AbsTodo todo, boolean marked) {
        mPresenter.flagTodo(todo, marked);
    }

    /**
     * Called by the adapter to move the list so the given row is selected.
     */
    @Override
    public void onScroll(int position) {
        getListView().setSelection(position);
    }

    @Override
    public void onTaskReorder(AbsTodo moveTodo, AbsTodo nextTodo) {
        mPresenter.reorderTodo(moveTodo, nextTodo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Positions past the end of the adapter are consumed without action.
            if (info.position >= getListAdapter().getCount()) {
                return true;
            }
            BinderTodo userTodo = (BinderTodo) getListAdapter().getItem(info.position);
            switch (item.getOrder()) {
                case 1:
                    if (userTodo != null) { // copy the todo text to clipboard
                        ClipboardUtil.copyToClipboard(getActivity(), userTodo.getName());
                        UIDevice.showToastMessageCenter(getActivity(), getString(R.string.Copied_Successfully));
                    }
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_sort) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.setOnMenuItemClickListener(this);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            Menu menu = popupMenu.getMenu();
            menuInflater.inflate(R.menu.menu_todo_sort, menu);
            // A non-custom type's index is also its position in the inflated menu, e.g. PRIORITY
            // (0) checks the first item.
            if (sortType != SortType.CUSTOMIZE) {
                menu.getItem(sortType.getIndex()).setChecked(true);
            }
            popupMenu.show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void notifyDataSetChanged(boolean lazyExitMode) {
        // The refresh is posted to the handler, so it runs after the current message rather than
        // inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change filters the adapter with the whole current search text.
        if (adapter != null) {
            adapter.getFilter().filter(s.toString());
        }
    }

    public void clearSelection() {
        adapter.setSelectedItem(-1);
    }

    /**
     * Replaces the whole list; a null list leaves it empty, and it is then sorted by the adapter.
     */
    @Override
    public void showTodoList(List<AbsTodo> todoList) {
        adapter.clear();
        if (todoList != null) {
            adapter.addAll(todoList);
        }
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.addAll(todoList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-sorts and refreshes the existing rows; the passed list is used only to skip null or empty
     * updates and is not added.
     */
    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            for (AbsTodo todo : todoList) {
                adapter.remove(todo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnOpenTodoListener(TodoDetailFragment.OnOpenTodoListener onOpenTodoListener) {
        this.onOpenTodoListener = onOpenTodoListener;
    }

    @Override
    public void openTodoDetail(AbsTodo todo) {
        // With no listener set the click only updates selection and presenter state.
        if (onOpenTodoListener != null) {
            onOpenTodoListener.openTodo(todo, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK &&
                requestCode == REQUEST_CODE_FOR_DELETE_FROM_MY_TODO) {
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Refreshes empty-view visibility and makes the adapter read-only when the flag is false.
     */
    @Override
    public void updateViewsAfterRoleChange(boolean isFlowRoleNormalUser) {
        updateEmptyView();
        if (adapter != null) {
            adapter.setReadOnly(!isFlowRoleNormalUser);
            adapter.notifyDataSetChanged();
        }
    }

    private RelativeLayout emptyView;

    /**
     * The empty view is shown as the list's empty view only when the presenter reports write
     * access; otherwise an empty list shows nothing.
     */
    private void updateEmptyView() {
        if (mPresenter != null && mPresenter.canWrite()) {
            emptyView.setVisibility(View.VISIBLE);
            getListView().setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
            getListView().setEmptyView(null);
        }
    }

    /**
     * Each index matches both the sort menu item's order and its position in the menu; CUSTOMIZE
     * (4) is the drag-defined order.
     */
    public enum SortType {
        PRIORITY(0), DUE_DATE(1), ALPHABETICALLY(2), ASSIGNEE(3), CUSTOMIZE(4);

        private int index;

        private SortType(int index) {
            this.index = index;
        }

        public final int getIndex() {
            return index;
        }

        /**
         * Linear search over the constants; an unmatched index such as 9 returns CUSTOMIZE.
         */
        public static SortType getTypeByIndex(int index) {
            for (SortType type : SortType.values()) {
                if (type.index == index) {
                    return type;
                }
            }
            return CUSTOMIZE;
        }
    }
}
