// A small replacement of the GuideView (showcase view) library for this project: where the message box stands.
package smartdevelop.ir.eram.showcaseviewlib.config

@Suppress("EnumEntryName")
enum class Gravity {
    /** Centred across the screen, below the target (above it when the target is in the lower half). */
    center
}
