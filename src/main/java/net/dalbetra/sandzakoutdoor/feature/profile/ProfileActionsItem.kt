/*
 * Turns the caller's role flags into a list of navigation tiles and draws them as a grid of three
 * equal columns inside a lazy list item. The tile list is rebuilt on each composition of Content
 * and then split into rows of three. Each tile's click sends the shared NavController to a fixed
 * route or to a review queue built by Routes. Three tiles always appear. The moderator, admin and
 * superadmin checks each add more on their own, so a user sees between three and eight tiles.
 */
package net.dalbetra.sandzakoutdoor.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsBike
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import net.dalbetra.sandzakoutdoor.R
import net.dalbetra.sandzakoutdoor.ui.Routes
import net.dalbetra.sandzakoutdoor.ui.theme.Theme

/**
 * Brzi pristup (akcije + moderatorski alati) — jedan tile grid.
 * 3-kolone layout je u Composable-u (radi {@code weight}); data klasa nosi
 * tekst/ikonu/onClick.
 */
internal class ProfileActionsItem(
  private val nav: NavController,
  private val isModerator: Boolean,
  private val isAdmin: Boolean,
  private val roleState: MutableState<String>,
) {
  @Composable
  fun LazyItemScope.Content() {
    // The order of add calls is the on-screen order, filled left to right and row by row.
    // stringResource must run inside composition, so the list is built here in Content and not
    // when the class is constructed.
    val tiles = buildList {
      add(
        ActionTileData(
          title = stringResource(R.string.profile_bikes),
          icon = Icons.AutoMirrored.Filled.DirectionsBike,
          onClick = { nav.navigate("bikes") },
        ),
      )
      add(
        ActionTileData(
          title = stringResource(R.string.profile_favorites),
          icon = Icons.Default.Bookmark,
          onClick = { nav.navigate("favorites") },
        ),
      )
      add(
        ActionTileData(
          title = stringResource(R.string.profile_verify_places),
          icon = Icons.Default.Checklist,
          onClick = { nav.navigate(Routes.reviewQueue("place")) },
        ),
      )
      // Moderators get three extra tiles. isModerator is fixed when the item is created, so a role
      // change only shows up in a new instance.
      if (isModerator) {
        add(
          ActionTileData(
            title = stringResource(R.string.profile_all_routes),
            icon = Icons.Default.Map,
            onClick = { nav.navigate("allRoutes") },
          ),
        )
        add(
          ActionTileData(
            title = stringResource(R.string.profile_routes_pending),
            icon = Icons.Default.FactCheck,
            onClick = { nav.navigate(Routes.reviewQueue("route")) },
          ),
        )
        add(
          ActionTileData(
            title = stringResource(R.string.profile_segments_pending),
            icon = Icons.Default.Flag,
            onClick = { nav.navigate(Routes.reviewQueue("segment")) },
          ),
        )
      }
      // The admin tile does not check isModerator, so the two flags add tiles independently of
      // each other.
      if (isAdmin) {
        add(
          ActionTileData(
            title = stringResource(R.string.profile_users),
            icon = Icons.Default.ManageAccounts,
            onClick = { nav.navigate("userManagement") },
          ),
        )
      }
      // Unlike the two boolean flags, the role is read from MutableState during composition. A
      // change to roleState.value therefore recomposes this item and shows or hides the tile. The
      // match is an exact, case-sensitive string comparison.
      if (roleState.value == "superadmin") {
        add(
          ActionTileData(
            title = stringResource(R.string.profile_pro_control),
            icon = Icons.Default.WorkspacePremium,
            onClick = { nav.navigate("proControl") },
          ),
        )
      }
    }

    Column(verticalArrangement = Arrangement.spacedBy(Theme.Space.sm)) {
      // Example: a moderator who is also an admin but not a superadmin has 7 tiles. These form
      // rows of 3, 3 and 1, and the last row then gets 2 spacers.
      tiles.chunked(3).forEach { rowTiles ->
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(Theme.Space.sm),
          verticalAlignment = Alignment.Top,
        ) {
          // Each tile takes weight 1, so the tiles in a row split its width equally.
          rowTiles.forEach { tile ->
            ProfileActionTile(
              label = tile.title,
              icon = tile.icon,
              modifier = Modifier.weight(1f),
              onClick = tile.onClick,
            )
          }
          // Iako red ima 1-2 ikonice, prazne kolone moraju da imaju weight
          // da bi im se ista širina delila (predvidljiv grid).
          repeat(3 - rowTiles.size) { Spacer(modifier = Modifier.weight(1f)) }
        }
      }
    }
  }
}
