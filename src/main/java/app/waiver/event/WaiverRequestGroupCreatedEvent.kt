/*
 * Immutable event carrying one template id string, compared by value as a data class.
 */
package app.waiver.event

data class WaiverRequestGroupCreatedEvent(val templateId: String)
