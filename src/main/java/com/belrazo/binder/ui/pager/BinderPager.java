/*
 * Hosts a ViewPager of binder pages and files whose content comes from a CorePagerPresenter and is
 * shown through a CorePagerAdapter. The presenter is made in the constructor or on attach, fed the
 * CorePagerVO held in the view tag, and dropped on detach. While attached, the view also listens
 * on the core event bus and passes tap and media events to an OnPageContainerListener. Reloads go
 * through the presenter, expand the current file into its pages, refill the adapter, then restore
 * the position and notify the OnCorePagerListener. Touch interception decides when a horizontal
 * drag switches pages, with extra rules for edge touches and for web, map, zoomed and editing
 * pages.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

/**
 * Binder Pager Container
 *
 */
public class BinderPager extends ViewPager implements CorePagerView {
    private static final String logTag = BinderPager.class.getSimpleName();
    /**
     * Created by initPresenter and set to null on detach, so every method that uses it checks for
     * null first.
     */
    protected CorePagerPresenter mPresenter;
    private CorePagerView.OnCorePagerListener pagerListener;

    /**
     * True after any setCurrentItem overload runs. It turns false on the next touch-down that gets
     * past the early checks in onInterceptTouchEvent, so it tells whether the latest switch came
     * from code or from a swipe.
     */
    private boolean pageChangedByCode = true;
    /**
     * Where the current gesture went down. ACTION_MOVE reads it to measure horizontal travel, and
     * ACTION_UP resets it to 0,0.
     */
    private Point touchDownPoint = new Point();
    private OnPageContainerListener pageContainerListener;
    /**
     * When false, onInterceptTouchEvent always returns false.
     */
    private boolean pageSwitchEnabled = true;

    /**
     * Holds 25 in dp until init converts it to pixels in place. A down with x below this counts as
     * a left-edge touch.
     */
    private int leftEdgePx = 25;
    /**
     * Set by init to the screen width minus the left margin. A down with x beyond it counts as a
     * right-edge touch.
     */
    private int rightEdgePx = 0;

