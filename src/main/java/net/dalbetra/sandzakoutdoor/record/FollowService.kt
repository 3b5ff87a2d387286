/*
 * Runs route following as a location-type foreground service. A start call wires the engine's cue
 * callback to speech, subscribes to fused location updates whose accurate fixes feed
 * RouteFollowEngine, and launches a two-second loop that redraws the ongoing notification from the
 * engine's route name, remaining distance and current cue, then refreshes the record widget.
 * Spoken cues use a TextToSpeech created on demand, whose readiness flag is set asynchronously in
 * its init callback. Stop and onDestroy undo these steps, and the cue-mode and live-surface
 * settings are read again at each use rather than cached.
 */
package net.dalbetra.sandzakoutdoor.record

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.os.IBinder
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.MainActivity
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.LocaleManager
import net.dalbetra.sandzakoutdoor.widget.refreshRecordWidget
import java.util.Locale

/**
 * The foreground "following" service. Keeps GPS flowing to [RouteFollowEngine] (also when the app
 * is backgrounded), refreshes an ongoing remaining-distance notification and the record widget,
 * and speaks cues according to the user's cue mode.
 */
class FollowService : Service() {

    /**
     * Created on first use, in requestUpdates or in the stop branch.
     */
    private val fused by lazy { LocationServices.getFusedLocationProviderClient(this) }
    /**
     * Guards the ticker loop. It is cleared on stop and destroy, and the loop checks it before
     * each wait.
     */
    private var ticking = false
    /**
     * All notification, channel and spoken text is resolved through this wrapped application
     * context rather than through the service itself.
     */
    private val locCtx by lazy { LocaleManager.wrap(applicationContext) }
    /**
     * Main-thread scope for the ticker, cancelled in onDestroy, which also ends a loop that is
     * still waiting.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Read from settings on every call, so a mode change applies to the next cue or notification
     * refresh without restarting the service.
     */
    private fun cueMode(): FollowCueMode =
        FollowCueMode.from(App.instance.settings.followCueMode)
    private fun liveSurface(): Boolean = App.instance.settings.followLiveSurface

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart passes a null intent, which matches neither action, so nothing starts
        // until start is called again.
        when (intent?.action) {
            ACTION_START -> {
                ensureChannel(locCtx)
                // Location foreground type, so GPS updates keep arriving while in the background.
                ServiceCompat.startForeground(
                    this, NOTIF_ID, buildNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
                )
                // Speech is prepared up front only when the mode speaks. speakCue still
                // initialises it later if the mode changes to a speaking one.
                if (cueMode().speaks) initTts()
                // The engine calls this hook for each new cue. It is set back to null on stop and
                // destroy, so the engine stops calling into this service.
                RouteFollowEngine.onNewCue = { speakCue(it) }
                requestUpdates()
                startTicker()
            }
            ACTION_STOP -> {
                fused.removeLocationUpdates(callback)
                ticking = false
                RouteFollowEngine.onNewCue = null
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_STICKY
    }

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            for (loc in result.locations) {
                // Only fixes with a reported accuracy of 0 to 40 m reach the engine. For example,
                // a 12 m fix is kept and a 55 m fix is dropped.
                if (loc.accuracy in 0.0f..40.0f)
                    RouteFollowEngine.addLocation(loc.latitude, loc.longitude)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        // Asks for high-accuracy fixes about every second, but a fix is delivered only after at
        // least 4 m of movement.
        val req = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L)
            .setMinUpdateDistanceMeters(4f)
            .build()
        // Any exception from the request, such as a missing permission, is swallowed. The ticker
        // still runs, but the engine gets no fixes.
        runCatching { fused.requestLocationUpdates(req, callback, Looper.getMainLooper()) }
    }

    /** Updates the remaining-distance notification + widget every ~2 s. */
    private fun startTicker() {
        // A repeated start while the loop is running must not launch a second loop.
        if (ticking) return
        ticking = true
        scope.launch {
            while (ticking) {
                // The wait comes before the first refresh, because startForeground has already
                // posted a fresh notification.
                delay(2_000)
                updateNotification()
                refreshRecordWidget(applicationContext)
            }
        }
    }

