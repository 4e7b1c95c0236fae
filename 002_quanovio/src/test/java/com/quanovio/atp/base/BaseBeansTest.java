/*
 * Checks the base module's beans by starting a fresh small Spring context per run through
 * ApplicationContextRunner. The tests cover versioned and hash-tagged Redis key prefixes, the
 * joined Redis token key, and choosing and rotating the encryption key. They also cover the
 * ability context and the mock and spool flags that beans publish, and the properties beans that
 * exist only for one sync way. The beans write into JVM-wide system properties, which are removed
 * after each test.
 */
package com.quanovio.atp.base;

import static org.assertj.core.api.Assertions.assertThat;

import com.quanovio.atp.base.auth.AbilityAuthContext;
import com.quanovio.atp.base.constant.ConstantBase;
import com.quanovio.atp.base.constant.ConstantBaseVersion;
import com.quanovio.atp.base.decrypt.KeyManagerService;
import com.quanovio.atp.base.model.RedisTokenNameBo;
import com.quanovio.atp.base.pubsub.resource.ApiProperties;
import com.quanovio.atp.base.pubsub.resource.MqProperties;
import com.quanovio.atp.base.pubsub.resource.RedisProperties;
import com.quanovio.atp.base.runningBean.AbilityAuthRunningBean;
import com.quanovio.atp.base.runningBean.AbilityMockRunningBean;
import com.quanovio.atp.base.runningBean.AbilitySpoolRunningBean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class BaseBeansTest {

    /**
     * The context beans put these three keys into the shared system properties; removing them
     * keeps one test's values from satisfying another test's assertions.
     */
    @AfterEach
    void clearSystemProperties() {
        System.getProperties().remove("ability.context");
        System.getProperties().remove("ability.mock.enable");
        System.getProperties().remove("ability.spool.enable");
    }

    @Test
    void keyPrefixesFollowVersionAndHashTags() {
        // Each run builds a new context from ConstantBaseVersion alone, so values given through
        // withPropertyValues apply only to that run.
        ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(ConstantBaseVersion.class);
        // Without ability.version, each prefix equals its unversioned constant in
        // ConstantBase.RedisKey.Path, and the heartbeat prefix ends in a bare hyphen.
        runner.run(context -> {
            ConstantBaseVersion constants = context.getBean(ConstantBaseVersion.class);
            assertThat(constants.getATP()).isEqualTo(ConstantBase.RedisKey.Path.ATP);
            assertThat(constants.getBADDIE_AUTHS()).isEqualTo(ConstantBase.RedisKey.Path.BADDIE_AUTHS);
            assertThat(constants.getWEB_NODES_HEARTBEAT()).isEqualTo("atp-node-web-heartbeat-");
        });
        // With version v2, the version goes before the trailing hyphen: "atp-" becomes "atp-v2-".
        // The master name, which has no trailing hyphen, gets "-v2" appended. The error prefix
        // carries braces around its base even without redis.hashTags.
        runner.withPropertyValues("ability.version=v2").run(context -> {
            ConstantBaseVersion constants = context.getBean(ConstantBaseVersion.class);
            assertThat(constants.getATP()).isEqualTo("atp-v2-");
            assertThat(constants.getUSER_AUTHS()).isEqualTo("atp-user-auth-v2-");
            assertThat(constants.getMASTER_NAME()).isEqualTo("atp-admin-master-node-v2");
            assertThat(constants.getWEB_NODES_HEARTBEAT()).isEqualTo("atp-node-web-heartbeat-v2-");
            assertThat(constants.getABILITY_PLATFORM_ERROR()).isEqualTo("{atp-error}-v2-");
        });
        // Hash tags wrap only the base name in braces and leave the version outside. In Redis
        // Cluster only the braced part is hashed, so heartbeat keys of every version share one
        // slot.
        runner.withPropertyValues("ability.version=v2", "redis.hashTags=true").run(context ->
                assertThat(context.getBean(ConstantBaseVersion.class).getWEB_NODES_HEARTBEAT())
                        .isEqualTo("{atp-node-web-heartbeat}-v2-"));
        // Without a version, hashTags leaves the heartbeat prefix equal to the plain constant, so
        // braces are added only together with a version here.
        runner.withPropertyValues("redis.hashTags=true").run(context ->
                assertThat(context.getBean(ConstantBaseVersion.class).getWEB_NODES_HEARTBEAT())
                        .isEqualTo(ConstantBase.RedisKey.Path.WEB_NODES_HEARTBEAT));
    }

    @Test
    void redisTokenKeyJoinsItsFields() {
        // The key is "atp-" followed by pluginType and clusterId with no separator between them,
        // then pluginId, accId and oapKey joined by hyphens: p, 7, 3, 5, k give "atp-p7-3-5-k".
        RedisTokenNameBo name = new RedisTokenNameBo();
        name.setPluginType("p");
        name.setClusterId("7");
        name.setPluginId("3");
        name.setAccId("5");
        name.setOapKey("k");
        assertThat(ConstantBase.RedisTokenKey.get(name)).isEqualTo("atp-p7-3-5-k");
    }

    @Test
    void keyManagerUsesConfiguredKeyOrGeneratesOne() {
        ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(KeyManagerService.class);
        runner.withPropertyValues("encryption.default.key=configuredKey").run(context -> {
            KeyManagerService keys = context.getBean(KeyManagerService.class);
            // A configured key is used as is; rotateKey then replaces it with a 24-character
            // generated one. That is the Base64 length of 16 bytes.
            assertThat(keys.getCurrentKey()).isEqualTo("configuredKey");
            keys.rotateKey();
            assertThat(keys.getCurrentKey()).hasSize(24).isNotEqualTo("configuredKey");
        });
        // Unset or set empty, the key is generated and not one written in the code.
        runner.run(context -> assertThat(context.getBean(KeyManagerService.class).getCurrentKey()).hasSize(24).endsWith("=="));
        // An empty value falls back to generation just like an unset one. Two reads return the
        // same text, so the key is generated once and kept, not made anew per read.
        runner.withPropertyValues("encryption.default.key=").run(context -> {
            KeyManagerService keys = context.getBean(KeyManagerService.class);
            String generated = keys.getCurrentKey();
            assertThat(generated).hasSize(24).endsWith("==").isEqualTo(keys.getCurrentKey());
        });
    }

    @Test
    void contextBeansPublishWhatIsDefined() {
        // Registers the four context beans without any of the optional beans they look for.
        ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(AbilityAuthContext.class,
                AbilityAuthRunningBean.class, AbilityMockRunningBean.class, AbilitySpoolRunningBean.class);
        // With no optional bean present, the context is /ability/noauth, seen both in the system
        // property and through the static getters. The flags compare equal to false, which is a
        // boxed Boolean, so they are stored as Boolean values, not as text.
        runner.run(context -> {
            assertThat(System.getProperties().get("ability.context")).isEqualTo("/ability/noauth");
            assertThat(AbilityAuthContext.getAbilityContext()).isEqualTo("/ability/noauth");
            assertThat(AbilityAuthRunningBean.getAbilityContext()).isEqualTo("/ability/noauth");
            assertThat(System.getProperties().get("ability.mock.enable")).isEqualTo(false);
            assertThat(System.getProperties().get("ability.spool.enable")).isEqualTo(false);
        });
        // Beans registered under these three names, here of plain Object type, switch the context
        // to /ability/auth and turn both flags true. Only the bean names matter, not the types.
        runner.withBean("abilitySecurityConfig", Object.class).withBean("mockPushMessageMapper", Object.class)
                .withBean("spoolProviderAdapter", Object.class).run(context -> {
                    // The context is read here through the Environment, which also resolves JVM
                    // system properties.
                    assertThat(context.getEnvironment().getProperty("ability.context")).isEqualTo("/ability/auth");
                    assertThat(AbilityAuthContext.getAbilityContext()).isEqualTo("/ability/auth");
                    assertThat(AbilityAuthRunningBean.getAbilityContext()).isEqualTo("/ability/auth");
                    assertThat(System.getProperties().get("ability.mock.enable")).isEqualTo(true);
                    assertThat(System.getProperties().get("ability.spool.enable")).isEqualTo(true);
                });
    }

    @Test
    void syncWayBeansExistOnlyForTheirWay() {
        // Each of the three properties classes depends on the value of system.parma.syncWay.
        ApplicationContextRunner runner = new ApplicationContextRunner()
                .withUserConfiguration(ApiProperties.class, RedisProperties.class, MqProperties.class);
        // Without the property, none of the three beans is created.
        runner.run(context -> assertThat(context).doesNotHaveBean(ApiProperties.class)
                .doesNotHaveBean(RedisProperties.class).doesNotHaveBean(MqProperties.class));
        // Each sync-way value creates only its own properties bean.
        runner.withPropertyValues("system.parma.syncWay=redis").run(context -> assertThat(context)
                .hasSingleBean(RedisProperties.class).doesNotHaveBean(ApiProperties.class)
                .doesNotHaveBean(MqProperties.class));
        runner.withPropertyValues("system.parma.syncWay=api").run(context -> assertThat(context)
                .hasSingleBean(ApiProperties.class).doesNotHaveBean(RedisProperties.class));
        runner.withPropertyValues("system.parma.syncWay=mq").run(context -> assertThat(context)
                .hasSingleBean(MqProperties.class).doesNotHaveBean(ApiProperties.class));
    }
}
