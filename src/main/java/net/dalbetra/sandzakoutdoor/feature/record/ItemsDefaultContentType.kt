package net.dalbetra.sandzakoutdoor.feature.record

// Default item content type: always null
class ItemsDefaultContentType : (Any?) -> Nothing? {
        /**
         * Ignores its argument, so every item gets the same null value.
         */
        override fun invoke(it: Any?): Nothing? = null
    }
