/*
 * Drives a home-screen widget that shows a message over a cropped, rounded image. On each update
 * it first looks for unexpired content cached as a JSON list in shared preferences. If none is
 * cached, it makes a network request, and a network error falls back to a fixed default message.
 * The chosen content fills a RemoteViews, and Glide loads the image asynchronously, pushing the
 * views again when loading starts, succeeds or fails. A custom broadcast refreshes every placed
 * instance, and taps return as another broadcast that opens the app.
 */
package com.fensabex.wirtshaus

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

class BuddyWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

        // Widget ids are looked up for this provider class, so every placed instance is refreshed,
        // not just ids supplied by the system.
        if (intent?.action == ACTION_UPDATE_WIDGET) {
            // Update all widgets triggered by the app
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(context!!.packageName, BuddyWidget::class.java.name)
            )
            onUpdate(context, appWidgetManager, appWidgetIds)
        } else if (intent?.action == ACTION_CLICK_WIDGET) {
            // Bring the app to the foreground
            val launchIntent = context?.packageManager?.getLaunchIntentForPackage(
                context.packageName
            ) ?.apply {
                // NEW_TASK is needed because the activity is started from a receiver context;
                // SINGLE_TOP with CLEAR_TOP reuses a running instance instead of stacking another.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            context?.startActivity(launchIntent)
        }
    }

    private fun defaultContent() : BuddyWidgetContent {
        // Used only when the remote request fails; it has no image URL and no expiry.
        return BuddyWidgetContent(message = "日行好事")
    }

    private fun localContent(context: Context) : BuddyWidgetContent? {
        val sharedPrefs = context.getSharedPreferences(
            "group.com.fensabex.wirtshaus", Context.MODE_PRIVATE)
        // An absent or empty value means nothing is cached, and the method returns null.
        val json = sharedPrefs.getString("widget.buddy.content", null)
        if (json != null && !json.isEmpty()) {
            try {
                val gson = Gson()
                val contentType = object : TypeToken<List<BuddyWidgetContent>>() {}.type
                val contentList: List<BuddyWidgetContent> = gson.fromJson(json, contentType)

                // Remove expired contents from local storage
                val now = System.currentTimeMillis()
                // Expiry is compared with epoch milliseconds, and a null expiry never expires.
                val validContents = contentList
                    .filter { it.expires == null || it.expires > now }
                // Writing the pruned list back means expired entries are not parsed again on later
                // updates.
                val editor = sharedPrefs.edit()
                editor.putString("widget.buddy.content", gson.toJson(validContents))
                editor.apply()

                // Picks the entry that expires soonest, with entries lacking an expiry ranked
                // last. For example, with expiries of now+5min, null and now+1h, the now+5min
                // entry wins. An empty list yields null and leads to a remote fetch.
                return validContents.minByOrNull { it.expires ?: Long.MAX_VALUE }
            } catch (_: JsonSyntaxException) { }
        }

        return null
    }

    private fun fetchRemoteContent(completion: ((BuddyWidgetContent) -> Unit?)) {
        // On success the parsed content is passed on, and on an exception the default content is
        // passed instead. Remote results are not written to the cache.
        SBTNetwork.request<BuddyWidgetContent>(
            "/buddies/mine/status", "GET",
            BuddyWidgetContent::class.java
        ) { result ->
            if (result.isSuccess) {
                completion(result.getOrThrow())
            }

            if (result.exceptionOrNull() != null) {
                completion(defaultContent())
            }
        }
    }

    private fun fetchContent(context: Context, completion: ((BuddyWidgetContent) -> Unit)) {
        // Prefer unexpired cached content, otherwise fetch it from the server
        localContent(context)?.let {
            // Returning here skips the network entirely when usable cached content exists.
            return completion(it)
        }

        fetchRemoteContent(completion)
    }

    fun updateAppWidget(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Everything below runs only once content is known, so nothing is pushed to the widget
        // before then.
        fetchContent(context) { content ->
            Log.i("BuddyWidget", "Load content: $content")

            // Construct the remote view for the widget
            val views = RemoteViews(context.packageName, R.layout.widget_buddy).apply {
                setTextViewText(R.id.widget_message, content.message)
            }

            // Load image into the widget
            val glideOptions = RequestOptions()
                .override(WIDGET_IMAGE_SIZE, WIDGET_IMAGE_SIZE)
                .transform(CenterCrop(), RoundedCorners(WIDGET_IMAGE_RADIUS))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            // The base target puts the bitmap into widget_background and pushes the views itself;
            // the overrides add the mask handling.
            val glideWidgetTarget = object : AppWidgetTarget(
                context, R.id.widget_background,
                views, appWidgetId
            ) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The loaded bitmap is pushed first, then the mask is hidden and the views are
                    // pushed a second time.
                    super.onResourceReady(resource, transition)

                    // Hide the mask over the widget image
                    views.setViewVisibility(R.id.widget_mask, View.GONE)
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }

                // A separate request loads the bundled drawable with the same size and rounding.
                // Its bitmap is set by hand because this is a plain target, not the widget target.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Load the default image async on failure
                    Glide.with(context.applicationContext)
                        .asBitmap()
                        .load(R.drawable.widget_default_image)
                        .apply(glideOptions)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                views.setImageViewBitmap(R.id.widget_background, resource)
                                views.setViewVisibility(R.id.widget_mask, View.GONE)
                                appWidgetManager.updateAppWidget(appWidgetId, views)
                            }

                            // No bitmap is kept past onResourceReady, so there is nothing to
                            // release.
                            override fun onLoadCleared(placeholder: Drawable?) {}
                        })
                }

                // The mask stays visible from the start of loading until a bitmap arrives.
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)

                    // Show the mask over the widget image
                    views.setViewVisibility(R.id.widget_mask, View.VISIBLE)
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }

            // Fetch image from URL and cache it
            Glide.with(context.applicationContext)
                .asBitmap()
                .load(content.imageUrl)
                .error(R.drawable.widget_default_image)
                .apply(glideOptions)
                .into(glideWidgetTarget)

            // Lead to main activity if the widget is clicked
            val intent = Intent(
                context,
                BuddyWidget::class.java
            ).apply {
                action = ACTION_CLICK_WIDGET
            }
            // From Android 12 (S), a PendingIntent must declare its mutability. Every widget id
            // uses request code 0 and an identical intent, so all instances share one
            // PendingIntent.
            val pendingIntent = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
            // A tap on the image area broadcasts ACTION_CLICK_WIDGET back to onReceive, which
            // launches the app.
            views.setOnClickPendingIntent(R.id.widget_background, pendingIntent)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    companion object {

        /**
         * Sent by the app to make onReceive refresh all widgets.
         */
        const val ACTION_UPDATE_WIDGET = "com.fensabex.wirtshaus.UPDATE_WIDGET"

        const val ACTION_CLICK_WIDGET = "com.fensabex.wirtshaus.CLICK_WIDGET"

        // Width and height of widget images in pixels
        const val WIDGET_IMAGE_SIZE = 400

        /**
         * Corner radius in pixels, applied after the image is cropped to 400×400.
         */
        const val WIDGET_IMAGE_RADIUS = 20

    }

}
