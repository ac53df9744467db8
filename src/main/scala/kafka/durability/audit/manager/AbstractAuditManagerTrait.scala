package kafka.durability.audit.manager

import kafka.durability.audit.request.AuditManagerRequest
import kafka.utils.Logging

/**
 * Holds the single audit manager of a node; null until it is initialized.
 */
trait AbstractAuditManagerTrait extends Logging {
  @volatile var instance: AbstractAuditManager = null

  def stopAuditManager(shutdown: Boolean = true): Unit

  def submitAuditRequest(auditRequest: AuditManagerRequest): Unit
}