    public BinderPager(Context context) {
        super(context);
        init(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnCorePagerListener(CorePagerView.OnCorePagerListener listener) {
        this.pagerListener = listener;
    }

    public void setOnPageContainerListener(OnPageContainerListener listener) {
        this.pageContainerListener = listener;
    }

    protected void registerCoreBusEvent() {
        CoreBusProvider.getInstance().register(this);
    }

    protected void unregisterCoreBusEvent() {
        CoreBusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // load data, etc.
        if (mPresenter == null) {
            // Needed after a detach, which sets the presenter to null. On the first attach, the
            // constructor has already made one.
            initPresenter();
        }
        loadData();
        // Registration comes after loading, so events posted before this point are not delivered
        // to this view.
        registerCoreBusEvent();
    }

    /**
     * load data
     */
    public void loadData() {
        if (mPresenter != null) {
            // Only a CorePagerVO tag leads to initialize. Any other tag, or none, skips it and
            // only calls onViewCreate.
            Object o = getTag();
            if (o instanceof CorePagerVO) {
                CorePagerVO pagerVO = (CorePagerVO) o;
                mPresenter.initialize(pagerVO);
            }
            mPresenter.onViewCreate(this);
        }
    }

    /**
     * The presenter is dropped here; onAttachedToWindow creates a new one through initPresenter
     * when the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        // cleanup runs before onViewDestroy. Once the presenter is discarded, reload and
        // disableAutoReload do nothing until the next attach.
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter.onViewDestroy();
            mPresenter = null;
        }
        // Matches the register on attach, so a detached pager receives no bus events.
        unregisterCoreBusEvent();
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        // Each id carries a different payload type in event.obj: a MotionEvent for taps, a Map
        // with url and fileName keys for video, and a String url for audio. A payload of another
        // type fails its cast. Events that arrive while no container listener is set are dropped,
        // and other ids are ignored.
        switch (event.getId()) {
            // single tap confirmed
            case 501: {
                if (pageContainerListener != null) {
                    pageContainerListener.onSingleTapConfirmed((MotionEvent) event.obj);
                }
                break;
            }

            // play video
            case 502:{
                if (pageContainerListener != null) {
                    Map<String, Object> objectMap = (Map<String, Object>) event.obj;
                    pageContainerListener.onPlayVideo((String)objectMap.get("url"),(String) objectMap.get("fileName"));
                }
                break;
            }
            // play audio
            case 503:{
                if (pageContainerListener != null) {
                    pageContainerListener.onPlayAudio((String)event.obj);
                }
                break;
            }

            // long tap confirmed
            case 504: {
                if (pageContainerListener != null) {
                    pageContainerListener.onLongTapConfirmed((MotionEvent) event.obj);
                }
                break;
            }
            default: {

            }
        }
    }

    public boolean isPageChangedByCode(){
        return pageChangedByCode;
    }

    /**
     * Called on each touch-down that gets past the primary-fragment, switch and zoom checks in
     * onInterceptTouchEvent.
     */
    public void resetPageChangedByCodeFlag(){
        pageChangedByCode = false;
    }

    public void setPageSwitchEnabled(boolean enabled){
        this.pageSwitchEnabled = enabled;
    }

    @Override
    public void setListItems(List<EntityBase> pages) {
        Log.d(logTag, "setListItems pages=" + pages);
        // The listener can reorder the list before the adapter copies it. With no adapter set,
        // nothing is shown; the adapter itself ignores a null list.
        if (pagerListener != null){
            pagerListener.sortFiles(pages);
        }
        CorePagerAdapter pagerAdapter = (CorePagerAdapter) getAdapter();
        if (pagerAdapter != null) {
            pagerAdapter.reload(pages);
        }
    }

    @Override
    public void jumpTo(EntityBase page) {
        // A page the adapter cannot find, including null, falls back to the first position. Only
        // index 0 is also reported straight to the listener here.
        Log.d(logTag, "jumpTo page=" + page);
        CorePagerAdapter pagerAdapter = (CorePagerAdapter) getAdapter();
        if (pagerAdapter != null) {
            int index = pagerAdapter.getPagePosition(page);
            if (index == -1) {
                index = 0;
            }
            setCurrentItem(index, true);
            if (index == 0 && pagerListener!=null){
                pagerListener.notifyPageSelected(0);
            }
        }
    }


    /**
     * This view shows no progress UI: showProgress and hideProgress do nothing.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String message) {
        android.widget.Toast.makeText(getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override
    public <T> void notifyItemsDeleted(List<T> items) {
        // Deletions reload with the existence check, which can stop at the listener's file-deleted
        // dialog.
        reload(true);
    }

    @Override
    public <T> void notifyItemsCreated(List<T> items) {
        // Subclasses that return true from isStaticFileList keep their current list when items are
        // created.
        if (!isStaticFileList()) {
            reload(false);
        }
    }

    @Override
    public <T> void notifyItemsUpdated(List<T> items) {
        // Only the first item is used, and only a BinderFile is passed on. A null or empty list,
        // or a page entity, changes nothing.
        if (items != null && !items.isEmpty()) {
            T entity = items.get(0);// only support single file/page for update
            if (pagerListener != null && entity instanceof BinderFile) {
                pagerListener.notifyFileUpdated((BinderFile) entity);
            }
        }
    }

    @Override
    public void notifyItemsOrderUpdated() {
        reload(false);
    }

    /**
     * Hook for subclasses; this pager always reloads when items are created.
     */
    protected boolean isStaticFileList(){
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter().getCount() == 0){
            //empty screen.
            int action = ev.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:
                default:

            }
        }

        // An IllegalArgumentException from ViewPager's touch handling is printed and the event is
        // reported as consumed, so it does not propagate.
        try{
            return super.onTouchEvent(ev);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a primary fragment, the pager never intercepts.
        if(getPrimaryFragment() == null){
            return false;
        }
        // A disabled switch, an editing page or a zoomed page leaves the whole gesture to the
        // page.
        if (!pageSwitchEnabled || getPrimaryFragment().isEditing() || getPrimaryFragment().isScaled()){
            return false;
        }
        //get x & y for current press point

        //1.when down event near the left or right edge:
        // intercept unless the current page is a web page
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            // A new gesture marks later switches as user driven until code calls setCurrentItem
            // again.
            resetPageChangedByCodeFlag();
            touchDownPoint.x = (int)ev.getX();
            touchDownPoint.y = (int)ev.getY();

            // Edge band example: at 1080 px width and density 3.0, leftEdgePx is 75 and
            // rightEdgePx is 1005. A down at x 40 or x 1050 takes the else branch. A down at x 500
            // passes on to ViewPager's own intercept.
            if (touchDownPoint.x >= leftEdgePx && touchDownPoint.x<=rightEdgePx){
            }else{//near the left or right edge
                CorePagerAdapter pagerAdapter = (CorePagerAdapter) getAdapter();
                int currentPagePosition = super.getCurrentItem();
                boolean webPage = false;
                if (pagerAdapter != null) {
                    EntityBase pageFile = pagerAdapter.getPage(currentPagePosition);
                    if (pageFile != null && isWebPage(pageFile)) {
                        //web view pages, do not intercept
                        webPage = true;
                    }
                }

                // On a web page, an edge down returns false without asking ViewPager. Any other
                // edge down is intercepted.
                return !webPage;
            }
        }
        // Clearing the point means a later move without a new down measures from x 0.
        if (ev.getAction() == MotionEvent.ACTION_UP){
            touchDownPoint.x = 0;
            touchDownPoint.y = 0;
        }

        //2. check whether current page is swipe-able
        if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipable() && ev.getPointerCount() == 1) {
            Point p = new Point((int) ev.getX(), (int) ev.getY());
            int minDistance = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            return Math.abs(p.x - touchDownPoint.x) >= minDistance;
        }

