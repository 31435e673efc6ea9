/*
 * Hands out colours from a fixed list of colour ints, one picked at random on each call. The
 * constructor is private, so MATERIAL is the only instance, and every caller draws from its
 * seventeen colours and shares its one Random.
 */
package com.ixbetro.myanandahospital.utils

import java.util.Random

/**
 * Picks colours for the initials placeholders (Global.textToDrawable).
 */
class ColorGenerator private constructor(private val colors: List<Int>) {

    /**
     * Seeded from the clock when MATERIAL is built, so the sequence of picks differs from one run
     * to the next.
     */
    private val random = Random(System.currentTimeMillis())

    /**
     * nextInt(colors.size) yields 0 to size - 1, so with the seventeen MATERIAL colours the index
     * runs from 0 to 16 and always falls inside the list.
     */
    fun getRandomColor(): Int = colors[random.nextInt(colors.size)]

    companion object {
        val MATERIAL = ColorGenerator(listOf(
                0xffe57373.toInt(),
                0xfff06292.toInt(),
                0xffba68c8.toInt(),
                0xff9575cd.toInt(),
                0xff7986cb.toInt(),
                0xff64b5f6.toInt(),
                0xff4fc3f7.toInt(),
                0xff4dd0e1.toInt(),
                0xff4db6ac.toInt(),
                0xff81c784.toInt(),
                0xffaed581.toInt(),
                0xffff8a65.toInt(),
                0xffd4e157.toInt(),
                0xffffd54f.toInt(),
                0xffffb74d.toInt(),
                0xffa1887f.toInt(),
                0xff90a4ae.toInt()
        ))
    }
}
