/*
 * Records an activity as a location-type foreground service: fused location fixes feed
 * RecordingEngine, a one-second clock ticks it, the barometer (when the device has one) gives the
 * climb, the first fix primes the rain, and every few seconds the engine's state is saved as a
 * draft and the record widget refreshed, so a recording killed with the app can be recovered.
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
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import android.os.Looper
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.dalbetra.sandzakoutdoor.App
import net.dalbetra.sandzakoutdoor.MainActivity
import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.data.Fmt
import net.dalbetra.sandzakoutdoor.data.LocaleManager
import net.dalbetra.sandzakoutdoor.data.Sport
import net.dalbetra.sandzakoutdoor.widget.refreshRecordWidget

/**
 * A started service that is never bound. Location fixes, barometer readings and the one-second
 * ticker all arrive on the main thread, so rainPrimed and the RecordingEngine calls run one at a
 * time.
 */
class RecordingService : Service(), SensorEventListener {

    private val fused by lazy { LocationServices.getFusedLocationProviderClient(this) }
    private val sensors by lazy { getSystemService(SensorManager::class.java) }
    private val locCtx by lazy { LocaleManager.wrap(applicationContext) }
    /**
     * SupervisorJob keeps the ticker alive if the rain-priming job fails.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Non-null while the ticker runs. It stops a repeated run() from starting a second ticker.
     */
    private var ticker: Job? = null
    /**
     * Set on the first fix of this service instance and never cleared, so rain is primed at most
     * once per instance.
     */
    private var rainPrimed = false

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it; the saved draft and ACTION_RECOVER cover that case. A null intent matches no
     * action.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // A missing or unknown sport falls back to MTB.
                val sport = Sport.from(intent.getStringExtra(EXTRA_SPORT)) ?: Sport.MTB
                RecordingEngine.begin(sport, App.instance.settings.autoPause)
                run()
            }
            ACTION_RECOVER -> {
                // The draft's points, distance and time come back, and recording goes on.
                RecordingDraftStore.load(this)?.let(RecordingEngine::restore) ?: return START_NOT_STICKY
                // Reached only when a draft was loaded. With none, the service returns without
                // entering the foreground.
                run()
            }
            // Pausing writes the draft at once, so the paused state is saved before the next
            // periodic save.
            ACTION_PAUSE -> { RecordingEngine.pause(); saveDraft() }
            ACTION_RESUME -> RecordingEngine.resume()
            // Updates are stopped before the notification is removed. onDestroy later runs the
            // same teardown again.
            ACTION_STOP -> {
                stopUpdates()
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    private fun run() {
        // The channel must exist before the notification is posted. startForeground follows
        // promptly because start and recover are sent through startForegroundService.
        ensureChannel(locCtx)
        ServiceCompat.startForeground(this, NOTIF_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        requestUpdates()
        // The barometer measures climb better than GPS altitude, where the device has one.
        sensors?.getDefaultSensor(Sensor.TYPE_PRESSURE)?.let {
            RecordingEngine.enableBarometer()
            sensors?.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        if (ticker == null) ticker = scope.launch {
            var seconds = 0
            while (true) {
                // The loop ticks every second even while paused. seconds counts from the ticker's
                // start, not recorded time.
                delay(1_000)
                RecordingEngine.tick()
                // The battery saver writes the draft and redraws less often.
                if (++seconds % (if (App.instance.settings.batterySaver) 30 else 10) == 0) {
                    saveDraft()
                    // Posting with the foreground id replaces the ongoing notification's text.
                    getSystemService(NotificationManager::class.java)!!.notify(NOTIF_ID, buildNotification())
                    refreshRecordWidget(applicationContext)
                }
            }
        }
    }

    private fun saveDraft() {
        RecordingEngine.snapshot()?.let { RecordingDraftStore.save(this, it) }
    }

    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            for (loc in result.locations) {
                if (!rainPrimed) {
                    rainPrimed = true
                    // Only the first fix triggers this. The launch keeps the callback from waiting
                    // on it.
                    scope.launch { primeWeatherRain(loc.latitude, loc.longitude) }
                }
                // Every fix in a batch is passed in order. Speed is widened from Float to Double.
                RecordingEngine.addLocation(loc.latitude, loc.longitude, loc.altitude, loc.speed.toDouble(), loc.time, loc.accuracy)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        // The interval is 1 s, or 5 s with the battery saver. A minimum distance of 0 keeps fixes
        // coming while standing still.
        val interval = if (App.instance.settings.batterySaver) 5_000L else 1_000L
        val req = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval).setMinUpdateDistanceMeters(0f).build()
        // Any failure to subscribe, such as a missing location permission, is swallowed, and the
        // service then runs without fixes.
        runCatching { fused.requestLocationUpdates(req, callback, Looper.getMainLooper()) }
    }

    private fun stopUpdates() {
        fused.removeLocationUpdates(callback)
        sensors?.unregisterListener(this)
        ticker?.cancel()
        ticker = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Altitude is computed against standard sea-level pressure. Weather shifts the absolute
        // value, but successive readings still track changes in height.
        RecordingEngine.addBarometricAltitude(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, event.values[0]).toDouble())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun buildNotification(): Notification {
        // Tapping the notification opens MainActivity. FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val d = RecordingEngine.distanceM.value
        // The text shows the engine's current distance with its unit and the elapsed time.
        // FOREGROUND_SERVICE_IMMEDIATE shows the notification without the system's usual delay.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(locCtx.getString(R.string.record_channel_name))
            .setContentText("${Fmt.distance(d)} ${Fmt.distanceUnit(d)} · ${Fmt.duration(RecordingEngine.elapsedS.value)}")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentIntent(open)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .build()
    }

    override fun onDestroy() {
        stopUpdates()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val ACTION_START = "record_start"
        const val ACTION_RECOVER = "record_recover"
        const val ACTION_PAUSE = "record_pause"
        const val ACTION_RESUME = "record_resume"
        const val ACTION_STOP = "record_stop"
        private const val EXTRA_SPORT = "sport"
        private const val CHANNEL_ID = "recording"
        private const val NOTIF_ID = 1001

        private fun ensureChannel(context: Context) {
            val nm = context.getSystemService(NotificationManager::class.java)!!
            // An existing channel is left as is, so its name keeps the language it was created in.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, context.getString(R.string.record_channel_name), NotificationManager.IMPORTANCE_LOW),
                )
            }
        }

        private fun send(context: Context, action: String, foreground: Boolean = false, sport: Sport? = null) {
            val intent = Intent(context, RecordingService::class.java).setAction(action).putExtra(EXTRA_SPORT, sport?.raw)
            // Only start and recover go through startForegroundService. These are the two actions
            // whose handlers call startForeground.
            if (foreground) ContextCompat.startForegroundService(context, intent) else context.startService(intent)
        }

        fun start(context: Context, sport: Sport) = send(context, ACTION_START, foreground = true, sport = sport)

        /** Goes on with the recording saved as a draft. */
        fun recover(context: Context) = send(context, ACTION_RECOVER, foreground = true)
        fun pause(context: Context) = send(context, ACTION_PAUSE)
        fun resume(context: Context) = send(context, ACTION_RESUME)
        fun stop(context: Context) = send(context, ACTION_STOP)
    }
}
