/*
 * Lets rows slide to the left only, and draws a red Delete button in the gap each row leaves.
 * While a row moves, onChildDraw records the uncovered rectangle in buttonInstance. onDraw paints
 * that rectangle later, on a canvas its caller passes in, so the caller must call onDraw after
 * ItemTouchHelper has drawn the row. onSwiped clears the rectangle and hands the row's adapter
 * position to the actions.
 */
package com.telvolia.srp.dashboard.android.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

interface SwipeControllerActions {
    fun onRightClicked(position: Int)
}

/**
 * Swiping a row to the left reveals a red delete button behind it; a full swipe presses it and
 * reports the row's position to the actions.
 */
class SwipeController(private val buttonsActions: SwipeControllerActions?) :
    ItemTouchHelper.Callback() {

    private var buttonInstance: RectF? = null
    private val buttonPaint = Paint().apply { color = Color.RED }
    private val textPaint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
        textSize = 40f
        textAlign = Paint.Align.CENTER
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(0, ItemTouchHelper.LEFT)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        buttonInstance = null
        buttonsActions?.onRightClicked(viewHolder.adapterPosition)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val item = viewHolder.itemView
        // The rectangle runs back from the row's right edge by the swipe distance: a row that ends
        // at x 1080, swiped by dX -200, gives left 880 and right 1080; a dX of zero or more clears
        // it.
        buttonInstance = if (dX < 0) RectF(item.right + dX, item.top.toFloat(), item.right.toFloat(), item.bottom.toFloat()) else null
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    fun onDraw(c: Canvas) {
        buttonInstance?.let {
            c.drawRect(it, buttonPaint)
            c.drawText("Delete", it.centerX(), it.centerY() + textPaint.textSize / 3, textPaint)
        }
    }
}
