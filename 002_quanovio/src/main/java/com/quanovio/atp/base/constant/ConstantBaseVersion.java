/*
 * A Spring configuration bean that builds the Redis key prefixes once properties are injected.
 * When ability.version is set, the version goes into each prefix; otherwise the unversioned
 * ConstantBase.RedisKey.Path values are used. The fields stay null until initVersion runs.
 */
package com.quanovio.atp.base.constant;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * @Description 配置类 常量
 */
@Configuration
@Data
public class ConstantBaseVersion {

    /**
     * The empty default counts as blank, so the unversioned branch is taken.
     */
    @Value("${ability.version:}")
    private String version;

    private String MASTER_NAME;

    private String WEB_NODES;

    private String WEB_NODES_HEARTBEAT;

    private String ATP;

    private String USER_AUTHS;

    private String BADDIE_AUTHS;

    private String CONTAIN_TOKEN_HPC;

    private String ABILITY_PLATFORM_ERROR;

    /**
     * This setting only affects WEB_NODES_HEARTBEAT; ABILITY_PLATFORM_ERROR keeps its braces in
     * both branches.
     */
    @Value("${redis.hashTags:false}")
    private Boolean hashTags;

    @PostConstruct
    public void initVersion() {
        if (StringUtils.isNotBlank(version)) {
            // With version "v2" this gives "atp-admin-master-node-v2", and the heartbeat prefix
            // becomes "{atp-node-web-heartbeat}-v2-", or "atp-node-web-heartbeat-v2-" once the
            // braces are stripped.
            MASTER_NAME = "atp-admin-master-node-" + version;
            WEB_NODES = "atp-web-heartbeat-monitor-" + version;
            WEB_NODES_HEARTBEAT = "{atp-node-web-heartbeat}-" + version + "-";
            // Braces are removed only when the value is exactly FALSE; a null value keeps the hash
            // tag.
            if (Boolean.FALSE.equals(hashTags)) {
                WEB_NODES_HEARTBEAT = WEB_NODES_HEARTBEAT.replace("{", "").replace("}", "");
            }
            ATP = "atp-" + version + "-";
            USER_AUTHS = "atp-user-auth-" + version + "-";
            BADDIE_AUTHS = "atp-baddie-auth-" + version + "-";
            CONTAIN_TOKEN_HPC = "containTokenHPC-" + version + "-";
            ABILITY_PLATFORM_ERROR = "{atp-error}-" + version + "-";
        } else {
            MASTER_NAME = "atp-admin-master-node";
            WEB_NODES = "atp-web-heartbeat-monitor";
            WEB_NODES_HEARTBEAT = "{atp-node-web-heartbeat}-";
            if (Boolean.FALSE.equals(hashTags)) {
                WEB_NODES_HEARTBEAT = WEB_NODES_HEARTBEAT.replace("{", "").replace("}", "");
            }
            ATP = "atp-";
            USER_AUTHS = "atp-user-auth-";
            BADDIE_AUTHS = "atp-baddie-auth-";
            CONTAIN_TOKEN_HPC = "containTokenHPC-";
            ABILITY_PLATFORM_ERROR = "{atp-error}-";
        }
    }
}
