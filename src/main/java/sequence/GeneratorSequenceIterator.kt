package sequence

import generator.GeneratorSequence

class GeneratorSequenceIterator<T: Any>(private val generator: GeneratorSequence<T>) : Iterator<T> {
    private var nextValue: T? = null
    // -2 = 未初期化, -1 = 次の値の計算が必要, 0 = 終端, 1 = 値あり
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
        // 値を返したので次回は次の値を計算する
        state = -1
        return result
    }
}
