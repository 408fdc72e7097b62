package android.databinding;

import android.view.View;

/**
 * Stands in for the mapper class that the data-binding compiler generates for an app and that
 * DataBindingUtil (library 1.3.1) creates: it hands each call to the app's own mapper,
 * com.evrizo.mobile.android.DataBinderMapperImpl, which overrides
 * getDataBinder.
 */
public class DataBinderMapper {
    /** The app's minSdkVersion, which ViewDataBinding reads when it loads. */
    public static final int TARGET_MIN_SDK = 21;
    private static DataBinderMapper app;

    private static synchronized DataBinderMapper app() {
        if (app == null) {
            try {
                app = (DataBinderMapper) Class.forName("com.evrizo.mobile.android.DataBinderMapperImpl").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return app;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return app().getDataBinder(bindingComponent, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return app().getDataBinder(bindingComponent, views, layoutId);
    }

    /** Layouts are found by inflating them, not by their root's tag. */
    public int getLayoutId(String tag) {
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }

    public java.util.List<DataBinderMapper> collectDependencies() {
        return new java.util.ArrayList<DataBinderMapper>();
    }
}
