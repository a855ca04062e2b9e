/*
 * Lays journey steps out in a snake-shaped grid. Even rows run left to right, and odd rows are
 * mirrored right to left. Each cell gets a connector type from its row parity and column, so the
 * path can be drawn continuously.
 */
package pt.talvenor.bravon.kit.domain.entity

import pt.talvenor.bravon.core.kit.domain.entity.JourneyStep

class JourneyStepGridItem(var type: TYPE, var step: JourneyStep, var isLast : Boolean, var isEven : Boolean) {
    enum class TYPE (val id: Int) {
        EMPTY(0),
        LEFT_UP(1), LEFT_DOWN(2),
        HORIZONTAL(3),
        RIGHT_UP(4), RIGHT_DOWN(5),
    }

    companion object {
        /**
         * columns must be above zero, since it is used as a divisor. The caller's list is padded
         * in place with new JourneyStep objects until its size is a multiple of columns.
         */
        fun convertFromList(journeySteps: ArrayList<JourneyStep>, columns: Int) : ArrayList<JourneyStepGridItem> {
            val count = journeySteps.size

            val list = ArrayList<JourneyStepGridItem>()

            //must fill with empty to avoid ArrayIndexOutOfBoundsException
            var filler = journeySteps.size % columns
            // Example: 7 steps in 3 columns gives 7 % 3 = 1, so 2 fillers are added, for 9 cells.
            if (filler > 0) {
                filler = columns - filler
            }

            for (i in 0 until filler) {
                val step = JourneyStep()

                journeySteps.add(step)
            }

            val indexes = ArrayList<Int>()
            for (i in 0 until columns) {
                // Offsets that mirror a column within its row. For 3 columns the offsets are [2,
                // 0, -2].
                indexes.add(-(i * 2 - (columns - 1)))
            }

            for (index in 0 until journeySteps.size) {
                val line = index / columns
                val column = index % columns
                val isEven = line % 2 == 0
                if (isEven) {
                    // count is the size before padding, so only the real final step is marked
                    // last.
                    val isLast = index == count -1
                    val step = journeySteps[index]
                    // Steps with a null or empty _id become EMPTY cells.
                    if (step._id.isNullOrEmpty()) { //filler for list spacing , must be empty
                        list.add(JourneyStepGridItem(TYPE.EMPTY, journeySteps[index], isLast, isEven))
                    }
                    else if (column == 0) { //left up
                        list.add(JourneyStepGridItem(TYPE.LEFT_UP, journeySteps[index], isLast, isEven))
                    } else if (column == columns -1) { //rightbottom
                        list.add(JourneyStepGridItem(TYPE.RIGHT_DOWN, journeySteps[index], isLast, isEven))
                    } else {
                        list.add(JourneyStepGridItem(TYPE.HORIZONTAL, journeySteps[index], isLast, isEven))
                    }
                }
                else {
                    // With 3 columns, index 3 (row 1, column 0) reads step 5, and index 5 reads
                    // step 3, which reverses the row.
                    var i = index + (indexes[column])

                    val isLast = i == count -1
                    val step = journeySteps[i]

                    if (step._id.isNullOrEmpty()) { //filler for list spacing , must be empty
                        list.add(JourneyStepGridItem(TYPE.EMPTY, journeySteps[i], isLast, isEven))
                    }
                    else if (column == 0) { //leftbottom
                        list.add(JourneyStepGridItem(TYPE.LEFT_DOWN, journeySteps[i], isLast, isEven))
                    } else if (column == columns -1) { //rightup
                        list.add(JourneyStepGridItem(TYPE.RIGHT_UP, journeySteps[i], isLast, isEven))
                    } else {
                        list.add(JourneyStepGridItem(TYPE.HORIZONTAL, journeySteps[i], isLast, isEven))
                    }
                }
            }

            return list
        }
    }
}
