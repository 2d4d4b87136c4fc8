/*
 * Holds direct references to the views of a question-and-answer row layout. Each view is looked up
 * once with findViewById when the holder is created, so binding code can read the fields without
 * searching the view tree again. Which fields are shown, filled or hidden is left to the adapter
 * that uses this holder.
 */
package com.selbenex.seemore.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selbenex.seemore.R
import com.selbenex.seemore.widget.TriangleView

// 定义ViewHolder类
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Every lookup runs in the constructor, so the inflated layout must contain each of these ids
     * or construction fails on the non-null property types.
     */
    val questionContainer: ConstraintLayout = itemView.findViewById(R.id.questionContainer)
    val waitQuestion: FrameLayout = itemView.findViewById(R.id.waitQuestion)
    val questionList: LinearLayout = itemView.findViewById(R.id.questionList)
    val question1: TextView = itemView.findViewById(R.id.question1)
    val question2: TextView = itemView.findViewById(R.id.question2)
    val question3: TextView = itemView.findViewById(R.id.question3)
    val text1: TextView = itemView.findViewById(R.id.text1)
    val text2: TextView = itemView.findViewById(R.id.text2)
    val text3: TextView = itemView.findViewById(R.id.text3)
    val questionLayout1: ConstraintLayout = itemView.findViewById(R.id.questionLayout1)
    val questionLayout2: ConstraintLayout = itemView.findViewById(R.id.questionLayout2)
    val questionLayout3: ConstraintLayout = itemView.findViewById(R.id.questionLayout3)
    val linearLayout: LinearLayout = itemView.findViewById(R.id.linearLayout)
    val question: TextView = itemView.findViewById(R.id.question)
    val avatar: ImageView = itemView.findViewById(R.id.avatar)
    /**
     * The view with this id must be a TriangleView in the layout, or the cast on assignment fails.
     */
    val triangle: TriangleView = itemView.findViewById(R.id.triangle)
    val answer1: TextView = itemView.findViewById(R.id.answer1)
    val answer2: TextView = itemView.findViewById(R.id.answer2)
    val answer3: TextView = itemView.findViewById(R.id.answer3)
    val answer4: TextView = itemView.findViewById(R.id.answer4)
}
