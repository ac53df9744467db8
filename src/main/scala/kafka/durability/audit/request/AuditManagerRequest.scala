/*
 * Defines the requests that callers hand to the audit manager. Each one carries only the partition
 * it concerns, and its concrete class names the kind of event being reported.
 */
package kafka.durability.audit.request

import org.apache.kafka.common.TopicIdPartition

/**
 * A request to the audit manager about one partition.
 */
trait AuditManagerRequest {
  /**
   * The case classes below fill this with a constructor field. The test also builds an anonymous
   * subclass from a plain val.
   */
  def topicIdPartition: TopicIdPartition
}

case class KRaftNodeStartUpRequest(topicIdPartition: TopicIdPartition) extends AuditManagerRequest
case class KRaftLeaderChangeRequest(topicIdPartition: TopicIdPartition) extends AuditManagerRequest
case class KRaftHWMChangeRequest(topicIdPartition: TopicIdPartition) extends AuditManagerRequest
case class KRaftLogSnapshotGenerationRequest(topicIdPartition: TopicIdPartition) extends AuditManagerRequest
case class KRaftLogStartOffsetChangeRequest(topicIdPartition: TopicIdPartition) extends AuditManagerRequest
case class HealthCheckRequest(topicIdPartition: TopicIdPartition) extends AuditManagerRequest
