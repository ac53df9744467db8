/*
 * Holds the single controller-side audit manager in instance and controls its lifecycle.
 * initialize creates it under the trait's lock, adds any monitored KRaft metadata partitions the
 * database lacks, then queues the startup requests buffered while no manager existed.
 * submitAuditRequest routes incoming requests. Before initialization it keeps only KRaft node
 * startup requests, one per partition; afterwards it queues requests of a known kind when audits
 * are enabled and that event type is audited. stopAuditManager shuts the manager down, cleans it
 * up and clears instance, so initialize can run again.
 */
package kafka.durability.audit.manager

import kafka.durability.audit.DurabilityAuditConfig
import kafka.durability.audit.DurabilityAuditConstants.TOPIC_NAME
import kafka.durability.audit.request._
import kafka.durability.db.kraft.KRaftPartitionState
import kafka.durability.events.DurabilityEventType
import kafka.durability.events.DurabilityEventType._
import org.apache.kafka.common.TopicIdPartition
import org.apache.kafka.common.utils.Time

import java.util.concurrent.ConcurrentHashMap
import scala.jdk.CollectionConverters._
import scala.collection.mutable.HashMap

/**
 * A trait to be implemented for managing the lifecycle of the audit manager for Controller node.
 * It keeps track of the singleton instance of the audit manager and implements methods to initialize, submit requests to and shutdown the audit manager.
 */
trait ControllerAuditManagerTrait extends AbstractAuditManagerTrait {

  /**
   * Keyed by partition, so a later startup request for the same partition replaces an earlier one;
   * filled only while instance is null.
   */
  val pendingNodeStartUpEvents = new ConcurrentHashMap[TopicIdPartition, KRaftNodeStartUpRequest]()

  def initialize(config: DurabilityAuditConfig, time: Time): Option[ControllerAuditManager] = {
    this.synchronized {
      val previous = instance
      try {
        // This exception is caught by the handler below like any other, so a second call logs an
        // error and returns None instead of throwing.
        if (instance != null) {
          throw new IllegalStateException("initialize called again on an already initialized manager; this is unexpected behavior.")
        }

        instance = getAuditManager(config, time)

        instance.db.setKRaftLocalNodeId(config.nodeId)
        // load up the kraft partitions into the database.
        config.kRaftMetadataPartitionsToMonitor.foreach(metadataTpid => {
          // only add partitions that the database does not know yet.
          if (instance.db.fetchKRaftPartitionState(metadataTpid).isEmpty) {
            // A fresh state takes the quorum's current epoch leader ids and starts with failed set
            // to false.
            val newKraftPartitionState = KRaftPartitionState(
              metadataTpid, None, None, HashMap.empty, instance.db.kraftQuorumState.epochLeaderIds,
              0, -1, failed = false, None)
            instance.db.addKRaftPartitionState(newKraftPartitionState)
          }
        })

        // process all pending node startup events
        pendingNodeStartUpEvents.asScala.foreach {
          case (_, value: KRaftNodeStartUpRequest) =>
            instance.auditRequestsQueue.offer(value)
        }
        // Cleared after draining so buffered requests are queued once; from here on, requests see
        // a non-null instance and go straight to the queue.
        pendingNodeStartUpEvents.clear()

        info(s"Initialized ControllerAuditManager with config: $config")
        // return the instance
        Some(instance.asInstanceOf[ControllerAuditManager])
      } catch {
        // Any failure is logged and turned into None rather than reaching the caller; a manager
        // this call created is stopped.
        case ex: Exception =>
          error("Fatal exception initializing Controller Audit Manager", ex)
          if (instance ne previous) stopAuditManager()
          None
      }
    }
  }

  /**
   * A null instance, or shutdown set to false, leaves everything unchanged.
   */
  override def stopAuditManager(shutdown: Boolean = true): Unit = {
    Option(instance).foreach(auditManager => {
      if (shutdown) {
        auditManager.shutdown()
        auditManager.asInstanceOf[ControllerAuditManager].cleanup()
        instance = null
      }
    })
  }

  private def getAuditManager(config: DurabilityAuditConfig, time: Time) =
    new ControllerAuditManager(config, time)

  override def submitAuditRequest(auditRequest: AuditManagerRequest): Unit = {
    try {
      // skip requests for the durability audit topic itself.
      if (!auditRequest.topicIdPartition.topicPartition.topic.contains(TOPIC_NAME)) {
        if (instance == null) {
          // queue any pending node start up requests which can be processed by the audit manager upon initialization.
          auditRequest match {
            // under initialize's lock, so a request racing it is not cleared with the drained ones.
            case request: KRaftNodeStartUpRequest => this.synchronized {
              if (instance == null) pendingNodeStartUpEvents.put(auditRequest.topicIdPartition, request)
              else submitAuditRequest(request)
            }
            case _ => // ignore the request.
          }
        } else {
          // Maps each supported request class to its event type; any other request yields None.
          val durabilityEventType: Option[DurabilityEventType.Value] = auditRequest match {
            case _: KRaftNodeStartUpRequest => Some(KRaftNodeStartUpType)
            case _: KRaftLeaderChangeRequest => Some(KRaftLeaderChangeType)
            case _: KRaftHWMChangeRequest => Some(KRaftHWMChangeType)
            case _: KRaftLogSnapshotGenerationRequest => Some(KRaftLogSnapshotGenerationType)
            case _: KRaftLogStartOffsetChangeRequest => Some(KRaftLogStartOffsetChangeType)
            case _: HealthCheckRequest => Some(HealthCheckType)
            case _ => None
          }

          durabilityEventType match {
            // A known type whose audits are disabled, or that is not in auditEvents, falls to the
            // empty case and is dropped without logging.
            case Some(eventType) if instance.config.enableDurabilityAudits && instance.auditEvents.contains(eventType) =>
              instance.auditRequestsQueue.offer(auditRequest)
            case None =>
              logger.error("DurabilityRequest: Unknown request {}, ignoring.", auditRequest)
            case _ =>
          }
        }
      }
    } catch {
      // Exceptions are logged and swallowed, so the caller never sees a failure from submission.
      case ex: Exception =>
        logger.error(s"Fatal exception in processing ControllerAuditManager request $auditRequest", ex)
    }
  }
}
