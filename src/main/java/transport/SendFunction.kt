/*
 * An empty interface with no members; it only marks the types that implement it.
 */
package transport

interface SendFunction