        // Other events, and moves that fail the checks above, go to ViewPager. Either caught
        // exception is printed and the gesture is not intercepted.
        try{
            //workaround to avoid crashes in original function
            return super.onInterceptTouchEvent(ev);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }
          catch(ArrayIndexOutOfBoundsException e2){
            e2.printStackTrace();
            return false;
        }

    }

    /**
     * Web and map page types never swipe. Otherwise a zoomed primary fragment blocks swiping. The
     * type test uses the entity at the current item, while the zoom test uses the adapter's
     * primary fragment. With no adapter or no primary fragment, the page counts as swipable.
     */
    protected boolean isSwipable() {
        CorePagerAdapter pagerAdapter = (CorePagerAdapter) getAdapter();
        int currentPagePosition = super.getCurrentItem();
        if (pagerAdapter != null) {
            EntityBase pageFile = pagerAdapter.getPage(currentPagePosition);
            if (pageFile != null && isWebPage(pageFile)) {
                //web view pages can not swipe
                return false;
            }
            //map view can not swipe
            if(pageFile!=null && isMapPage(pageFile)){
                return false;
            }
            PageFragment pageFragment = (PageFragment) pagerAdapter.getPrimaryItem();
            if (pageFragment != null) {
                return !pageFragment.isScaled();
            }
        }
        return true;
    }

    /**
     * Returns the adapter's primary item as a PageFragment, or null when there is no adapter or no
     * item has become primary yet.
     */
    protected PageFragment getPrimaryFragment(){
        Log.d(logTag, "getPrimaryFragment ");
        CorePagerAdapter pagerAdapter = (CorePagerAdapter) getAdapter();
        if (pagerAdapter != null) {
            PageFragment pageFragment = (PageFragment) pagerAdapter.getPrimaryItem();
            return pageFragment;
        }
        return null;
    }

    /**
     * Delegates to the primary fragment's isInCenter. Returns false when there is no adapter or no
     * primary fragment.
     */
    protected boolean isTouchPageCenter(MotionEvent ev){
        CorePagerAdapter pagerAdapter = (CorePagerAdapter) getAdapter();
        if (pagerAdapter != null) {
            PageFragment pageFragment = (PageFragment) pagerAdapter.getPrimaryItem();
            if (pageFragment != null) {
                return pageFragment.isInCenter((int)ev.getX(), (int)ev.getY());
            }
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        Log.d(logTag, "setCurrentItem position="+item);
        super.setCurrentItem(item);
        pageChangedByCode = true;
    }

    /**
     * Jumps without a scroll animation and marks the change as made by code.
     */
    public void setCurrentItemImmediately(int item) {
        Log.d(logTag, "setCurrentItem position="+item);
        super.setCurrentItem(item, false);
        pageChangedByCode = true;
    }

    /**
     * Rebuilds from the presenter without the file-existence check.
     */
    public void notifyDataSetInvalid() {
        reload(false);
    }

    /**
     * The flag is set before the switch, which passes smoothScroll on to ViewPager. jumpTo passes
     * true, so its jumps scroll smoothly and count as set by code.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        Log.d(logTag, "setCurrentItem position="+item + " smoothScroll="+smoothScroll);
        pageChangedByCode = true;
        super.setCurrentItem(item, smoothScroll);
    }

    protected void init(Context context) {
        Log.d(logTag, "init(context) ");
        // Worked example: widthPixels 1080, densityDpi 480 and density 3.0 give 360 dp, which
        // converts back to 1080 px. leftEdgePx then becomes 75 and rightEdgePx 1005.
        int screenWidth = dip2px(context, getScreenWidthInDp(context));
        // The field is converted in place, so init must run only once per instance; each
        // constructor calls it once.
        leftEdgePx = dip2px(context, leftEdgePx);
        rightEdgePx = screenWidth - leftEdgePx;
        // The presenter made here is reused on the first attach, because onAttachedToWindow only
        // creates one when the field is null.
        initPresenter();
    }

    /**
     * initialize presenter
     */
    protected void initPresenter() {
        //UI & control presenter
        mPresenter = new CorePagerPresenterImpl();
    }

    protected int getScreenWidthInDp(Context context) {
        // Divides the pixel width by densityDpi/160 and truncates: 1080 px at 480 dpi gives 360.
        final float scale = (float) (context.getResources().getDisplayMetrics().widthPixels)
                / (getScreenDensity(context) / 160.0f);
        return (int) scale;
    }

    protected int getScreenDensity(Context context) {
        // A null context gives density 0.
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    protected int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 25 dp at density 2.625 is 65.625, plus 0.5 is 66.125, which gives 66.
        return (int) (dpValue * scale + 0.5f);
    }

    protected boolean isWebPage(EntityBase pageFile) {
        // Only BinderPage entities are typed here; any other entity returns false.
        if (pageFile instanceof BinderPage) {
            BinderPage pageVO = (BinderPage) pageFile;
            // web or video page types
            return pageVO.getType() == 20 || pageVO.getType() == 60;
        }
        return false;
    }

    protected boolean isMapPage(EntityBase pageFile) {
        // Any entity that is not a BinderPage returns false.
        if (pageFile instanceof BinderPage) {
            BinderPage pageVO = (BinderPage) pageFile;
            // map page type
            return pageVO.getType() == 90;
        }
        return false;
    }

    protected boolean isUnknownPage(EntityBase pageFile) {
        // Every BinderFile counts as unknown, whatever pages it has.
        if (pageFile instanceof BinderFile) {
            return true;
        }
        return false;
    }

    protected void reload(boolean checkFileExists) {
        // Does nothing while the presenter is null, for example after detach.
        if (mPresenter != null) {
                final CorePagerAdapter pagerAdapter = (CorePagerAdapter) getAdapter();
                // The current entity is captured before the reload so the callback can restore the
                // position. This reads the adapter, so an adapter must already be set.
                final EntityBase currentPage = pagerAdapter.getPage(getCurrentItem());
                final BinderPager pager = this;
                mPresenter.reload(new Interactor.Callback<List<EntityBase>>() {

                    @Override
                    public void onCompleted(List<EntityBase> pages) {
                        // If the current item is a page of a file that has pages, that file's
                        // entry in the fresh list, matched by id, is swapped for those pages, so
                        // the list shows the file page by page.
                        if (currentPage != null && currentPage instanceof BinderPage) {
                            final BinderFile currentFile = ((BinderPage)currentPage).getFile();
                            if (currentFile != null) {
                                List<BinderPage> subPages = currentFile.getPages();
                                if (subPages != null && !subPages.isEmpty()) {
                                    int index = 0;
                                    for (EntityBase file : pages) {
                                        if (file instanceof BinderFile) {
                                            if (TextUtils.equals(currentFile.getId(), file.getId())) {
                                                // Inserting after the file entry and then removing
                                                // it keeps index valid. Example: [A, F, B], with F's
                                                // pages p1 and p2, becomes [A, F, p1, p2, B] and
                                                // then [A, p1, p2, B].
                                                pages.addAll(index + 1, subPages);
                                                pages.remove(index);
                                                // The loop must stop right after the list changes.
                                                // Continuing a for-each over a changed ArrayList or
                                                // other fail-fast list throws
                                                // ConcurrentModificationException.
                                                break;
                                            }
                                        }
                                        index++;
                                    }
                                }
                            }
                        } else if (currentPage != null && currentPage instanceof BinderFile){
                            // The same expansion applies when the current item is the file entry
                            // itself, using that file's own pages.
                            final BinderFile binderFile = (BinderFile)currentPage;
                            final List<BinderPage> subPages = binderFile.getPages();
                            if (subPages != null && !subPages.isEmpty()) {
                                int index = 0;
                                for (EntityBase file : pages) {
                                    if (file instanceof BinderFile) {
                                        if (TextUtils.equals(binderFile.getId(), file.getId())) {
                                            pages.addAll(index+1, subPages);
                                            pages.remove(index);
                                            break;
                                        }
                                    }
                                    index++;
                                }
                            }
                        }
                        // Going through setListItems means the listener's sort runs before the
                        // adapter is refilled.
                        pager.setListItems(pages);

                        // stays set when the current item could not be checked
                        boolean fileDeleted = checkFileExists;
                        // Existence is checked by identity or id. A current page matches a page
                        // with its id or its parent file's entry; a current file matches only a
                        // file entry.
                        if (checkFileExists && currentPage != null && pages != null) {
                            boolean foundCurFile = false;
                            if(currentPage instanceof BinderPage){
                                for (int i = 0; i < pages.size(); i++) {
                                    EntityBase pageEntity = pages.get(i);
                                    if (pageEntity instanceof BinderPage) {
                                        if (pageEntity == currentPage || pageEntity.getId().equals(currentPage.getId())) {
                                            foundCurFile = true;
                                            break;
                                        }
                                    }else if(pageEntity instanceof  BinderFile){
                                        BinderFile currentFile = ((BinderPage)currentPage).getFile();
                                        if(currentFile!=null){
                                            if (pageEntity == currentFile || pageEntity.getId().equals(currentFile.getId())) {
                                                foundCurFile = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }else if(currentPage instanceof BinderFile){
                                for (int i = 0; i < pages.size(); i++) {
                                    EntityBase pageEntity = pages.get(i);
                                    if (pageEntity instanceof BinderFile) {
                                        if (pageEntity == currentPage || pageEntity.getId().equals(currentPage.getId())) {
                                            foundCurFile = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            // When the current item is gone and the listener shows its delete
                            // dialog, the callback stops here, with no repositioning and no empty
                            // or selection notice.
                            if (!foundCurFile && pagerListener != null && pagerListener.showFileDeleteDialog()) {
                                return;
                            }
                            fileDeleted = false;
                        }

                        if (currentPage != null) {
                            // no need adjust cur item while delete file
                            if (!fileDeleted) {
                                // Position of the captured entity in the refilled adapter, found
                                // by equals.
                                int position = ((CorePagerAdapter) pager.getAdapter()).getPagePosition(currentPage);
                                // A file entry that was expanded into pages is no longer in the
                                // list, so its first page's position is used instead.
                                if (position == -1 && currentPage instanceof BinderFile) {
                                    // for file without page
                                    BinderFile binderFile = ((BinderFile) currentPage);
                                    BinderPage binderPage = binderFile.getFirstPage();
                                    if (binderPage != null) {
                                        position = ((CorePagerAdapter) pager.getAdapter()).getPagePosition(binderPage);
                                    }
                                }
                                if (position != -1) {
                                    // Calls ViewPager directly, skipping this class's overrides,
                                    // so restoring the position leaves pageChangedByCode
                                    // unchanged.
                                    BinderPager.super.setCurrentItem(position, false);
                                }
                            }
                        }

                        if (pagerListener != null) {
                            // fileDeleted is still true here only when the check was requested but
                            // the current item or the list was null. In that case an empty list is
                            // not reported.
                            if (pages == null || pages.isEmpty()) {
                                if(!fileDeleted) {
                                    pagerListener.notifyPagerEmpty();
                                }
                            }else{
                                // A non-empty list always reports the current item as selected,
                                // even when the position did not change.
                                pagerListener.notifyPageSelected(pager.getCurrentItem());
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // On error, the pager keeps the list it already had.
                        Log.e(logTag, "reload(), errorCode={}, message={}", errorCode, msg);
                    }
                });
        }
    }

    public void dimBackground(boolean dimmed) {
        // Forwards to the primary fragment, so it must only be called once one exists.
        PageFragment pageFragment = getPrimaryFragment();
        pageFragment.dimBackground(dimmed);
    }

    public void disableAutoReload() {
        // Has no effect while detached, because the presenter is null then.
        if (mPresenter != null) {
            mPresenter.disableAutoReload();
        }
    }

    /**
     * define callback for page container.
     */
    public interface OnPageContainerListener{
        void onSingleTapConfirmed(MotionEvent event);
        void onLongTapConfirmed(MotionEvent event);

        void onPlayVideo(String url,String fileName);
        void onPlayAudio(String url);
    }

}
