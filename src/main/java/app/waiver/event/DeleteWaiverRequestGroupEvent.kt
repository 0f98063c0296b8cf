/*
 * Immutable event holding one SearchRequestWaiverResultGroup, compared by value as a data class.
 */
package app.waiver.event

import waiver.model.SearchRequestWaiverResultGroup

data class DeleteWaiverRequestGroupEvent(val group: SearchRequestWaiverResultGroup)
