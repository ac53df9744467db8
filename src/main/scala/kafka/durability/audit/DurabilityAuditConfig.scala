package kafka.durability.audit

import kafka.durability.events.DurabilityEventType
import org.apache.kafka.common.TopicIdPartition

/**
 * Settings of the durability audit manager on this node.
 */
case class DurabilityAuditConfig(nodeId: Int,
                                 enableDurabilityAudits: Boolean,
                                 kRaftMetadataPartitionsToMonitor: Seq[TopicIdPartition],
                                 auditEvents: Set[DurabilityEventType.Value])
