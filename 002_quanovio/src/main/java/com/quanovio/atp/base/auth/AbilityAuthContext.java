/*
 * Picks the ability context path during bean factory post-processing, based on whether a security
 * config bean is defined, and publishes it through the environment's system properties and a
 * static getter.
 */
package com.quanovio.atp.base.auth;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

@Configuration
public class AbilityAuthContext implements BeanFactoryPostProcessor {
    /**
     * Static so code outside the container can read it; it stays null until postProcessBeanFactory
     * runs.
     */
    private static String abilityContext;
    public AbilityAuthContext() {
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        ConfigurableEnvironment env = beanFactory.getBean(ConfigurableEnvironment.class);
        // The auth context path is used only when a security config bean is defined
        boolean containsBeanDefinition = beanFactory.containsBeanDefinition("abilitySecurityConfig");
        // Only bean definitions are checked, since no singletons exist yet at this stage.
        abilityContext = containsBeanDefinition ? "/ability/auth" : "/ability/noauth";
        env.getSystemProperties().put("ability.context", abilityContext);

    }
    public static String getAbilityContext() {
        return abilityContext;
    }
}
