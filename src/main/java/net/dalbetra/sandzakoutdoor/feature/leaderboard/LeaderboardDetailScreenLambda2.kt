package net.dalbetra.sandzakoutdoor.feature.leaderboard

import androidx.compose.runtime.Composer

// Restart block that recomposes the detail screen content with its captured arguments.
class LeaderboardDetailScreenLambda2(
    val showMap: Boolean,
    val showChart: Boolean,
    val showStats: Boolean,
    val showElevation: Boolean,
    val title: String,
    val subtitle: String,
    val shareText: String,
    val isSelected: Boolean,
    val onBack: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onShare: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onExport: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onDelete: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onSelect: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onClose: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onRetry: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onToggle: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val selectedTab: Int,
    val tabCount: Int,
) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer?, kotlin.Int, kotlin.Unit> {
  /**
   * Compose calls this when the scope is invalidated. composer and flags are passed through
   * untouched because the content function needs them to take part in the same composition.
   */
  override fun invoke(composer: Composer?, flags: Int) {
    // The captured values are those from the last composition, so a restart redraws with them. To
    // show fresh values, the caller itself must recompose.
    leaderboardDetailScreenContent(
        showMap = showMap,
        showChart = showChart,
        showStats = showStats,
        showElevation = showElevation,
        title = title,
        subtitle = subtitle,
        shareText = shareText,
        isSelected = isSelected,
        onBack = onBack,
        onShare = onShare,
        onExport = onExport,
        onDelete = onDelete,
        onSelect = onSelect,
        onClose = onClose,
        onRetry = onRetry,
        onToggle = onToggle,
        selectedTab = selectedTab,
        tabCount = tabCount,
        composer = composer,
        flags = flags,
    )
  }
}
