/*
 * Builds the app's text styles on one font family made from a single bundled variable font. The
 * family has six weight entries, each from nunito, and every style below picks one of them by its
 * fontWeight.
 */
package net.dalbetra.sandzakoutdoor.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import net.dalbetra.sandzakoutdoor.R

/**
 * Nunito typography. The bundled font is a variable font, so each [FontWeight]
 * maps to a [Font] with an explicit `wght` variation.
 */
object AppType {

  /**
   * Every style below uses a weight that is in this list (Normal, Medium, SemiBold, Bold or
   * Black), so each one matches an exact entry.
   */
  val rounded: FontFamily =
    FontFamily(
      nunito(FontWeight.Normal),
      nunito(FontWeight.Medium),
      nunito(FontWeight.SemiBold),
      nunito(FontWeight.Bold),
      nunito(FontWeight.ExtraBold),
      nunito(FontWeight.Black),
    )

  /**
   * weight.weight is the numeric weight, so Bold gives a wght axis value of 700. Without this
   * variation setting, every entry would draw the variable font's default instance.
   */
  private fun nunito(weight: FontWeight): Font =
    Font(
      R.font.nunito_variable,
      weight = weight,
      variationSettings = FontVariation.Settings(FontVariation.weight(weight.weight)),
    )

  // `stat` uses the OpenType `tnum` feature so digits align.
  val display: TextStyle = TextStyle(fontSize = 40.sp, fontWeight = FontWeight.Black, fontFamily = rounded)
  val title: TextStyle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFamily = rounded)
  val headline: TextStyle = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = rounded)
  val body: TextStyle = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = rounded)
  val caption: TextStyle = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium, fontFamily = rounded)
  val stat: TextStyle =
    TextStyle(
      fontSize = 30.sp,
      fontWeight = FontWeight.Bold,
      fontFamily = rounded,
      fontFeatureSettings = "tnum",
    )
  val overline: TextStyle = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.SemiBold, fontFamily = rounded)
}
