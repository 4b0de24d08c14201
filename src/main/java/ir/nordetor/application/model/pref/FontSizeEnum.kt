/*
 * Text size choices; ordinals follow declaration order, LARGE first, SMALL last.
 */
package ir.nordetor.application.model.pref

enum class FontSizeEnum {
    LARGE,
    NORMAL,
    SMALL
}
