package kafka.durability.db.kraft

import org.apache.kafka.common.TopicIdPartition

import scala.collection.mutable

/**
 * The audit's view of one KRaft metadata partition.
 */
case class KRaftPartitionState(topicIdPartition: TopicIdPartition,
                               leaderId: Option[Int],
                               leaderEpoch: Option[Int],
                               epochStartOffsets: mutable.HashMap[Int, Long],
                               epochLeaderIds: Map[Int, Int],
                               logStartOffset: Long,
                               highWatermark: Long,
                               failed: Boolean,
                               failureReason: Option[String])

/**
 * The KRaft quorum's state: the local node id and the leader id of each epoch.
 */
case class KRaftQuorumState(localNodeId: Int, epochLeaderIds: Map[Int, Int])
