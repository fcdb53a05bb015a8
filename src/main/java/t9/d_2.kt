/*
 * Declares d_2 as an interface extending both f_2<T, V> and g_2.
 */
package t9

interface d_2<T, V> : f_2<T, V>, g_2
