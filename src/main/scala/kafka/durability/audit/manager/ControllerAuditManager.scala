package kafka.durability.audit.manager

import kafka.durability.audit.DurabilityAuditConfig
import org.apache.kafka.common.utils.Time

/**
 * The audit manager of a controller node.
 */
class ControllerAuditManager(config: DurabilityAuditConfig, time: Time) extends AbstractAuditManager(config, time) {
  def cleanup(): Unit = db.close()
}

/**
 * Holds the controller's single audit manager; callers initialize, submit to and stop it here.
 */
object ControllerAuditManager extends ControllerAuditManagerTrait
