package kafka.durability.audit.manager

import kafka.durability.audit.DurabilityAuditConfig
import kafka.durability.audit.request.AuditManagerRequest
import kafka.durability.db.DurabilityDB
import kafka.durability.events.DurabilityEventType
import org.apache.kafka.common.utils.Time

import java.util.concurrent.LinkedBlockingQueue

/**
 * An audit manager: its config, its database and the queue of requests it is to audit.
 */
abstract class AbstractAuditManager(val config: DurabilityAuditConfig, time: Time) {
  val db = new DurabilityDB()
  val auditRequestsQueue = new LinkedBlockingQueue[AuditManagerRequest]()
  val auditEvents: Set[DurabilityEventType.Value] = config.auditEvents

  def shutdown(): Unit = auditRequestsQueue.clear()
}
