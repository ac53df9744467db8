package kafka.durability.audit

object DurabilityAuditConstants {
  /** Name of the durability audit topic. */
  val TOPIC_NAME = "_durability_audit"
}
