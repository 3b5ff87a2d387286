/*
 * Connects the system's app-widget broadcasts to the RecordWidget instance this Glance receiver
 * holds.
 */
package net.dalbetra.sandzakoutdoor.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class RecordWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = RecordWidget()
}
