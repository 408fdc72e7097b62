package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyTodoListInteractorImpl implements MyTodoListInteractor {

    private UserBindersInteractor userBindersInteractor;

    /**
     * Orders binders by activity, newest first. A last feed timestamp of zero or less is replaced
     * by the inner binder's updated time. Example: lhs has feed time 0 and updated time 500, rhs
     * has feed time 300; since 500 > 300, compare returns -1 and lhs sorts first.
     */
    private Comparator<UserBinder> binderComparator;

    /**
     * Orders to-dos by creation time, newest first. Equal times return 0, and because
     * Collections.sort is stable, ties keep their original list order.
     */
    private Comparator<AbsTodo> todoComparator;

    public MyTodoListInteractorImpl() {
        binderComparator = new Comparator<UserBinder>() {

            @Override
            public int compare(UserBinder lhs, UserBinder rhs) {

                long lhsLastFeedTimeStamp = lhs.getLastFeedTimestamp();
                if (lhsLastFeedTimeStamp <= 0) {
                    lhsLastFeedTimeStamp = lhs.getInnerBinder().getUpdatedTime();
                }
                long rhsLastFeedTimeStamp = rhs.getLastFeedTimestamp();
                if (rhsLastFeedTimeStamp <= 0) {
                    rhsLastFeedTimeStamp = rhs.getInnerBinder().getUpdatedTime();
                }

                // Comparing with == and > rather than subtracting avoids long overflow flipping
                // the sign of the result.
                if (lhsLastFeedTimeStamp == rhsLastFeedTimeStamp)
                    return 0;
                else {
                    if (lhsLastFeedTimeStamp > rhsLastFeedTimeStamp)
                        return -1;
                    else
                        return 1;
                }
            }
        };

        todoComparator = new Comparator<AbsTodo>() {
            @Override
            public int compare(AbsTodo lhs, AbsTodo rhs) {
                long lhsTimeStamp = lhs.getCreatedTime();
                long rhsTimeStamp = rhs.getCreatedTime();
                if (lhsTimeStamp == rhsTimeStamp) {
                    return 0;
                } else if (lhsTimeStamp > rhsTimeStamp) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    }

    @Override
    public void init() {
        // Created here rather than in the constructor, so both retrieve methods hit a null field
        // if called before init.
        userBindersInteractor = new UserBindersInteractorImpl();
    }

    @Override
    public void retrieveTodoList(final Interactor.Callback<List<AbsTodo>> callback) {
        // The boolean argument is forwarded as given, and the binders arrive asynchronously in the
        // anonymous callback.
        userBindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public final void onCompleted(Collection<UserBinder> userBinderList) {
                List<AbsTodo> tempTodos = new ArrayList<>();
                if (userBinderList != null) {
                    // Copied into a new list so it can be sorted as a List without reordering the
                    // collection that was handed in.
                    List<UserBinder> tempBinderList = new ArrayList<>(userBinderList);
                    Collections.sort(tempBinderList, binderComparator);
                    for (UserBinder binderObject : tempBinderList) {
                        // status 10 marks a deleted binder
                        if (binderObject != null && binderObject.getStatus() != 10) {
                            BinderObject innerBinder = binderObject.getInnerBinder();
                            if (innerBinder != null) {
                                // Created fresh for each binder, so each binder's to-dos are
                                // sorted on their own and appended as one block. The final list is
                                // grouped by binder order, not sorted by creation time overall.
                                // Example: a newer binder A with to-dos created at 5 and 9, then
                                // binder B with one at 7, gives 9, 5, 7.
                                List<AbsTodo> uncompletedTodos = new ArrayList<>();
                                List<AbsTodo> todoList = innerBinder.getMyTodoList();
                                if (todoList != null && !todoList.isEmpty()) {
                                    for (AbsTodo todo : todoList) {
                                        if (!todo.isCompleted()) {
                                            uncompletedTodos.add(todo);
                                        }
                                    }
                                    Collections.sort(uncompletedTodos, todoComparator);
                                }

                                if (!uncompletedTodos.isEmpty()) {
                                    tempTodos.addAll(uncompletedTodos);
                                }
                            }
                        }
                    }
                }
                // tempTodos is always a new list, so an empty list, never null, is delivered when
                // there are no binders or no open to-dos.
                if (callback != null) {
                    callback.onCompleted(tempTodos);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void retrieveCreateByMeTodoList(final Interactor.Callback<List<AbsTodo>> callback) {
        userBindersInteractor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public final void onCompleted(Collection<UserBinder> userBinderList) {
                List<AbsTodo> tempTodos = new ArrayList<>();
                if (userBinderList != null) {
                    List<UserBinder> tempBinderList = new ArrayList<>(userBinderList);
                    Collections.sort(tempBinderList, binderComparator);
                    for (UserBinder binderObject : tempBinderList) {
                        // status 10 marks a deleted binder
                        if (binderObject != null && binderObject.getStatus() != 10) {
                            BinderObject innerBinder = binderObject.getInnerBinder();
                            if (innerBinder != null) {
                                // Same pass as retrieveTodoList, except that it reads the
                                // created-by-me list.
                                List<AbsTodo> todoList = innerBinder.getCreateByMeTodoList();
                                List<AbsTodo> uncompletedTodos = new ArrayList<>();
                                if (todoList != null && !todoList.isEmpty()) {
                                    for (AbsTodo todo : todoList) {
                                        if (!todo.isCompleted()) {
                                            uncompletedTodos.add(todo);
                                        }
                                    }
                                    Collections.sort(uncompletedTodos, todoComparator);
                                }

                                if (!uncompletedTodos.isEmpty()) {
                                    tempTodos.addAll(uncompletedTodos);
                                }
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onCompleted(tempTodos);
                }
            }

            @Override
            public final void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }
}