    private fun updateNotification() {
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.notify(NOTIF_ID, buildNotification())
    }

    // --- TTS -----------------------------------------------------------------
    private var tts: TextToSpeech? = null
    private var ttsReady = false

    private fun initTts() {
        // onInit runs later, so ttsReady stays false until the engine reports success. Cues
        // arriving before then are not spoken.
        if (tts != null) return
        val listener: TextToSpeech.OnInitListener = object : TextToSpeech.OnInitListener {
            override fun onInit(status: Int) {
                if (status != TextToSpeech.SUCCESS) return
                tts?.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                // Tries Croatian first and switches to Serbian only when Croatian data is missing
                // or unsupported.
                val langResult = tts?.setLanguage(Locale("hr"))
                if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts?.setLanguage(Locale("sr"))
                }
                ttsReady = true
            }
        }
        tts = TextToSpeech(this, listener)
    }

    private fun speakCue(cue: RouteFollowEngine.NavCue) {
        if (!cueMode().speaks) return
        if (tts == null) initTts()
        // QUEUE_FLUSH cuts off any cue still being spoken, so only the latest one is heard.
        if (ttsReady) tts?.speak(cue.voiceText(locCtx), TextToSpeech.QUEUE_FLUSH, null, "follow-cue")
    }

    private fun buildNotification(): Notification {
        // Built again on every tick. With the same request code and FLAG_UPDATE_CURRENT, the
        // existing PendingIntent is reused rather than a new one piling up.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // A blank engine route name, including an empty one, is shown as the localised follow
        // title.
        val routeName = RouteFollowEngine.routeName.value.ifBlank { locCtx.getString(R.string.follow_title) }
        val remaining = locCtx.getString(
            R.string.follow_to_finish,
            Fmt.distance(RouteFollowEngine.distanceToEndM.value),
            Fmt.distanceUnit(RouteFollowEngine.distanceToEndM.value),
        )
        // The cue line appears only when the live-surface setting is on and the mode shows on
        // screen. Under VOICE or OFF, the body is just the remaining distance.
        val cueText = if (liveSurface() && cueMode().showsScreen)
            RouteFollowEngine.cue.value?.text(locCtx) else null
        // With a cue, the body reads like "<cue>  ·  <remaining>". Without one, it is the
        // remaining text alone.
        val body = cueText?.let { "$it  ·  $remaining" } ?: remaining
        // Reposting under the same NOTIF_ID replaces the notification, and setOnlyAlertOnce keeps
        // the two-second updates silent.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(routeName)
            .setContentText(body)
            .setSmallIcon(android.R.drawable.ic_menu_directions)
            .setContentIntent(open)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_NAVIGATION)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .build()
    }

    override fun onDestroy() {
        fused.removeLocationUpdates(callback)
        ticking = false
        RouteFollowEngine.onNewCue = null
        // Stops any speech, then releases the engine. The fields are reset so a later initTts
        // creates a fresh instance.
        tts?.stop(); tts?.shutdown(); tts = null; ttsReady = false
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val ACTION_START = "follow_start"
        const val ACTION_STOP = "follow_stop"
        private const val CHANNEL_ID = "following"
        private const val NOTIF_ID = 1002

        private fun ensureChannel(context: Context) {
            val nm = context.getSystemService(NotificationManager::class.java)!!
            // Existing channels are left untouched, so the name is taken from whichever locale was
            // active when the channel was first created.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(
                        CHANNEL_ID,
                        context.getString(R.string.follow_channel_name),
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
            }
        }

        fun start(context: Context) {
            val intent = Intent(context, FollowService::class.java).setAction(ACTION_START)
            // startForegroundService requires the service to call startForeground soon after
            // starting, which the start branch does first.
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, FollowService::class.java).setAction(ACTION_STOP)
            // A plain startService is used because the service is normally already running in the
            // foreground. The action reaches onStartCommand, which tears everything down.
            context.startService(intent)
        }
    }
}
