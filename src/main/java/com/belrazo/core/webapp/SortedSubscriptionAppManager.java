package com.belrazo.core.webapp;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sorted {@link SubscriptionApp} collection manager without duplicated items.
 */
public class SortedSubscriptionAppManager
        extends SubscriptionAppManager
        implements SubscriptionAppManager.SubscriptionAppListener {

    private static final String TAG = SortedSubscriptionAppManager.class.getSimpleName();

    public interface OnSubscriptionAppUpdatedListener {

        /**
         * Notify that one or more subscription apps updated.
         */
        void onSubscriptionAppUpdated();
    }

    /**
     * Newest first by getLastTimeStamp, equal timestamps by id. It never returns 0 for two
     * unequal apps, so apps with equal timestamps both stay in the TreeSet. Only equals() makes
     * the set drop an item as a duplicate.
     */
    private static final Comparator<SubscriptionApp> TIMESTAMP_ORDER
            = new Comparator<SubscriptionApp>() {
        @Override
        public int compare(SubscriptionApp o1, SubscriptionApp o2) {
            if (o1.equals(o2)) {
                // for efficiency. skip the deeper compare.
                return 0;
            }

            final long timestamp1 = getLastTimeStamp(o1);
            final long timestamp2 = getLastTimeStamp(o2);
            // A tie is ordered by id, so both orders of a pair agree. A TreeSet fixes an app's
            // place when it is inserted; the manager re-inserts all apps on each add.
            return (timestamp1 != timestamp2) ? (timestamp1 > timestamp2 ? -1 : 1)
                    : o1.getId().compareTo(o2.getId());
        }

    };

    /**
     * These are the outer listeners, kept apart from the base class's listeners. A copy-on-write
     * list lets a listener unregister while a notification is running.
     */
    private final CopyOnWriteArrayList<OnSubscriptionAppUpdatedListener> listeners2
            = new CopyOnWriteArrayList<OnSubscriptionAppUpdatedListener>();

    private SortedSubscriptionAppManager(@NonNull MyProfileInteractor userInteractor,
                                         @NonNull GroupBindersInteractor groupBindersInteractor,
                                         @NonNull Comparator<SubscriptionApp> comparator) {
        super(userInteractor,
                groupBindersInteractor,
                new TreeSet<SubscriptionApp>(comparator));
        // The manager listens to its own base class. It turns each added, updated or removed batch
        // into one notification with no arguments.
        addListener(this);
    }

    /*package*/ SortedSubscriptionAppManager(@NonNull MyProfileInteractor userInteractor,
                                             @NonNull GroupBindersInteractor groupBindersInteractor) {
        this(userInteractor, groupBindersInteractor, TIMESTAMP_ORDER);
    }

    /**
     * Uses the last article's timestamp. With no last feed it falls back to the binder's updated
     * time.
     */
    public static long getLastTimeStamp(@NonNull SubscriptionApp app) {
        final SubscriptionArticle article = app.getLastArticle();
        return article != null ? article.getTimestamp() : app.getUpdatedTime();
    }

    @Override
    public void onSubscriptionAppAdded(List<SubscriptionApp> list) {
        Log.d(TAG, "onSubscriptionAppAdded");
        for (OnSubscriptionAppUpdatedListener listener : listeners2) {
            listener.onSubscriptionAppUpdated();
        }
    }

    @Override
    public void onSubscriptionAppUpdated(List<SubscriptionApp> list) {
        Log.d(TAG, "onSubscriptionAppUpdated");
        for (OnSubscriptionAppUpdatedListener listener : listeners2) {
            listener.onSubscriptionAppUpdated();
        }
    }

    @Override
    public void onSubscriptionAppRemoved(List<SubscriptionApp> list) {
        Log.d(TAG, "onSubscriptionAppRemoved");
        for (OnSubscriptionAppUpdatedListener listener : listeners2) {
            listener.onSubscriptionAppUpdated();
        }
    }

    public boolean hasSubscribedApps() {
        return !getSubscribedApps().isEmpty();
    }

    /**
     * After this call no notification reaches anyone until a listener is added again.
     */
    public void cleanup() {
        removeListener(this);
        listeners2.clear();
    }

    public void addOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener listener) {
        listeners2.add(listener);
    }

    public void removeOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener listener) {
        listeners2.remove(listener);
    }
}
