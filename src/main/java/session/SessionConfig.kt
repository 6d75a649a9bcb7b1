/*
 * An empty class with no state; instances differ only by identity.
 */
package session

class SessionConfig
