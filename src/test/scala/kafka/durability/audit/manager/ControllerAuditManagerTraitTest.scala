/*
 * Tests the shared ControllerAuditManager object through initialize, submitAuditRequest and
 * stopAuditManager. Every test uses the same object, so tearDown stops the manager after each
 * test, which leaves instance ready for the next test. The helpers build configs for node 3 over
 * two metadata partitions.
 */
package kafka.durability.audit.manager

import kafka.durability.audit.DurabilityAuditConfig
import kafka.durability.audit.DurabilityAuditConstants.TOPIC_NAME
import kafka.durability.audit.request._
import kafka.durability.events.DurabilityEventType
import kafka.durability.events.DurabilityEventType._
import org.apache.kafka.common.{TopicIdPartition, Uuid}
import org.apache.kafka.common.utils.Time
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterEach, Test}

import scala.jdk.CollectionConverters._

class ControllerAuditManagerTraitTest {
  private val partitions = Seq(0, 1).map(new TopicIdPartition(Uuid.randomUuid(), _, "__cluster_metadata"))

  private def initialize(enabled: Boolean = true, events: Set[DurabilityEventType.Value] = DurabilityEventType.values) =
    ControllerAuditManager.initialize(DurabilityAuditConfig(3, enabled, partitions, events), Time.SYSTEM)

  /**
   * Reads instance on each call, so it fails if no manager is held.
   */
  private def queued = ControllerAuditManager.instance.auditRequestsQueue.asScala.toList

  @AfterEach
  def tearDown(): Unit = ControllerAuditManager.stopAuditManager()

  @Test
  def testInitialize(): Unit = {
    // Three requests go in before initialize. The asserts expect only the later start-up request
    // to remain, checked by identity, while the equal earlier request and the HWM request are
    // gone.
    val later = KRaftNodeStartUpRequest(partitions.head)
    ControllerAuditManager.submitAuditRequest(KRaftNodeStartUpRequest(partitions.head))
    ControllerAuditManager.submitAuditRequest(later)
    ControllerAuditManager.submitAuditRequest(KRaftHWMChangeRequest(partitions(1)))
    val manager = initialize().get

    assertEquals(3, manager.db.kraftQuorumState.localNodeId)
    partitions.foreach(tpid => assertFalse(manager.db.fetchKRaftPartitionState(tpid).get.failed))
    assertEquals(List(later), queued)
    assertSame(later, queued.head)
    // A second initialize while a manager is held is expected to return None and keep the first
    // instance.
    assertEquals(None, initialize())
    assertSame(manager, ControllerAuditManager.instance)
  }

  @Test
  def testSubmitAuditRequest(): Unit = {
    initialize()
    // A request for a partition outside the configured ones, and one of an unknown request class,
    // are both expected to be dropped; only the leader-change request should stay queued.
    ControllerAuditManager.submitAuditRequest(HealthCheckRequest(new TopicIdPartition(Uuid.randomUuid(), 0, TOPIC_NAME)))
    ControllerAuditManager.submitAuditRequest(new AuditManagerRequest { val topicIdPartition = partitions.head })
    ControllerAuditManager.submitAuditRequest(KRaftLeaderChangeRequest(partitions.head))
    assertEquals(List(KRaftLeaderChangeRequest(partitions.head)), queued)
  }

  @Test
  def testSubmitAuditRequestDroppedByConfig(): Unit = {
    // With audits disabled, the request is expected to be dropped.
    initialize(enabled = false)
    ControllerAuditManager.submitAuditRequest(HealthCheckRequest(partitions.head))
    assertEquals(Nil, queued)
    // Stopping here lets the next initialize succeed instead of returning None.
    ControllerAuditManager.stopAuditManager()

    // With one event type removed, its matching snapshot request is expected to be dropped.
    initialize(events = DurabilityEventType.values - KRaftLogSnapshotGenerationType)
    ControllerAuditManager.submitAuditRequest(KRaftLogSnapshotGenerationRequest(partitions.head))
    assertEquals(Nil, queued)
  }

  @Test
  def testStopAuditManager(): Unit = {
    val first = initialize().get
    // With shutdown = false the instance is expected to stay. The default call clears it, after
    // which initialize builds a new manager.
    ControllerAuditManager.stopAuditManager(shutdown = false)
    assertSame(first, ControllerAuditManager.instance)
    ControllerAuditManager.stopAuditManager()
    assertNull(ControllerAuditManager.instance)
    assertNotSame(first, initialize().get)
  }
}
