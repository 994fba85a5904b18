/*
 * Builds and posts the app's system notifications and shows a one-button message dialog. The
 * default, promo and push-route notifications all go through getNotification for the shared icon,
 * color and auto-cancel; callers choose the channel, the tap intent and an optional dismiss
 * broadcast. The ongoing route notification is built separately, posted under NOTIF_APP_ID and
 * kept in a static field until cancelRouteNotification. On Android 8 and later,
 * setupNotificationChannels has to run before posting, because the channels must already exist for
 * anything to appear.
 */
package com.brilabex.aura.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.brilabex.aura.R;
import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.analytics.AnalyticsLogger;
import com.brilabex.aura.notification.fcm.NotificationLoggingReceiver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuiUtils
{
	public static final int NOTIF_FCM_ID = 2;
	public static final int NOTIF_APP_ID = 0x10b3;
	public static final int NOTIF_ROUTE_ID = 0x3a98;

	/**
	 * Overwritten on every showRouteNotification call, even with null when building fails; cleared
	 * by cancelRouteNotification.
	 */
	private static Notification sRouteNotification = null;

	private final static int NOTIF_STANDARD_COLOR = Color.argb(0xff, 0x49, 0x3e, 0x38);
	/**
	 * These channel ids are fixed strings, but the promotions id comes from a resource that both
	 * getPromoNotification and setupNotificationChannels read, so the two stay in step.
	 */
	private static final String CHANNEL_ID_RUNNING = "channel.running";
	private static final String CHANNEL_ID_INSTRUCTIONS = "channel.instructions";
	private static final String CHANNEL_ID_PUSH_ROUTES = "channel.pushRoutes";

	public static AlertDialog showMessage(Activity activity, String strText)
	{
		return showMessage(activity, strText, false);
	}

	/**
	 * Returns null for a null or finishing activity. On the UI thread, runOnUiThread runs the
	 * builder at once and the dialog comes back; from any other thread it is only posted, so the
	 * result is usually still null. When dontFinish is false, pressing the button also finishes
	 * the activity.
	 */
	public static AlertDialog showMessage(Activity activity, String strText, boolean dontFinish)
	{
		if (activity == null)
			return null;

		final BuildLocalDialog localDialog = new BuildLocalDialog(activity, strText, dontFinish);

		if (!activity.isFinishing())
		{
			activity.runOnUiThread(localDialog);
			return localDialog.getAlertDialog();
		}

		return null;
	}

	/**
	 * Either PendingIntent may be null, in which case that action is simply not set; auto-cancel
	 * removes the notification when it is tapped.
	 */
	@NonNull
	private static Notification getNotification(Context context, String title, String text, String channelId, PendingIntent pendingIntent, PendingIntent deleteIntent) {
		return new NotificationCompat.Builder(context, channelId)
						.setSmallIcon(R.drawable.brilabex_bar)
						.setContentTitle(title)
						.setContentText(text)
						.setAutoCancel(true)
						.setColor(NOTIF_STANDARD_COLOR)
						.setChannelId(channelId)
						.setContentIntent(pendingIntent)
						.setDeleteIntent(deleteIntent)
						.build();
	}

	/**
	 * This bare launch intent with request code 0 matches the one makeContentIntent builds, so
	 * both notifications share a single PendingIntent.
	 */
	public static Notification getDefaultNotification(Context context)
	{
		PendingIntent contentIntent;

		// getLaunchIntentForPackage returns null when the package has no launcher activity; the
		// notification is then still built, just without a tap action.
		Intent backToActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if(backToActivity == null)
			contentIntent = null; // if cannot create launch intent
		else
			contentIntent = PendingIntent.getActivity(context, 0, backToActivity, PendingIntent.FLAG_UPDATE_CURRENT);

		return getNotification(
				context,
				context.getString(R.string.com_brilabex_app_name),
				Utils.getBrilabexString(context, R.string.com_brilabex_message_notification_brilabex),
				CHANNEL_ID_RUNNING,
				contentIntent,
				null
		);
	}

	/**
	 * The tap and the dismiss both carry the event type, the action and the campaign id as extras,
	 * so whoever receives them can tell opened from dismissed and which campaign it was.
	 */
	@NonNull
	public static Notification getPromoNotification(@NonNull Context context, String title, String message, String campaignId, @NonNull String url)
	{
		Intent deleteIntent = new Intent(context, NotificationLoggingReceiver.class);
		deleteIntent.putExtra("notification.event_type", "Promo_notification");
		deleteIntent.putExtra("notification.action", "dismissed");
		deleteIntent.putExtra("promo.campaign_id", campaignId);

		// Request code 0 with FLAG_UPDATE_CURRENT: a later promo's PendingIntent replaces the
		// extras of an earlier one. Extras are ignored when intents are compared, so only the
		// newest campaign id survives. Push-route notifications use request code 1.
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent contentIntent;

		Intent backToActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if(backToActivity == null)
			contentIntent = null; // if cannot create launch intent
		else {
			// ACTION_VIEW plus the url as data make this intent differ from the bare launch
			// intent, so its request-code-0 PendingIntent does not overwrite the default
			// notification's.
			backToActivity.setAction(Intent.ACTION_VIEW);
			backToActivity.setData(Uri.parse(url));
			backToActivity.putExtra("notification.event_type", "Promo_notification");
			backToActivity.putExtra("notification.action", "opened");
			backToActivity.putExtra("promo.campaign_id", campaignId);
			contentIntent = PendingIntent.getActivity(context, 0, backToActivity, PendingIntent.FLAG_UPDATE_CURRENT);

		}

		return getNotification(
				context,
				title,
				message,
				context.getString(R.string.com_brilabex_notif_channel_promotions_id),
				contentIntent,
				deletePendingIntent
		);
	}

	/**
	 * Note: Requires to have broadcast receiver called {@link com.brilabex.aura.notification.fcm.NotificationLoggingReceiver}
	 * @param context context
	 * @param name optional name of the route that will be in the message
	 * @param url push url
	 * @return notif
	 */
	@Nullable
	public static Notification getPushRouteNotification(@NonNull Context context, String name, @NonNull String url)
	{
		final String pkgName = context.getPackageName();
		final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		if (launchIntent == null) {
			Log.e("GuiUtils", "Failed to create launch intent");
			return null;
		}
		// URLEncoder.encode declares a checked exception; any failure while building the uri is
		// logged and returns null.
		try {
			launchIntent.setAction(Intent.ACTION_VIEW);
			launchIntent.setData(Uri.parse(pkgName + ":" + "//" + "route_download" + "|" + URLEncoder.encode(url, "UTF-8") + "|" + "sif_push"));
		} catch (Exception e) {
			Log.e("GuiUtils", "Failed to create intent URL", e);
			return null;
		}
		PendingIntent contentIntent;

		// When BrilabexMain.isAuraLoaded() is true, the route opens at once: the event is logged,
		// the activity is started from here, and null is returned, the same value as on failure.
		if (BrilabexMain.isAuraLoaded()) {
			final Map<String, String> eventData = new HashMap<>();
			eventData.put("action", "opened_foreground");
			BrilabexMain.getFeature().getSystemFeature().logEvent("Push_route", eventData, AnalyticsLogger.EventType.Event);
			context.startActivity(launchIntent);
			return null;
		} else {
			final String title = context.getString(R.string.com_brilabex_notif_push_route_title);
			// replace() swaps every %NAME% literally rather than as a format string, and a null
			// name becomes an empty string.
			final String msg = context.getString(R.string.com_brilabex_notif_push_route_message).replace("%NAME%", name != null ? name : "");
			final Intent deleteIntent = new Intent(context, NotificationLoggingReceiver.class);
			deleteIntent.putExtra("notification.event_type", "Push_route");
			deleteIntent.putExtra("notification.action", "dismissed");

			launchIntent.putExtra("notification.event_type", "Push_route");
			launchIntent.putExtra("notification.action", "opened_background");

			contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			return getNotification(
					context,
					title,
					msg,
					CHANNEL_ID_PUSH_ROUTES,
					contentIntent,
					// Request code 1 keeps it apart from the promo's delete intent (code 0).
					PendingIntent.getBroadcast(context, 1, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT)
			);
		}
	}

	/**
	 * Posting again with the same NOTIF_APP_ID updates the shown notification in place rather than
	 * adding another.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showRouteNotification(Context ctx, int instructionDrawable, RemoteViews bigContentView, RemoteViews contentView)
	{
		PackageManager pm = ctx.getPackageManager();
		Intent backToActivity = pm.getLaunchIntentForPackage(ctx.getPackageName());

		// The field is assigned before the null check, so a failed build also clears it.
		sRouteNotification = getRouteNotification(ctx, instructionDrawable, makeContentIntent(ctx, backToActivity), bigContentView, contentView);
		if (sRouteNotification != null)
		{
			// Send the notification
			final NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(NOTIF_APP_ID, sRouteNotification);
		}
	}

	private static PendingIntent makeContentIntent(Context ctx, Intent backToActivity)
	{
		return PendingIntent.getActivity(ctx, 0, backToActivity, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The notification is ongoing and not auto-cancelled, so a tap leaves it in place and
	 * cancelRouteNotification removes it. The RemoteViews are assigned after build and replace the
	 * standard collapsed and expanded layouts, which is why no title or text is set. On Android 8
	 * and later, the instructions channel's own null sound applies.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static Notification getRouteNotification(Context ctx, int instructionDrawable, PendingIntent contentIntent, RemoteViews bigContentView, RemoteViews contentView)
	{
		// Without a tap target nothing is built and the caller posts nothing.
		if (contentIntent == null)
			return null;

		Notification notification = new NotificationCompat.Builder(ctx)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.brilabex_bar)
				.setOngoing(true)
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setAutoCancel(false)
				.setChannelId(CHANNEL_ID_INSTRUCTIONS)
				.setSound(null)
				.build();

		notification.contentView = contentView;
		notification.bigContentView = bigContentView;

		return notification;
	}

	/**
	 * After this, getCurrentRouteNotification returns null until the next showRouteNotification.
	 */
	public static void cancelRouteNotification(Context ctx)
	{
		cancelNotification(ctx, NOTIF_APP_ID);
		sRouteNotification = null;
	}

	private static void cancelNotification(Context ctx, int notifyId)
	{
		final NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifyId);
	}

	@Nullable
	public static Notification getCurrentRouteNotification()
	{
		return sRouteNotification;
	}

	/**
	 * This is a Runnable so the dialog is created on the UI thread; mLocalDialog stays null until
	 * run() executes.
	 */
	private static class BuildLocalDialog implements Runnable
	{
		private Activity mActivity;
		private String mStrText;
		private boolean mDontFinish;
		private AlertDialog mLocalDialog;

		BuildLocalDialog(Activity activity, String strText, boolean dontFinish)
		{
			mActivity = activity;
			mStrText = strText;
			mDontFinish = dontFinish;
		}

		AlertDialog getAlertDialog()
		{
			return mLocalDialog;
		}

		@Override
		public void run() {
			mLocalDialog = new AlertDialog.Builder(mActivity)
					.setTitle(R.string.com_brilabex_app_name)
					.setMessage(mStrText)
					.setPositiveButton(R.string.com_brilabex_button_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This is the only button, labelled with the cancel string.
							if (!mDontFinish)
								mActivity.finish();
						}
					})
					.create();
			mLocalDialog.show();
		}
	}

	/**
	 * Creates necessary notification channels on oreo and higher.
	 */
	public static void setupNotificationChannels(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		final List<NotificationChannel> channels = new ArrayList<>();
		final String aliveChannelTitle = context.getString(R.string.com_brilabex_notif_channel_running);
		channels.add(new NotificationChannel(CHANNEL_ID_RUNNING, aliveChannelTitle, NotificationManager.IMPORTANCE_LOW));

		final String instructionsChannelTitle = context.getString(R.string.com_brilabex_notif_channel_instructions);
		// This channel is silent and does not vibrate.
		final NotificationChannel instructionsChannel = new NotificationChannel(CHANNEL_ID_INSTRUCTIONS, instructionsChannelTitle, NotificationManager.IMPORTANCE_DEFAULT);
		instructionsChannel.enableVibration(false);
		instructionsChannel.setSound(null, null);
		channels.add(instructionsChannel);

		final String pushRoutesChannelTitle = context.getString(R.string.com_brilabex_notif_channel_push_routes);
		// HIGH importance lets push-route notifications appear as heads-up notifications.
		channels.add(new NotificationChannel(CHANNEL_ID_PUSH_ROUTES, pushRoutesChannelTitle, NotificationManager.IMPORTANCE_HIGH));

		final String promotionsChannelId = context.getString(R.string.com_brilabex_notif_channel_promotions_id);
		final String promotionsChannelTitle = context.getString(R.string.com_brilabex_notif_channel_promotions);
		channels.add(new NotificationChannel(promotionsChannelId, promotionsChannelTitle, NotificationManager.IMPORTANCE_LOW));

		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// Creating a channel that already exists only updates its name and keeps the user's
			// settings, so repeated calls do not reset user choices.
			notificationManager.createNotificationChannels(channels);
		}
	}
}
