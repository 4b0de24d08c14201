/*
 * Fixed report reasons, each pairing a display title with a numeric id.
 */
package ir.nordetor.application.view.profile.dialog.report

enum class ReportItemEnum(val title: String, val id: Int) {
    SHARE_INAPPROPRIATE_CONTENT("نشر محتوای نامناسب", 1),
    UNRELATED_COMMENT("نظر نامرتبط", 2),
    ADVERTISEMENT("تبلیغات", 3)
}
