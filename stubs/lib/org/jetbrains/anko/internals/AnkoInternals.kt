// Replacement for the unserved library Anko (org.jetbrains.anko), written for this app's calls.
package org.jetbrains.anko.internals

/**
 * noGetter throws UnsupportedOperationException in this stub, unlike Anko, which throws
 * AnkoException.
 */
object AnkoInternals {
    /** The getter of a property that can only be set. */
    fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")
}
