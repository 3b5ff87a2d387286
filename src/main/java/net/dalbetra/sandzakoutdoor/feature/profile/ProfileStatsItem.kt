/*
 * Holds a user's stats and shows them in a lazy list item through ActivityStatsSection.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import net.dalbetra.sandzakoutdoor.data.MyStats

/** Aktivnosti — sekcija sa statistikama korisnika. */
internal class ProfileStatsItem(
  private val stats: MyStats,
) {
  @Composable
  fun LazyItemScope.Content() {
    // The stats are a val set at construction, so showing new stats needs a new instance.
    ActivityStatsSection(stats)
  }
}
