package kotlin.d

import java.util.NoSuchElementException

/**
 * Iterator over the integers from [first] toward [last] in steps of [d].
 */
class b(first: Int, last: Int, private val d: Int) : kotlin.a.a() {
  private val a = last
  /**
   * False for an empty range, e.g. first 5, last 1, d 1.
   */
  private var b: Boolean = if (d > 0) first <= last else first >= last
  private var c = if (b) first else a

  override fun hasNext(): Boolean = b

  override fun b(): Int {
    val value = c
    // last must be reachable from first in steps of d, e.g. 0, 2, 4, 6 for first 0, last 6, d 2.
    if (value == a) {
      if (!b) throw NoSuchElementException()
      b = false
    } else {
      c += d
    }
    return value
  }
}
