package com.evrizo.mobile.android.shell;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's home screen (its launcher, a widget host): it places the app's widgets as a launcher
 * does, each provider's initial layout read from its widget info in the manifest, and shows their views, whose taps
 * send the widget's pending intents. Robolectric's widget manager keeps each widget's views as the app updates them.
 */
final class HomeScreen {

    private static final List<Integer> placed = new ArrayList<>();

    private HomeScreen() {
    }

    /** Places one widget of each of the app's widget providers. */
    @SuppressWarnings("unchecked")
    static void place(Application app) throws Exception {
        for (ResolveInfo provider : app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            XmlResourceParser info = provider.activityInfo.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            while (info.next() != XmlPullParser.START_TAG) continue;
            // the launcher inflates the widget's views with an inflater of its own (a fresh context's), which no screen's factory reaches
            LayoutInflater inflater = LayoutInflater.from(app.createPackageContext(app.getPackageName(), 0));
            ReflectionHelpers.setField(shadowOf(AppWidgetManager.getInstance(app)), "context", new ContextWrapper(app.getBaseContext()) {
                @Override public Object getSystemService(String name) { return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name); }
            });
            placed.add(shadowOf(AppWidgetManager.getInstance(app)).createWidget((Class<? extends AppWidgetProvider>) Class.forName(provider.activityInfo.name),
                    info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)));
        }
    }

    /** The placed widgets' views, as they show now. */
    static List<View> widgets(Application app) {
        List<View> views = new ArrayList<>();
        for (int widget : placed) views.add(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget));
        return views;
    }
}
