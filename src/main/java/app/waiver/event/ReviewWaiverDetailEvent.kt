/*
 * Immutable event carrying one id string; events with equal ids are equal.
 */
package app.waiver.event

data class ReviewWaiverDetailEvent(val id: String)
