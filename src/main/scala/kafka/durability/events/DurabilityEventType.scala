package kafka.durability.events

/**
 * The kinds of event that the durability audit can check.
 */
object DurabilityEventType extends Enumeration {
  val KRaftNodeStartUpType, KRaftLeaderChangeType, KRaftHWMChangeType, KRaftLogSnapshotGenerationType,
    KRaftLogStartOffsetChangeType, HealthCheckType = Value
}
