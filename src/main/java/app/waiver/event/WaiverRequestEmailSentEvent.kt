/*
 * Immutable event carrying one group id string, compared by value as a data class.
 */
package app.waiver.event

data class WaiverRequestEmailSentEvent(val groupId: String)
