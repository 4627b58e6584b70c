package generator

import sequence.GeneratorSequenceIterator

// A sequence that starts from initialValue() and steps with nextValue(); a null ends it.
class GeneratorSequence<T : Any>(
    private val initialValue: () -> T?,
    private val nextValue: (T) -> T?
) : Sequence<T> {
    fun getInitialValue(): T? = initialValue()

    fun getNextValue(value: T): T? = nextValue(value)

    override fun iterator(): Iterator<T> = GeneratorSequenceIterator(this)
}
