// A small replacement of the GuideView (showcase view) library for this project: what closes a guide.
package smartdevelop.ir.eram.showcaseviewlib.config

@Suppress("EnumEntryName")
enum class DismissType {
    /** A tap anywhere on the screen. */
    anywhere
}
