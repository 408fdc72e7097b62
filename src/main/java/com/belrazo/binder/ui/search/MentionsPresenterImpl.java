/*
 * Presents the mentions of a binder or a user to a MentionsView, grouped by calendar day.
 * initialize picks the interactor from the entity's type and has to run before onViewCreate,
 * because onViewCreate subscribes only when an interactor already exists. When the subscription
 * completes, the feeds are bucketed into feedsByDate, keyed by the start of each day, and the
 * distinct days are collected in dates. Both are sorted newest first and handed to the view
 * together. The progress shown at view creation is hidden on success and on error, and
 * onViewDestroy drops the view so that late callbacks skip the UI.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;

public class MentionsPresenterImpl implements MentionsInteractor.OnMentionFeedCallback, MentionsPresenter {
    private static final String TAG = "MentionsPresenterImpl";
    private MentionsInteractor interactor;
    private MentionsView view;
    /**
     * Maps each day start (local midnight) to that day's feeds. It is rebuilt on each completed
     * subscription, and this same map instance is passed to the view.
     */
    private Map<Date, List<DecoratedFeed>> feedsByDate = new HashMap<Date, List<DecoratedFeed>>();
    /**
     * The distinct day keys of feedsByDate, kept as a list so they can be sorted into display
     * order.
     */
    private List<Date> dates = new ArrayList<Date>();
    private Comparator<DecoratedFeed> feedComparator;
    private Comparator<Date> dateComparator;

    @Override
    public void initialize(EntityBase entity) {
        // Binder objects get the binder-scoped interactor. Every other entity, null included,
        // falls to the user interactor, since instanceof is false for null.
        if (entity instanceof BinderObject) {
            interactor = new BinderMentionsInteractorImpl();
        } else {
            interactor = new UserMentionsInteractorImpl();
        }
        // Registers this presenter for the created, updated and deleted callbacks, whose bodies in
        // this class are empty.
        interactor.init(entity, this);
    }

    @Override
    public void cleanup() {
        // The null guard lets cleanup run before initialize or twice in a row without failing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(MentionsView view) {
        this.view = view;
        // Reverses the natural order, so later days sort first.
        dateComparator = new Comparator<Date>() {

            @Override
            public int compare(Date lhs, Date rhs) {

                return rhs.compareTo(lhs);
            }
        };

        // Orders feeds newest first by timestamp. The explicit comparisons avoid the overflow that
        // subtracting two long timestamps and narrowing to int could cause.
        feedComparator = new Comparator<DecoratedFeed>() {

            @Override
            public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {

                BinderFeed lhsOriginal = lhs.getOriginalFeed();
                BinderFeed rhsOriginal = rhs.getOriginalFeed();

                long lldhs = lhsOriginal.getTimestamp();
                long rrhs = rhsOriginal.getTimestamp();
                if (lldhs > rrhs) {
                    return -1;
                } else if (lldhs < rrhs) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };

        if (this.view != null) {
            this.view.showProgress();
        }

        // Subscribes only if initialize has already created an interactor.
        if (this.interactor != null) {
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {

                @Override
                public void onError(int errorCode, String message) {

                    Log.e(TAG, "errorCode={}, message={}", errorCode, message);
                    if (MentionsPresenterImpl.this.view != null) {
                        MentionsPresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onCompleted(List<BinderFeed> feeds) {

                    List<DecoratedFeed> decoratedFeeds = DecoratedFeed.wrap(feeds);
                    for (DecoratedFeed feed : decoratedFeeds) {
                        // Caching is switched on while grouping and sorting read each feed's
                        // timestamp, and switched off again once sorting is done.
                        feed.getOriginalFeed().setCacheEnabled(true);
                    }
                    if (decoratedFeeds == null) {
                        Log.w(TAG, "prepareData(), no feeds!!");
                    } else {
                        // Clearing first means each completion replaces the earlier result rather
                        // than merging with it.
                        dates.clear();
                        feedsByDate.clear();
                        for (DecoratedFeed feed : decoratedFeeds) {
                            long timestamp = feed.getOriginalFeed().getTimestamp();
                            // Truncating to DAY_OF_MONTH zeroes the hours through milliseconds in
                            // the default time zone. For example, feeds at 09:15 and at 18:40 on
                            // the same date share one key.
                            Date d = DateUtils.truncate(new Date(timestamp), Calendar.DAY_OF_MONTH);
                            // The linear contains check keeps dates free of duplicates, at a cost
                            // of one scan per feed.
                            if (!dates.contains(d)) {
                                dates.add(d);
                            }

                            List<DecoratedFeed> list = feedsByDate.get(d);
                            if (list == null) {
                                list = new ArrayList<DecoratedFeed>();
                                feedsByDate.put(d, list);
                            }

                            list.add(feed);
                        }
                    }

                    Collections.sort(dates, dateComparator);

                    // Sorts each day's bucket in place, newest first.
                    for (List<DecoratedFeed> values : feedsByDate.values()) {
                        Collections.sort(values, feedComparator);
                    }

                    for (DecoratedFeed feed : decoratedFeeds) {
                        feed.getOriginalFeed().setCacheEnabled(false);
                    }

                    // The view may have been destroyed before the result arrived, in which case
                    // the grouped data is kept but not shown.
                    if (MentionsPresenterImpl.this.view != null) {
                        MentionsPresenterImpl.this.view.setListItems(feedsByDate, dates);
                        MentionsPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {

    }
}
