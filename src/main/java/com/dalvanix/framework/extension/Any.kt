/*
 * Builds a mutable LinkedList holding the given elements in argument order, or an empty list when
 * none are given.
 */
package com.dalvanix.framework.extension

import java.util.LinkedList

/**
 * Any优化提升，提升快捷性
 */

private fun <T> linkedListOf(vararg elements: T): LinkedList<T> {
    val linkedList = LinkedList<T>()
    if (elements.isNotEmpty()) {
        linkedList.addAll(elements)
    }
    return linkedList
}
