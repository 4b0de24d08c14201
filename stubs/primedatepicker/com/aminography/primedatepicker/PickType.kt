// A small replacement of the PrimeDatePicker library for this project: what a date picker picks,
// one day or a range of days.
package com.aminography.primedatepicker

enum class PickType {
    SINGLE,
    RANGE
}
