/*
 * Drives a home-screen widget that shows the signed-in user's presence activity, note and circular
 * avatar. onReceive sends update, boot, config, orientation and presence-sync actions to onUpdate,
 * and uses every widget id of this provider when the intent carries none. onUpdate zips three
 * sources on an io thread: the config fetch, the user's own presence and the user's contact card.
 * It stores the results in fields, and onComplete on the main thread builds each widget's
 * RemoteViews from them, with taps for note, activity choice, opening the app and refresh. The
 * static activities list travels inside the activity-dialog and refresh intents, and the refresh
 * intent comes back through onReceive. Without server configuration, or on error, each widget only
 * gets the logo tap.
 */
package com.evrizo.mobile.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RemoteViews;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.rx.services.config.ConfigService;
import com.evrizo.mobile.android.rx.services.config.model.Activity2;
import com.evrizo.mobile.android.rx.services.config.model.ConfigResponse;
import com.evrizo.mobile.android.rx.services.contacts.ContactLoader;
import com.evrizo.mobile.android.rx.services.contacts.ContactService;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactInfo2;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.List;

public class PresenceWidgetProvider extends AppWidgetProvider
{
	/**
	 * Activity definitions from the last config that loaded successfully. resolveName uses them to
	 * map an id to a display name.
	 */
	private static List<Activity2> activityItems;
	/**
	 * Set in the zip combiner and read in onComplete to fill the text and icon.
	 */
	private PresenceDTO presence;
	// Placeholder used when no contact image could be loaded
	private static final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	private boolean online;
	/**
	 * Null means onComplete falls back to the ic_avatar drawable.
	 */
	private Bitmap contactImage;
	/**
	 * Static and replaced whenever a broadcast carries "acts"; onUpdate also replaces it with a list
	 * built from the config, so it ends up in the dialog and refresh intents.
	 */
	private static ArrayList<UserActivity> activities=new ArrayList<>();

