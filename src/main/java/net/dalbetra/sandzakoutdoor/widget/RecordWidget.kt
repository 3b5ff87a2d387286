package net.dalbetra.sandzakoutdoor.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

/** Glance widget koji prikazuje stanje snimanja ili praćenja rute. */
class RecordWidget : GlanceAppWidget() {

    /**
     * Draws whatever Content reads from the engines at the moment it runs.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { Content() }
    }
}
