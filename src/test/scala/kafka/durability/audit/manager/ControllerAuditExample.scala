/*
 * Runs the controller audit manager as a program. It submits one request before the manager
 * exists, then initializes the manager with every event type for two metadata partitions and
 * submits two more. Finally it prints each partition's stored state and the pending queue, and
 * stops the manager.
 */
package kafka.durability.audit.manager

import kafka.durability.audit.DurabilityAuditConfig
import kafka.durability.audit.request._
import kafka.durability.events.DurabilityEventType
import org.apache.kafka.common.{TopicIdPartition, Uuid}
import org.apache.kafka.common.utils.Time

/**
 * Initializes the controller's audit manager, submits requests, prints its states and queue, and stops it.
 */
object ControllerAuditExample extends App {
  val partitions = Seq(0, 1).map(new TopicIdPartition(Uuid.randomUuid(), _, "__cluster_metadata"))
  // This is sent before initialize, while no instance is held yet.
  ControllerAuditManager.submitAuditRequest(KRaftNodeStartUpRequest(partitions.head))

  val config = DurabilityAuditConfig(1, enableDurabilityAudits = true, partitions, DurabilityEventType.values)
  /**
   * Calling .get throws if initialize returns None; the test expects None from a second initialize
   * while a manager is held.
   */
  val manager = ControllerAuditManager.initialize(config, Time.SYSTEM).get
  ControllerAuditManager.submitAuditRequest(KRaftLeaderChangeRequest(partitions(1)))
  ControllerAuditManager.submitAuditRequest(KRaftHWMChangeRequest(partitions.head))

  // Calling .get assumes that initialize stored a state for every configured partition.
  partitions.foreach(tpid => println(manager.db.fetchKRaftPartitionState(tpid).get))
  println(s"Queued requests: ${manager.auditRequestsQueue}")
  ControllerAuditManager.stopAuditManager()
}