	@Override
	public void onReceive(Context context, final Intent intent)
	{
		Logger2.error("AppWidget", "onReceive " + intent.getAction());
		// An incoming "acts" list replaces the static list before any dispatch.
		if(intent.hasExtra("acts"))
			activities=intent.getParcelableArrayListExtra("acts");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds=intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		if (intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) == null)
		{
			// Falls back to every widget id bound to this provider.
			appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, PresenceWidgetProvider.class));
		}

		// Each of these four actions leads to a full refresh.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) || "USER_CONFIG_UPDATE".equals(intent.getAction()) || "ORIENTATION_CHANGE".equals(intent.getAction()) ||Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			onUpdate(context, appWidgetManager, appWidgetIds);

		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction()))
		{
			onDeleted(context, appWidgetIds);
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction()))
		{
			onDisabled(context);
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction()))
		{
			onEnabled(context);
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction()))
		{
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_PICK.equals(intent.getAction()))
		{
		}
		else if("PRESENCE_SYNC_STATE".equals(intent.getAction())) {
			// Without a "state" extra, online keeps its previous value. The value 256 sets it
			// true, and any other value, including the -1 default, sets it false.
			if(intent.hasExtra("state")) {
				if(intent.getIntExtra("state", -1) != 256)
					online = false;
				else
					online = true;
			}

			// Runs for every sync-state broadcast, whether or not "state" was present.
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
	{
		Logger2.error("AppWidget", "onUpdate");
		// With no widgets, no requests are made.
		if (appWidgetIds.length == 0)
			return;
		if (Preferences.getInstance().isServerConfigured())
		{
			String username = Preferences.getInstance().getUserIdentity();
			final Observable<PresenceDTO> contactLoader = ContactService.getInstance(context).getPresence(username, true);
			// A contact-load failure is replaced by this placeholder, which carries emptyBitmap,
			// so it does not fail the zip. Errors from the config or presence source still reach
			// onError.
			final ContactInfo2 contactInfo2 = new ContactInfo2(null, null, emptyBitmap);
			// zip combines the first item of each source. The combiner returns presence, which
			// onNext ignores, so rendering happens only in onComplete.
			Observable.zip(ConfigService.getInstance(context).fetchConfig(), contactLoader, ContactLoader.loadContactWithVcard(context, Preferences.getInstance().getUserIdentity(), true).onErrorReturnItem(contactInfo2), new Function3<ConfigResponse, PresenceDTO, ContactInfo2, Object>()
			{
				@Override
				public Object apply(ConfigResponse config, PresenceDTO presence, ContactInfo2 contactInfo) throws Exception
				{
					// Rebuilds the UserActivity list from the config in the same order as
					// activityItems.
					activityItems = config.userConfig.activityList.activities;
					ArrayList<UserActivity> loaded = new ArrayList<>();
					for(Activity2 act:activityItems)
					{
						UserActivity item = new UserActivity(act.id, act.name, act.available);
						loaded.add(item);
					}
					activities = loaded;

					PresenceWidgetProvider.this.presence = presence;
					// The photo is used only when the contact exists, its image version is neither
					// -1 nor 0, and the photo is not the emptyBitmap placeholder, compared by
					// reference.
					if(contactInfo.contact == null || contactInfo.contact.getImageVersion() == -1 || contactInfo.contact.getImageVersion() == 0)
						contactImage = null;
					else if(contactInfo.photo != emptyBitmap)
						contactImage = contactInfo.photo;
					else
						contactImage = null;
					return presence;
				}
			}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Object>()
			{
				@Override
				public void onSubscribe(io.reactivex.disposables.Disposable disposable)
				{

				}

				@Override
				public void onNext(Object o)
				{

				}

				@Override
				public void onError(Throwable e)
				{
					// Each widget is reset to a bare layout with only the logo tap, so the text
					// and image keep their layout defaults.
					Logger2.error("AppWidget", "onError " + e.getMessage());
					RemoteViews remoteViews;
					for (int i = 0; i < appWidgetIds.length; i++)
					{
						int widgetId = appWidgetIds[i];
						remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);
						Intent launchActivity = new Intent(context, MainFragmentActivity.class);
						remoteViews.setOnClickPendingIntent(R.id.PresenceWidgetLogo, PendingIntent.getActivity(context, 0, launchActivity, PendingIntent.FLAG_UPDATE_CURRENT));
						appWidgetManager.updateAppWidget(widgetId, remoteViews);
					}
				}

				@Override
				public void onComplete()
				{
					Logger2.error("AppWidget", "onComplete");
					RemoteViews remoteViews;
					for (int i = 0; i < appWidgetIds.length; i++)
					{
						int widgetId = appWidgetIds[i];
						remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);
						if(contactImage != null)
							remoteViews.setImageViewBitmap(R.id.PresenceWidgetContactImage, toCircleBitmap(contactImage));
						else
							remoteViews.setImageViewBitmap(R.id.PresenceWidgetContactImage, toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar)));

						// The note goes to textView2. textView1 gets the activity name, or the raw
						// id when no config entry matches.
						remoteViews.setTextViewText(R.id.textView2, presence.getNote());
						remoteViews.setTextViewText(R.id.textView1, resolveName(presence.getActivity().getId()));
						// Green or red icon by availability. The drawable is cast to
						// BitmapDrawable to get its bitmap.
						remoteViews.setImageViewBitmap(R.id.PresenceWidgetActivityIcon, ((BitmapDrawable) context.getResources().getDrawable(presence.getActivity().getAvailable() ? R.drawable.ic_presence_green : R.drawable.ic_presence_red)).getBitmap());

						Intent noteDialog=new Intent(context, NoteDialog.class);
						PendingIntent noteIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, noteDialog, 0);
						remoteViews.setOnClickPendingIntent(R.id.noteRow, noteIntent);

						Intent activityDialog=new Intent(context, ActivityDialogNew.class);
						// FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this
						// newer "acts" extra.
						activityDialog.putParcelableArrayListExtra("acts",activities);
						PendingIntent activityIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, activityDialog, PendingIntent.FLAG_UPDATE_CURRENT);
						remoteViews.setOnClickPendingIntent(R.id.activityRow, activityIntent);

						Intent launchActivity = new Intent(context, MainFragmentActivity.class);
						remoteViews.setOnClickPendingIntent(R.id.PresenceWidgetLogo, PendingIntent.getActivity(context, 0, launchActivity, PendingIntent.FLAG_UPDATE_CURRENT));

						// The refresh tap broadcasts ACTION_APPWIDGET_UPDATE with the same ids and
						// list back to this provider, which leads to onReceive and then onUpdate.
						Intent mintent = new Intent(context.getApplicationContext(), PresenceWidgetProvider.class);
						mintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
						mintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						mintent.putExtra("acts",activities);
						PendingIntent pintent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, mintent, PendingIntent.FLAG_UPDATE_CURRENT);
						remoteViews.setOnClickPendingIntent(R.id.widget_refresh, pintent);

						// Connectivity is checked each time the widget is rendered. Offline hides
						// the controls and shows the offline text.
						boolean connected = isNetworkAvailable(context);
						if(connected)
							showPresenceControls(remoteViews);
						else
							hidePresenceControls(remoteViews);

						appWidgetManager.updateAppWidget(widgetId, remoteViews);
					}
				}
			});
		}
		else
		{
			RemoteViews remoteViews;
			for (int i = 0; i < appWidgetIds.length; i++)
			{
				int widgetId = appWidgetIds[i];
				remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);
				Intent launchActivity = new Intent(context, MainFragmentActivity.class);
				remoteViews.setOnClickPendingIntent(R.id.PresenceWidgetLogo, PendingIntent.getActivity(context, 0, launchActivity, PendingIntent.FLAG_UPDATE_CURRENT));
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
	}

	/**
	 * Output is a square with the side of the shorter dimension, and the circle has half that side
	 * as its radius. SRC_IN keeps source pixels only inside the circle. The source is drawn
	 * unscaled from the top-left, so extra width or height is cut from the right or bottom.
	 * Example: a 200x100 source gives a 100x100 output, radius 50, showing the left 100 columns.
	 */
	public static Bitmap toCircleBitmap(Bitmap source)
	{
		Bitmap output;
		if (source.getWidth() > source.getHeight())
		{
			output = Bitmap.createBitmap(source.getHeight(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		else
		{
			output = Bitmap.createBitmap(source.getWidth(), source.getWidth(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		float roundPx;
		if (source.getWidth() > source.getHeight())
		{
			// Integer division, so a side of 101 gives a radius of 50.
			roundPx = source.getHeight()/2;
		}
		else
		{
			roundPx = source.getWidth()/2;
		}
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}

	/**
	 * Linear search of the last loaded config. It returns the id itself when the list is null or
	 * nothing matches.
	 */
	private String resolveName(String activityId)
	{
		if (activityItems != null)
		{
			for (Activity2 activity : activityItems)
			{
				if (activity.id.equals(activityId))
					return activity.name;
			}
		}
		return activityId;
	}

	private boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Connecting counts as available.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	/**
	 * INVISIBLE keeps the hidden controls' space in the layout. The offline text becomes visible.
	 */
	public static void hidePresenceControls(RemoteViews remoteViews)
	{
		remoteViews.setViewVisibility(R.id.PresenceWidgetActivityButton, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.PresenceWidgetActivityIcon, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.PresenceWidgetNoteButton, View.INVISIBLE);
		// Exceptions from these two calls are caught and ignored, so the offline text below is
		// still set.
		try{
		remoteViews.setViewVisibility(R.id.textView1, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.contactActivity, View.INVISIBLE);}catch(Exception e){}
		remoteViews.setViewVisibility(R.id.PresenceWidgetOfflineText, View.VISIBLE);
	}

	/**
	 * Opposite of hidePresenceControls, except that the offline text becomes GONE and frees its
	 * space.
	 */
	public static void showPresenceControls(RemoteViews remoteViews)
	{
		remoteViews.setViewVisibility(R.id.PresenceWidgetActivityButton, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.PresenceWidgetActivityIcon, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.PresenceWidgetNoteButton, View.VISIBLE);
		try{
		remoteViews.setViewVisibility(R.id.textView1, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.contactActivity, View.VISIBLE);}catch(Exception e){}
		remoteViews.setViewVisibility(R.id.PresenceWidgetOfflineText, View.GONE);
	}
}
