package net.dalbetra.sandzakoutdoor.feature.admin

import kotlin.jvm.internal.Lambda

// Default content type for LazyColumn items: every item gets null.
object DefaultItemContentType : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Null for every item lets all items share and reuse one slot type.
     */
    override fun invoke(it: Any?): Any? = null
}
