/*
 * Holds the audit state in memory: one record for the whole quorum, plus a map of per-partition
 * states keyed by TopicIdPartition. Other threads see changes through the volatile quorum field
 * and the concurrent map, and close resets both to their starting values.
 */
package kafka.durability.db

import kafka.durability.db.kraft.{KRaftPartitionState, KRaftQuorumState}
import org.apache.kafka.common.TopicIdPartition

import java.util.concurrent.ConcurrentHashMap

/**
 * The audit database, held in memory.
 */
class DurabilityDB {
  @volatile var kraftQuorumState = KRaftQuorumState(-1, Map.empty)
  private val kraftPartitionStates = new ConcurrentHashMap[TopicIdPartition, KRaftPartitionState]()

  def setKRaftLocalNodeId(nodeId: Int): Unit =
    kraftQuorumState = kraftQuorumState.copy(localNodeId = nodeId)

  /**
   * Option turns the map's null for a missing key into None.
   */
  def fetchKRaftPartitionState(topicIdPartition: TopicIdPartition): Option[KRaftPartitionState] =
    Option(kraftPartitionStates.get(topicIdPartition))

  /**
   * The state is keyed by its own partition, so adding a second state for the same partition
   * replaces the first.
   */
  def addKRaftPartitionState(state: KRaftPartitionState): Unit =
    kraftPartitionStates.put(state.topicIdPartition, state)

  def close(): Unit = {
    kraftPartitionStates.clear()
    kraftQuorumState = KRaftQuorumState(-1, Map.empty)
  }
}
