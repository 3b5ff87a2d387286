package net.dalbetra.sandzakoutdoor.feature.detail

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

/**
 * page must be a valid index into urls, or urls[page] throws.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PagerScope.ZoomablePhotoPage(urls: List<String>, page: Int) =
    ZoomablePhoto(urls[page])
