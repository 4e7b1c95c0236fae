/*
 * Defines a configuration bean that Spring creates only when system.parma.syncWay equals api.
 */
package com.quanovio.atp.base.pubsub.resource;

import lombok.Data;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Data
@ConditionalOnProperty(prefix = "system.parma",name = "syncWay",havingValue = "api")
@Configuration
public class ApiProperties {
    /**
     * Nothing in the shown code binds this field.
     */
    private String syncWay;
}
