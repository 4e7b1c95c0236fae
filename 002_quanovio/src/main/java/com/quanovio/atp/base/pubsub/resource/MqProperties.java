/*
 * Defines a configuration bean that Spring creates only when system.parma.syncWay equals mq.
 */
package com.quanovio.atp.base.pubsub.resource;

import lombok.Data;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Data
@ConditionalOnProperty(prefix = "system.parma",name = "syncWay",havingValue = "mq")
@Configuration
public class MqProperties {
    /**
     * Nothing in the shown code binds this field.
     */
    private String syncWay;
}
