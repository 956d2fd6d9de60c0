/*
 * Marker supertype letting MessagingClient keep data and signal listeners together.
 */
package messaging;

interface Listener {
}
