package sequence

import generator.GeneratorSequence

class GeneratorSequenceIterator<T: Any>(private val generator: GeneratorSequence<T>) : Iterator<T> {
    private var nextValue: T? = null
    // -2 = not started, -1 = next value to compute, 0 = done, 1 = value ready
    private var state = -2
    private fun computeNext() {
        nextValue = if (state == -2)
            generator.getInitialValue()
        else
            generator.getNextValue(nextValue!!)
        // A null from the generator ends iteration; state 0 is final.
        state = if (nextValue == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): T {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        val result = nextValue as T
        // The value is handed out, so the next call computes the one after it
        state = -1
        return result
    }
}
