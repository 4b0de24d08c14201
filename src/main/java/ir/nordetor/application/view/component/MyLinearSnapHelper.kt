package ir.nordetor.application.view.component

import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Snaps the item nearest the centre of the list into the centre after a scroll or fling.
 */
class MyLinearSnapHelper : LinearSnapHelper()
